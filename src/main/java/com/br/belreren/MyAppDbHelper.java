/*
 * Creates and migrates the app's local SQLite schema through SQLiteOpenHelper, which compares the
 * version stored in the database file with DATABASE_VERSION. For a file that does not exist yet it
 * calls onCreate, which builds all 13 tables in their current form. Otherwise it calls onUpgrade
 * with the stored number, and each block whose threshold is above that number runs in order.
 * Downgrades are sent through onUpgrade as well, so only one migration path exists. New installs
 * and upgraded devices have to end with the same tables and columns.
 */
package com.br.belreren;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class MyAppDbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper writes this number into the file. Raising it above a device's stored value
	 * makes the next open call onUpgrade with the old number. A schema change needs three things:
	 * a bump here, a new onUpgrade block keyed on the previous value, and the same change in
	 * onCreate, because new installs never run onUpgrade.
	 */
	public static final int DATABASE_VERSION = 123;
	/**
	 * The file lives in the app's private databases directory. Renaming it would make the helper
	 * open a new, empty database through onCreate.
	 */
	public static final String DATABASE_NAME = "MyApp.db";

	public MyAppDbHelper(Context context) {
		// The null CursorFactory makes queries return the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is missing. The helper wraps it in a transaction, so a
	 * failing statement leaves no partial schema. Every table here must match what the full chain
	 * of onUpgrade blocks produces.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The efficiency, verified and chassi columns are also added by the onUpgrade blocks for
		// versions below 107, 117 and 121. A column dropped here would make fresh installs differ
		// from upgraded ones.
		String CREATE_CARS_TABLE = "CREATE TABLE cars (_id INTEGER PRIMARY KEY,license_plate TEXT,model TEXT,marca TEXT,"
				+ "color TEXT,odometer TEXT,picture TEXT,ano_fabricacao TEXT,ano_modelo TEXT,server_id INTEGER,"
				+ "created TEXT,modified TEXT,efficiency TEXT,verified INTEGER,chassi TEXT )";
		db.execSQL(CREATE_CARS_TABLE);

		// The crm_id and phone columns come from the 108 and 118 upgrade blocks as well.
		String CREATE_USERS_TABLE = "CREATE TABLE users (_id INTEGER PRIMARY KEY,first_name TEXT,last_name TEXT,email TEXT,"
                + "cpf_cnpj TEXT,birth_date TEXT,password TEXT,picture TEXT,server_id INTEGER,created TEXT,"
                + "modified TEXT,crm_id TEXT,phone TEXT )";
		db.execSQL(CREATE_USERS_TABLE);

		String CREATE_EVENTS_TABLE = "CREATE TABLE events (_id INTEGER PRIMARY KEY,car_id INTEGER,car_license_plate TEXT,"
				+ "date_picked TEXT,description TEXT,status TEXT,confirmed TEXT,server_id INTEGER,crm_id INTEGER,"
				+ "send_copy TEXT,company_id INTEGER,empresa_id INTEGER,date_confirmed TEXT,created TEXT,modified TEXT )";
		db.execSQL(CREATE_EVENTS_TABLE);

		String CREATE_TWEETS_TABLE = "CREATE TABLE tweets (_id INTEGER PRIMARY KEY,tweet_id INTEGER,screen_name TEXT,"
                + "user_name TEXT,created_at TEXT,content TEXT,profile_image_url TEXT,media_url TEXT,created TEXT,"
                + "modified TEXT )";
		db.execSQL(CREATE_TWEETS_TABLE);

		// The marca_bandeira, url_revisoes and both agendaonline columns match the columns added
		// by the 103, 104 and 119 blocks.
		String CREATE_COMPANIES_TABLE = "CREATE TABLE companies (_id INTEGER PRIMARY KEY,company_id INTEGER,name TEXT,"
                + "city TEXT,phone TEXT,address TEXT,bairro TEXT,lat TEXT,lng TEXT,empresa_id INTEGER,work_hours TEXT,"
                + "created TEXT,modified TEXT,marca_bandeira TEXT,url_revisoes TEXT,agendaonline_marca INTEGER,"
                + "agendaonline_empresa INTEGER )";
		db.execSQL(CREATE_COMPANIES_TABLE);

        String CREATE_MARCAS_TABLE = "CREATE TABLE IF NOT EXISTS marcas (_id INTEGER PRIMARY KEY,descricao TEXT,"
                + "created TEXT,modified TEXT )";
        db.execSQL(CREATE_MARCAS_TABLE);

        String CREATE_COMPANIES_MARCAS_TABLE = "CREATE TABLE IF NOT EXISTS companies_marcas (_id INTEGER PRIMARY KEY,"
                + "empresa_id INTEGER,descricao TEXT,created TEXT,modified TEXT )";
        db.execSQL(CREATE_COMPANIES_MARCAS_TABLE);

        // The status_crm and license_plate columns are the same ones the 114 and 115 blocks add
        // with ALTER TABLE.
        String CREATE_PROPOSTAS_TABLE = "CREATE TABLE IF NOT EXISTS propostas (_id INTEGER PRIMARY KEY,objetivo TEXT,"
                + "marca TEXT,modelo TEXT,informacoes_adicionais TEXT,client_id INTEGER,empresa_id INTEGER,"
                + "empresa TEXT,server_id INTEGER,crm_id INTEGER,created TEXT,modified TEXT,status_crm TEXT,"
                + "license_plate TEXT )";
        db.execSQL(CREATE_PROPOSTAS_TABLE);

        String CREATE_ROUTINES_TABLE = "CREATE TABLE IF NOT EXISTS routines (_id INTEGER PRIMARY KEY,name TEXT,"
                + "date_verified TEXT,car_id INTEGER,client_id INTEGER )";
        db.execSQL(CREATE_ROUTINES_TABLE);

        // Unlike most tables, the key column here is named id rather than _id, as it also is in
        // menus. Queries on these two tables must use id.
        String CREATE_ABASTECIMENTOS_TABLE = "CREATE TABLE IF NOT EXISTS abastecimentos (id INTEGER PRIMARY KEY,"
                + "car_id INTEGER,date TEXT,efficiency INTEGER,fuel TEXT,month_year INTEGER,odometer INTEGER,"
                + "tank_filled TEXT,total_paid INTEGER,unit_price INTEGER,gas_station TEXT,date_long INTEGER )";
        db.execSQL(CREATE_ABASTECIMENTOS_TABLE);

        String CREATE_MENUS_TABLE = "CREATE TABLE IF NOT EXISTS menus (id INTEGER PRIMARY KEY,name TEXT,"
                + "display_name TEXT,url TEXT,open_outside INTEGER,icon TEXT,badge TEXT )";
        db.execSQL(CREATE_MENUS_TABLE);

        // The description column is also added by the 123 block, which tolerates its presence when
        // the 120 block just created the table.
        String CREATE_SERVER_ROUTINES_TABLE = "CREATE TABLE IF NOT EXISTS server_routines (_id INTEGER PRIMARY KEY,"
                + "routine_id INTEGER,name TEXT,dias INTEGER,description TEXT )";
        db.execSQL(CREATE_SERVER_ROUTINES_TABLE);

        String CREATE_GROUP_COMPANY_TABLE = "CREATE TABLE IF NOT EXISTS group_company (_id INTEGER PRIMARY KEY,"
                + "id INTEGER,name TEXT,car_use_plate INTEGER )";
        db.execSQL(CREATE_GROUP_COMPANY_TABLE);

	}

	/**
	 * Each block is guarded only by oldVersion < N, so blocks run in ascending order. Every block
	 * above the stored version runs exactly once. For example, a device stored at 110 runs the
	 * blocks for 111 through 123 in turn. An unguarded ALTER that throws leaves onUpgrade with the
	 * exception, which rolls back the whole transaction and fails the open. The try/catch blocks
	 * absorb the error for columns that a CREATE earlier in the same pass already included.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        if (oldVersion < 103) {
            String ADD_COLUMN_MARCA_BANDEIRA = "ALTER TABLE companies ADD COLUMN marca_bandeira TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN_MARCA_BANDEIRA);
        }

        if (oldVersion < 104) {
            String ADD_COLUMN_URL_REVISOES = "ALTER TABLE companies ADD COLUMN url_revisoes TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN_URL_REVISOES);
        }

        // IF NOT EXISTS makes this harmless when the table is already there. The column list
        // already contains client_id, which is why the 116 block wraps its ALTER in a try.
        if ( oldVersion < 105 ) {
            String CREATE_ROUTINES_TABLE = "CREATE TABLE IF NOT EXISTS routines (_id INTEGER PRIMARY KEY,name TEXT,"
                    + "date_verified TEXT,car_id INTEGER,client_id INTEGER )";
            sqLiteDatabase.execSQL(CREATE_ROUTINES_TABLE);
        }

        if (oldVersion < 106) {

            String CREATE_ABASTECIMENTOS_TABLE = "CREATE TABLE IF NOT EXISTS abastecimentos (id INTEGER PRIMARY KEY,"
                    + "car_id INTEGER,date TEXT,efficiency INTEGER,fuel TEXT,month_year INTEGER,odometer INTEGER,"
                    + "tank_filled TEXT,total_paid INTEGER,unit_price INTEGER,gas_station TEXT,date_long INTEGER )";
            sqLiteDatabase.execSQL(CREATE_ABASTECIMENTOS_TABLE);

        }

        if (oldVersion < 107) {
            String ADD_COLUMN_EFFICIENCY = "ALTER TABLE cars ADD COLUMN efficiency TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN_EFFICIENCY);
        }

        if (oldVersion < 108) {
            String ADD_COLUMN_CRM_ID = "ALTER TABLE users ADD COLUMN crm_id TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN_CRM_ID);
        }

        // No block uses 109, so devices stored at 108 and at 109 both reach this block next. The
        // table is created with display_name and badge, which the 111 and 113 blocks then try to
        // add again.
        if (oldVersion < 110) {
            String CREATE_MENUS_TABLE = "CREATE TABLE IF NOT EXISTS menus (id INTEGER PRIMARY KEY,name TEXT,"
                    + "display_name TEXT,url TEXT,open_outside INTEGER,icon TEXT,badge TEXT )";
            sqLiteDatabase.execSQL(CREATE_MENUS_TABLE);
        }

        if (oldVersion < 111) {
            String ADD_COLUMN = "ALTER TABLE menus ADD COLUMN display_name TEXT;";
            try {
                sqLiteDatabase.execSQL(ADD_COLUMN);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (oldVersion < 112) {
            String ADD_COLUMN_LONG = "ALTER TABLE abastecimentos ADD COLUMN date_long INTEGER;";
            try {
                sqLiteDatabase.execSQL(ADD_COLUMN_LONG);
            } catch (Exception ex) {
                // a tabela criada na versao 106 ja tem a coluna
            }

            // This runs whether or not the ALTER succeeded, and it overwrites date_long with
            // month_year on every row.
            String UPDATE_DATE_LONG = "UPDATE abastecimentos SET date_long = month_year";
            sqLiteDatabase.execSQL(UPDATE_DATE_LONG);
        }

        if (oldVersion < 113) {
            String ADD_COLUMN = "ALTER TABLE menus ADD COLUMN badge TEXT;";
            try {
                sqLiteDatabase.execSQL(ADD_COLUMN);
            } catch (Exception ex) {
                // a tabela criada na versao 110 ja tem a coluna
            }
        }

        if (oldVersion < 114) {
            String ADD_COLUMN = "ALTER TABLE propostas ADD COLUMN status_crm TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN);
        }

        if (oldVersion < 115) {
            String ADD_COLUMN = "ALTER TABLE propostas ADD COLUMN license_plate TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN);
        }

        if (oldVersion < 116) {
            // SQLite accepts NUMBER as a type name and gives the column numeric affinity. The
            // error raised when the table from the 105 block already has client_id is ignored.
            String ADD_COLUMN = "ALTER TABLE routines ADD COLUMN client_id NUMBER;";
            try {
                sqLiteDatabase.execSQL(ADD_COLUMN);
            } catch (Exception ex) {

            }

            // Every existing routine row gets the server user id that Config returns for the
            // application context. When that id is empty, no row is touched.
            String client_id = Config.getServerUserId(CRMApp.getContext());
            if (!TextUtils.isEmpty(client_id)) {
                String UPDATE_ROUTINES = "UPDATE routines SET client_id=?;";
                sqLiteDatabase.execSQL(UPDATE_ROUTINES, new Object[]{client_id});
            }
        }

        if (oldVersion < 117) {
            String ADD_COLUMN = "ALTER TABLE cars ADD COLUMN verified NUMBER;";
            sqLiteDatabase.execSQL(ADD_COLUMN);
        }

        if (oldVersion < 118) {
            String ADD_COLUMN = "ALTER TABLE users ADD COLUMN phone TEXT;";
            try {
                sqLiteDatabase.execSQL(ADD_COLUMN);
            } catch (Exception ex) {
                // quando atualizar erros e falhas anteriores, vamos ignorar quando ja tiver coluna criado
            }
        }

        if (oldVersion < 119) {
            // Both columns are added in one block and inside the upgrade transaction. A failure on
            // the second ALTER therefore rolls back the first as well.
            String ADD_COLUMN_AGENDAONLINE_MARCA = "ALTER TABLE companies ADD COLUMN agendaonline_marca INTEGER;";
            sqLiteDatabase.execSQL(ADD_COLUMN_AGENDAONLINE_MARCA);
            String ADD_COLUMN_AGENDAONLINE_EMPRESA = "ALTER TABLE companies ADD COLUMN agendaonline_empresa INTEGER;";
            sqLiteDatabase.execSQL(ADD_COLUMN_AGENDAONLINE_EMPRESA);
        }

        if (oldVersion < 120) {
            String CREATE_SERVER_ROUTINES_TABLE = "CREATE TABLE IF NOT EXISTS server_routines (_id INTEGER PRIMARY KEY,"
                    + "routine_id INTEGER,name TEXT,dias INTEGER,description TEXT )";
            sqLiteDatabase.execSQL(CREATE_SERVER_ROUTINES_TABLE);
        }

        if (oldVersion < 121) {
            String ADD_COLUMN_CHASSI = "ALTER TABLE cars ADD COLUMN chassi TEXT;";
            sqLiteDatabase.execSQL(ADD_COLUMN_CHASSI);
        }

        if (oldVersion < 122) {
            String CREATE_GROUP_COMPANY_TABLE = "CREATE TABLE IF NOT EXISTS group_company (_id INTEGER PRIMARY KEY,"
                    + "id INTEGER,name TEXT,car_use_plate INTEGER )";
            sqLiteDatabase.execSQL(CREATE_GROUP_COMPANY_TABLE);
        }

        if (oldVersion < 123) {
            String ADD_COLUMN_DESCRIPTION = "ALTER TABLE server_routines ADD COLUMN description TEXT;";
            try {
                sqLiteDatabase.execSQL(ADD_COLUMN_DESCRIPTION);
            } catch (Exception ex) {
                // a tabela criada na versao 120 ja tem a coluna
            }
        }

    }

	/**
	 * The framework's default onDowngrade throws. Reusing onUpgrade avoids that, and because
	 * oldVersion is then above 123, no block's condition holds and the schema is left as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        this.onUpgrade(db, oldVersion, newVersion);

    }
}

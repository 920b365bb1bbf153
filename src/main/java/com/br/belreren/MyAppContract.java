/*
 * Defines the SQLite schema as string constants. Each nested class fixes one table's name and
 * column names, then concatenates them into a CREATE TABLE statement and a DROP TABLE statement.
 * Every class implements BaseColumns, whose _ID constant ("_id") is the primary key of most
 * tables; Abastecimentos and Menus key on their own "id" column instead. Cars, User, Events,
 * Companies and Tweets use a plain CREATE TABLE, which SQLite rejects with an error if the table
 * already exists, so those statements need a fresh database or a prior SQL_DELETE_ENTRIES run. The
 * other eight use CREATE TABLE IF NOT EXISTS and are skipped when the table is present.
 */
package com.br.belreren;

import android.provider.BaseColumns;

/**
 * Holds only nested static classes and no state of its own. Being final stops subclassing, but the
 * implicit public constructor still allows instances, which carry nothing.
 */
public final class MyAppContract {

    /* Inner class that defines the table contents */
    public static abstract class Cars implements BaseColumns {
        /**
         * Both SQL_CREATE_ENTRIES and SQL_DELETE_ENTRIES below use this name, so renaming it
         * renames the table in both statements, while a table already created under the old name
         * keeps that name.
         */
        public static final String TABLE_NAME = "cars";
        public static final String COLUMN_NAME_LICENSE_PLATE = "license_plate";
        public static final String COLUMN_NAME_MODEL = "model";
        public static final String COLUMN_NAME_MARCA = "marca";
        public static final String COLUMN_NAME_COLOR = "color";
        /**
         * Stored with TEXT affinity, so a number inserted here is kept as text and sorts as a
         * string: "9000" orders after "12000" because '9' > '1'.
         */
        public static final String COLUMN_NAME_ODOMETER = "odometer";
        public static final String COLUMN_NAME_PICTURE = "picture";
        public static final String COLUMN_NAME_ANO_FABRICACAO = "ano_fabricacao";
        public static final String COLUMN_NAME_ANO_MODELO = "ano_modelo";
        /**
         * This and VERIFIED are the only INTEGER columns in cars besides _id; every other column
         * gets TEXT affinity.
         */
        public static final String SERVER_ID = "server_id";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String EFFICIENCY = "efficiency";
        public static final String CHASSI = "chassi";
        /**
         * Holds the SQL keyword NULL as a string rather than a column name; it is not among the
         * columns listed in SQL_CREATE_ENTRIES.
         */
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        public static final String VERIFIED = "verified";
        /**
         * The type strings start with a space so that concatenation yields "license_plate TEXT"
         * rather than "license_plateTEXT"; COMMA_SEP has no space, which SQLite accepts.
         */
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * Every operand is a constant, so the whole statement is a compile-time constant expanding
         * to "CREATE TABLE cars (_id INTEGER PRIMARY KEY,license_plate TEXT,model TEXT,...,chassi
         * TEXT )". Declaring _id INTEGER PRIMARY KEY makes it the rowid alias, so an insert that
         * leaves it out gets the next free integer. The last column has no COMMA_SEP, so a column
         * appended after chassi needs one added to the chassi line or the statement fails to
         * parse. Column positions follow this order, with efficiency, verified and chassi at the
         * end.
         */
        public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + Cars.TABLE_NAME + " (" +
                    Cars._ID + " INTEGER PRIMARY KEY," +
                    Cars.COLUMN_NAME_LICENSE_PLATE + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_MODEL + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_MARCA + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_COLOR + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_ODOMETER + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_PICTURE + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_ANO_FABRICACAO + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_ANO_MODELO + TEXT_TYPE + COMMA_SEP +
                    Cars.SERVER_ID + NUMBER_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
                    Cars.COLUMN_NAME_MODIFIED + TEXT_TYPE + COMMA_SEP +
                    Cars.EFFICIENCY  + TEXT_TYPE + COMMA_SEP +
                    Cars.VERIFIED + NUMBER_TYPE + COMMA_SEP +
                    Cars.CHASSI  + TEXT_TYPE +
                    " )" ;

        /**
         * IF EXISTS makes the drop a no-op when the table is absent instead of an error; when the
         * table is present, all its rows are lost.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Cars.TABLE_NAME;
    }

    /**
     * Column names and DDL for the users table. Every column except _id and server_id is TEXT, so
     * values such as birth_date are stored as strings.
     */
    public static abstract class User implements BaseColumns {
        public static final String TABLE_NAME = "users";
        public static final String COLUMN_NAME_FIRST_NAME = "first_name";
        public static final String COLUMN_NAME_LAST_NAME = "last_name";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_CPF_CNPJ = "cpf_cnpj";
        public static final String COLUMN_NAME_BIRTH_DATE = "birth_date";
        public static final String COLUMN_NAME_PASSWORD = "password";
        public static final String COLUMN_NAME_PICTURE = "picture";
        public static final String COLUMN_NAME_SERVER_ID = "server_id";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String CRM_ID = "crm_id";
        public static final String PHONE = "phone";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * Expands to "CREATE TABLE users (_id INTEGER PRIMARY KEY,first_name TEXT,...,phone TEXT
         * )". Here crm_id is TEXT, while Events and Propostas declare their crm_id INTEGER, so the
         * same identifier is kept as text here and converted to an integer there.
         */
        public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + User.TABLE_NAME + " (" +
                    User._ID + " INTEGER PRIMARY KEY," +
                    User.COLUMN_NAME_FIRST_NAME + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_CPF_CNPJ + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_BIRTH_DATE + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_PASSWORD + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_PICTURE + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_SERVER_ID + NUMBER_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
                    User.COLUMN_NAME_MODIFIED + TEXT_TYPE + COMMA_SEP +
                    User.CRM_ID + TEXT_TYPE + COMMA_SEP +
                    User.PHONE + TEXT_TYPE + " )";

        /**
         * Dropping users removes every stored row; a missing table is not an error.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + User.TABLE_NAME;
    }

    /**
     * Schema for the events table. Its car_id and car_license_plate columns both name a car, but
     * no REFERENCES clause is declared, so SQLite checks neither against cars.
     */
    public static abstract class Events implements BaseColumns{
        public static final String TABLE_NAME = "events";
        public static final String COLUMN_NAME_CAR_ID = "car_id";
        public static final String COLUMN_NAME_CAR_LICENSE_PLATE = "car_license_plate";
        public static final String COLUMN_NAME_DATE_PICKED = "date_picked";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_CONFIRMED = "confirmed";
        public static final String COLUMN_NAME_SERVER_ID = "server_id";
        public static final String COLUMN_NAME_CRM_ID = "crm_id";
        public static final String COLUMN_NAME_SEND_COPY = "send_copy";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        /**
         * company_id and empresa_id are two separate INTEGER columns that share names with columns
         * of companies; nothing in the DDL ties them together.
         */
        public static final String COMPANY_ID = "company_id";
        public static final String EMPRESA_ID = "empresa_id";
        public static final String DATE_CONFIRMED = "date_confirmed";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * confirmed and send_copy are TEXT, so a value inserted there is kept in text form: 1
         * becomes "1". In this statement, created and modified come last, after date_confirmed,
         * which differs from their place among the constants.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + Events.TABLE_NAME + " (" +
                        Events._ID + " INTEGER PRIMARY KEY," +
                        Events.COLUMN_NAME_CAR_ID + NUMBER_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_CAR_LICENSE_PLATE + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_DATE_PICKED + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_STATUS + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_CONFIRMED + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_SERVER_ID + NUMBER_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_CRM_ID + NUMBER_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_SEND_COPY + TEXT_TYPE + COMMA_SEP +
                        Events.COMPANY_ID + NUMBER_TYPE + COMMA_SEP +
                        Events.EMPRESA_ID + NUMBER_TYPE + COMMA_SEP +
                        Events.DATE_CONFIRMED + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
                        Events.COLUMN_NAME_MODIFIED + TEXT_TYPE + " )";

        /**
         * IF EXISTS keeps this from failing on a database without events; otherwise the table and
         * its rows are removed.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Events.TABLE_NAME;
    }

    /**
     * Schema for companies, which holds its own company_id and empresa_id INTEGER columns beside
     * the _id key, plus location and contact fields.
     */
    public static abstract class Companies implements BaseColumns{
    	public static final String TABLE_NAME = "companies";
    	public static final String COLUMN_NAME_COMPANY_ID = "company_id";
    	public static final String COLUMN_NAME_NAME = "name";
    	public static final String COLUMN_NAME_CITY = "city";
    	public static final String COLUMN_NAME_PHONE = "phone";
    	public static final String COLUMN_NAME_ADDRESS = "address";
    	public static final String COLUMN_NAME_BAIRRO = "bairro";
    	/**
    	 * lat and lng are TEXT, so coordinates compare as strings unless CAST: "10.2" sorts before
    	 * "5.1" because '1' < '5'.
    	 */
    	public static final String COLUMN_NAME_LAT = "lat";
    	public static final String COLUMN_NAME_LNG = "lng";
    	public static final String COLUMN_NAME_EMPRESA_ID = "empresa_id";
    	/**
    	 * These two constants are declared between empresa_id and work_hours, but
    	 * SQL_CREATE_ENTRIES places both agendaonline columns last, as INTEGER.
    	 */
    	public static final String AGENDAONLINE_MARCA = "agendaonline_marca";
    	public static final String AGENDAONLINE_EMPRESA = "agendaonline_empresa";
    	public static final String COLUMN_NAME_WORK_HOURS = "work_hours";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String COLUMN_NAME_MARCA_BANDEIRA = "marca_bandeira";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        public static final String URL_REVISOES = "url_revisoes";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * Expands to "CREATE TABLE companies (_id INTEGER PRIMARY KEY,company_id
         * INTEGER,...,agendaonline_empresa INTEGER )", with 16 columns after _id. Because it is a
         * plain CREATE TABLE, running it against a database that already has companies raises an
         * error rather than leaving the table alone.
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE " + Companies.TABLE_NAME + " (" +
        					Companies._ID + " INTEGER PRIMARY KEY," +
        					Companies.COLUMN_NAME_COMPANY_ID + NUMBER_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_CITY + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_PHONE + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_ADDRESS + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_BAIRRO + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_LAT + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_LNG + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_EMPRESA_ID + NUMBER_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_WORK_HOURS + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_MODIFIED + TEXT_TYPE + COMMA_SEP +
        					Companies.COLUMN_NAME_MARCA_BANDEIRA + TEXT_TYPE + COMMA_SEP +
        					Companies.URL_REVISOES + TEXT_TYPE + COMMA_SEP +
        					Companies.AGENDAONLINE_MARCA + NUMBER_TYPE + COMMA_SEP +
					        Companies.AGENDAONLINE_EMPRESA + NUMBER_TYPE +
        					" )";

        /**
         * Removes companies with all its rows, or does nothing when the table is missing.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + Companies.TABLE_NAME;
    }

    /**
     * Schema for tweets. Each row keys on its own _id, while tweet_id is a separate INTEGER column
     * with no UNIQUE constraint, so inserting the same tweet twice yields two rows.
     */
    public static abstract class Tweets implements BaseColumns{
    	public static final String TABLE_NAME = "tweets";
    	public static final String COLUMN_NAME_TWEET_ID = "tweet_id";
    	public static final String COLUMN_NAME_SCREEN_NAME = "screen_name";
    	public static final String COLUMN_NAME_USER_NAME = "user_name";
    	public static final String COLUMN_NAME_CREATED_AT = "created_at";
    	public static final String COLUMN_NAME_CONTENT = "content";
    	public static final String COLUMN_NAME_PROFILE_IMAGE_URL = "profile_image_url";
    	public static final String COLUMN_NAME_MEDIA_URL = "media_url";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * INTEGER columns hold 64-bit signed values, so a tweet_id up to 9223372036854775807 is
         * stored exactly. created_at and created are two distinct TEXT columns.
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE " + Tweets.TABLE_NAME + " (" +
        					Tweets._ID + " INTEGER PRIMARY KEY," +
        					Tweets.COLUMN_NAME_TWEET_ID + NUMBER_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_SCREEN_NAME + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_USER_NAME + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_CREATED_AT + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_PROFILE_IMAGE_URL + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_MEDIA_URL + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
        					Tweets.COLUMN_NAME_MODIFIED + TEXT_TYPE + " )";

        /**
         * Drops tweets only if present, so calling it on a fresh database succeeds.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + Tweets.TABLE_NAME;
    }

    /**
     * Schema for marcas, the smallest table: a descricao column plus created and modified stored
     * as TEXT.
     */
    public static abstract class Marcas implements BaseColumns{
    	public static final String TABLE_NAME = "marcas";
    	public static final String COLUMN_NAME_DESCRICAO = "descricao";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * IF NOT EXISTS makes this a no-op on a database that already has marcas, so a column
         * added to this statement never reaches an existing table unless SQL_DELETE_ENTRIES runs
         * first.
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE IF NOT EXISTS " + Marcas.TABLE_NAME + " (" +
        					Marcas._ID + " INTEGER PRIMARY KEY," +
        					Marcas.COLUMN_NAME_DESCRICAO + TEXT_TYPE + COMMA_SEP +
        					Marcas.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
        					Marcas.COLUMN_NAME_MODIFIED + TEXT_TYPE + " )";

        /**
         * Pairs with the statement above: dropping and then creating rebuilds marcas empty under
         * the current column list.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + Marcas.TABLE_NAME;
    }

    /**
     * companies_marcas pairs an empresa_id with a descricao. With no UNIQUE or REFERENCES clause,
     * the same pair may appear any number of times and nothing checks the id.
     */
    public static abstract class CompaniesMarcas implements BaseColumns{
    	public static final String TABLE_NAME = "companies_marcas";
    	public static final String COLUMN_NAME_EMPRESA_ID = "empresa_id";
    	public static final String COLUMN_NAME_DESCRICAO = "descricao";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * Expands to "CREATE TABLE IF NOT EXISTS companies_marcas (_id INTEGER PRIMARY
         * KEY,empresa_id INTEGER,descricao TEXT,created TEXT,modified TEXT )".
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE IF NOT EXISTS " + CompaniesMarcas.TABLE_NAME + " (" +
        					CompaniesMarcas._ID + " INTEGER PRIMARY KEY," +
        					CompaniesMarcas.COLUMN_NAME_EMPRESA_ID + NUMBER_TYPE + COMMA_SEP +
        					CompaniesMarcas.COLUMN_NAME_DESCRICAO + TEXT_TYPE + COMMA_SEP +
        					CompaniesMarcas.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
        					CompaniesMarcas.COLUMN_NAME_MODIFIED + TEXT_TYPE + " )";

        /**
         * Dropping is silent when companies_marcas does not exist.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + CompaniesMarcas.TABLE_NAME;
    }

    /**
     * Schema for propostas. client_id, empresa_id, server_id and crm_id are INTEGER, and empresa
     * is a separate TEXT column beside empresa_id.
     */
    public static abstract class Propostas implements BaseColumns{
    	public static final String TABLE_NAME = "propostas";
    	public static final String COLUMN_NAME_OBJETIVO = "objetivo";
    	public static final String COLUMN_NAME_MARCA = "marca";
    	public static final String COLUMN_NAME_MODELO = "modelo";
    	public static final String COLUMN_NAME_INFORMACOES_ADICIONAIS = "informacoes_adicionais";
    	public static final String COLUMN_CLIENT_ID = "client_id";
    	public static final String COLUMN_NAME_EMPRESA_ID = "empresa_id";
    	public static final String COLUMN_NAME_EMPRESA = "empresa";
    	public static final String COLUMN_NAME_SERVER_ID = "server_id";
    	public static final String COLUMN_NAME_CRM_ID = "crm_id";
        public static final String COLUMN_NAME_CREATED = "created";
        public static final String COLUMN_NAME_MODIFIED = "modified";
        public static final String STATUS_CRM = "status_crm";
        public static final String LICENSE_PLATE = "license_plate";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * INTEGER affinity on client_id converts a well-formed numeric string such as "42" to the
         * integer 42 on insert, while a string like "abc" is kept as text.
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE IF NOT EXISTS " + Propostas.TABLE_NAME + " (" +
        					Propostas._ID + " INTEGER PRIMARY KEY," +
        					Propostas.COLUMN_NAME_OBJETIVO + TEXT_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_MARCA + TEXT_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_MODELO + TEXT_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_INFORMACOES_ADICIONAIS + TEXT_TYPE + COMMA_SEP +
        					Propostas.COLUMN_CLIENT_ID + NUMBER_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_EMPRESA_ID + NUMBER_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_EMPRESA + TEXT_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_SERVER_ID + NUMBER_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_CRM_ID + NUMBER_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_CREATED + TEXT_TYPE + COMMA_SEP +
        					Propostas.COLUMN_NAME_MODIFIED + TEXT_TYPE + COMMA_SEP +
        					Propostas.STATUS_CRM + TEXT_TYPE + COMMA_SEP +
        					Propostas.LICENSE_PLATE + TEXT_TYPE + " )";

        /**
         * Removes propostas and its rows; a missing table raises no error.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + Propostas.TABLE_NAME;
    }

    /**
     * Schema for abastecimentos, whose rows carry a car_id plus date, odometer, fuel and payment
     * figures.
     */
    public static abstract class Abastecimentos implements BaseColumns{
    	public static final String TABLE_NAME = "abastecimentos";
    	/**
    	 * The key of this table is this "id" column, not BaseColumns._ID, so a query naming "_id"
    	 * against abastecimentos fails because no such column exists.
    	 */
    	public static final String ID = "id";
    	public static final String CAR_ID = "car_id";
    	public static final String DATE = "date";
    	/**
    	 * EFFICIENCY is declared INTEGER in the DDL, as are total_paid and unit_price. INTEGER
    	 * affinity keeps a fractional value such as 5.79 as REAL and only turns 6.0 into the
    	 * integer 6, so decimals are not truncated.
    	 */
    	public static final String EFFICIENCY = "efficiency";
    	public static final String FUEL = "fuel";
    	public static final String MONTH_YEAR = "month_year";
    	public static final String ODOMETER = "odometer";
    	public static final String TANK_FILLED = "tank_filled";
    	public static final String TOTAL_PAID = "total_paid";
    	public static final String UNIT_PRICE = "unit_price";
    	/**
    	 * date_long is INTEGER while date is TEXT, so ordering by date_long is numeric and
    	 * ordering by date compares characters.
    	 */
    	public static final String DATE_LONG = "date_long";
    	public static final String GAS_STATION = "gas_station";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * In this statement gas_station comes before date_long, the reverse of their declaration
         * order, and date_long closes the list without COMMA_SEP.
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE IF NOT EXISTS " + Abastecimentos.TABLE_NAME + " (" +
        					Abastecimentos.ID + " INTEGER PRIMARY KEY," +
        					Abastecimentos.CAR_ID + NUMBER_TYPE + COMMA_SEP +
        					Abastecimentos.DATE + TEXT_TYPE + COMMA_SEP +
        					Abastecimentos.EFFICIENCY + NUMBER_TYPE + COMMA_SEP +
        					Abastecimentos.FUEL + TEXT_TYPE + COMMA_SEP +
        					Abastecimentos.MONTH_YEAR + NUMBER_TYPE + COMMA_SEP +
        					Abastecimentos.ODOMETER + NUMBER_TYPE + COMMA_SEP +
        					Abastecimentos.TANK_FILLED + TEXT_TYPE + COMMA_SEP +
        					Abastecimentos.TOTAL_PAID + NUMBER_TYPE + COMMA_SEP +
        					Abastecimentos.UNIT_PRICE + NUMBER_TYPE + COMMA_SEP +
        					Abastecimentos.GAS_STATION + TEXT_TYPE + COMMA_SEP +
        					Abastecimentos.DATE_LONG + NUMBER_TYPE +" )";

        /**
         * Removes abastecimentos if it is present, discarding its rows.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + Abastecimentos.TABLE_NAME;
    }

    /**
     * Schema for routines, which links a name and a date_verified to a car_id and a client_id,
     * both INTEGER.
     */
    public static abstract class Routines implements BaseColumns{
    	public static final String TABLE_NAME = "routines";
    	public static final String NAME = "name";
    	public static final String CLIENT_ID = "client_id";
    	public static final String CAR_ID = "car_id";
    	public static final String DATE_VERIFIED = "date_verified";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * The table's column order is _id, name, date_verified, car_id, client_id, which differs
         * from the declaration order above.
         */
        public static final String SQL_CREATE_ENTRIES =
        		"CREATE TABLE IF NOT EXISTS " + Routines.TABLE_NAME + " (" +
        					Routines._ID + " INTEGER PRIMARY KEY," +
        					Routines.NAME + TEXT_TYPE + COMMA_SEP +
        					Routines.DATE_VERIFIED + TEXT_TYPE + COMMA_SEP +
        					Routines.CAR_ID + NUMBER_TYPE +COMMA_SEP +
        					Routines.CLIENT_ID + NUMBER_TYPE +" )";

        /**
         * A no-op when routines is absent; otherwise drops it with its data.
         */
        public static final String SQL_DELETE_ENTRIES =
        		"DROP TABLE IF EXISTS " + Routines.TABLE_NAME;
    }

    /**
     * Schema for server_routines, holding routine_id, name, dias and description. routine_id is a
     * plain INTEGER beside _id, so it is not unique.
     */
    public static abstract class ServerRoutines implements BaseColumns {
        public static final String TABLE_NAME = "server_routines";
        public static final String ROUTINE_ID = "routine_id";
        public static final String NAME = "name";
        /**
         * dias has INTEGER affinity, so "30" inserted as text is stored as 30 and compares
         * numerically.
         */
        public static final String DIAS = "dias";
        public static final String DESCRIPTION = "description";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + ServerRoutines.TABLE_NAME + " (" +
                        ServerRoutines._ID + " INTEGER PRIMARY KEY," +
                        ServerRoutines.ROUTINE_ID + NUMBER_TYPE + COMMA_SEP +
                        ServerRoutines.NAME + TEXT_TYPE + COMMA_SEP +
                        ServerRoutines.DIAS + NUMBER_TYPE + COMMA_SEP +
                        ServerRoutines.DESCRIPTION + TEXT_TYPE +" )";

        /**
         * Drops server_routines only if it exists.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + ServerRoutines.TABLE_NAME;

    }

    /**
     * Schema for menus, keyed on its own "id" column instead of _id, as in Abastecimentos.
     */
    public static abstract class Menus implements BaseColumns {
        public static final String TABLE_NAME = "menus";
        /**
         * Declared INTEGER PRIMARY KEY in the DDL, so it aliases the rowid. Inserting an id
         * already present fails with a constraint error under the default conflict rule, and an
         * insert without it gets the next integer.
         */
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DISPLAY_NAME = "display_name";
        public static final String URL = "url";
        /**
         * open_outside is the only INTEGER column besides id; name, display_name, url, icon and
         * badge are TEXT.
         */
        public static final String OPEN_OUTSIDE = "open_outside";
        public static final String ICON = "icon";
        public static final String BADGE = "badge";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * Expands to "CREATE TABLE IF NOT EXISTS menus (id INTEGER PRIMARY KEY,name
         * TEXT,display_name TEXT,url TEXT,open_outside INTEGER,icon TEXT,badge TEXT )".
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + Menus.TABLE_NAME + " (" +
                        Menus.ID + " INTEGER PRIMARY KEY," +
                        Menus.NAME + TEXT_TYPE + COMMA_SEP +
                        Menus.DISPLAY_NAME + TEXT_TYPE + COMMA_SEP +
                        Menus.URL + TEXT_TYPE + COMMA_SEP +
                        Menus.OPEN_OUTSIDE + NUMBER_TYPE + COMMA_SEP +
                        Menus.ICON + TEXT_TYPE + COMMA_SEP +
                        Menus.BADGE+ TEXT_TYPE +" )";

        /**
         * Removes menus and every row in it, or does nothing if it was never created.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Menus.TABLE_NAME;

    }

    /**
     * Schema for group_company. Unlike in Menus, "id" here is an ordinary INTEGER column and _id
     * stays the primary key.
     */
    public static abstract class GroupCompany implements BaseColumns {
        public static final String TABLE_NAME = "group_company";
        /**
         * The constant's name differs from its value: GROUP_COMPANY_ID is the column "id". With no
         * PRIMARY KEY or UNIQUE clause on it, two rows can share an id.
         */
        public static final String GROUP_COMPANY_ID = "id";
        public static final String NAME = "name";
        public static final String CAR_USE_PLATE = "car_use_plate";
        public static final String COLUMN_NAME_NULLABLE = "NULL";
        private static final String COMMA_SEP = ",";
        private static final String TEXT_TYPE = " TEXT";
        private static final String NUMBER_TYPE = " INTEGER";

        /**
         * Expands to "CREATE TABLE IF NOT EXISTS group_company (_id INTEGER PRIMARY KEY,id
         * INTEGER,name TEXT,car_use_plate INTEGER )", so car_use_plate is stored with integer
         * affinity.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + GroupCompany.TABLE_NAME + " (" +
                        GroupCompany._ID + " INTEGER PRIMARY KEY," +
                        GroupCompany.GROUP_COMPANY_ID + NUMBER_TYPE + COMMA_SEP +
                        GroupCompany.NAME + TEXT_TYPE + COMMA_SEP +
                        GroupCompany.CAR_USE_PLATE + NUMBER_TYPE +" )";

        /**
         * Drops group_company when present; calling it again afterwards is harmless.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + GroupCompany.TABLE_NAME;
    }
}

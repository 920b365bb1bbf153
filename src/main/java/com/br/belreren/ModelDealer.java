package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A dealer of the group: its row in the local "companies" table, filled from the server by
 * downloadList. company_id is the server id of the dealer and empresa_id its id in the CRM; other
 * tables and the server replies refer to dealers by empresa_id. The context must be set with
 * setContext before any database method.
 */
public class ModelDealer {

	private Long id;
	private Long company_id;
	private Long empresa_id;
	private String name;
	private String city;
	private String phone;
	private String address;
	private String bairro;
	private String lat;
	private String lng;
	private String workHours;
	private String marcaBandeira;
	private String urlRevisoes;
	private String agendaonlineMarca;
	private String agendaonlineEmpresa;
	private Context context;

	/**
	 * query reads the columns by name, so their order here does not matter.
	 */
	private static final String[] PROJECTION = {"_id", "company_id", "name", "city", "phone", "address",
			"bairro", "lat", "lng", "empresa_id", "work_hours", "marca_bandeira", "url_revisoes",
			"agendaonline_marca", "agendaonline_empresa"};

	public ModelDealer() {

	}

	/**
	 * Replaces the companies table with the dealers from /companies/listEmpresas, a JSON array of
	 * {"Company":{company_id, empresa_id, name, city, phone, address, bairro, lat, lng, work_hours,
	 * marca_bandeira, url_revisoes, agendaonline_marca, agendaonline_empresa}} ("Company" may also
	 * come as JSON text). The table is touched only after the whole reply was read, so a failed
	 * download keeps the old dealers and returns false.
	 */
	public boolean downloadList() {
		SQLiteDatabase db = null;
		try {
			String[] keys = {"1"};
			String[] values = {"1"};
			String retorno = Config.downloadUrl("/companies/listEmpresas", keys, values);

			// Everything is read into rows before the database is opened. A reply that is not a
			// JSON array, or any bad entry, throws here and leaves the table untouched.
			JSONArray retObj = new JSONArray(retorno);
			ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
			for (int i = 0; i < retObj.length(); i++) {
				// getString also returns the text of a nested object, so parsing it again handles
				// "Company" given either as an object or as JSON text.
				JSONObject company = new JSONObject(retObj.getJSONObject(i).getString("Company"));
				ContentValues row = new ContentValues();
				// company_id and empresa_id must be present and numeric. The texto fields must be
				// present too. One bad entry makes the whole download fail.
				row.put("company_id", company.getLong("company_id"));
				row.put("empresa_id", company.getLong("empresa_id"));
				row.put("name", texto(company, "name"));
				row.put("city", texto(company, "city"));
				row.put("phone", texto(company, "phone"));
				row.put("address", texto(company, "address"));
				row.put("bairro", texto(company, "bairro"));
				row.put("lat", texto(company, "lat"));
				row.put("lng", texto(company, "lng"));
				row.put("work_hours", texto(company, "work_hours"));
				row.put("marca_bandeira", texto(company, "marca_bandeira"));
				row.put("url_revisoes", texto(company, "url_revisoes"));
				row.put("agendaonline_marca", texto(company, "agendaonline_marca"));
				row.put("agendaonline_empresa", texto(company, "agendaonline_empresa"));
				// Every row is new after the delete, so "created" and "modified" both get the
				// current time.
				row.put("created", Config.hojeString());
				row.put("modified", Config.hojeString());
				rows.add(row);
			}

			MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
			db = mDbHelper.getWritableDatabase();
			// The delete and the inserts share one transaction. If anything throws before
			// setTransactionSuccessful, endTransaction rolls back and the old dealers stay.
			db.beginTransaction();
			try {
				// Every row id is non-negative, so "_id >= 0" deletes every dealer.
				db.delete("companies", "_id >= ?", new String[]{"0"});
				for (ContentValues row : rows) {
					db.insert("companies", "NULL", row);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The finally block still closes the database after this return.
			return true;
		} catch (Exception ex) {
			Log.e("Erro Dealers", "Erro: " + ex.getMessage());
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * The text of the key, with a JSON null given as "".
	 */
	private static String texto(JSONObject obj, String key) throws Exception {
		// A missing key throws, which makes downloadList fail.
		return obj.getString(key).equals("null") ? "" : obj.getString(key);
	}

	public void clear() {
		MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Every row id is non-negative, so "_id >= 0" deletes every dealer in the table.
		String selection = "_id >= ?";
		String[] selectionArgs = {String.valueOf(0)};
		db.delete("companies", selection, selectionArgs);
		db.close();
	}

	/**
	 * Every dealer as {_id, company_id, empresa_id, name, city, bairro, marca_bandeira}, ordered by
	 * name; NULL columns become "". Empty on error.
	 */
	public ArrayList<String[]> comboEmpresas() {
		ArrayList<String[]> empresas = new ArrayList<String[]>();
		// query gives "" for NULL text columns, so name, city, bairro and the brand are never null
		// here.
		for (ModelDealer d : query(null, null)) {
			empresas.add(new String[]{
					String.valueOf(d.id),
					d.company_id == null ? "" : d.company_id.toString(),
					d.empresa_id == null ? "" : d.empresa_id.toString(),
					d.name, d.city, d.bairro, d.marcaBandeira});
		}
		return empresas;
	}

	public ArrayList<ModelDealer> getList() {
		return query(null, null);
	}

	public ArrayList<ConcessionariaListViewItem> getAllEmpresas() {
		return toListItems(query(null, null));
	}

	/**
	 * The dealers with this company_id (the value kept in Config.ULTIMA_COMPANYID_SELECIONADA).
	 */
	public ArrayList<ConcessionariaListViewItem> getEmpresasByCompanyId(String companyId) {
		return toListItems(query("company_id = ?", new String[]{companyId}));
	}

	/**
	 * The dealers that sell the brand, through companies_marcas (joined on empresa_id).
	 */
	public ArrayList<ConcessionariaListViewItem> getEmpresasByMarca(String marca) {
		return toListItems(query("empresa_id IN (SELECT empresa_id FROM companies_marcas WHERE descricao = ?)",
				new String[]{marca}));
	}

	/**
	 * Loads the dealer whose empresa_id is this object's empresa_id. With no such dealer every
	 * loaded field is cleared to null. Returns false only on an exception.
	 */
	public boolean readByEmpresaId() {
		boolean retorno = true;
		try {
			ArrayList<ModelDealer> itens = query("empresa_id = ?", new String[]{String.valueOf(getEmpresa_id())});
			// A new ModelDealer has every field null, so copying from it clears them. empresa_id
			// is not copied, so the key searched for stays.
			ModelDealer d = itens.isEmpty() ? new ModelDealer() : itens.get(0);
			id = d.id;
			company_id = d.company_id;
			name = d.name;
			city = d.city;
			phone = d.phone;
			address = d.address;
			bairro = d.bairro;
			lat = d.lat;
			lng = d.lng;
			workHours = d.workHours;
			marcaBandeira = d.marcaBandeira;
			urlRevisoes = d.urlRevisoes;
			agendaonlineMarca = d.agendaonlineMarca;
			agendaonlineEmpresa = d.agendaonlineEmpresa;
		} catch (Exception ex) {
			Log.e("ModelDealer", "readByEmpresaId: " + ex.getMessage());
			retorno = false;
		}
		return retorno;
	}

	/**
	 * True when the dealer chosen by the user (Config.ULTIMA_COMPANYID_SELECIONADA) is no longer
	 * among the downloaded dealers, so the user has to choose again. False when none is chosen or
	 * the table is empty (nothing downloaded yet).
	 */
	public static boolean verifyPreferredDealer(Context context) {
		String companyId = Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, context);
		if (companyId.equals("")) return false;

		ModelDealer dealer = new ModelDealer();
		dealer.setContext(context);
		// getList is also empty after a read error, so an error counts as "nothing downloaded" and
		// does not force a new choice.
		if (dealer.getList().isEmpty()) return false;
		return dealer.query("company_id = ?", new String[]{companyId}).isEmpty();
	}

	/**
	 * The dealers matching the selection, ordered by name; NULL text columns become "". Empty on
	 * error.
	 */
	private ArrayList<ModelDealer> query(String selection, String[] selectionArgs) {
		ArrayList<ModelDealer> itens = new ArrayList<ModelDealer>();
		SQLiteDatabase db = null;
		try {
			MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
			db = mDbHelper.getReadableDatabase();
			// Rows come out in name order. The text columns are never null, so toListItems can
			// concatenate them.
			Cursor c = db.query("companies", PROJECTION, selection, selectionArgs, null, null, "name ASC");
			while (c.moveToNext()) {
				ModelDealer d = new ModelDealer();
				d.setContext(getContext());
				d.id = c.getLong(c.getColumnIndex("_id"));
				d.company_id = c.isNull(c.getColumnIndex("company_id")) ? null : c.getLong(c.getColumnIndex("company_id"));
				d.empresa_id = c.isNull(c.getColumnIndex("empresa_id")) ? null : c.getLong(c.getColumnIndex("empresa_id"));
				d.name = coluna(c, "name");
				d.city = coluna(c, "city");
				d.phone = coluna(c, "phone");
				d.address = coluna(c, "address");
				d.bairro = coluna(c, "bairro");
				d.lat = coluna(c, "lat");
				d.lng = coluna(c, "lng");
				d.workHours = coluna(c, "work_hours");
				d.marcaBandeira = coluna(c, "marca_bandeira");
				d.urlRevisoes = coluna(c, "url_revisoes");
				d.agendaonlineMarca = coluna(c, "agendaonline_marca");
				d.agendaonlineEmpresa = coluna(c, "agendaonline_empresa");
				itens.add(d);
			}
			c.close();
		} catch (Exception ex) {
			Log.e("ModelDealer", "erro: " + ex.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return itens;
	}

	private static String coluna(Cursor c, String nome) {
		return c.isNull(c.getColumnIndex(nome)) ? "" : c.getString(c.getColumnIndex(nome));
	}

	/**
	 * Rows for the dealer list: the address line joins address, bairro and city with " - ", and
	 * the map position is "lat,lng" ("" when either is missing).
	 */
	private static ArrayList<ConcessionariaListViewItem> toListItems(ArrayList<ModelDealer> dealers) {
		ArrayList<ConcessionariaListViewItem> itens = new ArrayList<ConcessionariaListViewItem>();
		for (ModelDealer d : dealers) {
			String endereco = d.address;
			// Address "Rua A, 10", bairro "Centro" and city "Campinas" give "Rua A, 10 - Centro -
			// Campinas". With an empty address the result is "Centro - Campinas".
			if (!TextUtils.isEmpty(d.bairro)) endereco += (endereco.equals("") ? "" : " - ") + d.bairro;
			if (!TextUtils.isEmpty(d.city)) endereco += (endereco.equals("") ? "" : " - ") + d.city;
			// lat "-22.9" and lng "-47.06" give "-22.9,-47.06". An empty result hides the map
			// button in the list.
			String latlng = (TextUtils.isEmpty(d.lat) || TextUtils.isEmpty(d.lng)) ? "" : d.lat + "," + d.lng;

			ConcessionariaListViewItem item = new ConcessionariaListViewItem(d.name, d.phone, endereco, latlng, -1, d.workHours);
			// The ids are passed as text, with "" when the column was NULL.
			item.setEmpresaId(d.empresa_id == null ? "" : d.empresa_id.toString());
			item.setCompanyId(d.company_id == null ? "" : d.company_id.toString());
			item.setMarcaBandeira(d.marcaBandeira);
			item.setAgendaonlineMarca(d.agendaonlineMarca);
			item.setAgendaonlineEmpresa(d.agendaonlineEmpresa);
			itens.add(item);
		}
		return itens;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Long getEmpresa_id() {
		return empresa_id;
	}

	public void setEmpresa_id(Long empresa_id) {
		this.empresa_id = empresa_id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMarcaBandeira() {
		return marcaBandeira;
	}

	public String getUrlRevisoes() {
		return urlRevisoes;
	}

	public String getAgendaonlineMarca() {
		return agendaonlineMarca;
	}

	public String getAgendaonlineEmpresa() {
		return agendaonlineEmpresa;
	}
}

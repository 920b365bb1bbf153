/*
 * Keeps local SQLite copies of brand lists downloaded from a server and reads them back as lists
 * for the app. hasMarcas is the entry point. It refreshes the dealer list on every call. On the
 * first run (empty saved timestamp), or once enough hours have passed, it also downloads the brand
 * list and the company–brand list. Each download parses JSON, empties its table and inserts every
 * row again. A Context must be set with setContext before any call, because every database and
 * preferences access reads it from the field. Errors are logged and become false, null or a
 * partial list rather than being thrown.
 */
package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.br.belreren.narita.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelMarcas {

	private Context context;
	/**
	 * Preference key under which downloadList stores when the brand list was last downloaded; an
	 * empty value is read as a first install.
	 */
	final String MARCAS_LASTUPDATE = "marcaslastupdate";
	
	public ModelMarcas(){
		
	}
	public boolean hasMarcas(){
		
		try{
			
			String lastUpdate = Config.getPreferencesString(MARCAS_LASTUPDATE, this.getContext());
			
			ModelDealer modelDealer = new ModelDealer();
			modelDealer.setContext(getContext());
			// The dealer list is downloaded on every call, whatever the brand timestamp says.
			modelDealer.downloadList();
			
			//caso seja vazio significa que é primeira instalação
			if (!lastUpdate.equals("")){
				
				// Only downloadList saves the timestamp, so if it succeeds but
				// downloadCompaniesMarcasList fails, the company–brand table is not retried until
				// the interval passes again.
				if (Util.howManyHoursFromToday(lastUpdate) >= Config.INTERVAL_TO_UPDATE_MARCAS){
					this.downloadList();
					this.downloadCompaniesMarcasList();
					
				}
				
			}
			else{
				this.downloadList();
				this.downloadCompaniesMarcasList();
			}
			
			// The boolean results of the download calls are ignored, so this is true unless an
			// exception escapes into this method.
			return true;
			
		}
		catch (Exception ex){
			Log.e("ERRO", "Erro update Marcas" + ex.getMessage());
			try{
				
				return false;
			}
			catch (Exception ex2){
			
					return false;
				
			}
			
		}
		
	}
		
	/**
	 * Parses a dd/MM/yyyy date, which lands at midnight, and counts whole elapsed days with
	 * integer division. For example, a date two days back read at 18:00 gives 66 hours, and
	 * 66*3600000/86400000 = 2. On a parse error it logs and returns 0.
	 */
	private long howManyDaysFromToday(String extDate){
		long days = 0;
		
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Calendar ultimaAtualizacao = Calendar.getInstance();
			Date mDate = sdf.parse(extDate);
			ultimaAtualizacao.setTime(mDate);
			Calendar hoje = Calendar.getInstance();
			days = (hoje.getTimeInMillis() - ultimaAtualizacao.getTimeInMillis()) / (24 * 60 * 60 * 1000);
			
		}
		catch (Exception ex){
			Log.e("HOW MANY DAYS", "Erro: " + ex.getMessage());
		}
		
		
		return days;
		
	}
		
	public boolean downloadList(){
		
		try{
			
			String[] keys = {"1"};
			String[] values = {"1"};
		
			String retorno = Config.downloadUrl("/companies/listMarcas2", keys, values);
			
			// The response must be a JSON array of objects; only each object's idMarca value is
			// kept, as the brand description string.
			JSONArray retObj = new JSONArray(retorno);
			
			JSONArray marcasArray = new JSONArray();
			
			for (int i = 0;i < retObj.length(); i++ ){
				JSONObject marca = retObj.getJSONObject(i);
				String descricao = marca.getString("idMarca");
				marcasArray.put(descricao);
			}
			
			saveMarcasToDb(marcasArray);
			
			// saveMarcasToDb catches its own errors, so the timestamp is saved once download and
			// parsing succeed, even if the database write failed.
			Config.savePreferencesString(MARCAS_LASTUPDATE, Config.hojeString(0, false, true), this.getContext());
			
			return true;
			
		}
		catch (Exception ex){
			Log.e("Erro MArcas", "Erro: " + ex.getMessage());
			return false;
		}
		
		
	}
	
	public boolean downloadCompaniesMarcasList(){
		
		try{
			
			String[] keys = {"1"};
			String[] values = {"1"};
		
			String retorno = Config.downloadUrl("/companies/listEmpresasMarcas", keys, values);
			
			JSONArray retObj = new JSONArray(retorno);
			
			JSONArray marcasArray = new JSONArray();
			
			for (int i = 0;i < retObj.length(); i++ ){
				// Each element wraps its data in a "Marca" object, which must hold the company_id
				// and descricao fields that saveCompaniesMarcasToDb reads.
				JSONObject marca = retObj.getJSONObject(i).getJSONObject("Marca");
				
				marcasArray.put(marca);
			}
			
			saveCompaniesMarcasToDb(marcasArray);
			
			return true;
			
		}
		catch (Exception ex){
			Log.e("Erro MArcas", "Erro: " + ex.getMessage());
			return false;
		}
		
		
	}
	
	private void saveMarcasToDb(JSONArray marcas){
		
		SQLiteDatabase db = null;
		
		try{
			
			MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
			db = mDbHelper.getWritableDatabase();
			
			// Ids are non-negative here, so this clears every row before the new list is inserted.
			// Delete and inserts do not share a transaction, so an error midway leaves the table
			// partly filled.
			String selection = BaseColumns._ID + " >= ?";
		    String[] selectionArgs = { String.valueOf(0) };
			db.delete("marcas", selection, selectionArgs);
			
			ContentValues values = new ContentValues();
			for (int i = 0;i < marcas.length(); i++ ){
				values.clear();
				values.put("descricao", marcas.getString(i));
				
				values.put("created", Config.hojeString());
				values.put("modified", Config.hojeString());

				// The null-column argument only matters for empty values, and three columns are
				// always set.
				db.insert(
					"marcas",
					"NULL",
					values);
				
			}
		}
		catch (Exception ex){
			Log.e("ERRO", "Erro salveMarcasToDb: " + ex.getMessage());
		}
		finally{
			
			if (db != null){
				db.close();
			}
			
		}
		
	}
	
    private void saveCompaniesMarcasToDb(JSONArray marcas){
		
		SQLiteDatabase db = null;
		
		try{
			
			MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
			db = mDbHelper.getWritableDatabase();
			
			// Same full-table clear as in saveMarcasToDb, for the company–brand table.
			String selection = BaseColumns._ID + " >= ?";
		    String[] selectionArgs = { String.valueOf(0) };
			db.delete("companies_marcas", selection, selectionArgs);
			
			ContentValues values = new ContentValues();
			for (int i = 0;i < marcas.length(); i++ ){
				JSONObject obj = marcas.getJSONObject(i);
				values.clear();
				
				// The server's company_id is stored as empresa_id, the column getEmpresasByVeiculo
				// joins against companies.empresa_id.
				values.put("empresa_id", obj.getLong("company_id"));
				values.put("descricao", obj.getString("descricao"));
				
				values.put("created", Config.hojeString());
				values.put("modified", Config.hojeString());

				db.insert(
					"companies_marcas",
					"NULL",
					values);
				
			}
		}
		catch (Exception ex){
			Log.e("ERRO", "Erro salveCompaniesMarcasToDb: " + ex.getMessage());
		}
		finally{
			
			if (db != null){
				db.close();
			}
			
		}
		
	}
	
	/**
	 * Returns the brand descriptions sorted ascending. The list is empty if the table is empty,
	 * and null if opening or querying fails before the list is created.
	 */
	public ArrayList<String> getMarcasArray(){

		MyAppDbHelper mDbHelper;
		SQLiteDatabase db = null;
		ArrayList<String> marcas = null;
		
		try{
			
			mDbHelper = new MyAppDbHelper(this.getContext());
			db = mDbHelper.getReadableDatabase();
	
		    // Define a projection that specifies which columns from the database
		    // you will actually use after this query.
		    String[] projection = {
		        "_id",
		        "descricao"};
	
		    // How you want the results sorted in the resulting Cursor
		    String sortOrder =
		    		"descricao ASC";
	
		    Cursor c = db.query(
		        "marcas",  // The table to query
		        projection,                               // The columns to return
		        null,                                // The columns for the WHERE clause
		        null,                            // The values for the WHERE clause
		        null,                                     // don't group the rows
		        null,                                     // don't filter by row groups
		        sortOrder                                 // The sort order
		        );
		    
		    c.moveToFirst();
		    marcas = new ArrayList<String>();
		    // The count check is needed because the do-while reads a row before it ever calls
		    // moveToNext.
		    if (c != null && c.getCount() > 0){
		    	do{
			    	marcas.add(c.getString(c.getColumnIndex("descricao")));
			    	
			    } while(c.moveToNext());
		    	
		    }
		    c.close();
		    
		}
		catch (Exception ex){
			Log.e("ERRO", "getMarcasArray: " + ex.getMessage());
		}
		finally{
			if (db != null){
				db.close();
			}
			
		}
		return marcas;
		
	}
	
	/**
	 * Returns the distinct brand descriptions with a localized "selecione" prompt first, so on
	 * success index 0 is always the prompt and real entries start at 1.
	 */
	public ArrayList<String> getEmpresasMarcasArray(){

		MyAppDbHelper mDbHelper;
		SQLiteDatabase db = null;
		ArrayList<String> empresas = null;
		
		try{
			
			mDbHelper = new MyAppDbHelper(this.getContext());
			db = mDbHelper.getReadableDatabase();
	
		    String sql = "SELECT DISTINCT descricao" + 
		    		     " FROM companies_marcas" +
		    		     " ORDER BY descricao";
		    
		    Cursor c = db.rawQuery(sql, null);
		    
		    c.moveToFirst();
		    // Resources come from CRMApp's static context, not from the context set on this
		    // object.
		    Resources res = CRMApp.getContext().getResources();
		    empresas = new ArrayList<String>();
		    empresas.add(res.getString(R.string.selecione));
		    if (c != null && c.getCount() > 0){
		    	do{
			    	empresas.add(c.getString(c.getColumnIndex("descricao")));
			    	
			    } while(c.moveToNext());
		    	
		    }
		    else{
		    	Log.w("CompaniesMarcas", "Nenhum dado ? ");
		    }
		    
		    c.close();
		}
		catch (Exception ex){
			Log.e("ERRO", "getEmpresasMarcasArray: " + ex.getMessage());
		}
		finally{
			if (db != null){
				db.close();
			}
			
		}
		return empresas;
		
	}
	
	/**
	 * Looks up the car by server_id, matches its marca to companies_marcas.descricao, then finds
	 * the companies sharing that empresa_id. The same company appears more than once if its brand
	 * row is duplicated, since there is no DISTINCT. Returns an empty list when nothing matches,
	 * and null if the query fails.
	 */
	public ArrayList<String[]> getEmpresasByVeiculo(Long veiculoId){
		
		MyAppDbHelper mDbHelper;
		SQLiteDatabase db = null;
		ArrayList<String[]> empresas = null;
		
		try{
			
			mDbHelper = new MyAppDbHelper(this.getContext());
			db = mDbHelper.getReadableDatabase();
	
		    // companies that sell the brand of the given car
		    String sql = "SELECT t3._id,t3.name,t3.company_id,t3.empresa_id" + 
		    			 " FROM cars t1 " +
		    			 " INNER JOIN companies_marcas t2" + 
		    			 " ON t1.marca = t2.descricao" +
		    			 " INNER JOIN companies t3" +
		    			 " ON t2.empresa_id = t3.empresa_id" +
		    			 " WHERE t1.server_id = ? " +
		    		     " ORDER BY t3.name";
		    
		    // A null veiculoId becomes the text "null", which matches no car row, so the result is
		    // an empty list.
		    String[] whereArgs = { String.valueOf(veiculoId) };

		    Cursor c = db.rawQuery(sql, whereArgs);
		    
		    c.moveToFirst();
		    
		    empresas = new ArrayList<String[]>();
		    
		    if (c != null && c.getCount() > 0){
		    	do{
		    		Long company_id;
		    		Long id;
		    		String empresa_id;
		    		String name;
		    		
		    		id = c.getLong(c.getColumnIndex("_id"));
		    		company_id = c.getLong(c.getColumnIndex("company_id"));
		    		// empresa_id and name may be NULL in companies; they become empty strings so
		    		// that every array element is non-null.
		    		if (c.isNull(c.getColumnIndex("empresa_id"))){
		    			empresa_id = "";
		    		}
		    		else{
		    			empresa_id = c.getString(c.getColumnIndex("empresa_id"));
		    		}
		    		
		    		if (c.isNull(c.getColumnIndex("name"))){
		    			name = "";
		    		}
		    		else{
		    			name = c.getString(c.getColumnIndex("name"));
		    		}
		    		
		    		// Element order callers rely on: companies._id, company_id, empresa_id, name,
		    		// all as strings.
		    		String[] empresa = { id.toString(), company_id.toString(), empresa_id, name };
		    		empresas.add(empresa);
		    	} while(c.moveToNext());
		    	
		    }
		    else{
		    	Log.w("getEmpresasByVeiculo", "Nenhum dado ? ");
		    }
		    
		    c.close();
		}
		catch (Exception ex){
			Log.e("ERRO", "getEmpresasByVeiculo: " + ex.getMessage());
		}
		finally{
			if (db != null){
				db.close();
			}
			
		}
		return empresas;
		
		
	}
	
	public Context getContext() {
		return context;
	}
	/**
	 * Must be called before any other method; every helper and preferences access uses this
	 * context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	

}

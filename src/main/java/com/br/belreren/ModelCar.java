package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelCar  implements Serializable {
    private Long id;
    private Long server_id;
    private Long client_id;
    private String license_plate;
    private String odometer;
    private String model;
    private String color;
    private Context context;
    private Long verified;
    private String marca;
    private String efficiency;
    private String ano_modelo;
    private String ano_fabricacao;
    private String anoModeloFabricacao;
    private String carPictureLocalPath;
    private String carPictureRemoteName;
    private String chassi;
    private String totalRepairs;


    /**
     * This is the preference key under which the default car's _id is stored as text.
     */
    static String DEFAULT_CAR_ID = "default_car_id";

    /**
     * These start as "" rather than null so a fresh object writes empty values for them instead of
     * skipping the columns. The context must be set with setContext before any database method,
     * because the helpers are built from getContext().
     */
    public ModelCar(){
        setCarPictureLocalPath("");
        setAno_modelo("");
        setAno_fabricacao("");
        setMarca("");
    }

    public Boolean save(JSONObject value) {
        SQLiteDatabase db=null;
        Boolean retorno = false;
        try {
            // The payload must carry the car under the "Car" key as a JSON string. If that key or
            // any field read below is missing, a JSONException is thrown, caught, and save returns
            // false without writing a row.
            JSONObject data = new JSONObject(value.getString("Car"));

            setCarPictureRemoteName("");
            setCarPictureLocalPath("");
            // The picture fields are cleared first, so a payload without "CarsPicture" stores an
            // empty picture path. Only the first picture in the array is used, and it is
            // downloaded on this thread before the database is opened.
            if (value.has("CarsPicture")) {
                JSONArray dataPicture = new JSONArray(value.getString("CarsPicture"));
                if (dataPicture.length() > 0) {
                    String remoteImageName=dataPicture.getJSONObject(0).getString("imagem");
                    setCarPictureRemoteName(remoteImageName);
                    saveCarPictureToLocalPath();
                }
            }

            // Gets the data repository in write mode
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getWritableDatabase();
            // For a JSON null, JSONObject.getString returns the text "null". Each field maps that
            // to "" so the literal word never reaches the table or the UI.
            String vmodel = data.getString("model").equals("null") ? "" : data.getString("model");
            String vcolor = data.getString("color").equals("null") ? "" : data.getString("color");
            String vodometer = data.getString("odometer").equals("null") ? "" : data.getString("odometer");
            String vano_modelo = data.getString("ano_modelo").equals("null") ? "" : data.getString("ano_modelo");
            String vano_fabricacao = data.getString("ano_fabricacao").equals("null") ? "" : data.getString("ano_fabricacao");
            String vmarca = data.getString("marca").equals("null") ? "" : data.getString("marca");
            String vefficiency = data.getString("efficiency").equals("null") ? "" : data.getString("efficiency");
            String vplaca = data.getString("license_plate").equals("null") ? "" : data.getString("license_plate");
            String chassi = data.getString("chassi").equals("null") ? "" : data.getString("chassi");

            setEfficiency(vefficiency);
            setLicense_plate(vplaca);
            setServer_id(data.getLong("id"));
            setModel(vmodel);
            setColor(vcolor);
            setOdometer(vodometer);
            setAno_fabricacao(vano_fabricacao);
            setAno_modelo(vano_modelo);
            setMarca(vmarca);
            setChassi(chassi);


            // Create a new map of values, where column names are the keys
            ContentValues values = populateContentValues();

            // after inserting/updating, get the record ID of the car
            long newRowId;
            // A null id means the car is not in the local table yet, so it is inserted. Otherwise
            // the row with that _id is overwritten. Either way the object keeps the resulting row
            // id, so a second save of the same object updates instead of duplicating.
            if ( getId() == null ) {
                // insert the row
                newRowId = db.insert("cars", "NULL", values);
            } else {
                // update the existing row
                newRowId = getId();
                String selection = "_id = ?";
                String[] selectionArgs = { String.valueOf(getId()) };
                db.update("cars", values, selection,selectionArgs);
            }
            // db.insert returns -1 when the insert fails, and that value would be kept as the id
            // here.
            setId(newRowId);
            retorno = true;
        }catch (Exception ex){
            Log.e("ERRO AO SALVAR CLIENTE:", "erro:" + ex.getMessage());
            retorno=false;
        } finally{
            if (db != null)
                db.close();
        }
        return retorno;
    }

    public void clear(){
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Every row id is non-negative, so "_id >= 0" deletes every car in the table.
        String selection = "_id >= ?";
        String[] selectionArgs = { String.valueOf(0) };
        db.delete("cars", selection, selectionArgs);
        db.close();
    }

    public boolean read(){
        boolean retorno=true;
        SQLiteDatabase db=null;

        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getReadableDatabase();
            String[] projection = getProjection();

            String selection = "_id= ?";
            // If id is null this binds the text "null", which matches no row, so the no-record
            // branch runs.
            String[] selectionArgs = { String.valueOf(getId()) };

            // How you want the results sorted in the resulting Cursor
            String sortOrder = "created DESC";

            Cursor cursor = db.query(
                    "cars",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder                  // order by
            );

            cursor.moveToFirst();
            if (cursor != null && cursor.getCount()>0) {
                do {
                    loadFromCursor(cursor);
                } while(cursor.moveToNext());
            }else{
                Log.e("Nenhum registro ?:", "nada");
                // When no row matches, the id is cleared so a later save or update inserts a new
                // row instead of updating a missing one.
                setId(null);
            }
            cursor.close();
        }catch (Exception ex) {
            retorno=false;
        }finally {
            if (db != null)
                db.close();
        }

        return  retorno;
    }

    /**
     * This writes the current field values back with the same insert-or-update rule as save, but
     * without reading JSON. It returns false only when an exception is thrown.
     */
    public boolean update(){
        boolean retorno=true;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Create a new map of values, where column names are the keys
            ContentValues values = populateContentValues();

            if ( getId() != null ) {
                // update the existing row
                String selection = "_id = ?";
                String[] selectionArgs = { String.valueOf(getId()) };

                db.update("cars", values, selection,selectionArgs);
            }  else {
                long newRowId;
                // insert the row
                newRowId = db.insert("cars", "NULL", values);
                setId(newRowId);
            }

            db.close();
        }catch (Exception ex){
            retorno=false;
            Log.e("ERRO","Erro "+ex.getMessage());
        }
        return retorno;
    }

    public boolean delete(){
        boolean retorno=true;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("picture", getCarPictureLocalPath());

            String selection = "_id = ?";
            String[] selectionArgs = { String.valueOf(getId()) };

            db.delete("cars",  selection,selectionArgs);
            db.close();
        }catch (Exception ex){
            retorno=false;
            Log.e("ERRO","Erro "+ex.getMessage());
        }
        return retorno;
    }

    /**
     * This splits anoModeloFabricacao into the manufacture year (before "/") and the model year
     * (after it). Two-digit parts are prefixed with "20", so "19/20" becomes 2019 and 2020, while
     * "2019/2020" stays as given. A single four-character value sets both years. Any other shape
     * leaves both fields unchanged. A null value or a missing part after "/" throws, which is
     * caught and logged.
     */
    public void separaAnoModelo(){
        try {
            if (getAnoModeloFabricacao().indexOf("/") != -1) {
                String[] separado=getAnoModeloFabricacao().split("/");
                if(separado[0].length()==2)
                    separado[0]="20"+separado[0];

                if(separado[1].length()==2)
                    separado[1]="20"+separado[1];

                setAno_fabricacao(separado[0].trim());
                setAno_modelo(separado[1].trim());
            }

            if(getAnoModeloFabricacao().length()==4){
                setAno_modelo(getAnoModeloFabricacao());
                setAno_fabricacao(getAnoModeloFabricacao());
            }
        }catch (Exception ex){
            Log.e("ERRO","Erro ao separar modelo "+ex.getMessage());
        }
    }

    /**
     * This builds a "previous/current" year hint in the same shape separaAnoModelo accepts. For
     * example, in 2024 it returns "2023/2024".
     */
    public static String getAnoModeloHint(){
        Calendar hoje = Calendar.getInstance();
        return hoje.get(Calendar.YEAR)-1 +"/" +  hoje.get(Calendar.YEAR);
    }


    /**
     * The remote file is fetched from the configured pictures base plus "/nr_" and the remote
     * name. It is decoded and re-encoded as JPEG at quality 100. If anything fails, the local path
     * keeps its previous value, which is "" when called from save.
     */
    public void saveCarPictureToLocalPath(){
        String urldisplay = Config.urlRemotePictures+"/nr_"+getCarPictureRemoteName();
        try {
            InputStream in = new URL(urldisplay).openStream();
            Bitmap mIcon11 = BitmapFactory.decodeStream(in);
            in.close();
            // A download that does not decode leaves no local file behind.
            if (mIcon11 == null) return;

            File localFile = Config.createImageFile(getContext());

            FileOutputStream fOut = new FileOutputStream(localFile);
            mIcon11.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The path is set only after the file has been written and closed, so it never points
            // at a partial download.
            setCarPictureLocalPath(localFile.getAbsolutePath());
        }catch(Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * The preference stores the _id of the car to show by default, and an empty string means none
     * has been chosen. If a stored id no longer exists, read clears the id. Otherwise the car with
     * the lowest _id becomes the default and its id is stored.
     */
    public void getDefaultCar(){
        String carId =  Config.getPreferencesString(DEFAULT_CAR_ID,getContext());
        if(!carId.equals("")){
            setId(Long.parseLong(carId));
            read();
        }else {
            SQLiteDatabase db = null;
            try {
                MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
                db = mDbHelper.getReadableDatabase();
                // define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = getProjection();

                String selection = "_id>= ?";
                String[] selectionArgs = {"0"};
                // How you want the results sorted in the resulting Cursor
                String sortOrder = "_id ASC";


                Cursor cursor = db.query(
                        "cars",  // The table to query
                        projection,            // The array of columns to return (pass null to get all)
                        selection,             // The columns for the WHERE clause
                        selectionArgs,         // The values for the WHERE clause
                        null,                  // don't group the rows
                        null,                  // don't filter by row groups
                        sortOrder,             // order by
                        "1"                    // limit to 1
                );



                cursor.moveToFirst();
                if (cursor != null && cursor.getCount() > 0) {
                    do {
                        loadFromCursor(cursor);
                        Config.savePreferencesString(DEFAULT_CAR_ID, String.valueOf(getId()), getContext());
                    } while (cursor.moveToNext());
                } else {
                    Log.e("Nenhum registro ?:", "nada");
                }
                cursor.close();
            } catch (Exception ex) {
                Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage());
            } finally {
                if (db != null)
                    db.close();
            }

        }
    }

    /**
     * This moves to the car with the next higher _id and stores it as the default. The current id
     * must be set, because it is bound as the lower bound.
     */
    public void getNextCar(){
        SQLiteDatabase db = null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getReadableDatabase();
            // define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] projection = getProjection();

            String selection = "_id> ?";
            String[] selectionArgs = { String.valueOf(getId())};
            // How you want the results sorted in the resulting Cursor
            String sortOrder = "_id ASC";


            Cursor cursor = db.query(
                    "cars",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder,             // order by
                    "1"                    // limit to 1
            );



            cursor.moveToFirst();
            if (cursor != null && cursor.getCount()>0) {
                do{
                    loadFromCursor(cursor);
                    Config.savePreferencesString(DEFAULT_CAR_ID,String.valueOf(getId()),getContext());
                } while(cursor.moveToNext());
            }else{
                // no car after the current one: wrap around to the first car
                Config.savePreferencesString(DEFAULT_CAR_ID,"",getContext());
                // With the preference cleared, getDefaultCar falls into the branch that picks the
                // lowest _id, so cycling past the last car returns to the first. It opens its own
                // database helper while this cursor is still open.
                getDefaultCar();
            }
            cursor.close();
        }catch (Exception ex){
            Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage());
        }finally {
            if (db != null)
                db.close();
        }

    }

    /**
     * This returns null when no row has the plate or when the query fails, so callers must check
     * for null. If plates repeat, limit 1 with _id ASC returns the oldest row.
     */
    public static ModelCar getCarByLicensePlate(String placa,Context context){
        SQLiteDatabase db = null;
        ModelCar item= null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
            db = mDbHelper.getReadableDatabase();
            // define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] projection = getProjection();

            String selection = "license_plate= ?";
            String[] selectionArgs = { placa};
            // How you want the results sorted in the resulting Cursor
            String sortOrder = "_id ASC";

            Cursor cursor = db.query(
                    "cars",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder,             // order by
                    "1"                    // limit to 1
            );

            cursor.moveToFirst();
            if (cursor != null && cursor.getCount()>0) {
                do {
                        item = new ModelCar();
                        // The context is set before returning so the result can call read, update
                        // and delete directly.
                        item.setContext(context);
                        item.loadFromCursor(cursor);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage());
        }finally {
            if (db != null)
                db.close();
        }
        return  item;
    }

    /**
     * As with the plate lookup, this returns null when nothing matches. updateCarsFromServer
     * relies on that null to decide between insert and update.
     */
    public static ModelCar getCarByServerId(String serverId,Context context){
        SQLiteDatabase db = null;
        ModelCar item= null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
            db = mDbHelper.getReadableDatabase();
            // define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] projection = getProjection();

            String selection = "server_id= ?";
            String[] selectionArgs = {serverId};
            // How you want the results sorted in the resulting Cursor
            String sortOrder = "_id ASC";

            Cursor cursor = db.query(
                    "cars",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder,             // order by
                    "1"                    // limit to 1
            );

            cursor.moveToFirst();
            if (cursor != null && cursor.getCount()>0) {
                do {
                    item = new ModelCar();
                    item.setContext(context);
                    item.loadFromCursor(cursor);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage());
        }finally {
            if (db != null)
                db.close();
        }
        return  item;
    }

    /**
     * This syncs the local table with the server list for one client. Unknown server ids are
     * inserted, and known ones get their descriptive fields refreshed. An exception on any item
     * stops the loop, so the remaining items are not processed.
     */
    public static void updateCarsFromServer(Context context,String clientId){
        try {

            // The two numeric arguments are passed through to Config.downloadUrl as given.
            String response = Config.downloadUrl("/cars/retornaListaAtualizada/" + clientId, null, null, 9000, 10000, "GET");
            JSONArray cars = new JSONArray(response);
            for(int i=0;i<cars.length();i++){
                JSONObject item=cars.getJSONObject(i).getJSONObject("Car");
                ModelCar modelCar = getCarByServerId(item.getString("id"), context);
                if(modelCar==null){
                    modelCar = new ModelCar();
                    modelCar.setContext(context);
                    // Cars first seen from the server are stored as unverified (0), so they are
                    // counted by isAllVerified and listed by getAllCars(context, true) until
                    // setAllVerified runs.
                    modelCar.setVerified(0L);
                    // The whole array element is passed because save expects the wrapper holding
                    // "Car" and optionally "CarsPicture".
                    modelCar.save(cars.getJSONObject(i));
                }else {
                    // For cars already stored, only these fields come from the server. License
                    // plate, chassi, picture and verified keep their local values.
                    String vmodel = item.getString("model").equals("null") ? "" : item.getString("model");
                    String vcolor = item.getString("color").equals("null") ? "" : item.getString("color");
                    String vodometer = item.getString("odometer").equals("null") ? "" : item.getString("odometer");
                    String vano_modelo = item.getString("ano_modelo").equals("null") ? "" : item.getString("ano_modelo");
                    String vano_fabricacao = item.getString("ano_fabricacao").equals("null") ? "" : item.getString("ano_fabricacao");
                    String vmarca = item.getString("marca").equals("null") ? "" : item.getString("marca");
                    String vefficiency = item.getString("efficiency").equals("null") ? "" : item.getString("efficiency");

                    modelCar.setColor(vcolor);
                    modelCar.setModel(vmodel);
                    modelCar.setOdometer(vodometer);
                    modelCar.setAno_modelo(vano_modelo);
                    modelCar.setAno_fabricacao(vano_fabricacao);
                    modelCar.setMarca(vmarca);
                    modelCar.setEfficiency(vefficiency);
                    modelCar.update();
                }


            }

            Log.w("RESPONSE 2: ",response);
        }catch (Exception ex){
            Log.e("ERRO","Erro updateCarsFromServer: "+ex.getMessage());
        }
    }


    /**
     * This always returns a list, which is empty on no rows or on error. With onlyNotVerified
     * true, only rows whose verified column is 0 are returned. The items have no context set, so
     * setContext must be called before any of their database methods.
     */
    public static List<ModelCar> getAllCars(Context context,Boolean onlyNotVerified){
        SQLiteDatabase db=null;
        List<ModelCar>itens=new ArrayList<ModelCar>();
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
            db = mDbHelper.getReadableDatabase();
            // define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] projection = getProjection();

            String selection = null;
            String[] selectionArgs = null;

            if(onlyNotVerified){
                 selection = "verified = ?";
                 selectionArgs = new String[]{ "0" };
            }

            // How you want the results sorted in the resulting Cursor
            String sortOrder = "_id ASC";

            Cursor cursor = db.query(
                    "cars",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder                  // order by
            );

            cursor.moveToFirst();
            if (cursor != null && cursor.getCount()>0) {
                do {
                    ModelCar item = new ModelCar();
                    item.loadFromCursor(cursor);
                    itens.add(item);
                } while(cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception ex){
            Log.e("GetAllCars","erro: "+ex.getMessage());
        }finally {
            if (db != null)
                db.close();
        }
        return itens;
    }

    public static List<ModelCar> getAllCars(Context context){
        return ModelCar.getAllCars(context,false);
    }


    /**
     * Null fields are left out, so an update keeps the stored column value for them. The license
     * plate and chassi getters never return null, so those two are always written, as "" when
     * unset. created and modified are both reset on every insert and update.
     */
    private ContentValues populateContentValues() {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        if (getLicense_plate() != null) values.put("license_plate", getLicense_plate());
        if (getModel() != null) values.put("model", getModel());
        if (getColor() != null) values.put("color", getColor());
        if (getOdometer() != null) values.put("odometer", getOdometer());
        if (getCarPictureLocalPath() != null) values.put("picture", getCarPictureLocalPath());
        if (getServer_id() != null) values.put("server_id", getServer_id());
        if (getAno_modelo() != null) values.put("ano_modelo", getAno_modelo());
        if (getAno_fabricacao() != null) values.put("ano_fabricacao", getAno_fabricacao());
        if (getMarca() != null) values.put("marca", getMarca());
        if (getEfficiency() != null) values.put("efficiency", getEfficiency());
        // Leaving verified out on update keeps the stored flag for cars loaded with a null
        // verified value.
        if (getVerified() != null) values.put("verified", getVerified());
        if (getChassi() != null) values.put("chassi", getChassi());

        values.put("created", Config.hojeString());
        values.put("modified", Config.hojeString());
        return values;
    }

    private static String[] getProjection() {
        // define a projection that specifies which columns from the database
        // you will actually use after this query.
        return new String[]{
                "_id",
                "license_plate",
                "odometer",
                "picture",
                "model",
                "color",
                "ano_modelo",
                "ano_fabricacao",
                "server_id",
                "marca",
                "efficiency",
                "verified",
                "chassi"
        };
    }

    /**
     * Null columns are loaded as "" for text, 0 for server_id and _id, and 1 (verified) for
     * verified. As a result, loaded text fields are non-null, except the license plate, which is
     * read without a null check and is covered by its getter instead.
     */
    private void loadFromCursor(Cursor cursor) {
        setLicense_plate(cursor.getString(cursor.getColumnIndex("license_plate")));
        setOdometer(cursor.isNull(cursor.getColumnIndex("odometer")) ? "" : cursor.getString(cursor.getColumnIndex("odometer")));
        setModel(cursor.isNull(cursor.getColumnIndex("model"))? "" : cursor.getString(cursor.getColumnIndex("model")));
        setColor(cursor.isNull(cursor.getColumnIndex("color"))? "" : cursor.getString(cursor.getColumnIndex("color")));
        setAno_modelo(cursor.isNull(cursor.getColumnIndex("ano_modelo")) ? "" : cursor.getString(cursor.getColumnIndex("ano_modelo")));
        setAno_fabricacao(cursor.isNull(cursor.getColumnIndex("ano_fabricacao")) ? "" : cursor.getString(cursor.getColumnIndex("ano_fabricacao")));
        setMarca(cursor.isNull(cursor.getColumnIndex("marca")) ? "" : cursor.getString(cursor.getColumnIndex("marca")));
        setServer_id(cursor.isNull(cursor.getColumnIndex("server_id")) ? Long.parseLong("0"):cursor.getLong(cursor.getColumnIndex("server_id")));
        setCarPictureLocalPath(cursor.isNull(cursor.getColumnIndex("picture")) ? "" : cursor.getString(cursor.getColumnIndex("picture")));
        setEfficiency(cursor.isNull(cursor.getColumnIndex("efficiency")) ? "" : cursor.getString(cursor.getColumnIndex("efficiency")));
        setId(cursor.isNull(cursor.getColumnIndex("_id")) ? Long.parseLong("0"):cursor.getLong(cursor.getColumnIndex("_id")));
        setVerified(cursor.isNull(cursor.getColumnIndex("verified")) ? 1L:(long)cursor.getInt(cursor.getColumnIndex("verified")));
        setChassi(cursor.isNull(cursor.getColumnIndex("chassi")) ? "" : cursor.getString(cursor.getColumnIndex("chassi")));
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServer_id() {
        return server_id;
    }

    public void setServer_id(Long server_id) {
        this.server_id = server_id;
    }

    public Long getClient_id() {
        return client_id;
    }

    public void setClient_id(Long client_id) {
        this.client_id = client_id;
    }

    /**
     * This never returns null, so populateContentValues always writes a license_plate value.
     */
    public String getLicense_plate() {
        return license_plate==null ? "" : license_plate;
    }

    public void setLicense_plate(String license_plate) {
        this.license_plate = license_plate;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getCarPictureRemoteName() {
        return carPictureRemoteName;
    }

    public void setCarPictureRemoteName(String carPictureRemoteName) {
        this.carPictureRemoteName = carPictureRemoteName;
    }

    public String getCarPictureLocalPath() {
        return carPictureLocalPath;
    }

    public void setCarPictureLocalPath(String carPictureLocalPath) {
        this.carPictureLocalPath = carPictureLocalPath;

    }

    public String getAno_modelo() {
        return ano_modelo;
    }

    public void setAno_modelo(String ano_modelo) {
        this.ano_modelo = ano_modelo;
    }

    public String getAno_fabricacao() {
        return ano_fabricacao;
    }

    public void setAno_fabricacao(String ano_fabricacao) {
        this.ano_fabricacao = ano_fabricacao;
    }

    public String getAnoModeloFabricacao() {
        return anoModeloFabricacao;
    }

    public void setAnoModeloFabricacao(String anoModeloFabricacao) {
        this.anoModeloFabricacao = anoModeloFabricacao;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(String efficiency) {
        this.efficiency = efficiency;
    }

    public Long getVerified() {
        return verified;
    }

    public void setVerified(Long verified) {
        this.verified = verified;
    }

    /**
     * This sets verified to 1 on every row, using the same "_id >= 0" match-all filter as clear.
     */
    public static void setAllVerified(Context context){
        SQLiteDatabase db=null;
        try {
            // Gets the data repository in write mode
            MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
            db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("verified",1L);

            String selection = "_id >= ?";
            String[] selectionArgs = {"0"};

            db.update("cars", values, selection,selectionArgs);

        }catch (Exception ex){
            Log.e("ERROR","Erro ao atualizar Verified: "+ex.getMessage());
        }finally {
            if (db != null)
                db.close();
        }

    }

    /**
     * This returns the number of rows with verified 0, so 0 means every car is verified. It also
     * returns 0 when the query fails.
     */
    public static int isAllVerified(Context context){
        SQLiteDatabase db=null;
        int countNotVerified=0;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
            db = mDbHelper.getReadableDatabase();
            // define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] projection = getProjection();

            String selection = "verified= ?";
            String[] selectionArgs = { "0"};
            // How you want the results sorted in the resulting Cursor
            String sortOrder = "_id ASC";

            Cursor cursor = db.query(
                    "cars",  // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder             // order by
            );

            cursor.moveToFirst();
            if (cursor != null && cursor.getCount()>0) {
                countNotVerified =cursor.getCount();
            }
            cursor.close();
        }catch (Exception ex){
            Log.e("Erro:", "isAllVerified:" + ex.getMessage());
        }finally {
            if (db != null)
                db.close();
        }
        return  countNotVerified;
    }

    public String getChassi() {
        // This never returns null, so populateContentValues always writes a chassi value.
        return chassi==null ? "" : chassi;
    }

    public void setChassi(String chassi) {
        this.chassi = chassi;
    }

    public String getTotalRepairs() {
        return totalRepairs;
    }

    public void setTotalRepairs(String totalRepairs) {
        this.totalRepairs = totalRepairs;
    }
}

/*
 * Stores fuel-up records for a car in the SQLite table "abastecimentos" and reads them back, one
 * row per instance of this class. Each database method opens its own connection through
 * MyAppDbHelper with the stored Context and closes it, so setContext must be called before any of
 * them. downloadAndSave turns a server JSON list into instances and passes each to save, which
 * inserts or updates by id. The readers either load one row into this instance or return new
 * objects and formatted rows. Most queries filter on car_id and order by date_long and then id,
 * newest first.
 */
package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The database columns map one to one onto the persisted fields. The last three fields are only
 * computed values and are never written to the table.
 */
public class ModelAbastecimento {
    
    /**
     * Needed by every method that touches the database. Instances built by
     * getAbastecimentosForThisMonthYear do not get it, so they need setContext before they can
     * query.
     */
    private Context context;
    
    private Long id;
    private Long carId;
    /**
     * A date as a long, taken in downloadAndSave from the first day of the fuel-up date. Rows with
     * equal values are grouped per month by getSumPerMonthForCarId and matched by the month
     * filters and deletes.
     */
    private Long monthYear;
    /**
     * The main sort key for every ordered query here. Rows with equal values are ordered by id.
     */
    private Long dateLong;
    private String date;
    private String fuelType;
    /**
     * Kept as text. getOdometerDouble removes dots before parsing it, while the cursor walks read
     * the column with getDouble.
     */
    private String odometer;
    private String gasStation;
    private Double efficiency;
    private Double totalPaid;
    private Double unitPrice;
    private Boolean tankFilled;
    /**
     * Set only by getOdometerAndLitresSinceLastTankFilled. It is not part of
     * populateContentValues, so save never stores it.
     */
    private Double litresSinceLastFill;
    private Double odometerInLastFill;
    private Long dateInLastFill;
    
    
    public ModelAbastecimento() {
        
    }
    
    /**
     * Writes every persisted field as one row. A failure is logged and dropped, and the caller is
     * not told whether the row was written. The connection is closed in finally whether the
     * insert, the update or neither succeeded.
     */
    public void save() {
        
        SQLiteDatabase db = null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();

            ContentValues values = populateContentValues();
            
            long newRowId = db.insert(
                "abastecimentos",
                "NULL",
                values
            );
            // Insert fails when the id already exists, so update the existing row instead
            if (newRowId == -1) {
                // The update is matched on id alone, so it replaces the row that has this id
                // whatever car it belonged to.
                String whereClause = "id = ?";
                String[] whereArgs = { this.getId().toString() };
                db.update("abastecimentos", values, whereClause, whereArgs);
            }
            
        } catch (Exception ex) {
            Log.e("SAVE STORE", "Erro ao salvar Store: "+ex.getMessage() );
        } finally {
            if(db != null) db.close();    
        }
    }

    /**
     * Fetches the fuel-ups for one client and car and saves each one locally. Any parse or network
     * exception stops the loop, so items already saved stay and later ones are skipped. The error
     * is only logged.
     */
    public static void downloadAndSave(Context c, String carId, String clientId) {
        try {
            // These form-style keys are sent paired by position with values: client_id with
            // clientId and car_id with carId.
            String[] keys = {"data[Abastecimento][client_id]", "data[Abastecimento][car_id]"};
            String[] values = {clientId, carId};

            String retorno = Config.downloadUrl("/abastecimentos/retornaLista", keys, values);
            Log.w("RETORNO", "Retorno: " + retorno);
            // The response must be a JSON array whose items each wrap the record under the key
            // "Abastecimento". Anything else throws and goes to the catch.
            JSONArray retObj = new JSONArray(retorno);
            for(int i = 0; i < retObj.length(); i++) {
                JSONObject obj = retObj.getJSONObject(i);
                JSONObject item = obj.getJSONObject("Abastecimento");
                
                ModelAbastecimento abastecimento = new ModelAbastecimento();
                abastecimento.setContext(c);
                abastecimento.setId(item.getLong("id"));
                // carId comes from the parameter, not from the response, and Long.parseLong throws
                // on a non-numeric carId before anything is saved.
                abastecimento.setCarId(Long.parseLong(carId));
                abastecimento.setFuelType(item.getString("gas_type"));
                abastecimento.setOdometer(item.getString("odometer"));
                abastecimento.setGasStation(item.getString("gas_station"));
                // Numeric fields are read as strings and then parsed, so a null or empty value
                // makes Double.parseDouble throw and stops the whole download.
                abastecimento.setEfficiency(Double.parseDouble(item.getString("efficiency")));
                abastecimento.setUnitPrice(Double.parseDouble(item.getString("unit_price")));
                abastecimento.setTotalPaid(Double.parseDouble(item.getString("total_price")));
                // Only the exact text "true" counts as a filled tank. Every other value, including
                // "1", is stored as false.
                abastecimento.setTankFilled(item.getString("tank_filled").equals("true"));
                
                String dateFueled = Util.formataData(item.getString("date_fueled"));
                abastecimento.setDate( dateFueled );
                // The month key and the sort key both come from the same formatted date, so the
                // grouping by month and the ordering agree for downloaded rows.
                abastecimento.setMonthYear( Util.getLongDateFromDateString(Util.getFirstDayOfDate(dateFueled)) );
                abastecimento.setDateLong( Util.getLongDateTimeFromDateString(dateFueled) );
                abastecimento.save();
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Erro ao baixar abastecimentos: " + ex.getMessage());
        }       
    }
    
    /**
     * Removes every dot before parsing, so "10.500" becomes 10500.0. A null odometer throws
     * NullPointerException, and text with other separators throws NumberFormatException.
     */
    public Double getOdometerDouble() {
        return Double.parseDouble( getOdometer().replace(".", "") );
    }
    
    /**
     * Loads the newest row for carId into this instance, replacing its persisted fields. With no
     * carId, or when the car has no rows, the fields stay as they were.
     */
    public void getLastAbastecimento() {
        
        if(getCarId() == null) {
            return;
        }
        SQLiteDatabase db = null;
        
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            
            String[] projection = getProjection();
            String selection = "car_id=?";
            String[] selectionArgs = { String.valueOf(this.getCarId()) };
            // With limit 1 and this order, two rows that share a date_long resolve to the one with
            // the higher id.
            String sortOrder =  "date_long DESC, id DESC";
            String limit = "1";

            Cursor c;
            c = db.query(
                "abastecimentos",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,              // The sort order
                limit
            );
            
            c.moveToFirst();
            if( c.getCount() > 0) {
                do {
                    loadFromCursor(c);
                } while( c.moveToNext() );
            }
            c.close();
        } catch (Exception ex){
            Log.e("Erro:", "Erro ao ler LastAbastecimento:" + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        
    }
        
    /**
     * Walks the car's rows from newest to oldest and adds up totalPaid / unitPrice for each
     * partial fill until it reaches the first full tank. The litres of that full tank are not
     * added. For example, partials of 100/5 and 50/5 followed by a full tank at 10000 give 30.0,
     * and odometerInLastFill becomes 10000.0. When there is no full tank, every row is summed and
     * the last-fill fields keep their earlier values.
     */
    public Double getOdometerAndLitresSinceLastTankFilled() {
        
        SQLiteDatabase db = null;
        Double litres = 0.0;
        
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            
            // getCarId is not checked for null here, so a null carId is passed as the text "null"
            // and matches no row.
            String[] projection = getProjection();
            String selection = "car_id= ?";
            String[] selectionArgs = { String.valueOf(this.getCarId()) };
            String sortOrder =  "date_long DESC, id DESC";
            
            Cursor c;
            c = db.query(
                "abastecimentos",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder              // The sort order
            );
            
            c.moveToFirst();
            if( c.getCount() > 0) {
                do {
                    // The flag is compared with the text "1", the form in which a true Boolean
                    // written by populateContentValues comes back. A NULL value counts as not
                    // filled.
                    boolean tankFilled = !c.isNull(c.getColumnIndex("tank_filled")) && c.getString(c.getColumnIndex("tank_filled")).equals("1");
                     
                    if(tankFilled) {
                        
                        setOdometerInLastFill( c.isNull(c.getColumnIndex("odometer")) ? 0.0 : c.getDouble(c.getColumnIndex("odometer")) );
                        // The date is the full date_long of that fill, not its month key.
                        setDateInLastFill( c.isNull(c.getColumnIndex("date_long")) ? 0l : c.getLong(c.getColumnIndex("date_long")) );
                        break;
                        
                    } else { // partial fill since the last full tank: sum its litres
                        Double totalPaid = c.isNull(c.getColumnIndex("total_paid")) ? 0.0 : c.getDouble(c.getColumnIndex("total_paid"));
                        Double unitPrice = c.isNull(c.getColumnIndex("unit_price")) ? 0.0 : c.getDouble(c.getColumnIndex("unit_price"));
                        // A row whose unit_price is NULL or zero gives 0.0 for the price, and this
                        // division then yields Infinity or NaN, which carries into the sum.
                        litres += totalPaid / unitPrice;
                    }
                    
                } while( c.moveToNext() );
            }
            // Stored before the cursor is closed. If an exception is thrown earlier, the field
            // keeps its old value but the method still returns whatever litres it had summed.
            setLitresSinceLastFill(litres);
            c.close();
        } catch (Exception ex){
            Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        return litres;
    }
    
    
    /**
     * Distance per litre between the two newest full tanks, as the add screen works it out. The
     * newest full tank gives the start odometer and its own litres, and partials older than it add
     * theirs. The next full tank gives the end odometer and stops the walk. Partials newer than
     * the newest full tank are ignored. For example, full at 10500 with 30 L, a 20 L partial, then
     * full at 10000 gives (10500 - 10000) / 50 = 10.0. The result stays 0.0 with fewer than two
     * full tanks.
     */
    public Double recalculateEfficiency() {
        
        SQLiteDatabase db = null;
        Double litres = 0.0;
        Double odometerAtStart = 0.0;
        Double odometerAtEnd = 0.0;
        // started is set by the newest full tank and completed by the next full tank. Partial rows
        // count only between the two.
        boolean started = false;
        boolean completed = false;
        Double efficiency = 0.0;
        
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            
            String[] projection = getProjection();
            String selection = "car_id= ?";
            String[] selectionArgs = { String.valueOf(this.getCarId()) };
            String sortOrder =  "date_long DESC, id DESC";
            
            Cursor c;
            c = db.query(
                "abastecimentos",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder              // The sort order
            );
            
            c.moveToFirst();
            if( c.getCount() > 0) {
                do {
                    // Uses the same "1" test as loadFromCursor, so the rows this walk sees as full
                    // tanks are the ones that load as tankFilled true.
                    boolean tankFilled = !c.isNull(c.getColumnIndex("tank_filled")) && c.getString(c.getColumnIndex("tank_filled")).equals("1");
                     
                    if(tankFilled) {
                        if(started) { //hora de fechar o calculo
                            odometerAtEnd = c.isNull(c.getColumnIndex("odometer")) ? 0.0 : c.getDouble(c.getColumnIndex("odometer"));
                            completed = true;
                            break;
                        } else { //inicia a soma    
                            odometerAtStart = c.isNull(c.getColumnIndex("odometer")) ? 0.0 : c.getDouble(c.getColumnIndex("odometer"));
                            Double totalPaid = c.isNull(c.getColumnIndex("total_paid")) ? 0.0 : c.getDouble(c.getColumnIndex("total_paid"));
                            Double unitPrice = c.isNull(c.getColumnIndex("unit_price")) ? 0.0 : c.getDouble(c.getColumnIndex("unit_price"));
                            litres += totalPaid / unitPrice;
                            started = true;
                        }
                    } else {
                        if(started) { //se n e o primeiro abastecimento q n foi completado continua somando
                            Double totalPaid = c.isNull(c.getColumnIndex("total_paid")) ? 0.0 : c.getDouble(c.getColumnIndex("total_paid"));
                            Double unitPrice = c.isNull(c.getColumnIndex("unit_price")) ? 0.0 : c.getDouble(c.getColumnIndex("unit_price"));
                            litres += totalPaid / unitPrice;
                        }
                    }
                    
                } while( c.moveToNext() );
            }
            c.close();
            // completed is set only when a second full tank closed the walk; with fewer full
            // tanks the result stays 0.0.
            if(completed) {
                // The start is the newer odometer, so the difference is positive when the readings
                // rise over time. For example, 10500 - 10000 over 50 L gives 10.0.
                efficiency = ( (odometerAtStart - odometerAtEnd) / litres );
            }
        } catch (Exception ex){
            Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        // It returns 0.0 when an exception is thrown before the division, because efficiency is
        // only assigned after the cursor is closed.
        return efficiency;
    }
    
    
    /**
     * Loads into this instance the earliest row for carId that is strictly after the given date. A
     * row with the same date_long is not included. When there is no such row, or carId is null,
     * nothing changes.
     */
    public void getNextAbastecimentoForDate(String abastecimento_date) {
        
        if(getCarId() == null) {
            return;
        }
        
        // The text is converted with the same Util helper that downloadAndSave uses for date_long,
        // so the comparison is between values built the same way.
        Long date = Util.getLongDateTimeFromDateString(abastecimento_date);
        
        SQLiteDatabase db = null;
        
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            
            String[] projection = getProjection();
            String selection = "car_id=? AND date_long > ?";
            String[] selectionArgs = { String.valueOf(this.getCarId()), String.valueOf(date) };
            // An ascending order with limit 1 picks the nearest later row. Rows that share a
            // date_long resolve to the lower id.
            String sortOrder =  "date_long ASC, id ASC";
            String limit = "1";

            Cursor c;
            c = db.query(
                "abastecimentos",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,              // The sort order
                limit
            );
            
            c.moveToFirst();
            if( c.getCount() > 0) {
                do {
                    loadFromCursor(c);
                } while( c.moveToNext() );
            }
            c.close();
        } catch (Exception ex){
            Log.e("Erro:", "Erro ao ler LastAbastecimento:" + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        
    }


    /**
     * The mirror of getNextAbastecimentoForDate. It loads the latest row strictly before the given
     * date, resolving ties by the higher id, and leaves this instance unchanged when none exists.
     */
    public void getPreviousAbastecimentoForDate(String abastecimento_date) {
        
        if(getCarId() == null) {
            return;
        }
        
        Long date = Util.getLongDateTimeFromDateString(abastecimento_date);
        
        SQLiteDatabase db = null;
        
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            
            String[] projection = getProjection();
            // The strict less-than leaves out rows that have exactly the given date_long,
            // including the row being edited when its date is passed in.
            String selection = "car_id=? AND date_long < ?";
            String[] selectionArgs = { String.valueOf(this.getCarId()), String.valueOf(date) };
            String sortOrder =  "date_long DESC, id DESC";
            String limit = "1";

            Cursor c;
            c = db.query(
                "abastecimentos",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,              // The sort order
                limit
            );
            
            c.moveToFirst();
            if( c.getCount() > 0) {
                do {
                    loadFromCursor(c);
                } while( c.moveToNext() );
            }
            c.close();
        } catch (Exception ex){
            Log.e("Erro:", "Erro ao ler LastAbastecimento:" + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        
    }

    
    //################################################### PRIVATE FUNCTIONS
        
    private ContentValues populateContentValues() {
        // Null fields are written as SQL NULL, except date_long.
        ContentValues values = new ContentValues();
        values.put( "id", getId());
        values.put( "car_id", getCarId());
        values.put( "month_year", getMonthYear());
        values.put( "date", getDate());
        values.put( "fuel", getFuelType());
        values.put( "odometer", getOdometer());
        values.put( "gas_station", getGasStation());
        values.put( "efficiency", getEfficiency());
        values.put( "total_paid", getTotalPaid());
        values.put( "unit_price", getUnitPrice());
        values.put( "tank_filled", getTankFilled());
        // date_long is put only when it is set, so an update made by save keeps the stored
        // date_long of that row.
        if(getDateLong() != null) {
            values.put( "date_long", getDateLong());
        }
        return values;
    }
    
    /**
     * Lists the columns that loadFromCursor and populateFromCursor read. Those read by name
     * through getColumnIndex, so the order of this list does not matter, but removing a column
     * makes getColumnIndex return -1 for it.
     */
    private String[] getProjection() {
        String[] projection = {
            "id",
            "car_id",
            "month_year",
            "date",
            "fuel",
            "odometer",
            "gas_station",
            "efficiency",
            "total_paid",
            "unit_price",
            "tank_filled",
            "date_long"
        };
        return projection;
    }
    
    /**
     * Overwrites this instance from the current cursor row. A NULL column becomes 0, the empty
     * string or false. id is read without a null check, so a NULL id would come back as whatever
     * getLong returns for NULL.
     */
    private void loadFromCursor(Cursor c) {
        setId( c.getLong(c.getColumnIndex("id")) );
        setCarId( c.isNull(c.getColumnIndex("car_id")) ? 0l :c.getLong(c.getColumnIndex("car_id")) );
        setMonthYear( c.isNull(c.getColumnIndex("month_year")) ? 0l : c.getLong(c.getColumnIndex("month_year")) );
        setDate( c.isNull(c.getColumnIndex("date")) ? "" : c.getString(c.getColumnIndex("date")) );
        setFuelType( c.isNull(c.getColumnIndex("fuel")) ? "" : c.getString(c.getColumnIndex("fuel")) );
        setOdometer( c.isNull(c.getColumnIndex("odometer")) ? "" : c.getString(c.getColumnIndex("odometer")) );
        setGasStation( c.isNull(c.getColumnIndex("gas_station")) ? "" : c.getString(c.getColumnIndex("gas_station")) );
        setEfficiency( c.isNull(c.getColumnIndex("efficiency")) ? 0.0 : c.getDouble(c.getColumnIndex("efficiency")) );
        setTotalPaid( c.isNull(c.getColumnIndex("total_paid")) ? 0.0 : c.getDouble(c.getColumnIndex("total_paid")) );
        setUnitPrice( c.isNull(c.getColumnIndex("unit_price")) ? 0.0 : c.getDouble(c.getColumnIndex("unit_price")) );
        setTankFilled( !c.isNull(c.getColumnIndex("tank_filled")) && c.getString(c.getColumnIndex("tank_filled")).equals("1") );
        setDateLong(c.isNull(c.getColumnIndex("date_long")) ? 0l : c.getLong(c.getColumnIndex("date_long")));
    }
    
    /**
     * Applies the same column-to-field mapping as loadFromCursor, but into another instance. The
     * list query needs this to fill a separate object for each row.
     */
    private void populateFromCursor(Cursor c, ModelAbastecimento item) {
        item.setId( c.getLong(c.getColumnIndex("id")) );
        item.setCarId( c.isNull(c.getColumnIndex("car_id")) ? 0l : c.getLong(c.getColumnIndex("car_id")) );
        item.setMonthYear( c.isNull(c.getColumnIndex("month_year")) ? 0l : c.getLong(c.getColumnIndex("month_year")) );
        item.setDate( c.isNull(c.getColumnIndex("date")) ? "" : c.getString(c.getColumnIndex("date")) );
        item.setFuelType( c.isNull(c.getColumnIndex("fuel")) ? "" : c.getString(c.getColumnIndex("fuel")) );
        item.setOdometer( c.isNull(c.getColumnIndex("odometer")) ? "" : c.getString(c.getColumnIndex("odometer")) );
        item.setGasStation( c.isNull(c.getColumnIndex("gas_station")) ? "" : c.getString(c.getColumnIndex("gas_station")) );
        item.setEfficiency( c.isNull(c.getColumnIndex("efficiency")) ? 0.0 : c.getDouble(c.getColumnIndex("efficiency")) );
        item.setTotalPaid( c.isNull(c.getColumnIndex("total_paid")) ? 0.0 : c.getDouble(c.getColumnIndex("total_paid")) );
        item.setUnitPrice( c.isNull(c.getColumnIndex("unit_price")) ? 0.0 : c.getDouble(c.getColumnIndex("unit_price")) );
        item.setTankFilled( !c.isNull(c.getColumnIndex("tank_filled")) &&  c.getString(c.getColumnIndex("tank_filled")).equals("1") );
        item.setDateLong(c.isNull(c.getColumnIndex("date_long")) ? 0l : c.getLong(c.getColumnIndex("date_long")));
    }
    
    
    //################################################### QUERYS ABASTECIMENTOS
    
    // Returns the sums, per month, for carId
    public ArrayList<String[]> getSumPerMonthForCarId() {

        SQLiteDatabase db = null;
        ArrayList<String[]> itens = null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper (getContext());
            db = mDbHelper.getReadableDatabase();
            
            // carId is joined straight into the SQL text rather than bound. A null carId produces
            // "car_id= null", which matches no row and gives an empty list.
            String query = "SELECT month_year, SUM(total_paid)"+
                           " FROM abastecimentos"+
                           " WHERE car_id= "+getCarId()+
                           " GROUP BY month_year"+
                           " ORDER BY month_year DESC";
            
            // Each returned entry is {month label, "R$" plus the formatted sum, raw month_year
            // text}. The third element is the form that deleteDataWithMonthYear expects.
            Cursor c = db.rawQuery(query, null);
            // The list is created only after the query succeeds, so an exception thrown during the
            // query makes the method return null rather than an empty list.
            itens = new ArrayList<String[]>();
            c.moveToFirst();
            if(c != null) if( c.getCount() > 0) {
                do {
                    String monthYear = c.getString(0);
                    String monthYearLong = monthYear;
                    // The label comes from Util.getDate with pattern "MMMM yyyy" and is
                    // upper-cased. A NULL month_year stays null in both the label and the raw
                    // element.
                    if(monthYear != null) monthYear = Util.getDate(Long.parseLong(monthYear),"MMMM yyyy").toUpperCase();
                    String totalPaid = "";
                    // A month whose sum reads as 0 is left out of the result completely, not
                    // listed with a zero total.
                    if(c.getDouble(1) != 0) {
                        totalPaid = "R$" + Util.numberFormat (c.getDouble(1), "###,###.##", 2, false);
                        String[] item = {monthYear, totalPaid, monthYearLong};    
                        itens.add( item );
                    }
                } while( c.moveToNext() );
            }
            c.close();
            
        } catch (Exception ex){
            Log.e("Erro:", "Erro getSumPerMonthForCarId: " + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        return itens;
        
    }
    
    /**
     * Returns new instances for carId with the given month key, newest first. It gives an empty
     * list when nothing matches or when the query throws. The new instances carry no Context.
     */
    public ArrayList<ModelAbastecimento> getAbastecimentosForThisMonthYear(Long monthYear) {

        SQLiteDatabase db = null;
        ArrayList<ModelAbastecimento> itens = new ArrayList<ModelAbastecimento>();
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper (this.getContext());
            db = mDbHelper.getReadableDatabase();

            String[] projection = getProjection();
            String selection = "car_id= ? AND month_year= ?";
            // The Long is bound as text. String.valueOf(null) gives "null", which matches no
            // month_year.
            String[] selectionArgs = { String.valueOf(getCarId()), String.valueOf(monthYear) };
            String sortOrder =  "date_long DESC, id DESC";

            Cursor c;
            c = db.query(
                "abastecimentos",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
            );
            
            c.moveToFirst();
            if(c != null) if( c.getCount() > 0) {
                do {
                    ModelAbastecimento m = new ModelAbastecimento();
                    // populate item
                    populateFromCursor(c, m);
                    itens.add(m);
                } while( c.moveToNext() );
            }
            c.close();
            
        } catch (Exception ex){
            Log.e("Erro:", "Erro getAbastecimentosForThisMonthYear:" + ex.getMessage() );
            
        } finally {
            if(db != null) db.close();
        }
        return itens;
        
    }

    /**
     * Deletes one row only if it belongs to this carId, so an id from another car deletes nothing.
     * It returns true only when exactly one row was removed, and false on zero rows or on any
     * exception.
     */
    public boolean deleteItemWithId(Long id) {

        boolean retorno = true;

        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper (this.getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            String selection = "car_id= ? AND id= ?";
            String[] selectionArgs = { String.valueOf(getCarId()), String.valueOf(id) };

            int deletedRows = db.delete("abastecimentos", selection, selectionArgs);

            db.close();
            if(deletedRows != 1) {
                retorno = false;
            }
        } catch (Exception ex) {
            retorno = false;
            Log.e("ERRO","Erro "+ex.getMessage());
        }
        return retorno;
    }

    /**
     * monthYear is bound as text, as in the third element of each getSumPerMonthForCarId entry. It
     * returns false when no row matched or on any exception.
     */
    public boolean deleteDataWithMonthYear(String monthYear) {

        boolean retorno = true;

        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper (this.getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            String selection = "car_id= ? AND month_year= ?";
            String[] selectionArgs = { String.valueOf(getCarId()), monthYear };

            int deletedRows = db.delete("abastecimentos", selection, selectionArgs);

            db.close();
            if(deletedRows == 0) {
                retorno = false;
            }
        } catch (Exception ex) {
            retorno = false;
            Log.e("ERRO","Erro "+ex.getMessage());
        }
        return retorno;
    }

    /**
     * Removes every row for this carId. The result is false when there was nothing to delete, so a
     * car with no records reports false even though its table is already empty of its rows.
     */
    public boolean deleteAllDataForCarId() {

        boolean retorno = true;

        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper (this.getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            String selection = "car_id= ? ";
            String[] selectionArgs = { String.valueOf(getCarId()) };

            int deletedRows = db.delete("abastecimentos", selection, selectionArgs);

            db.close();
            if(deletedRows == 0) {
                retorno = false;
            }
        } catch (Exception ex) {
            retorno = false;
            Log.e("ERRO","Erro "+ex.getMessage());
        }
        return retorno;
    }

    /**
     * Deletes every row with an id of zero or more across all cars, not only this carId. Unlike
     * the other deletes it has no try/catch, so a database exception reaches the caller.
     */
    public void clear() {
        MyAppDbHelper mDbHelper = new MyAppDbHelper (this.getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String selection = "id >= ?";
        String[] selectionArgs = { String.valueOf(0) };

        db.delete("abastecimentos", selection, selectionArgs);
        db.close();
    }
    
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public Long getMonthYear() {
        return monthYear;
    }

    public void setMonthYear(Long monthYear) {
        this.monthYear = monthYear;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getGasStation() {
        return gasStation;
    }

    public void setGasStation(String gasStation) {
        this.gasStation = gasStation;
    }

    public Double getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(Double efficiency) {
        this.efficiency = efficiency;
    }

    public Double getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(Double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Boolean getTankFilled() {
        return tankFilled;
    }

    public void setTankFilled(Boolean tankFilled) {
        this.tankFilled = tankFilled;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Filled by getOdometerAndLitresSinceLastTankFilled. It is null until that method runs.
     */
    public Double getLitresSinceLastFill() {
        return litresSinceLastFill;
    }

    public void setLitresSinceLastFill(Double litresSinceLastFill) {
        this.litresSinceLastFill = litresSinceLastFill;
    }

    /**
     * Stays null when getOdometerAndLitresSinceLastTankFilled found no full tank, or when that
     * method has not run.
     */
    public Double getOdometerInLastFill() {
        return odometerInLastFill;
    }

    public void setOdometerInLastFill(Double odometerInLastFill) {
        this.odometerInLastFill = odometerInLastFill;
    }

    /**
     * Holds the date_long of the last full tank found by getOdometerAndLitresSinceLastTankFilled.
     * It is 0 when that row has no date_long.
     */
    public Long getDateInLastFill() {
        return dateInLastFill;
    }

    public void setDateInLastFill(Long dateInLastFill) {
        this.dateInLastFill = dateInLastFill;
    }

    public Long getDateLong() {
        return dateLong;
    }

    public void setDateLong(Long dateLong) {
        this.dateLong = dateLong;
    }
    
}

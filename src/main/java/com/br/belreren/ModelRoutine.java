/*
 * Records routine checks per car in the local SQLite table "routines", matched by car_id, name and
 * client_id. Callers set a Context and these key fields first. They then call
 * getLastRoutineForCarId() to load the newest matching row's _id and date_verified, or
 * saveNewItem() to insert the current name, date_verified, car id and client id. last_verified,
 * next_verification and showErrorIcon are only kept in memory by the code here.
 */
package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ModelRoutine
{
    private Long id;
    private String name;
    private String date_verified;
    private String last_verified;
    private String next_verification;
    private Boolean showErrorIcon;
    private Long carId;
    private Context context;
    /**
     * Written to and matched against the client_id column.
     */
    private Long clientServerId;

    /**
     * showErrorIcon starts as false rather than null.
     */
    public ModelRoutine()
    {
        this.setShowErrorIcon(false);
    }

    /**
     * Loads the newest routine matching carId, name and clientServerId into id and date_verified.
     * With no match, both keep their earlier values. A null clientServerId throws on toString,
     * which is caught and logged.
     */
    public void getLastRoutineForCarId()
    {
        SQLiteDatabase db = null;

        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            String[] projection =
            {
                    "_id", "name", "date_verified", "car_id"
            };

            // Where
            String selection = "car_id= ? AND name= ? AND client_id= ?";
            // The arguments follow the placeholder order: car, name, client.
            String[] selectionArgs =
            {
                    String.valueOf(this.getCarId()),
                    this.getName(),
                    this.getClientServerId().toString(),
            };

            // Sort por id desc
            String sortOrder = "_id DESC";

            // Limit 1 para somente a rotina mais recente
            String limit = "1";
            // DESC ordering with a limit of 1 returns only the row with the highest _id, so the
            // loop below runs at most once.
            Cursor c = db.query("routines", projection, selection, selectionArgs, null, null, sortOrder, limit);
            c.moveToFirst();

            if(c != null && c.getCount() > 0)
            {
                do
                {
                    // A NULL date_verified becomes "" and a NULL _id becomes 0.
                    this.setDate_verified(c.isNull(c.getColumnIndex("date_verified")) ? "" : c.getString(c.getColumnIndex("date_verified")));
                    this.setId(c.isNull(c.getColumnIndex("_id")) ? Long.parseLong("0") : c.getLong(c.getColumnIndex("_id")));
                } while (c.moveToNext());
            }
            c.close();

        }
        catch(Exception ex)
        {
            Log.e("Erro:", "Erro ao ler defaultCar:" + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    /**
     * Inserts a new routine row. A -1 result from insert is turned into an exception that is
     * caught and logged, so callers see no failure. id is not set from the result.
     */
    public void saveNewItem()
    {

        SQLiteDatabase db = null;

        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            ContentValues values = this.populateContentValues();
            long result = db.insert("routines", "NULL", values);

            if(result == -1)
            {
                throw new Exception("Erro ao salvar item, veiculo");
            }
        }
        catch (Exception ex)
        {
            Log.e("SAVE STORE", "Erro ao salvar Routine: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    /**
     * Deletes every row whose _id is 0 or greater. It has no try block, unlike the other methods,
     * so its errors reach the caller.
     */
    public void clear()
    {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();


        // Define 'where' part of query.
        String selection = "_id >= ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(0) };

        db.delete("routines", selection, selectionArgs);
        db.close();
    }

    /**
     * Puts all four columns even when a value is null, so that column is written as NULL.
     */
    private ContentValues populateContentValues()
    {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("name", this.getName());

        values.put("date_verified", this.getDate_verified());

        values.put("car_id", this.getCarId());

        values.put("client_id", this.getClientServerId());

        return values;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void setDate_verified(String date_verified)
    {
        this.date_verified = date_verified;
    }

    public String getDate_verified()
    {
        return this.date_verified;
    }

    public String getLast_verified() {
        return last_verified;
    }

    public void setLast_verified(String last_verified) {
        this.last_verified = last_verified;
    }

    public String getNext_verification() {
        return next_verification;
    }

    public void setNext_verification(String next_verification) {
        this.next_verification = next_verification;
    }

    public Boolean getShowErrorIcon() {
        return showErrorIcon;
    }

    public void setShowErrorIcon(Boolean showErrorIcon) {
        this.showErrorIcon = showErrorIcon;
    }

    public Long getClientServerId() {
        return clientServerId;
    }

    public void setClientServerId(Long clientServerId) {
        this.clientServerId = clientServerId;
    }
}

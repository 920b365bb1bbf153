/*
 * Stores the group company in the local group_company table and reads it back. Each method opens
 * its own database through MyAppDbHelper and closes it before returning, so no connection is held
 * between calls. getCompany always returns an object, and falls back to a default GroupCompany
 * when there are no rows or the read fails; save and clear report success as a boolean. The
 * usePlate flag is written as a boolean and read back as true for 1 or NULL.
 */
package com.br.belreren.data.groupcompany;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.br.belreren.MyAppDbHelper;

public class GroupCompanySQLite {

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public GroupCompanySQLite(Context context) {
        super();
        setContext(context);
    }


    /**
     * Rows are read in id order into one shared object, so with several rows the last, highest-id
     * row wins. With no rows, the caller gets a fresh GroupCompany whose id is null and whose
     * usePlate is true.
     */
    public GroupCompany getCompany()
    {
        GroupCompany ret = new GroupCompany();

        SQLiteDatabase db = null;
        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getReadableDatabase();

            String[] projection = getProjection();

            String sortOrder = "id";

            Cursor cursor = db.query(
                    "group_company",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );


            cursor.moveToFirst();
            // The do-while runs only when the cursor has rows, because moveToFirst on an empty
            // cursor leaves no current row to read.
            if (cursor != null && (cursor.getCount() > 0))
            {
                do
                {
                    populateFromCursor(cursor, ret);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }
        catch (Exception ex)
        {
            // Errors are logged and swallowed, and the returned object may hold fields from rows
            // read before the failure.
            Log.e("Erro:","Erro getListSQLITE:"  + ex.getMessage());
        }
        finally
        {
            // Closing in finally releases the database on both the normal path and the error path.
            if(db != null) {
                db.close();
            }

        }
        return ret;
    }

    public boolean save(GroupCompany item)
    {
        SQLiteDatabase db = null;
        boolean ret = false;
        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getWritableDatabase();
            ContentValues values =  populateContentValues(item);

            // Insert the new row, returning the primary key value of the new row
            long newRowId = db.insert(
                    "group_company",
                    "NULL",
                    values);
            // SQLiteDatabase.insert returns -1 on error, so only a real row id counts as saved.
            ret = newRowId > 0;
        }
        catch (Exception ex)
        {
            Log.e("ERRO","Erro saveGroupCompany: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return ret;
    }

    /**
     * A null where clause deletes every row. The result is true only when at least one row was
     * removed, so an already empty table also gives false.
     */
    public boolean clear()
    {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        int totalExcluidos  = db.delete("group_company",null,null);
        db.close();
        return (totalExcluidos > 0);
    }

    /**
     * Null fields are left out of the values, so their columns take whatever the table assigns by
     * default.
     */
    private ContentValues populateContentValues(GroupCompany val) {
        ContentValues ret = new ContentValues();
        if (val.getGroupCompanyId() != null) ret.put("id",val.getGroupCompanyId());
        if (val.getName() != null) ret.put("name",val.getName());
        if (val.getUsePlate() != null) ret.put("car_use_plate",val.getUsePlate());
        return ret;
    }

    private String[] getProjection()
    {
        return new String[]{"_id", "id",  "name", "car_use_plate"};
    }

    private void populateFromCursor(Cursor cursor, GroupCompany gc)
    {

        // getLong reads a NULL id as 0.
        gc.setGroupCompanyId(cursor.getLong(cursor.getColumnIndex("id")));
        gc.setName(cursor.isNull(cursor.getColumnIndex("name")) ? "" :
                cursor.getString(cursor.getColumnIndex("name")));

        // A NULL flag reads as true, matching the GroupCompany default; any stored value other
        // than 1 reads as false.
        gc.setUsePlate(cursor.isNull(cursor.getColumnIndex("car_use_plate")) ||
                cursor.getLong(cursor.getColumnIndex("car_use_plate")) == 1);
    }
}

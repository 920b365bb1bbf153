/*
 * Reads and writes routines in the local server_routines table. There is no constructor that takes
 * a Context, so setContext must run before save, clear or getList. Each of those opens its own
 * database through MyAppDbHelper and closes it. save inserts one row per call, clear empties the
 * table, and getList returns every row ordered by routine_id, mapping NULL columns to empty
 * strings or zero.
 */
package com.br.belreren.data.routine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.br.belreren.MyAppDbHelper;

import java.util.ArrayList;
import java.util.List;

public class RoutineSQLite {

    /**
     * Returns true only when insert yields a positive row id. insert gives -1 on error, and an
     * exception is logged and also gives false.
     */
    public boolean save(Routine item)
    {
        // Gets the data repository in write mode
        SQLiteDatabase db = null;
        boolean ret = false;
        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getWritableDatabase();
            ContentValues values =  populateContentValues(item);

            // Insert the new row, returning the primary key value of the new row
            long newRowId = db.insert(
                    "server_routines",
                    "NULL",
                    values);

            ret = newRowId > 0;
        }
        catch (Exception ex)
        {
            Log.e("ERRO","Erro saveRoutines: " + ex.getMessage());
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
     * Deletes every row and returns true only when at least one row was removed, so an already
     * empty table gives false.
     */
    public boolean clear()
    {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        // Gets the data repository in read and write mode
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        int totalExcluidos  = db.delete("server_routines",null,null);
        db.close();
        return (totalExcluidos > 0);
    }

    /**
     * Null fields are omitted, so their columns get the table's default instead of an explicit
     * value.
     */
    private ContentValues populateContentValues(Routine val) {
        ContentValues ret = new ContentValues();
        if (val.getRoutineId() != null) ret.put("routine_id",val.getRoutineId());
        if (val.getName() != null) ret.put("name",val.getName());
        if (val.getDias() != null) ret.put("dias",val.getDias());
        if (val.getDescription() != null) ret.put("description",val.getDescription());
        return ret;
    }

    private String[] getProjection()
    {
        return new String[]{"_id", "routine_id", "name","dias","description"};
    }

    /**
     * Never returns null; on error it returns the rows read so far, which may be none.
     */
    public List<Routine> getList()
    {
        List<Routine> list = new ArrayList<>();
        SQLiteDatabase db = null;
        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getReadableDatabase();

            String[] projection = getProjection();

            String sortOrder = "routine_id";

            Cursor cursor = db.query(
                    "server_routines",  // The table to query
                    projection,                              // The columns to return
                    null,                              // The columns for the WHERE clause
                    null,                          // The values for the WHERE clause
                    null,                                   // don't group the rows
                    null,                                   // don't filter by row groups
                    sortOrder                                    // The sort order
            );

            cursor.moveToFirst();
            // Rows are read only when the cursor is non-empty, so an empty table yields an empty
            // list.
            if (cursor != null && (cursor.getCount() > 0))
            {
                do
                {
                    Routine item = new Routine();
                    populateFromCursor(cursor, item);
                    list.add(item);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }
        catch (Exception ex)
        {
            Log.e("Erro:","Erro getListSQLITE:"  + ex.getMessage());
        }
        finally
        {
            // The finally block closes the database whether or not the query threw.
            if(db != null) {
                db.close();
            }

        }
        return list;
    }

    /**
     * NULL name and description become empty strings and a NULL dias becomes 0, so a stored
     * routine with no interval reads back with dias 0. getLong also turns a NULL routine_id into
     * 0.
     */
    private void populateFromCursor(Cursor cursor, Routine rotina)
    {

        rotina.setRoutineId(cursor.getLong(cursor.getColumnIndex("routine_id")));
        rotina.setName(cursor.isNull(cursor.getColumnIndex("name")) ? "" : cursor.getString(cursor.getColumnIndex("name")));
        rotina.setDias(cursor.isNull(cursor.getColumnIndex("dias")) ? (long)0 : cursor.getLong(cursor.getColumnIndex("dias")));
        rotina.setDescription(cursor.isNull(cursor.getColumnIndex("description")) ? "" : cursor.getString(cursor.getColumnIndex("description")));
    }

    /**
     * Null until setContext runs; every database call passes it to MyAppDbHelper.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

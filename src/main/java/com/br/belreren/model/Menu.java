/*
 * Stores server-supplied menu entries in the local SQLite table "menus" and reads them back. An
 * instance is filled through its setters and written with save(), which needs setContext first.
 * getList builds fresh instances from rows through loadFromCursor, and clear deletes rows before a
 * new set is written. The column names in populateContentValues, getProjection and loadFromCursor
 * must stay in step, since loadFromCursor looks each one up by name.
 */
package com.br.belreren.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.br.belreren.MyAppDbHelper;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    /**
     * Row key; getList sorts by it, so it also sets the display order.
     */
    private Long id;
    private String name;
    private String displayName;
    private String url;
    private String icon;
    private Boolean openOutside;
    private String bagde;

    /**
     * Only save() uses this to open the database; getList and clear take their own context.
     */
    private Context context;

    /**
     * Inserts one row. Failures are logged and swallowed, and the insert's result is not checked,
     * so the caller gets no signal when nothing was written.
     */
    public void save() {
        SQLiteDatabase db = null;
        try{
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getReadableDatabase();

            ContentValues values = populateContentValues();

            // Insert the new row
            db.insert(
                    "menus",
                    "NULL",
                    values);

        } catch (Exception ex)
        {
            Log.e("SAVE MENU", "Erro ao salvar: "+ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the rows ordered by id ascending. Any exception is logged, and whatever was read
     * before it is returned, so an empty list can mean either no rows or a failure.
     */
    public static List<Menu> getList(Context context) {

        SQLiteDatabase db = null;
        List<Menu> itens = new ArrayList<>();
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
            db = mDbHelper.getReadableDatabase();

            String[] projection = getProjection();

            // How you want the results sorted in the resulting Cursor
            String sortOrder =
                    "id" + " ASC";

            Cursor cursor = db.query(
                    "menus",               // The table to query
                    projection,            // The array of columns to return (pass null to get all)
                    null,                  // The columns for the WHERE clause
                    null,                  // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    sortOrder
            );

            cursor.moveToFirst();

            // moveToFirst on an empty result leaves no current row, so the count check keeps the
            // do-while from reading a row that is not there.
            if (cursor != null && cursor.getCount() > 0) {
                do {
                    Menu menu = new Menu();

                    menu.loadFromCursor(cursor);

                    itens.add(menu);

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            Log.e("Menu List", "erro: " + ex.getMessage());
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return itens;
    }

    /**
     * Deletes rows whose id is 0 or greater; rows with a null or negative id stay. Errors are not
     * caught here and reach the caller.
     */
    public static void clear(Context context) {

        MyAppDbHelper mDbHelper = new MyAppDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define 'where' part of query.
        String selection = "id" + " >= ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(0) };
        // Issue SQL statement.
        db.delete("menus", selection, selectionArgs);
        db.close();
    }

    /**
     * Maps fields to columns. Badge is only put when set, so a null badge leaves that column out
     * of the insert. open_outside is a Boolean, which SQLite receives as 1 or 0, matching the == 1
     * test in loadFromCursor.
     */
    private ContentValues populateContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("name", getName());
        values.put("url", getUrl());
        values.put("icon", getIcon());
        values.put("open_outside", getOpenOutside());
        values.put("display_name", getDisplayName());
        if(getBagde() != null)
            values.put("badge", getBagde());

        return values;
    }

    private static String[] getProjection() {
        String projection[] = {
                "id",
                "name",
                "display_name",
                "url",
                "icon",
                "open_outside",
                "badge",
        };
        return projection;
    }



    /**
     * Converts a row back to fields, with defaults for NULL columns: id and badge stay null, url
     * and icon become "", and open_outside becomes false. Only a stored 1 reads as true, so a
     * stored 2 would give false.
     */
    private void loadFromCursor(Cursor cursor) {
        setId(cursor.isNull(cursor.getColumnIndex("id")) ? null : cursor.getLong(cursor.getColumnIndex("id")));
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        setUrl(cursor.isNull(cursor.getColumnIndex("url")) ? "" : cursor.getString(cursor.getColumnIndex("url")));
        setIcon(cursor.isNull(cursor.getColumnIndex("icon")) ? "" : cursor.getString(cursor.getColumnIndex("icon")));
        setOpenOutside(cursor.isNull(cursor.getColumnIndex("open_outside")) ? false : (cursor.getInt(cursor.getColumnIndex("open_outside")) == 1 ? true : false));
        setBagde(cursor.isNull(cursor.getColumnIndex("badge")) ? null : cursor.getString(cursor.getColumnIndex("badge")));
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getOpenOutside() {
        return openOutside;
    }

    public void setOpenOutside(Boolean openOutside) {
        this.openOutside = openOutside;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBagde() {
        return bagde;
    }

    public void setBagde(String bagde) {
        this.bagde = bagde;
    }
}

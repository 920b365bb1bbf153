package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The signed-in client: its row in the local "users" table and its calls to /clients on the
 * server. The context must be set with setContext before any database method.
 */
public class ModelClient {
    /**
     * id is the local "users" row _id, and null means no local row yet. server_id is the client's
     * id on the server.
     */
    private Long id;
    private Long server_id;
    private String first_name;
    private String last_name;
    private String email;
    private String cpf;
    private String birth_date;
    private String phone;
    private Long crmId;
    private String profilePictureLocalPath;
    private Context context;

    public ModelClient() {
    }

    /**
     * Stores the "Client" object of a server reply (keys id, first_name, last_name, email,
     * cpf_cnpj, birth_date, phone and, if present, crm_id). The row is the one of this object's id
     * or, without an id, the one with the same server id; a new row is inserted when there is
     * neither. A JSON null is stored as "".
     */
    public Boolean save(JSONObject value) {
        Boolean retorno = false;
        try {
            // The reply's "id" is the server id; the local id of this object is left as it is.
            setServer_id(value.getLong("id"));
            // A JSON null reads as the text "null", hence the comparison. A missing key throws,
            // and save then returns false without writing.
            setFirst_name(value.getString("first_name").equals("null") ? "" : value.getString("first_name"));
            setLast_name(value.getString("last_name").equals("null") ? "" : value.getString("last_name"));
            setEmail(value.getString("email").equals("null") ? "" : value.getString("email"));
            setCpf(value.getString("cpf_cnpj").equals("null") ? "" : value.getString("cpf_cnpj"));
            setPhone(value.getString("phone").equals("null") ? "" : value.getString("phone"));
            String birthDate = value.getString("birth_date").equals("null") ? "" : value.getString("birth_date");
            // The server date becomes "dd/MM/yyyy HH:mm"; the profile shows the part before the
            // space.
            try {
                // If formataData throws, the unconverted server text is stored and the save still
                // goes on.
                if (!birthDate.equals("")) birthDate = Util.formataData(birthDate);
            } catch (Exception ex) {
                Log.w("ModelClient", "birth_date: " + ex.getMessage());
            }
            setBirth_date(birthDate);
            // crm_id is optional. When it is absent or null, the crmId already in this object is
            // kept, and it is written only if it is non-null.
            if (value.has("crm_id") && !value.getString("crm_id").equals("null")) {
                setCrmId(value.getLong("crm_id"));
            }

            // Finding the row by server id first lets a repeated save of the same client update
            // its row instead of inserting a second one.
            if (getId() == null) {
                setId(findIdByServerId(getServer_id()));
            }
            retorno = update();
        } catch (Exception ex) {
            Log.e("ERRO AO SALVAR CLIENTE:", "erro:" + ex.getMessage());
        }
        return retorno;
    }

    /**
     * Writes the fields that are not null to the row with this id, or inserts a row when the id is
     * null. Returns false only when an exception is thrown.
     */
    public boolean update() {
        boolean retorno = true;
        SQLiteDatabase db = null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getWritableDatabase();
            ContentValues values = populateContentValues();

            if (getId() != null) {
                String selection = "_id = ?";
                String[] selectionArgs = {String.valueOf(getId())};
                db.update("users", values, selection, selectionArgs);
            } else {
                // "created" is set only on insert, so later updates keep the original creation
                // time.
                values.put("created", Config.hojeString());
                // The new row id becomes this object's id, so the next update targets that row.
                // The values always hold "modified", so the row is never empty.
                setId(db.insert("users", "NULL", values));
            }
        } catch (Exception ex) {
            retorno = false;
            Log.e("ERRO", "Erro " + ex.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
        return retorno;
    }

    /**
     * Removes every local user row. Unlike update, this method lets an exception reach the caller.
     */
    public void clear() {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Every row id is non-negative, so "_id >= 0" deletes every user in the table.
        String selection = "_id >= ?";
        String[] selectionArgs = {String.valueOf(0)};
        db.delete("users", selection, selectionArgs);
        db.close();
    }

    /**
     * Loads the local client, the user row with the lowest _id. With no row the fields stay as
     * they were.
     */
    public void getDefaultClient() {
        // "_id >= 0" matches every row; readWhere's ascending order and limit of 1 then pick the
        // lowest _id.
        readWhere("_id >= ?", new String[]{"0"});
    }

    /**
     * Loads the user row with this server id. A null id matches no row.
     */
    public void getUserByServerId(Long serverId) {
        readWhere("server_id = ?", new String[]{String.valueOf(serverId)});
    }

    /**
     * Copies the names, e-mail and CPF to the preferences the screens read (firstName, lastName,
     * userName, userEmail, userCpf). A null context means the one given to setContext.
     */
    public void saveUserToConfig(Context context) {
        if (context == null) context = getContext();
        HashMap<String, String> prefs = new HashMap<>();
        prefs.put("firstName", getFirst_name());
        prefs.put("lastName", getLast_name());
        // The getters never return null, so no "null" text is saved. With both names empty,
        // userName is " ".
        prefs.put("userName", getFirst_name() + " " + getLast_name());
        prefs.put("userEmail", getEmail());
        prefs.put("userCpf", getCpf());
        Config.savePreferences(prefs, context);
    }

    /**
     * Sends the fields ("data[Client][...]" names) to /clients/edit2 of the signed-in client and
     * gives the server's reply text ("ERRO:..." on failure).
     */
    public String updateFieldsOnServer(String[] fields, String[] values) throws Exception {
        // The id in the path comes from the preferences through Config.getServerUserId, not from
        // this object's server_id.
        return Config.downloadUrl("/clients/edit2/" + Config.getServerUserId(getContext()), fields, values);
    }

    /**
     * Asks the server whether the tour of the screen tela is still to be shown to the client.
     * Reply {"exibe": true|false}; anything else throws.
     */
    public static Boolean exibeTelaTour(Long clientId, String tela) throws Exception {
        // This pair carries no client data; the client id and the screen go in the path.
        String[] keys = {"1"};
        String[] values = {"1"};
        String retorno = Config.downloadUrl("/clients/exibeTelaTour/" + clientId + "/" + tela, keys, values);
        return new JSONObject(retorno).getBoolean("exibe");
    }

    /**
     * Tells the server the client has seen the tour of the screen tela. The reply is not read.
     */
    public static void telaTourVista(Long clientId, String tela) throws Exception {
        String[] keys = {"1"};
        String[] values = {"1"};
        Config.downloadUrl("/clients/telaTourVista/" + clientId + "/" + tela, keys, values);
    }

    /**
     * Marks every tour of the client as not seen, so they are shown again. Throws unless the
     * server answers {"message":"ok"}.
     */
    public static void clearTour(Long clientId) throws Exception {
        String[] keys = {"1"};
        String[] values = {"1"};
        String retorno = Config.downloadUrl("/clients/clearTour/" + clientId, keys, values);
        // getString throws when the reply has no "message", so that case also ends in an
        // exception.
        if (!new JSONObject(retorno).getString("message").equals("ok")) {
            throw new Exception("clearTour: " + retorno);
        }
    }

    /**
     * Returns null when no row has this server id, which makes update insert. Exceptions are not
     * caught here; save catches them.
     */
    private Long findIdByServerId(Long serverId) {
        Long rowId = null;
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("users", new String[]{"_id"}, "server_id = ?",
                new String[]{String.valueOf(serverId)}, null, null, "_id ASC", "1");
        if (cursor.moveToFirst()) {
            rowId = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return rowId;
    }

    private void readWhere(String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getReadableDatabase();
            String[] projection = {"_id", "first_name", "last_name", "email", "cpf_cnpj", "birth_date",
                    "picture", "server_id", "crm_id", "phone"};

            // The limit of "1" with ascending _id picks the first matching row.
            Cursor cursor = db.query("users", projection, selection, selectionArgs, null, null, "_id ASC", "1");
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor);
            } else {
                // With no match, the fields keep their previous values.
                Log.w("ModelClient", "Nenhum usuario");
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("ModelClient", "erro: " + ex.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Null text columns are loaded as "".
     */
    private void loadFromCursor(Cursor c) {
        // Every field is overwritten, including id, so a later update writes to this row.
        setId(c.getLong(c.getColumnIndex("_id")));
        setFirst_name(c.isNull(c.getColumnIndex("first_name")) ? "" : c.getString(c.getColumnIndex("first_name")));
        setLast_name(c.isNull(c.getColumnIndex("last_name")) ? "" : c.getString(c.getColumnIndex("last_name")));
        setEmail(c.isNull(c.getColumnIndex("email")) ? "" : c.getString(c.getColumnIndex("email")));
        setCpf(c.isNull(c.getColumnIndex("cpf_cnpj")) ? "" : c.getString(c.getColumnIndex("cpf_cnpj")));
        setBirth_date(c.isNull(c.getColumnIndex("birth_date")) ? "" : c.getString(c.getColumnIndex("birth_date")));
        setPhone(c.isNull(c.getColumnIndex("phone")) ? "" : c.getString(c.getColumnIndex("phone")));
        setProfilePictureLocalPath(c.isNull(c.getColumnIndex("picture")) ? "" : c.getString(c.getColumnIndex("picture")));
        // server_id stays null for a NULL column, so a later update does not write that column.
        setServer_id(c.isNull(c.getColumnIndex("server_id")) ? null : c.getLong(c.getColumnIndex("server_id")));
        crmId = c.isNull(c.getColumnIndex("crm_id")) ? null : c.getLong(c.getColumnIndex("crm_id"));
    }

    /**
     * Null fields are left out, so an update keeps the stored value of the columns not set.
     */
    private ContentValues populateContentValues() {
        // loadFromCursor turns NULL text columns into "", so writing back a loaded client stores
        // "" where the column was NULL.
        ContentValues values = new ContentValues();
        if (first_name != null) values.put("first_name", first_name);
        if (last_name != null) values.put("last_name", last_name);
        if (email != null) values.put("email", email);
        if (cpf != null) values.put("cpf_cnpj", cpf);
        if (birth_date != null) values.put("birth_date", birth_date);
        if (phone != null) values.put("phone", phone);
        if (profilePictureLocalPath != null) values.put("picture", profilePictureLocalPath);
        if (server_id != null) values.put("server_id", server_id);
        if (crmId != null) values.put("crm_id", crmId);
        // "modified" is always written, so every update changes it, even when no other field is
        // set.
        values.put("modified", Config.hojeString());
        return values;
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

    /**
     * The getters of the text fields never return null: an unloaded field gives "".
     */
    public String getFirst_name() {
        // These getters map null to "", so callers such as saveUserToConfig never pass null on.
        return first_name == null ? "" : first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name == null ? "" : last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpf() {
        return cpf == null ? "" : cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getBirth_date() {
        return birth_date == null ? "" : birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCrmId(Long crmId) {
        this.crmId = crmId;
    }

    public void setProfilePictureLocalPath(String profilePictureLocalPath) {
        this.profilePictureLocalPath = profilePictureLocalPath;
    }
}

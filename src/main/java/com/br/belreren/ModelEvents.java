package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.br.belreren.narita.R;

/**
 * A service appointment in the local "events" table, as listed by /events/retornaLista. Dates are
 * kept in the app format ("dd/MM/yyyy HH:mm"). The context must be set with setContext before any
 * database method.
 */
public class ModelEvents {

    private Long car_id;
    private String license_plate;
    private String date_picked;
    private String description;
    private String status;
    private Boolean confirmed;
    private Long server_id;
    private Long crm_id;
    private Boolean send_copy;
    private Long empresa_id;
    private Long cliente_id;
    private String date_confirmed;
    private String created;
    private String modified;
    private Context context;

    public ModelEvents() {

    }

    /**
     * Inserts the fields as a new row every time, so one object can be filled and saved once per
     * event. Booleans are stored as "true"/"false". Returns false on an exception.
     */
    public boolean save() {
        // Only a caught exception turns this false; the row id returned by insert is not looked
        // at.
        boolean retorno = true;
        SQLiteDatabase db = null;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            db = mDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("car_id", car_id);
            // The column is named car_license_plate, not license_plate like the field.
            values.put("car_license_plate", license_plate);
            values.put("date_picked", date_picked);
            values.put("description", description);
            values.put("status", status);
            values.put("confirmed", confirmed == null ? null : confirmed.toString());
            values.put("server_id", server_id);
            values.put("crm_id", crm_id);
            values.put("send_copy", send_copy == null ? null : send_copy.toString());
            values.put("empresa_id", empresa_id);
            values.put("date_confirmed", date_confirmed);
            values.put("created", created);
            values.put("modified", modified);

            // The "NULL" column hack only matters for an empty ContentValues. Here every key is
            // put, even with a null value, so values always holds 13 keys.
            db.insert("events", "NULL", values);
        } catch (Exception ex) {
            retorno = false;
            Log.e("ERRO", "Erro ao salvar evento: " + ex.getMessage());
        } finally {
            // db stays null when the helper or getWritableDatabase threw. Otherwise it is closed
            // after both a good insert and a failed one.
            if (db != null)
                db.close();
        }
        return retorno;
    }

    /**
     * Deletes the event with this server id. Returns false on an exception.
     */
    public boolean delete(Long serverId) {
        boolean retorno = true;
        try {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String selection = "server_id = ?";
            // A null serverId becomes the text "null", which matches no row.
            String[] selectionArgs = {String.valueOf(serverId)};
            db.delete("events", selection, selectionArgs);
            db.close();
        } catch (Exception ex) {
            retorno = false;
            Log.e("ERRO", "Erro " + ex.getMessage());
        }
        return retorno;
    }

    /**
     * Empties the events table. Unlike save and delete, an exception here reaches the caller.
     */
    public void clear() {
        MyAppDbHelper mDbHelper = new MyAppDbHelper(getContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Every row id is non-negative, so "_id >= 0" deletes every event in the table.
        String selection = "_id >= ?";
        String[] selectionArgs = {String.valueOf(0)};
        db.delete("events", selection, selectionArgs);
        db.close();
    }

    /**
     * The text shown for a status sent by the server: "AGUARDANDO ..." (any status containing
     * it), "AGENDAMENTO CONFIRMADO", "AGENDAMENTO NAO CONFIRMADO" and "CANCELADO". Text after a
     * known status (such as " Codigo: 123") is kept; an unknown status is shown as it is.
     */
    public static String getStatus(String status, Context context) {
        // A null status shows as an empty string, not as "null".
        if (status == null) return "";
        // Tested first and with contains, not startsWith. Any status mentioning AGUARDANDO shows
        // only the waiting text, and the rest of it is dropped.
        if (status.contains("AGUARDANDO")) {
            return context.getString(R.string.status_aguardando_confirmacao);
        }
        if (status.startsWith("AGENDAMENTO NAO CONFIRMADO")) {
            // For example, "CANCELADO Codigo: 7" becomes the cancelled text followed by " Codigo:
            // 7".
            return context.getString(R.string.status_agendamento_nao_confirmado)
                    + status.substring("AGENDAMENTO NAO CONFIRMADO".length());
        }
        if (status.startsWith("AGENDAMENTO CONFIRMADO")) {
            return context.getString(R.string.status_agendamento_confirmado)
                    + status.substring("AGENDAMENTO CONFIRMADO".length());
        }
        if (status.startsWith("CANCELADO")) {
            return context.getString(R.string.status_cancelado) + status.substring("CANCELADO".length());
        }
        return status;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCar_id(Long car_id) {
        this.car_id = car_id;
    }

    public void setLicense_plate(String license_plate) {
        this.license_plate = license_plate;
    }

    public String getDate_picked() {
        return date_picked;
    }

    public void setDate_picked(String date_picked) {
        this.date_picked = date_picked;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The raw server text. The static getStatus(String, Context) turns it into display text.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public Long getServer_id() {
        return server_id;
    }

    public void setServer_id(Long server_id) {
        this.server_id = server_id;
    }

    public void setCrm_id(Long crm_id) {
        this.crm_id = crm_id;
    }

    public void setSend_copy(Boolean send_copy) {
        this.send_copy = send_copy;
    }

    public void setEmpresa_id(Long empresa_id) {
        this.empresa_id = empresa_id;
    }

    /**
     * Kept on the object only; the events table has no client column.
     */
    public void setCliente_id(Long cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getDate_confirmed() {
        return date_confirmed;
    }

    public void setDate_confirmed(String date_confirmed) {
        this.date_confirmed = date_confirmed;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }
}

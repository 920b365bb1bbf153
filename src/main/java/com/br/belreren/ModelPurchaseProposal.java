/*
 * Keeps vehicle purchase proposals in the local SQLite table "propostas" and turns them into list
 * items and CRM data. Callers set a Context first, because each database method opens its own
 * MyAppDbHelper from it and closes the database in a finally block. save(), update() and read()
 * move one proposal between the fields and the row with the same _id. getPurchaseProposals() reads
 * every row into display items, and updateFromServer() replaces the whole table with the server's
 * list. updateFromServer() passes its errors to the caller, while the other methods catch and log
 * theirs.
 */
package com.br.belreren;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelPurchaseProposal
{
    /**
     * Local row _id. It is set from the insert result and used as the key by update() and read().
     */
    private Long id;
    private Long server_id;
    private String objetivo;
    private String marca;
    private String modelo;
    private String informacoes_adicionais;
    private Long client_id;
    private Long empresa_id;
    private String empresa;
    private Long crm_id;
    /**
     * Holds the stored "dd/MM/yyyy HH:mm" text before an insert, but after read() it holds display
     * text in the "dd MMM, kk:mm" form.
     */
    private String created;
    private String status_crm;
    private String license_plate;

    /**
     * Used to open the database, so it must be set before any database method is called.
     */
    private Context context;

    /**
     * Writes the fields to "propostas". Command 1 updates the row whose _id equals getId(), and
     * any other value inserts a new row. Null fields are left out of the values, so an update
     * keeps those columns unchanged.
     */
    public void save(int command)
    {
        SQLiteDatabase db = null;

        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            if(this.getObjetivo() != null)
            {
                values.put("objetivo", this.getObjetivo());
            }

            if(this.getMarca() != null)
            {
                values.put("marca", this.getMarca());
            }

            if(this.getModelo() != null)
            {
                values.put("modelo", this.getModelo());
            }

            if(this.getInformacoes_adicionais() != null)
            {
                values.put("informacoes_adicionais", this.getInformacoes_adicionais());
            }

            if(this.getClient_id() != null)
            {
                values.put("client_id", this.getClient_id());
            }

            if(this.getEmpresa_id() != null)
            {
                values.put("empresa_id", this.getEmpresa_id());
            }

            if(this.getEmpresa() != null)
            {
                values.put("empresa", this.getEmpresa());
            }

            if(this.getServer_id() != null)
            {
                values.put("server_id", this.getServer_id());
            }

            if(this.getCrm_id() != null)
            {
                values.put("crm_id", this.getCrm_id());
            }

            if(this.getStatus_crm() != null)
            {
                values.put("status_crm", this.getStatus_crm());
            }

            if(this.getLicense_plate() != null)
            {
                values.put("license_plate", this.getLicense_plate());
            }

            //Só na hora inicial
            if(this.getCreated() == null)
            {
                // Only command 0 writes created: a missing value gets Config.hojeString() and an
                // existing one is copied. Updates never touch created, so the display text that
                // read() loads is not written back to the table.
                if(command == 0)
                {
                    values.put("created", Config.hojeString());
                }
            }
            else
            {
                if(command == 0)
                {
                    values.put("created", this.getCreated());
                }
            }

            // Example: after read() on id 5, update() puts the non-null fields plus modified =
            // Config.hojeString() and updates the row with selection argument "5".
            if(command == 1)
            {
                values.put("modified", Config.hojeString());
                // Which row to update, based on the ID
                String selection = "_id = ?";
                String[] selectionArgs = { String.valueOf(this.getId()) };
                db.update("propostas", values, selection, selectionArgs);
            }
            else
            {
                // insert returns the new row id, or -1 if the row could not be inserted. That
                // value becomes the id used by later update() calls.
                long result = db.insert("propostas", "NULL", values);
                this.setId(result);
            }
        }
        catch (Exception ex)
        {
            Log.e("ERRO", "save: " + ex.getMessage());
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
     * Shorthand for save(0), which inserts the row and also fills created.
     */
    public void save()
    {
        this.save(0);
    }

    /**
     * Shorthand for save(1). getId() must already hold the id of an existing row.
     */
    public void update()
    {
        this.save(1);
    }

    /**
     * Reads every proposal, lowest _id first, into list items whose content text joins labelled
     * lines for the non-empty fields. On an exception it logs and returns the items built so far,
     * so an empty list means either no rows or a failure before the first item.
     */
    public ArrayList<NegociarVeiculoListViewItem> getPurchaseProposals(GroupCompany groupCompany)
    {
        ArrayList<NegociarVeiculoListViewItem> list = new ArrayList<NegociarVeiculoListViewItem>();

        SQLiteDatabase db = null;

        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            String[] projection =
            {
                "_id", "objetivo", "marca", "modelo", "informacoes_adicionais", "empresa", "empresa_id", "created", "modified", "crm_id", "status_crm", "license_plate"
            };

            String sortOrder = "_id ASC";

            Cursor c = db.query("propostas", projection, null, null, null, null, sortOrder);
            c.moveToFirst();

            String conteudo;

            if(c != null && c.getCount() > 0)
            {

                do
                {
                    NegociarVeiculoListViewItem item = new NegociarVeiculoListViewItem();

                    // A NULL column becomes 0 for the id and "" for text. The exception is crm_id,
                    // which stays null so that the protocol line below can be left out.
                    Long itemId = c.isNull(c.getColumnIndex("_id")) ? 0 : c.getLong(c.getColumnIndex("_id"));
                    item.setId(itemId);

                    // Util parses created with the pattern "dd/MM/yyyy HH:mm", and the result is
                    // reformatted as "dd MMM, kk:mm" for display.
                    String stringDate = c.isNull(c.getColumnIndex("created")) ? "" : c.getString(c.getColumnIndex("created"));
                    Date d = new Date(Util.getLongDateTimeFromDateString(stringDate, "dd/MM/yyyy HH:mm"));
                    String dt = DateFormat.format("dd MMM, kk:mm", d).toString();
                    item.setCreated_textView(dt);

                    String crm_id = c.isNull(c.getColumnIndex("crm_id")) ? null : c.getString(c.getColumnIndex("crm_id"));
                    String objetivo = c.isNull(c.getColumnIndex("objetivo")) ? "" : c.getString(c.getColumnIndex("objetivo"));
                    String empresa = c.isNull(c.getColumnIndex("empresa")) ? "" : c.getString(c.getColumnIndex("empresa"));
                    String empresa_id = c.isNull(c.getColumnIndex("empresa_id")) ? "" : c.getString(c.getColumnIndex("empresa_id"));
                    String marca = c.isNull(c.getColumnIndex("marca")) ? "" : c.getString(c.getColumnIndex("marca"));
                    String modelo = c.isNull(c.getColumnIndex("modelo")) ? "" : c.getString(c.getColumnIndex("modelo"));
                    String informacoes_adicionais = c.isNull(c.getColumnIndex("informacoes_adicionais")) ? "" : c.getString(c.getColumnIndex("informacoes_adicionais"));
                    String status_crm = c.isNull(c.getColumnIndex("status_crm")) ? "" : c.getString(c.getColumnIndex("status_crm"));
                    String license_plate = c.isNull(c.getColumnIndex("license_plate")) ? "" : c.getString(c.getColumnIndex("license_plate"));

                    // objetivo fills both the name text and the finality.
                    item.setProfile_name_textView(objetivo);
                    item.setFinality(objetivo);
                    item.setEmpresaName(empresa);
                    item.setEmpresaId(empresa_id);
                    item.setMarca(marca);
                    item.setModelo(modelo);
                    item.setExtraInfo(informacoes_adicionais);
                    item.setCrmId(crm_id);
                    item.setStatusCrm(status_crm);
                    item.setLicensePlate(license_plate);

                    // The labels are read from CRMApp's context, not from this object's context.
                    Resources res = CRMApp.getContext().getResources();

                    // The company line always appears. Each later line starts with "\n" and
                    // appears only when its value is present. Example: empresa "A", marca "B",
                    // empty modelo and extra info, no plate, empty status and crm_id "7" give the
                    // company label plus "A", then the brand label plus "B", then the protocol
                    // label plus "7".
                    conteudo = res.getString(R.string.empresa_dois_pontos) + empresa;

                    if(!TextUtils.isEmpty(marca))
                    {
                        conteudo += "\n" + res.getString(R.string.marca_dois_pontos) + marca;
                    }

                    if(!TextUtils.isEmpty(modelo))
                    {
                        conteudo += "\n" + res.getString(R.string.modelo_dois_pontos) + modelo;
                    }

                    if(!TextUtils.isEmpty(informacoes_adicionais))
                    {
                        // The extra information goes on its own line below its label.
                        conteudo += "\n" + res.getString(R.string.informacoes_adicionais_dois_pontos) + "\n" + informacoes_adicionais;
                    }

                    if(!TextUtils.isEmpty(license_plate))
                    {
                        // The license_plate column gets the veiculo_placa_dois_pontos label when
                        // getUsePlate() is true, and veiculo_chassi_dois_pontos otherwise.
                        // groupCompany is only read for rows that have a value here.
                        if(groupCompany.getUsePlate())
                        {
                            conteudo += "\n" + res.getString(R.string.veiculo_placa_dois_pontos) + license_plate;
                        }
                        else
                        {
                            conteudo += "\n" + res.getString(R.string.veiculo_chassi_dois_pontos) + license_plate;
                        }
                    }


                    if(!TextUtils.isEmpty(status_crm))
                    {
                        conteudo += "\n" + res.getString(R.string.status_dois_pontos) + status_crm;
                    }

                    // Checked for null rather than emptiness, since crm_id stays null for a NULL
                    // column.
                    if(item.getCrmId() != null)
                    {
                        conteudo += "\n" + res.getString(R.string.protocolo_dois_pontos) + item.getCrmId();
                    }

                    item.setContent_textView(conteudo);

                    list.add(item);

                } while (c.moveToNext());
            }
            else
            {
                Log.w("PROPOSTAS", "Nenhum registro");
            }

            c.close();
        }
        catch (Exception ex)
        {
            Log.e("ERRO", "getPurchaseProposals: " + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return list;
    }

    /**
     * Deletes the rows whose _id is 0 or greater, which is every row with a non-negative id.
     */
    public void clear()
    {
        SQLiteDatabase db = null;

        try
        {
            MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
            db = mDbHelper.getReadableDatabase();
            String selection = "_id >= ?";
            String[] selectionArgs = {String.valueOf(0)};
            db.delete("propostas", selection, selectionArgs);
        }
        catch (Exception ex)
        {
            Log.e("ERROR", "getUserById:" + ex.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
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

    public String getObjetivo() {
        return objetivo;
    }

    public void setObjetivo(String objetivo) {
        this.objetivo = objetivo;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getInformacoes_adicionais() {
        return informacoes_adicionais;
    }

    public void setInformacoes_adicionais(String informacoes_adicionais) {
        this.informacoes_adicionais = informacoes_adicionais;
    }

    public Long getClient_id() {
        return client_id;
    }

    public void setClient_id(Long client_id) {
        this.client_id = client_id;
    }

    public Long getEmpresa_id() {
        return empresa_id;
    }

    public void setEmpresa_id(Long empresa_id) {
        this.empresa_id = empresa_id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Long getCrm_id() {
        return crm_id;
    }

    public void setCrm_id(Long crm_id) {
        this.crm_id = crm_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Loads the row whose _id equals getId() into the fields. With a null id it does nothing. When
     * no row matches, it logs a warning and leaves the fields unchanged.
     */
    public void read()
    {
        if(this.getId() != null)
        {

            SQLiteDatabase db = null;

            try
            {
                MyAppDbHelper mDbHelper = new MyAppDbHelper(this.getContext());
                db = mDbHelper.getReadableDatabase();
                String[] projection =
                {
                    "_id", "objetivo", "marca", "modelo", "informacoes_adicionais", "empresa", "empresa_id", "created", "modified", "crm_id", "status_crm", "license_plate"
                };

                String selection = "_id= ?";
                String[] selectionArgs = { this.getId().toString() };

                String sortOrder = "_id ASC";

                Cursor c = db.query("propostas", projection, selection, selectionArgs, null, null, sortOrder);
                c.moveToFirst();

                if(c != null && c.getCount() > 0)
                {
                    this.loadFromCursor(c);
                }
                else
                {
                    Log.w("PROPOSTAS", "Nenhum registro");
                }

                c.close();
            }
            catch (Exception ex)
            {
                Log.e("ERRO", "getPurchaseProposals: " + ex.getMessage());
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                }
            }
        }

    }

    /**
     * Fetches this proposal's CRM event list with a GET on a path ending in crm_id, with both
     * timeouts set to 20000. Returns null on any failure: a null crm_id, a failed request, or a
     * response that is not a JSON array.
     */
    public JSONArray getEventFromCrm()
    {
        JSONArray retObj = null;

        try
        {
            String sResp = Config.downloadUrl(
                    "/purchase_proposals/getEventInterface/" + this.getCrm_id().toString(),
                    null,
                    null,
                    20000,
                    20000,
                    "GET");

            retObj = new JSONArray(sResp);
        }
        catch (Exception ex)
        {
            retObj = null;
            Log.e("EVENTINTERFACE", "Erro ao receber dados do CRM: " + ex.getMessage());
        }

        return retObj;
    }

    /**
     * Copies the current cursor row into the fields. _id, client_id and server_id are not read
     * here; read() has already set the id.
     */
    private void loadFromCursor(Cursor c)
    {
        // created receives display text, not the "dd/MM/yyyy HH:mm" form that is stored in the
        // table.
        String stringDate = c.isNull(c.getColumnIndex("created")) ? "" : c.getString(c.getColumnIndex("created"));
        Date d = new Date(Util.getLongDateTimeFromDateString(stringDate, "dd/MM/yyyy HH:mm"));
        String dt = DateFormat.format("dd MMM, kk:mm", d).toString();
        this.setCreated(dt);

        String crm_id = c.isNull(c.getColumnIndex("crm_id")) ? null : c.getString(c.getColumnIndex("crm_id"));
        String objetivo = c.isNull(c.getColumnIndex("objetivo")) ? "" : c.getString(c.getColumnIndex("objetivo"));
        String empresa = c.isNull(c.getColumnIndex("empresa")) ? "" : c.getString(c.getColumnIndex("empresa"));
        String empresa_id = c.isNull(c.getColumnIndex("empresa_id")) ? "" : c.getString(c.getColumnIndex("empresa_id"));
        String marca = c.isNull(c.getColumnIndex("marca")) ? "" : c.getString(c.getColumnIndex("marca"));
        String modelo = c.isNull(c.getColumnIndex("modelo")) ? "" : c.getString(c.getColumnIndex("modelo"));
        String informacoes_adicionais = c.isNull(c.getColumnIndex("informacoes_adicionais")) ? "" : c.getString(c.getColumnIndex("informacoes_adicionais"));
        String status_crm = c.isNull(c.getColumnIndex("status_crm")) ? "" : c.getString(c.getColumnIndex("status_crm"));
        String license_plate = c.isNull(c.getColumnIndex("license_plate")) ? "" : c.getString(c.getColumnIndex("license_plate"));

        this.setObjetivo(objetivo);
        this.setEmpresa(empresa);
        this.setEmpresa_id(Long.parseLong(empresa_id));
        this.setMarca(marca);
        this.setModelo(modelo);
        this.setInformacoes_adicionais(informacoes_adicionais);

        // Propostas ainda sem protocolo no CRM ficam sem crm_id
        this.setCrm_id(crm_id == null ? null : Long.parseLong(crm_id));

        this.setStatus_crm(status_crm);
        this.setLicense_plate(license_plate);
    }

    /**
     * Replaces the local table with the server's proposal list for clientId, with allDeals placed
     * in the path as "true" or "false". The download and JSON parse run before clear(), so a
     * failed request or a bad response throws while the local rows are still in place. An error
     * inside the loop also reaches the caller, after the entries before it have been saved.
     */
    public static void updateFromServer(Context context, String clientId, boolean allDeals) throws Exception
    {

        String sUrl = "/purchase_proposals/retornaLista/" + clientId + "/" + allDeals;
        String sResp = Config.downloadUrl(sUrl, null, null);

        JSONArray retObj = new JSONArray(sResp);

        // One model object is reused for every entry. Each save() inserts a new row and overwrites
        // the id.
        ModelPurchaseProposal modelPurchaseProposal = new ModelPurchaseProposal();

        modelPurchaseProposal.setContext(context);
        modelPurchaseProposal.clear();

        // Looks up the company by empresa_id, and the name it holds after readByEmpresaId() fills
        // empresa.
        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(context);

        for(int i = 0; i < retObj.length(); i++) {
            // Each array element wraps its fields in a "PurchaseProposal" object. The server keys
            // "model", "extra_info", "intention" and "crm_status" fill modelo,
            // informacoes_adicionais, objetivo and status_crm.
            JSONObject obj = retObj.getJSONObject(i).getJSONObject("PurchaseProposal");

            modelDealer.setEmpresa_id(obj.getLong("empresa_id"));
            modelDealer.readByEmpresaId();

            modelPurchaseProposal.setMarca(obj.getString("marca"));
            modelPurchaseProposal.setModelo(obj.getString("model"));
            modelPurchaseProposal.setInformacoes_adicionais(obj.getString("extra_info"));
            modelPurchaseProposal.setEmpresa_id(obj.getLong("empresa_id"));
            modelPurchaseProposal.setEmpresa(modelDealer.getName());
            modelPurchaseProposal.setObjetivo(obj.getString("intention"));
            modelPurchaseProposal.setStatus_crm(obj.getString("crm_status"));
            // getString returns the text "null" for a JSON null, which is stored as an empty
            // plate.
            modelPurchaseProposal.setLicense_plate(
                    "null".equals(obj.getString("license_plate")) ? "" : obj.getString("license_plate")
            );

            // Reset on each pass so that an entry whose crm_id is "null" does not keep the
            // previous entry's id.
            modelPurchaseProposal.setCrm_id(null);

            if(!"null".equals(obj.getString("crm_id")))
            {
                modelPurchaseProposal.setCrm_id(obj.getLong("crm_id"));
            }

            if(!TextUtils.isEmpty(obj.getString("created")))
            {
                // The server's created value goes through Util.formataData before save() copies it
                // into the row.
                modelPurchaseProposal.setCreated(Util.formataData(obj.getString("created")));
            }

            modelPurchaseProposal.save();
        }
    }

    public String getStatus_crm() {
        return status_crm;
    }

    public void setStatus_crm(String status_crm) {
        this.status_crm = status_crm;
    }

    public String getLicense_plate() {
        return license_plate;
    }

    public void setLicense_plate(String license_plate) {
        this.license_plate = license_plate;
    }
}

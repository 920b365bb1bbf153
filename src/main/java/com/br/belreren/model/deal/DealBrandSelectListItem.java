/*
 * A brand select field that, on each brand choice, fetches that brand's model versions from the
 * server and hands them to the linked DealModelSelectListItem. itemSelectionChanged starts
 * ModelsFromServerTask, which shows a progress dialog and fills the outer modelList in the
 * background. On success it pushes the list to the model item and calls the base selection handler
 * again for the brand.
 */
package com.br.belreren.model.deal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.br.belreren.CRMApp;
import com.br.belreren.Config;
import com.br.belreren.gson.Brand;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.gson.ModelVersion;
import com.br.belreren.narita.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealBrandSelectListItem extends DealSelectListItem<Brand>
{
    private DealModelSelectListItem dealModelSelectListItem;
    /**
     * Filled by the task and reset in onPreExecute, so each brand choice starts from an empty
     * list.
     */
    private ArrayList<ModelVersion> modelList;

    public DealBrandSelectListItem(DealInterfaceField field, EventDealField eventField, ArrayList<Brand> itemList, Context ctx, DealListItem.DealItemCallback dealItemCallback, DealModelSelectListItem dealModelSelectListItem)
    {
        super(field, eventField, itemList, ctx, dealItemCallback);
        this.dealModelSelectListItem = dealModelSelectListItem;
    }

    @Override
    protected String getItemValue(Brand item)
    {
        return item.getIdBrand();
    }

    @Override
    protected String getItemId(Brand item)
    {
        return item.getIdBrand();
    }

    @Override
    protected boolean useIdAsValue()
    {
        return true;
    }

    @Override
    public boolean shouldCallCallback() { return true; }

    @Override
    protected String getHint()
    {
        return ctx.getString(R.string.brand);
    }

    /**
     * A cleared brand empties the model list at once. For a chosen brand, the base handler runs
     * right away and again in onPostExecute after a successful load, so it sees the same brand
     * twice; on failure only the first call happens.
     */
    @Override
    protected void itemSelectionChanged(Brand item)
    {
        if(item == null) {
            dealModelSelectListItem.setModelVersionList(new ArrayList<ModelVersion>());
            super.itemSelectionChanged(item);
        }
        else {
            ModelsFromServerTask modelsFromServerTask = new ModelsFromServerTask(ctx, item);
            modelsFromServerTask.execute();
            super.itemSelectionChanged(item);
        }
    }

    private class ModelsFromServerTask extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog progressDialog;
        private Context context;
        private Brand marca;

        public ModelsFromServerTask(Context context, Brand item)
        {
            this.context = context;
            this.marca = item;
        }

        @Override
        protected void onPreExecute()
        {
            Context context = CRMApp.getContext();
            Resources res = context.getResources();
            // The dialog uses the item's context, while the message text comes from the
            // application context.
            progressDialog = ProgressDialog.show(this.context, "", res.getString(R.string.buscando_modelos), true);
            modelList = new ArrayList<>();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String retorno;
            try {
                String keys[] = {"data[Marca]"};
                String values[] = {marca.getIdBrand()};
                String responseJson = Config.downloadUrl("/companies/buscaModeloVersaoCrm", keys, values);
                JSONArray retObj = new JSONArray(responseJson);

                JSONObject item = null;
                for (int i = 0; i < retObj.length(); i++) {
                    item = retObj.getJSONObject(i);
                    ModelVersion modelVersion = new ModelVersion();
                    modelVersion.setModelVersion(item.getString("modeloversao"));
                    modelVersion.setIdModelVersion(item.getInt("idModeloVersao"));
                    modelVersion.setActive(item.getBoolean("ativo"));
                    modelList.add(modelVersion);
                }

                retorno = "ok";
            }
            catch (Exception ex)
            {
                Log.e("ERRO", "Erro: " +ex.getMessage());
                retorno = "Erro: " +ex.getMessage();
            }

            return retorno;
        }



        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result.equals("ok")) {
                dealModelSelectListItem.setModelVersionList(modelList);
                DealBrandSelectListItem.super.itemSelectionChanged(marca);
            }
            else
                Log.e("ERRO", "Erro ao exibir lista. "+result);
        }
    }
}

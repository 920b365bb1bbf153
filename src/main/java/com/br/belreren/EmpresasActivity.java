/*
 * Lists the companies returned by ModelDealer.comboEmpresas. When one is tapped, its empresa id
 * and title are sent to the server in a background task. On success the task stores the choice in
 * preferences and finishes the activity with a result. Three lists (list, companyIds, empresaIds)
 * are filled in the same loop, so one row position indexes all of them. finishThisActivity puts
 * the ids into the result intent only when it gets a non-empty title, so the home button returns
 * no ids.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EmpresasActivity extends AppCompatActivity {

    /**
     * Row maps backing the adapter, each with "title" and "subtitle" keys; index i here matches
     * index i in companyIds and empresaIds.
     */
    private ArrayList<Map<String, String>> list;
    private ListView listEmpresas;
    private SimpleAdapter dataAdapter;
    private ModelDealer modelDealer;
    /**
     * Parsed from column 2 of each combo row; this is the id sent to the server and returned as
     * "empresaId".
     */
    private ArrayList<Long> empresaIds;
    /**
     * Parsed from column 1 of each combo row; returned as "companyId" and stored in preferences,
     * but not sent to the server.
     */
    private ArrayList<Long> companyIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empresas);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created before populateList, which appends to them.
        empresaIds = new ArrayList<>();
        companyIds = new ArrayList<>();

        // The "title" extra of the launching intent replaces the default title only when present.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }

        list = new ArrayList<>();
        listEmpresas = (ListView) findViewById(R.id.listEmpresas);
        // The context must be set before populateList queries comboEmpresas.
        modelDealer = new ModelDealer();
        modelDealer.setContext(this);

        populateList();
        populateListeners();
    }

    private void populateList() {
        try {
            // Each row is read by index: 1 company id, 2 empresa id, 3 title, 4 and 5 subtitle
            // parts. Any exception stops the loop before the adapter is set, so the list shows
            // nothing.
            ArrayList<String[]> itens = modelDealer.comboEmpresas();
            Map<String, String> data;
            for (String[] item : itens) {
                data = new HashMap<>();
                companyIds.add(Long.parseLong(item[1]));
                empresaIds.add(Long.parseLong(item[2]));
                data.put("title", Util.capitalizer(item[3]));
                // Example: item[4] "Centro" and item[5] "Loja 2" give subtitle "Centro - Loja 2";
                // an empty item[5] gives just "Centro".
                String s = item[5].equals("") ? "" : " - " + item[5];
                data.put("subtitle", item[4] + s);
                list.add(data);
            }
            // simple_list_item_2 puts "title" in text1 and "subtitle" in text2.
            dataAdapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                    new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2});

            listEmpresas.setAdapter(dataAdapter);

        } catch (Exception ex) {
            Log.e("ERRO", "populateList: " + ex.getMessage());
        }
    }

    private void populateListeners() {
        listEmpresas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i also indexes empresaIds, since both were filled in the same loop.
                Map<String, String> map = list.get(i);

                // The server receives the empresa id and the display title; the preferences are
                // saved only once it accepts them.
                String[] field = {"data[Client][chosen_company_id]", "data[Client][chosen_company_name]"};
                String[] value = {empresaIds.get(i).toString(), map.get("title")};
                // The position goes with the task so onPostExecute can read both ids of the same
                // row.
                SendUserFieldToServer task = new SendUserFieldToServer(EmpresasActivity.this, field, value, i);
                task.execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // An empty resultText returns RESULT_OK with no ids.
                finishThisActivity("", RESULT_OK, 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a non-empty resultText the intent carries "SELECIONADO" plus the companyId and
     * empresaId at position; otherwise position is not read.
     */
    private void finishThisActivity(String resultText, int result, int position) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SELECIONADO", resultText);
        if (!resultText.equals("")) {
            returnIntent.putExtra("companyId", companyIds.get(position));
            returnIntent.putExtra("empresaId", empresaIds.get(position));
        }
        setResult(result, returnIntent);
        finish();
    }

    /**
     * field and value are parallel arrays of form keys and values. doInBackground yields "ok", the
     * server's "errors" text, or "" when the request or parsing throws.
     */
    private class SendUserFieldToServer extends AsyncTask<Void, String, String> {
        private ProgressDialog progressDialog;
        private Context context;
        private String[] field;
        private String[] value;
        private int position;

        public SendUserFieldToServer(Context context, String[] field, String[] value, int position) {
            this.context = context;
            this.field = field;
            this.value = value;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog is shown on the UI thread before the request and dismissed
            // in onPostExecute whatever the outcome.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                ModelClient modelClient = new ModelClient();
                modelClient.setContext(context);
                // The reply must be JSON whose "message" is "ok". Otherwise "errors" is returned
                // as a string, which onPostExecute parses as an object of messages. A missing key
                // throws and leaves "".
                JSONObject client = new JSONObject(modelClient.updateFieldsOnServer(field, value));
                if (client.getString("message").equals("ok")) {
                    retorno = "ok";
                } else {
                    retorno = client.getString("errors");
                }
            } catch (Exception ex) {
                Log.e("POST USER DATA", "Erro ao converter retorno to JSON " + ex.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // An empty or non-JSON result, as after a failed request, fails to parse below and
            // is told as data not saved.
            if (!result.equals("ok")) {
                try {
                    JSONObject errors = new JSONObject(result);
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        // Example: errors {"a":"X","b":"Y"} builds "X Y ", in the key order that
                        // JSONObject gives.
                        errorMessage += errors.getString(error.next()) + " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("ERRO: ", " " + ex.getMessage());
                    Toast.makeText(context, getString(R.string.nao_foi_possivel_salvar_seus_dados), Toast.LENGTH_LONG).show();
                }
            } else {
                // value[1] is the title sent to the server. The two ids are stored as decimal
                // strings.
                Config.savePreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, value[1], EmpresasActivity.this);
                Config.savePreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, empresaIds.get(position).toString(), EmpresasActivity.this);
                Config.savePreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, companyIds.get(position).toString(), EmpresasActivity.this);
                finishThisActivity(value[1], RESULT_OK, position);
            }
        }
    }
}

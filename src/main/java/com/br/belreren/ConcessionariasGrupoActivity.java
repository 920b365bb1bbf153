/*
 * Lists dealers filtered by a brand picked in a spinner, whose first entry is relabeled as an
 * all-companies option. Each selection saves a real brand to preferences and starts a task that
 * queries the local dealer model for that brand; if nothing matches, every dealer is shown. The
 * task then refills the list behind the adapter. At start the spinner is set to position 0, then
 * moved to the last saved brand if that brand is still listed.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.br.belreren.narita.R;

import java.util.ArrayList;

public class ConcessionariasGrupoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ArrayList<ConcessionariaListViewItem> list;
    private ListView dealerListView;
    private ConcessionariaListViewAdapter adapter;
    private ModelDealer modelDealer;
    private ModelMarcas modelMarcas;

    private Long serverUserId;
    private ArrayList<String> listMarcas;
    private Spinner marcaSpinner;
    private ArrayAdapter<String> dataAdapterMarcas;

    static final int SELECT_MARCA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concessionarias_grupo);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.concessionarias);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        dealerListView = (ListView) findViewById(R.id.dealerListView);
        list = new ArrayList<>();
        adapter = new ConcessionariaListViewAdapter(this, list);
        dealerListView.setAdapter(adapter);

        modelDealer = new ModelDealer();
        modelDealer.setContext(this);

        serverUserId = Long.parseLong(Config.getServerUserId(this));

        modelMarcas = new ModelMarcas();
        modelMarcas.setContext(this);
        listMarcas = modelMarcas.getEmpresasMarcasArray();
        // Overwrites the first entry, so the brand list must hold at least one element or this
        // throws. That position doubles as the all-companies choice.
        listMarcas.set(0, getString(R.string.todas_empresas));

        marcaSpinner = (Spinner) findViewById(R.id.marca_spinner);

        dataAdapterMarcas = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                listMarcas);
        dataAdapterMarcas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marcaSpinner.setAdapter(dataAdapterMarcas);

        marcaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the all-companies label and is not saved, so the previously saved
                // brand stays stored.
                if (position != 0) {
                    Config.savePreferencesString(Config.ULTIMA_MARCA_SELECIONADA, listMarcas.get(position), ConcessionariasGrupoActivity.this);
                }
                // A new task runs for each selection, and each one refills the same list from
                // scratch.
                CompaniesFromDBTask task = new CompaniesFromDBTask(ConcessionariasGrupoActivity.this);
                task.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts on the all-companies entry; selecionaMarcaArmazenada may move it right after.
        marcaSpinner.setSelection(0, true);

        selecionaMarcaArmazenada();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finishThisActivity();
                break;
        }

        // After the home case finishes the activity, the call still falls through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Matches the saved brand by exact text. If it is no longer in the brand list, the spinner
     * stays on position 0.
     */
    private void selecionaMarcaArmazenada() {
        String marcaSelecionada = Config.getPreferencesString(Config.ULTIMA_MARCA_SELECIONADA, this);
        if (!marcaSelecionada.equals("")) {
            for (int i = 0; i < listMarcas.size(); i++) {
                if (listMarcas.get(i).equals(marcaSelecionada)) {
                    marcaSpinner.setSelection(i, true);
                    break;
                }
            }
        }
    }

    private class CompaniesFromDBTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ArrayList<ConcessionariaListViewItem> tempList;
        private ProgressDialog progressDialog;
        private String marca;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "",
                    getString(R.string.carregando_aguarde), true);
            // Captured on the UI thread, so doInBackground uses this label and never reads the
            // spinner.
            marca = listMarcas.get(marcaSpinner.getSelectedItemPosition());
        }

        public CompaniesFromDBTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = null;
            try {
                tempList = modelDealer.getEmpresasByMarca(marca);
                // If the chosen brand has no dealers, all dealers are shown instead of an empty
                // list.
                if (tempList.size() == 0) tempList = modelDealer.getAllEmpresas(); // fallback
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before refilling so the dialog closes even when the query failed.
            progressDialog.dismiss();
            list.clear();

            // If the query threw, tempList stays null and the list is left empty.
            if (tempList != null) {
                for (ConcessionariaListViewItem item : tempList) {
                    list.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}

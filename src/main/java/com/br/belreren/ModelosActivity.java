/*
 * Shows the models of one brand in a list and hands the tapped model back to the activity that
 * started this one. onCreate reads the brand, sets up the toolbar and an empty list bound to a
 * SimpleAdapter, then starts ModelsFromServerTask, which downloads the models off the main thread
 * and fills the shared list in onPostExecute. A tap finishes with RESULT_OK and the chosen title
 * under "SELECIONADO". The toolbar home button and the device back button finish with
 * RESULT_CANCELED and an empty string.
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
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ModelosActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String marca;
    private ListView listView;
    private TextView errorMessage;
    private ArrayList<Map<String, String>> list;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modelos);

        // The starting intent must carry a "title" extra; that brand is used both in the toolbar
        // title and as the server request parameter.
        this.marca = getIntent().getExtras().get("title").toString();

        //Inflando toolbar da activity
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_modelos_activity, this.marca));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = (ListView)findViewById(R.id.listView);
        errorMessage = (TextView)findViewById(R.id.errorMessage);

        list = new ArrayList<Map<String, String>>();
        // Each row shows the map's "title" value in text1; list is the same object the task later
        // clears and refills.
        adapter = new SimpleAdapter(ModelosActivity.this, list, android.R.layout.simple_list_item_1, new String[] { "title" }, new int[] { android.R.id.text1 });
        listView.setAdapter(adapter);

        populateListener();

        ModelsFromServerTask modelsFromServerTask = new ModelsFromServerTask(this, marca);
        modelsFromServerTask.execute();
    }

    //Essa função controla a ação do botão voltar da toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // Home finishes with a cancelled result; every item, home included, still reaches
                // the default handling below.
                finishThisActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Essa função implementa a ação do botão "voltar" do próprio dispositivo
    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    /**
     * The result intent always carries "SELECIONADO", empty on cancel, and the slide transition is
     * applied after finish so the exit uses it.
     */
    private void finishThisActivity(String data, int resultCode){
        Intent it = new Intent();
        it.putExtra("SELECIONADO", data);
        setResult(resultCode, it);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void finishThisActivity(){
        finishThisActivity("", RESULT_CANCELED);
    }

    private void populateListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes list directly because the adapter shows list in order with no
                // header row.
                Map<String, String> obj = list.get(position);
                finishThisActivity(obj.get("title"), RESULT_OK);
            }
        });
    }

    private class ModelsFromServerTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private Context context;
        private String marca;
        /**
         * Rows are built here on the worker thread and only copied into list on the UI thread, so
         * the adapter's data never changes mid-download.
         */
        private ArrayList<Map<String, String>> loaded = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            // display a progress dialog for good user experiance
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public ModelsFromServerTask(Context context, String marca){
            this.context = context;
            this.marca = marca;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Busca os modelos da marca e preenche a lista; retorna "ok" ou a mensagem de erro
            String current = "";
            try {
                String[] keys = { "data[Marca]" };
                String[] values = { marca };
                // The brand is sent under the key "data[Marca]", and the reply must be a JSON
                // array; each element's string form becomes one row, so ["Gol","Fox"] gives two
                // rows.
                String response = Config.downloadUrl("/companies/buscaModelosCrm", keys, values);
                JSONArray obj = new JSONArray(response);
                // Filled into the task's own list on the worker thread; onPostExecute copies it
                // into the shared list and tells the adapter.
                for (int i = 0; i < obj.length(); i++){
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("title", obj.get(i).toString());
                    Log.w("ITEM", obj.get(i).toString());
                    loaded.add(data);
                }

                current = "ok";
            }
            catch (Exception ex) {
                Log.e("ERRO", "Erro: " + ex.getMessage());
                // Error results start with "Erro: ", so they never equal "ok", which is how
                // onPostExecute picks its branch.
                current = "Erro: " + ex.getMessage();
            }
            return current;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s.equals("ok")) {
                list.clear();
                list.addAll(loaded);
                adapter.notifyDataSetChanged();
                // An empty but successful result only hides the list; errorMessage is left
                // unchanged.
                if (list.size() == 0)
                    listView.setVisibility(View.GONE);
                else
                    listView.setVisibility(View.VISIBLE);
            } else {
                Log.e("ERRO", "Erro ao exibir lista. " + s);
                listView.setVisibility(View.GONE);
                // On failure list is not cleared, but the list view is hidden and the fixed
                // message is shown instead.
                errorMessage.setText(R.string.nao_foi_possivel_carregar_a_lista_de_modelos);
            }
        }
    }
}

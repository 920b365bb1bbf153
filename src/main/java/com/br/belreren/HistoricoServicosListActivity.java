/*
 * Shows the service history of one car. onCreate reads the car and group company from the
 * launching intent, binds an adapter to a list shared with it, and builds the title label. Each
 * onResume starts a PopulateData task that fetches the car's services by plate or by chassis,
 * depending on the group company's usePlate flag, and then fills the shared list. The task also
 * switches between the progress bar, the list and the empty message. Tapping a row's details
 * button opens HistoricoServicosDetailsActivity for that service, and both back and home close the
 * screen with a slide animation.
 */
package com.br.belreren;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.adapter.HistoryServicesListAdapter;
import com.br.belreren.data.carexpenses.CarExpensesWeb;
import com.br.belreren.data.carexpenses.CarService;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the adapter so that taps inside rows come back through onClickListener
 * with the row position.
 */
public class HistoricoServicosListActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack {

    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private HistoryServicesListAdapter adapter;
    /**
     * The adapter holds this same instance, so the list is always changed in place and never
     * reassigned, followed by notifyDataSetChanged.
     */
    private List<CarService> list;
    private LinearLayout noneMessage;

    private ModelCar modelCar;
    private GroupCompany groupCompany;
    private TextView lblTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_servicos_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.historico_de_servicos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noneMessage = (LinearLayout) findViewById(R.id.none_message);
        lblTitle = (TextView) findViewById(R.id.lblTitle);

        list = new ArrayList<>();

        if (getIntent() != null) {
            // Both extras must be present, because defineTitleLabel and PopulateData call methods
            // on modelCar and groupCompany without null checks.
            modelCar = (ModelCar) getIntent().getSerializableExtra("modelCar");
            groupCompany = (GroupCompany) getIntent().getSerializableExtra("groupCompany");
        }

        adapter = new HistoryServicesListAdapter(this, list);
        adapter.setRecyclerViewOnClickListenerHack(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Runs after the extras are read, because it depends on both objects.
        defineTitleLabel();
    }

    /**
     * Builds "model - identifier", for example model "Civic" with plate "ABC1234" gives "Civic -
     * ABC1234", and an empty model gives just "ABC1234".
     */
    private void defineTitleLabel() {

        String titleString = "";

        if (!TextUtils.isEmpty(modelCar.getModel())) {
            titleString = modelCar.getModel() + " - ";
        }

        // The identifier shown here follows the same usePlate rule that doInBackground uses to
        // choose its query parameter, so the title matches what was searched.
        if (groupCompany.getUsePlate()) {
            titleString+= modelCar.getLicense_plate();
        } else {
            titleString+= modelCar.getChassi();
        }

        lblTitle.setText(titleString);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here empties the list shown on return from the details screen before the new
        // load finishes.
        if (list != null)
            list.clear();

        // A new task is created on each resume, because an AsyncTask instance can be executed only
        // once, so the data is reloaded every time the screen comes back.
        PopulateData populateData = new PopulateData(this);
        populateData.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // There is no break, so control falls through to the superclass call after
                // finishing.
                finishThisActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity () {
        this.finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Loads the services on a background thread into a list of its own, which onPostExecute puts
     * in the shared list on the UI thread.
     */
    private class PopulateData extends AsyncTask<Void, Void, String> {

        private Context context;
        private List<CarService> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        public PopulateData(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when any exception is thrown, and onPostExecute treats anything other
            // than "ok" as a failure.
            String retorno = "";

            try {
                ModelClient client = new ModelClient();
                client.setContext(context);
                client.getDefaultClient();
                // The query defaults to the plate and switches to the chassis when the group
                // company does not use plates.
                String carParam = "placa";
                String carValue = modelCar.getLicense_plate();
                if (!groupCompany.getUsePlate()) {
                    carParam = "chassi";
                    carValue = modelCar.getChassi();
                }
                // The query uses the server id of the client loaded by getDefaultClient, together
                // with the chosen parameter name and value.
                List<CarService> mList = CarExpensesWeb.getOficinasFor(client.getServer_id().toString(), carParam, carValue);
                loaded.addAll(mList);
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Servicos", "Erro: " + ex.getMessage());
                Util.showToastMessage(HistoricoServicosListActivity.this.getText(R.string.erro_ao_carregar_dados).toString(), Toast.LENGTH_SHORT, HistoricoServicosListActivity.this);
            }

            return retorno;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar.setVisibility(View.GONE);
            // The shared list is changed only here on the UI thread, so the adapter never sees it
            // change during a layout pass.
            list.clear();
            list.addAll(loaded);

            // An empty result is handled like a failure: the list is hidden and noneMessage is
            // shown.
            if (s.equals("ok") && list.size() != 0) {
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noneMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClickListener(View view, int position) {
        if (view.getId() == R.id.btnDetails) {
            // Position indexes the shared list, which holds rows in the same order the adapter
            // displays them.
            CarService carService = list.get(position);
            Intent i = new Intent(this, HistoricoServicosDetailsActivity.class);
            i.putExtra("modelCar", modelCar);
            i.putExtra("groupCompany", groupCompany);
            i.putExtra("carService", carService);
            startActivity(i);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    /**
     * Long presses on rows are ignored.
     */
    @Override
    public void onLongPressClickListener(View view, int position) {

    }
}

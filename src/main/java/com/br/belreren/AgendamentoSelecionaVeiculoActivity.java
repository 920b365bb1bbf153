/*
 * Lists the user's cars so one can be picked for online scheduling, then opens
 * AgendamentoOnlineActivity for it. onCreate binds the adapter and RecyclerView, then starts
 * LoadDataTask. That task reads the group company and the cars off the UI thread and turns each
 * car into a {model, plate or chassis} pair. A tap passes the pair's second value and the
 * company's usePlate flag to the scheduling screen, so one flag decides both the value shown here
 * and whether that screen sends placa or chassi.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.br.belreren.adapter.AgendamentoSelecionaVeiculoAdapter;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

public class AgendamentoSelecionaVeiculoActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack {

    private Toolbar toolbar;
    private AgendamentoSelecionaVeiculoAdapter adapter;
    private RecyclerView recyclerView;
    private List<String[]> list;
    /**
     * Written on LoadDataTask's worker thread and read on taps. Rows are only built after
     * getCompany has returned, so any row implies this is set.
     */
    private GroupCompany groupCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_seleciona_veiculo);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.agendamento);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        list = new ArrayList<>();
        // The adapter is bound to the empty list first; the background task loads the rows, and
        // onPostExecute refills that same list object and then notifies the adapter.
        populateRecyclerView();

        LoadDataTask loadDataTask = new LoadDataTask(this);
        loadDataTask.execute();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishThisActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void populateRecyclerView() {
        adapter = new AgendamentoSelecionaVeiculoAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View view, int position) {
        Intent intent = new Intent(AgendamentoSelecionaVeiculoActivity.this, AgendamentoOnlineActivity.class);
        // Index 1 is the plate or chassis chosen per the usePlate flag in doInBackground; index 0
        // is the model.
        intent.putExtra("placaVeiculo", list.get(position)[1]);
        intent.putExtra("usePlate", groupCompany.getUsePlate());
        startActivity(intent);
        // This screen finishes as the next one opens, so leaving the scheduling page does not
        // return to the car list.
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onLongPressClickListener(View view, int position) {}

    private class LoadDataTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private Context context;
        /**
         * Filled only on the worker thread and read in onPostExecute, which runs after
         * doInBackground has ended.
         */
        private List<String[]> tempList = new ArrayList<>();

        public LoadDataTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown on the UI thread before the background work starts.
            progressDialog = ProgressDialog.show(context, "", getText(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                groupCompany = groupCompanyProxy.getCompany();
                // The rows are built in tempList; the list the adapter is bound to is refilled from
                // it on the UI thread in onPostExecute.
                List<ModelCar> carList = ModelCar.getAllCars(context);
                for (ModelCar item : carList) {
                    String value;
                    if(groupCompany.getUsePlate()) {
                        value = item.getLicense_plate();
                    } else {
                        value = item.getChassi();
                    }
                    String[] itemList = {item.getModel(), value};
                    tempList.add(itemList);
                }
            } catch (Exception ex) {
                Log.e("AGEND.SELECT.CAR", "Erro LoadDataTask: " + ex.getMessage());
                // Returning null does not stop onPostExecute: it still copies whatever rows were
                // built before the error, possibly none.
                return null;
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // The status is not checked here, so success and failure both dismiss the dialog and
            // show the rows gathered so far.
            progressDialog.dismiss();
            list.clear();
            list.addAll(tempList);
            adapter.notifyDataSetChanged();
        }
    }
}

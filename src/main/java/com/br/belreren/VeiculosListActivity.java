/*
 * Shows the stored cars in a list and returns the chosen one to the calling activity as a result.
 * onCreate sets up the toolbar, an empty adapter over list and the click listener, then starts
 * CarsFromDBTask, which loads the cars off the UI thread and swaps them into carList and list.
 * Tapping a row returns RESULT_OK with the row text and the car's model, make and plate; back or
 * the home arrow return RESULT_CANCELED.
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

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VeiculosListActivity extends AppCompatActivity {
    private ListView listView;
    private Toolbar toolbar;
    private SimpleAdapter adapter;
    /**
     * Rows shown by the adapter, each map holding only a title key; row i describes element i of
     * carList.
     */
    private ArrayList<Map<String, String>> list;
    /**
     * Cars in the same order as list, so a clicked position indexes both.
     */
    private List<ModelCar> carList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veiculos_list);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.veiculos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = (ListView) findViewById(R.id.listView);

        list = new ArrayList<Map<String, String>>();
        carList = new ArrayList<>();
        adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_1, new String[]{"title"},
                new int[]{android.R.id.text1});


        listView.setAdapter(adapter);

        populateListener();

        CarsFromDBTask carsFromDBTask = new CarsFromDBTask(this);
        carsFromDBTask.execute();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // The toolbar's up arrow cancels like the back button; super is still called
            // afterwards.
            case android.R.id.home:
                finishThisActivity();
            break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so a canceled result is set and the reverse slide
        // animation is used.
        finishThisActivity();
    }



    /**
     * Builds the result intent; SELECIONADO always carries value, while the car extras are added
     * only for RESULT_OK, so position is read only then and the -1 passed by the canceled overload
     * never reaches carList.get.
     */
    private void finishThisActivity(String value, int result, int position){
        Intent intent = new Intent();
        intent.putExtra("SELECIONADO", value);

        if (result == RESULT_OK){
            ModelCar item = carList.get(position);

            intent.putExtra("MODEL", item.getModel());
            intent.putExtra("MARCA", item.getMarca());
            intent.putExtra("PLACA", item.getLicense_plate());
        }

        setResult(result, intent);

        finish();
        // Called right after finish so the closing transition uses the reverse slide animation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void finishThisActivity(){
        finishThisActivity("", RESULT_CANCELED, -1);

    }








    private void populateListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row map and the car share the same position because both lists are filled in
                // one loop in the same order.
                Map<String, String> map = list.get(position);

                finishThisActivity(map.get("title"), RESULT_OK, position);
            }
        });
    }


    /**
     * Reads all cars with ModelCar.getAllCars on a worker thread and builds one title row per car;
     * for example plate ABC1D23 and model Uno give the row ABC1D23 - Uno.
     */
    private class CarsFromDBTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private List<ModelCar> cars;
        private ArrayList<Map<String, String>> loaded = new ArrayList<Map<String, String>>();

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public CarsFromDBTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";

            try {
                // Loaded into the task's own lists on the worker thread; onPostExecute puts them
                // in carList and list and notifies the adapter, on the UI thread.
                cars = ModelCar.getAllCars(context);

                for (int i = 0; i < cars.size(); i++) {
                    ModelCar item = cars.get(i);
                    Map<String, String> data = new HashMap<>();
                    data.put("title", item.getLicense_plate() + " - " + item.getModel());
                    loaded.add(data);
                }

                retorno = "ok";

            }catch(Exception ex){
                Log.e("ERRO", "Erro: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Only a successful load replaces the data; on failure the previous rows stay and the
            // error is only logged.
            if (s.equals("ok")) {
                carList = cars;
                list.clear();
                list.addAll(loaded);
                adapter.notifyDataSetChanged();

                // An empty result hides the list view entirely.
                if (list.size() == 0){
                    listView.setVisibility(View.GONE);
                } else{
                    listView.setVisibility(View.VISIBLE);
                }
            }else{
                Log.e("ERRO", "Erro ao exibir lista. " + s);
            }
        }
    }


}

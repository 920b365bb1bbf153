/*
 * Loads the details of one car service from the web and shows them as four tabs: details,
 * services, parts and observations. The intent carries the modelCar, groupCompany and carService
 * objects as serializable extras. PopulateData finds the default client, fetches the details JSON
 * by the client's server id and the service's access URL, and fills four lists. onPostExecute then
 * builds four fragments of the same class, each given the same three objects plus its own list.
 * Only the details list decides whether the empty message shows.
 */
package com.br.belreren;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.br.belreren.data.carexpenses.CarExpensesWeb;
import com.br.belreren.data.carexpenses.CarService;
import com.br.belreren.data.carexpenses.CarServiceDetail;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.helper.ViewPagerAdapter;
import com.br.belreren.narita.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoricoServicosDetailsActivity extends AppCompatActivity {

    private ModelCar modelCar;
    private GroupCompany groupCompany;
    private CarService carService;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ProgressBar progressBar;
    private LinearLayout noneMessage;

    /**
     * Each list feeds one tab. They are filled once in doInBackground and read by
     * populateViewPager only after the task finishes.
     */
    private ArrayList<CarServiceDetail> detailsList, serviceList, requestList, problemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_servicos_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (getIntent() != null) {
            // A missing extra yields null. A null carService makes doInBackground throw, which is
            // reported as a load error.
            modelCar = (ModelCar) getIntent().getSerializableExtra("modelCar");
            groupCompany = (GroupCompany) getIntent().getSerializableExtra("groupCompany");
            carService = (CarService) getIntent().getSerializableExtra("carService");
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noneMessage = (LinearLayout) findViewById(R.id.none_message);

        detailsList = new ArrayList<>();
        serviceList = new ArrayList<>();
        requestList = new ArrayList<>();
        problemList = new ArrayList<>();

        PopulateData populateData = new PopulateData(this);
        populateData.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finishThisActivity();
                break;
        }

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

    private class PopulateData extends AsyncTask<Void, Void, String> {

        private Context context;

        public PopulateData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The pager stays hidden while loading and is shown only on success.
            viewPager.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                ModelClient client = new ModelClient();
                client.setContext(context);
                // getDefaultClient is called on this object before getServer_id is read from it.
                client.getDefaultClient();

                // The JSON must hold a "details" object and "service", "request" and "problem"
                // arrays. A missing key throws, stops the lists after it, and leaves retorno "".
                JSONObject object = CarExpensesWeb.getDetailsFor(client.getServer_id().toString(), carService.getUrlAccess());

                detailsList.addAll(CarExpensesWeb.getDetailList(object.getJSONObject("details")));

                serviceList.addAll(CarExpensesWeb.getServiceList(object.getJSONArray("service")));

                requestList.addAll(CarExpensesWeb.getRequestList(object.getJSONArray("request")));

                problemList.addAll(CarExpensesWeb.getProblemList(object.getJSONArray("problem")));

                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Servicos", "Erro: " + ex.getMessage());
                Util.showToastMessage(getText(R.string.erro_ao_carregar_dados).toString(), Toast.LENGTH_SHORT, HistoricoServicosDetailsActivity.this);
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // Only detailsList is checked, so the services, parts or observations tabs may be
            // empty while the pager still shows.
            if (s.equals("ok") && detailsList.size() != 0) {
                viewPager.setVisibility(View.VISIBLE);
                populateViewPager();
            } else {
                noneMessage.setVisibility(View.VISIBLE);
            }
        }
    }




    private void populateViewPager() {
        // All four tabs use the same fragment class and differ only in the "list" argument.
        HistoricoServicosDetailFragment detailsFragment, problemFragment, serviceFragment, requestFragment;

        Bundle detailsArgs = new Bundle();
        detailsArgs.putSerializable("modelCar", modelCar);
        detailsArgs.putSerializable("groupCompany", groupCompany);
        detailsArgs.putSerializable("carService", carService);
        // "list" holds this tab's own list; the other three keys are identical across the four
        // bundles.
        detailsArgs.putSerializable("list", detailsList);
        detailsFragment = new HistoricoServicosDetailFragment();
        detailsFragment.setArguments(detailsArgs);

        Bundle serviceArgs = new Bundle();
        serviceArgs.putSerializable("modelCar", modelCar);
        serviceArgs.putSerializable("groupCompany", groupCompany);
        serviceArgs.putSerializable("carService", carService);
        serviceArgs.putSerializable("list", serviceList);
        serviceFragment = new HistoricoServicosDetailFragment();
        serviceFragment.setArguments(serviceArgs);

        Bundle requestArgs = new Bundle();
        requestArgs.putSerializable("modelCar", modelCar);
        requestArgs.putSerializable("groupCompany", groupCompany);
        requestArgs.putSerializable("carService", carService);
        requestArgs.putSerializable("list", requestList);
        requestFragment = new HistoricoServicosDetailFragment();
        requestFragment.setArguments(requestArgs);

        Bundle problemArgs = new Bundle();
        problemArgs.putSerializable("modelCar", modelCar);
        problemArgs.putSerializable("groupCompany", groupCompany);
        problemArgs.putSerializable("carService", carService);
        problemArgs.putSerializable("list", problemList);
        problemFragment = new HistoricoServicosDetailFragment();
        problemFragment.setArguments(problemArgs);

        // The order of addFragment calls sets the tab order: details, services, parts,
        // observations.
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, getSupportFragmentManager());

        adapter.addFragment(detailsFragment, R.string.details);
        adapter.addFragment(serviceFragment, R.string.services);
        adapter.addFragment(requestFragment, R.string.pecas);
        adapter.addFragment(problemFragment, R.string.observations);

        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // Runs after setAdapter so the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }
}

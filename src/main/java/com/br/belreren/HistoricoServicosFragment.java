/*
 * Shows the client's cars in a RecyclerView and opens HistoricoServicosListActivity for a tapped
 * car. onViewCreated sets up the views and the adapter. Each onResume clears the list and runs
 * PopulateData, which loads the group company and the car list through proxies off the UI thread
 * into a task-local list. onPostExecute then replaces the contents of the list the adapter shares.
 * A tap passes the chosen car and the current group company on.
 */
package com.br.belreren;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.br.belreren.adapter.HistoryServicesAdapter;
import com.br.belreren.data.carexpenses.CarExpensesProxy;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

public class HistoricoServicosFragment extends Fragment implements RecyclerViewOnClickListenerHack {

    private GroupCompany groupCompany;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout noneMessage;

    private HistoryServicesAdapter adapter;
    private List<ModelCar> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity. The action bar is shown only when
        // the host has one.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historico_servicos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        noneMessage = (LinearLayout) view.findViewById(R.id.none_message);

        list = new ArrayList<>();
        // Placeholder until the first load replaces it; a tap before then passes this empty
        // object.
        groupCompany = new GroupCompany();
        adapter = new HistoryServicesAdapter(getActivity(), list);
        adapter.setRecyclerViewOnClickListenerHack(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied on every resume before a fresh load starts.
        if (list != null) {
            list.clear();
        }

        PopulateData populateData = new PopulateData(getActivity());
        populateData.execute();
    }

    private class PopulateData extends AsyncTask<Void, Void, String> {

        private Context context;
        /**
         * A new task runs on each resume, so loaded always starts empty.
         */
        private List<ModelCar> loaded = new ArrayList<>();

        public PopulateData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                // The field is overwritten and handed to the adapter before the cars are
                // requested.
                groupCompany = groupCompanyProxy.getCompany();
                adapter.setGroupCompany(groupCompany);
                ModelClient client = new ModelClient();
                client.setContext(context);
                client.getDefaultClient();

                // The car list is requested with the default client's server id as a string.
                CarExpensesProxy carExpensesProxy = new CarExpensesProxy(context, client.getServer_id().toString());
                List<ModelCar> mList = carExpensesProxy.getList();
                // A list of this task is filled off the UI thread; onPostExecute puts it in the
                // adapter's list before notifyDataSetChanged.
                loaded.addAll(mList);

                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Servicos", "Erro: " + ex.getMessage());
                Util.showToastMessage(getText(R.string.erro_ao_carregar_dados).toString(), Toast.LENGTH_SHORT, getActivity());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // On failure loaded is empty, so the list ends up empty and the empty message shows.
            list.clear();
            list.addAll(loaded);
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
        // The position comes from the adapter, which draws its rows from this same list.
        ModelCar modelCar = list.get(position);

        Intent i = new Intent(getActivity(), HistoricoServicosListActivity.class);
        i.putExtra("modelCar", modelCar);
        i.putExtra("groupCompany", groupCompany);

        startActivity(i);
        // The slide-in here matches the slide-out the detail screens use on finish.
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongPressClickListener(View view, int position) {}
}

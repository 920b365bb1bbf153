/*
 * On each resume, loads the client's loyalty programs through FidelityPointsWeb in a background
 * task. The result is copied into a list that the fragment shares with FidelityPointsAdapter. The
 * adapter reports row clicks back through RecyclerViewOnClickListenerHack. A click sends that
 * row's JSON, as text, to the details activity.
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

import com.br.belreren.adapter.FidelityPointsAdapter;
import com.br.belreren.data.fidelitypoint.FidelityPointsWeb;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loyalty programs of the client with their point balances; "details" opens the statement of
 * one program.
 */
public class PontosFidelidadeFragment extends Fragment implements RecyclerViewOnClickListenerHack {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout noneMessage;

    private FidelityPointsAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<JSONObject> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pontos_fidelidade, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        noneMessage = (LinearLayout) view.findViewById(R.id.none_message);

        list = new ArrayList<>();
        adapter = new FidelityPointsAdapter(getActivity(), list);
        // Lets the adapter call onClickListener here with the tapped row position.
        adapter.setRecyclerViewOnClickListenerHack(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptied before loading; the adapter is only notified in onPostExecute.
        list.clear();

        PopulateData populateData = new PopulateData(getActivity());
        populateData.execute();
    }

    private class PopulateData extends AsyncTask<Void, Void, String> {

        private Context context;
        /**
         * Built off the UI thread and merged into list only in onPostExecute.
         */
        private List<JSONObject> tempList = new ArrayList<>();

        public PopulateData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE during loading; onPostExecute switches it to VISIBLE or GONE.
            recyclerView.setVisibility(View.INVISIBLE);
            noneMessage.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                // The statement is asked for the client's server id.
                JSONArray array = FidelityPointsWeb.getList(Config.getServerUserId(context));
                for (int i = 0; i < array.length(); i++) {
                    tempList.add(array.getJSONObject(i));
                }
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Fidelidade", "Erro: " + ex.getMessage());
                // On failure retorno stays "", so onPostExecute takes the "none" branch.
                Util.showToastMessage(getText(R.string.erro_ao_carregar_dados).toString(), Toast.LENGTH_SHORT, getActivity());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            list.clear();
            // Copied even when s is not "ok". The list may then hold rows added before the
            // exception, but the recycler view stays hidden.
            list.addAll(tempList);
            // Both a failed load and an empty result show the "none" message.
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
        Intent i = new Intent(getActivity(), FidelityPointsDetailsActivity.class);
        // The JSONObject is passed as its toString text, since a JSONObject cannot be put in an
        // Intent extra as is.
        i.putExtra("objectArg", list.get(position).toString());

        startActivity(i);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onLongPressClickListener(View view, int position) {}
}

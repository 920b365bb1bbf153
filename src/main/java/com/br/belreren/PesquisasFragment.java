/*
 * On each resume, fetches the client's pending surveys with a background task and shows their
 * names in a plain list. The JSON objects and their names are kept in two parallel lists that are
 * only rebuilt on the UI thread. A tap reads the survey and event ids from the JSON at that
 * position and opens the detail screen. The detail screen also receives the local and server
 * client ids.
 */
package com.br.belreren;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Surveys the client still has to answer; a tap opens PesquisasDetailActivity. The list is
 * reloaded on every resume, so an answered survey drops out.
 */
public class PesquisasFragment extends Fragment {

    private ListView listView;
    private ProgressBar progressBar;
    private LinearLayout noneMessage;

    /**
     * Kept parallel to nomes: nomes.get(i) is the "nome" of list.get(i), and a click position
     * indexes list.
     */
    private List<JSONObject> list;
    private List<String> nomes;
    private ArrayAdapter<String> adapter;

    /**
     * Local client id from the fragment arguments; Bundle.getLong gives 0 when "userId" is
     * missing.
     */
    private long userId;
    private Long clienteServerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        userId = getArguments().getLong("userId");
        // The stored server user id must be a decimal number; any other value makes parseLong
        // throw and onCreate fails.
        clienteServerId = Long.parseLong(Config.getServerUserId(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pesquisas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        noneMessage = (LinearLayout) view.findViewById(R.id.none_message);

        list = new ArrayList<>();
        nomes = new ArrayList<>();
        // The adapter wraps nomes itself, so changing nomes and calling notifyDataSetChanged
        // refreshes the list.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, nomes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A survey missing "idPesquisa", "idEvento" or "nome" throws JSONException here;
                // it is only logged and nothing opens.
                try {
                    JSONObject pesquisa = list.get(position);
                    Intent intent = new Intent(getActivity(), PesquisasDetailActivity.class);
                    intent.putExtra("pesquisaId", pesquisa.getLong("idPesquisa"));
                    intent.putExtra("eventoId", pesquisa.getLong("idEvento"));
                    intent.putExtra("clienteId", userId);
                    intent.putExtra("clienteServerId", clienteServerId);
                    intent.putExtra("nome", pesquisa.getString("nome"));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                } catch (Exception ex) {
                    Log.e("Erro", "Erro Pesquisa: " + ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // AsyncTask runs only once per instance, so each resume creates a new task.
        PesquisasFromServerTask task = new PesquisasFromServerTask(getActivity());
        task.execute();
    }

    private class PesquisasFromServerTask extends AsyncTask<Void, Void, String> {

        private Context context;
        /**
         * Filled on the background thread and copied into list only in onPostExecute, so the
         * adapter's data changes on the UI thread.
         */
        private List<JSONObject> tempList = new ArrayList<>();

        public PesquisasFromServerTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            noneMessage.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                retorno = Config.downloadUrl("/pesquisas/retornaPendentes/" + String.valueOf(clienteServerId), null, null, 10000, 10000, "GET");
                // A response that is not a JSON array throws. retorno then keeps the raw text
                // instead of "ok", and tempList stays empty.
                JSONArray pesquisas = new JSONArray(retorno);
                for (int i = 0; i < pesquisas.length(); i++) {
                    tempList.add(pesquisas.getJSONObject(i));
                }
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro Pesquisas: " + ex.getMessage());
                Util.showToastMessage(getText(R.string.erro_ao_carregar_dados).toString(), Toast.LENGTH_SHORT, context);
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // s is not checked, so after a failure the old rows are cleared and the "none" message
            // shows.
            list.clear();
            nomes.clear();
            for (JSONObject pesquisa : tempList) {
                list.add(pesquisa);
                nomes.add(pesquisa.optString("nome"));
            }
            adapter.notifyDataSetChanged();
            noneMessage.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}

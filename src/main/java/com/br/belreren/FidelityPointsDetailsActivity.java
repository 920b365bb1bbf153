/*
 * Shows the "movimentos" array of a JSON object, passed as the "objectArg" string extra, in a
 * RecyclerView. onCreate parses the extra and ignores any failure. PopulateData then copies each
 * array element into list, which the adapter shares, and onPostExecute either notifies the adapter
 * or swaps in the empty message. Back and up both finish with a slide animation.
 */
package com.br.belreren;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.br.belreren.adapter.FidelityPointsListAdapter;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FidelityPointsDetailsActivity extends AppCompatActivity {

    /**
     * object holds the parsed extra and stays null if the extra is missing or not valid JSON.
     */
    private JSONObject object, pointsJson;

    private RecyclerView recyclerView;

    private FidelityPointsListAdapter adapter;
    /**
     * The same instance is handed to the adapter, so items appended here appear after
     * notifyDataSetChanged.
     */
    private List<JSONObject> list;

    private ProgressBar progressBar;
    private LinearLayout noneMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_points_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (getIntent() != null) {
            try {
                // A missing extras bundle or bad JSON throws here and is swallowed, leaving object
                // null.
                String jsonString = getIntent().getExtras().getString("objectArg");
                object = new JSONObject(jsonString);
            } catch (Exception ignored) {}
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noneMessage = (LinearLayout) findViewById(R.id.none_message);

        list = new ArrayList<>();
        adapter = new FidelityPointsListAdapter(this, list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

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
        // super is not called, so the custom exit animation in finishThisActivity applies to back
        // presses too.
        finishThisActivity();
    }

    private void finishThisActivity() {
        finish();
        // Called right after finish to replace the default exit transition.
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

        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                // A null object or a missing "movimentos" key throws, so retorno stays "" and the
                // empty message shows.
                JSONArray array = object.getJSONArray("movimentos");
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Lista Pontos", "Erro: " + ex.getMessage());
                Util.showToastMessage(getText(R.string.erro_ao_carregar_dados).toString(), Toast.LENGTH_SHORT, FidelityPointsDetailsActivity.this);
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            // An empty "movimentos" array also counts as no data.
            if (s.equals("ok") && list.size() != 0) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                noneMessage.setVisibility(View.VISIBLE);
            }
        }
    }
}

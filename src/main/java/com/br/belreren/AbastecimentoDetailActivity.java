/*
 * Shows the fuel-up records of the default car for one month/year, received as the "monthYear"
 * intent extra, and deletes one after a long press and a confirmation. onCreate sets up the
 * toolbar, then builds the models, then wires the RecyclerView around the shared list, and only
 * then starts the load task, since that task reads the models and the month key. The delete task
 * calls the server and then removes the record locally. It also refreshes the car's and the latest
 * record's efficiency, then reloads the list. When a load comes back empty, the screen closes with
 * the same slide animation used for back and up.
 */
package com.br.belreren;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the click callbacks so that RecyclerViewTouchListener can route row taps and long
 * presses back to this activity.
 */
public class AbastecimentoDetailActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack {
    private Toolbar toolbar;

    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private AbastecimentoDetailRecyclerViewAdapter adapter;
    private List<ModelAbastecimento> list;

    private ModelCar modelCar;
    private ModelAbastecimento modelAbastecimento;
    /**
     * Month/year key taken from the intent; the load task parses it with Long.parseLong.
     */
    private String monthYearString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abastecimento_detail);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // This order is required: the models and monthYearString must exist before the load task
        // runs, and populateListeners must create list and adapter before the task's onPostExecute
        // fills them.
        populateModelObjects();
        populateListeners();
        populateList();
    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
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

    private void finishThisActivity() {
        finish();
        // Called right after finish so that the closing transition uses the slide-out animation
        // instead of the default one.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void populateList() {
        //Create the task
        AbastecimentoDetailTask abastecimentoDetailTask = new AbastecimentoDetailTask();
        //Run the task
        abastecimentoDetailTask.execute();
    }

    private void populateModelObjects() {
        modelCar = new ModelCar();
        modelAbastecimento = new ModelAbastecimento();

        modelCar.setContext(this);
        modelCar.getDefaultCar();
        modelAbastecimento.setContext(this);
        // Fuel-up queries are scoped by the car's server id, read from modelCar after
        // getDefaultCar.
        modelAbastecimento.setCarId(modelCar.getServer_id());

        //Mês/ano recebido pela intent
        monthYearString = getIntent().getExtras().get("monthYear").toString();
    }

    private void populateListeners() {
        mRecyclerView.setHasFixedSize(true);
        // Taps and long presses on the rows come back to this activity through the
        // RecyclerViewOnClickListenerHack callbacks.
        mRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(this, mRecyclerView, this));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // The adapter keeps this same list, so the tasks change it in place instead of replacing
        // it.
        list = new ArrayList<>();

        adapter = new AbastecimentoDetailRecyclerViewAdapter(this, list);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View view, int position) {


    }

    @Override
    public void onLongPressClickListener(View view, final int position) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.deseja_excluir_este_abastecimento)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The position is captured when the long press happens; the id of the
                        // record at that position is read only when the user confirms.
                        DeleteAbastecimentoTask deleteAbastecimentoTask = new DeleteAbastecimentoTask(AbastecimentoDetailActivity.this, list.get(position).getId().toString());
                        deleteAbastecimentoTask.execute();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .show();
    }

    /**
     * Returns "ok" only when both the server and the local database report the delete. It returns
     * "" when either refuses and null when any exception is thrown.
     */
    private class DeleteAbastecimentoTask extends AsyncTask <Void, Void, String> {
        private Context context;
        private String abastecimentoId;
        public  DeleteAbastecimentoTask(Context context, String abastecimentoId) {
            this.context = context;
            this.abastecimentoId = abastecimentoId;
        }

        @Override
        protected void onPreExecute() {
            toolbar.setTitle(R.string.carregando_aguarde);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String s;
            try {
                s = "";
                String[] keys = {"1"};
                String[] values = {"1"};
                // The record id is appended to the delete path, and the reply is expected to be
                // JSON with "message" and "efficiency" fields.
                String retObj = Config.downloadUrl("/abastecimentos/delete2/" + abastecimentoId, keys, values);

                Log.w("DELETE", "Delete: " + retObj);
                JSONObject obj = new JSONObject(retObj);
                if (obj.getString("message").equals("ok")) {
                    //Excluo
                    if (modelAbastecimento.deleteItemWithId(Long.parseLong(abastecimentoId))) {
                        s = "ok";

                        // The car's stored efficiency is replaced by the value the server computed
                        // after the delete.
                        modelCar.setEfficiency(obj.getString("efficiency"));
                        modelCar.update();

                        ModelAbastecimento lastAbastecimento = new ModelAbastecimento();
                        lastAbastecimento.setContext(context);
                        lastAbastecimento.setCarId(modelCar.getServer_id());
                        lastAbastecimento.getLastAbastecimento();
                        // The efficiency is written only when a latest record exists, detected by
                        // a non-null, non-empty date.
                        if (lastAbastecimento.getDate() != null && !lastAbastecimento.getDate().equals("")) {
                            lastAbastecimento.setEfficiency(obj.getDouble("efficiency"));
                            lastAbastecimento.save();
                        }
                    }
                }

            } catch (Exception ex) {
                Log.e("ERRO", "Erro ao carregar lista de abastecimentos: " + ex.getMessage());
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            toolbar.setTitle(R.string.details);
            progressBar.setVisibility(View.GONE);


            // For a null or "" result, only the toolbar and progress bar are restored, with no
            // message.
            if ("ok".equals(s)) {

                Toast.makeText(context, R.string.registro_excluido, Toast.LENGTH_SHORT).show();

                //Recarrego a lista de abastecimentos
                AbastecimentoDetailTask abastecimentoDetailTask = new AbastecimentoDetailTask();
                abastecimentoDetailTask.execute();
            }
        }
    }

    private class AbastecimentoDetailTask extends AsyncTask <Void, Void, String> {
        /**
         * Filled on the background thread and copied into list on the UI thread, so the adapter's
         * list is never touched off the UI thread.
         */
        private List<ModelAbastecimento> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            toolbar.setTitle(R.string.carregando_aguarde);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Loaded into the task's own list; onPostExecute copies it into list, the
                // adapter's own backing list, on the UI thread.
                ArrayList<ModelAbastecimento> itens = modelAbastecimento.getAbastecimentosForThisMonthYear(Long.parseLong(monthYearString));
                for (ModelAbastecimento item : itens) {
                    loaded.add(item);
                }
            } catch (Exception ex) {
                // If loading fails, loaded keeps whatever was added before the exception, possibly
                // nothing, and onPostExecute shows exactly that.
                Log.e("ERRO", "Erro ao carregar lista de abastecimentos: " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            toolbar.setTitle(R.string.details);
            list.clear();
            list.addAll(loaded);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);

            // An empty month closes the screen, for example right after deleting the month's only
            // fuel-up.
            if (list.size() == 0) {
                finishThisActivity();
            }
        }
    }


    /**
     * Turns raw touch events into single-tap and long-press callbacks by mapping each gesture's
     * coordinates to the child row under it.
     */
    private static class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

        private Context mContext;
        private GestureDetector mGestureDetector;
        private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

        public RecyclerViewTouchListener(Context c, final RecyclerView rv, RecyclerViewOnClickListenerHack rvoclh) {
            mContext = c;
            mRecyclerViewOnClickListenerHack = rvoclh;

            mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());
                    if (cv != null && mRecyclerViewOnClickListenerHack != null) {
                        // The position passed along is the adapter index of the touched row, which
                        // the activity uses to index list.
                        mRecyclerViewOnClickListenerHack.onLongPressClickListener(cv, rv.getChildPosition(cv));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());
                    if (cv != null && mRecyclerViewOnClickListenerHack != null) {
                        mRecyclerViewOnClickListenerHack.onClickListener(cv, rv.getChildPosition(cv));
                    }
                    return (true);
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, but false is returned so the RecyclerView keeps
            // scrolling and its children still receive their touches.
            mGestureDetector.onTouchEvent(e);

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}

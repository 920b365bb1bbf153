/*
 * Shows a car's refuelling history as one row per month and lets the user open a month, delete one
 * month, or delete the whole history. On every resume a background task reads the monthly sums
 * from the local model. When none are stored, it first downloads and saves them from the server.
 * It then refills the list shared with the adapter on the UI thread. Deletes post to the server
 * first and, only when the reply says "ok", remove the local rows, store the returned efficiency
 * on the car and rerun the load. A touch listener turns taps and long presses on rows into the
 * click callbacks.
 */
package com.br.belreren;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AbastecimentoHistoryActivity extends AppCompatActivity implements RecyclerViewOnClickListenerHack{

    private RecyclerView mRecyclerView;
    private AbastecimentoHistoryRecyclerViewAdapter adapter;
    /**
     * The same instance is handed to the adapter in populateListeners, so it is only changed in
     * place (clear and addAll) and followed by notifyDataSetChanged. Each entry holds the row
     * label at index 0, the total at index 1 and the month key at index 2.
     */
    private List<String[]> list;
    private Toolbar toolbar;

    private ModelCar modelCar;
    private ModelAbastecimento modelAbastecimento;

    /**
     * Set in populateList and read by both tasks; the delete task uses these outer fields, so a
     * delete relies on onResume having run populateList first.
     */
    private String carId;
    private String clientId;

    private ProgressBar progressBar;
    private TextView lblNenhumRegistro;

    /**
     * True while the list is empty; onCreateOptionsMenu then returns false, hiding the delete
     * action, and the load task calls invalidateOptionsMenu after changing it so the menu is
     * rebuilt.
     */
    private Boolean HIDE_MENU = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abastecimento_history);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.historico);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        lblNenhumRegistro = (TextView) findViewById(R.id.lblNenhumRegistro);
        // Order matters: the car must be loaded here before populateList, run from onResume after
        // onCreate, reads its server id.
        populateModelObjects();
        populateListeners();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every resume, so coming back from the detail screen refreshes the sums.
        populateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(HIDE_MENU){
            return false;
        }
        else {
            getMenuInflater().inflate(R.menu.menu_delete,
                    menu);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_delete:
                confirmDeleteAll();
                break;
            case android.R.id.home:
                finishThisActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        finishThisActivity();
    }

    private void finishThisActivity(){
        finish();
        // The slide direction mirrors the one used when opening the detail screen in
        // onClickListener.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void populateList(){
        carId = modelCar.getServer_id().toString();
        clientId = Config.getServerUserId(this);
        AbastecimentoHistoryTask abastecimentoHistoryTask = new AbastecimentoHistoryTask(this, carId, clientId);
        abastecimentoHistoryTask.execute();
    }

    private void populateModelObjects(){
        modelCar = new ModelCar();
        modelAbastecimento = new ModelAbastecimento();

        modelCar.setContext(this);
        // getDefaultCar fills modelCar in place; its server id then scopes modelAbastecimento to
        // that car.
        modelCar.getDefaultCar();

        modelAbastecimento.setContext(this);
        modelAbastecimento.setCarId(modelCar.getServer_id());
    }

    private void populateListeners(){
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(this, mRecyclerView, this));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        list = new ArrayList<String[]>();
        adapter = new AbastecimentoHistoryRecyclerViewAdapter(this, list);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View view, int position) {
        Intent intent = new Intent(this, AbastecimentoDetailActivity.class);
        // Index 2 is the month key the detail screen receives as the "monthYear" extra; the same
        // value is the delete key for a single month.
        intent.putExtra("monthYear", list.get(position)[2]);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private class AbastecimentoHistoryTask extends AsyncTask<Void, Void, String>{

        private Context context = null;
        private String carId;
        private String clientId;
        private List<String[]> loaded = new ArrayList<>();

        public AbastecimentoHistoryTask(Context context, String carId, String clientId){
            this.context = context;
            this.carId = carId;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute(){
            toolbar.setTitle(R.string.carregando_aguarde);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                // Filled into the task's own list here; onPostExecute copies it into the shared
                // list and tells the adapter, on the UI thread.
                ArrayList<String[]> itens = modelAbastecimento.getSumPerMonthForCarId();

                // Empty local data is taken as not yet synced: the history for this car and client
                // is downloaded and saved, then queried again. If the server has none either, the
                // list stays empty.
                if(itens.size() == 0){
                    ModelAbastecimento.downloadAndSave(context, carId, clientId);
                    itens = modelAbastecimento.getSumPerMonthForCarId();
                }

                for(String[] item : itens){
                    loaded.add(item);
                }
                Log.w("LIST", "Count: " + loaded.size());
            }
            catch (Exception e){
                // Failures are only logged; loaded keeps whatever was added before the error,
                // usually nothing, and onPostExecute then shows the no-records label.
                Log.e("ERRO", "Erro ao carregar lista de abastecimentos: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            toolbar.setTitle(R.string.historico);
            list.clear();
            list.addAll(loaded);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            // An empty result shows the no-records label and hides the delete menu; a non-empty
            // one does the reverse.
            if(list.size() == 0){
                lblNenhumRegistro.setVisibility(View.VISIBLE);
                HIDE_MENU = true;
                invalidateOptionsMenu();
            }
            else{
                lblNenhumRegistro.setVisibility(View.GONE);
                HIDE_MENU = false;
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onLongPressClickListener(View view, final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Index 0 of the pressed row fills the placeholder in the confirmation message.
        String msg = getResources().getString(R.string.deseja_excluir_o_historico_desse_mes, list.get(position)[0]);
        alertDialog.setMessage(msg).setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is read again when the button is pressed, using the captured final
                // position.
                DeleteAbastecimentoTask deleteAbastecimentoTask = new DeleteAbastecimentoTask(AbastecimentoHistoryActivity.this, false, list.get(position)[2]);
                deleteAbastecimentoTask.execute();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void confirmDeleteAll(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialog.setMessage(R.string.deseja_excluir_permanentemente_todo_historico).setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A full delete has no month, so an empty month is passed and the all flag selects
                // the other endpoint.
                DeleteAbastecimentoTask deleteAbastecimentoTask = new DeleteAbastecimentoTask(AbastecimentoHistoryActivity.this, true, "");
                deleteAbastecimentoTask.execute();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private class DeleteAbastecimentoTask extends AsyncTask<Void, Void, String>{

        private Context context;
        private String monthYear;
        /**
         * Chooses both the server endpoint and which local delete runs after an "ok" reply.
         */
        private Boolean all;

        public DeleteAbastecimentoTask(Context context, Boolean all, String monthYear){
            this.context = context;
            this.monthYear = monthYear;
            this.all = all;
        }

        @Override
        protected void onPreExecute(){
            toolbar.setTitle(R.string.carregando_aguarde);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            try{

                String response = "";
                String retObj;

                // Both endpoints receive the same form keys; the car id travels in the URL path.
                String[] dataKeys = {"data[Abastecimento][month]", "data[Abastecimento][client_id]"};
                String[] dataValues = {monthYear, clientId};

                if(all){
                    retObj = Config.downloadUrl("/abastecimentos/deleteAllForCarId/" + carId, dataKeys, dataValues);
                }
                else {
                    retObj = Config.downloadUrl("/abastecimentos/deleteAllForMonth/" + carId, dataKeys, dataValues);
                }

                Log.w("DELETE", "Delete: " + retObj);

                // The reply must be JSON with "message", plus "efficiency" when the message is
                // "ok". A missing key or a non-JSON reply throws, which ends in the catch and
                // returns null.
                JSONObject jsonObject = new JSONObject(retObj);

                String message = jsonObject.getString("message");

                // The task returns "ok" only when both the server and the local delete succeed. It
                // returns "" when the server says otherwise or the local delete returns false, and
                // null after an exception. onPostExecute treats the last two alike.
                if(message.equals("ok")){
                    if(all){
                        if(modelAbastecimento.deleteAllDataForCarId()){
                            response = "ok";
                        }
                    }
                    else{
                        if(modelAbastecimento.deleteDataWithMonthYear(monthYear)){
                            response = "ok";
                        }
                    }

                    // The car's efficiency is replaced with the server's value even when the local
                    // delete returned false.
                    modelCar.setEfficiency(jsonObject.getString("efficiency"));
                    modelCar.update();
                }

                return response;
            }
            catch (Exception e){
                Log.e("ERRO", "Erro ao carregar lista de abastecimentos: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            toolbar.setTitle(R.string.details);
            progressBar.setVisibility(View.GONE);
            // On success a new history task reloads the list, which also restores the toolbar
            // title and the menu state.
            if(response != null && response.equals("ok")){
                Toast.makeText(context, R.string.registros_excluidos, Toast.LENGTH_SHORT).show();
                AbastecimentoHistoryTask abastecimentoHistoryTask = new AbastecimentoHistoryTask(context, carId, clientId);
                abastecimentoHistoryTask.execute();
            }
            else {
                Toast.makeText(context, R.string.nao_foi_possivel_excluir_os_dados, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Being static, it gets the RecyclerView and the callback as arguments instead of reaching
     * into the activity.
     */
    private static class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener{

        private Context mContext;
        private GestureDetector mGestureDetector;
        private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

        public RecyclerViewTouchListener(Context c, final RecyclerView rv, RecyclerViewOnClickListenerHack rvoclh){
            mContext = c;
            mRecyclerViewOnClickListenerHack = rvoclh;
            mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // findChildViewUnder returns null when the press lands outside any row, and
                    // then no callback fires.
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());

                    if(cv != null && mRecyclerViewOnClickListenerHack != null){
                        // The child's position in the RecyclerView is what the activity uses to
                        // index its list.
                        mRecyclerViewOnClickListenerHack.onLongPressClickListener(cv, rv.getChildPosition(cv));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());

                    if(cv != null && mRecyclerViewOnClickListenerHack != null){
                        mRecyclerViewOnClickListenerHack.onClickListener(cv, rv.getChildPosition(cv));
                    }

                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, but false is returned so the RecyclerView keeps
            // handling scrolling itself. Because nothing is intercepted, the empty onTouchEvent
            // below is not reached.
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

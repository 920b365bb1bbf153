/*
 * Shows one scheduled event read from the local SQLite "events" table by the server id passed in
 * the intent, and lets the user cancel it on the server. onCreate binds the views and starts
 * LoadDataTask, which fetches the group company on a worker thread. Its onPostExecute then calls
 * loadEvent on the UI thread, which queries the row, fills the views and uses that company to
 * choose between showing the plate or the chassis. The cancel menu item opens a confirmation
 * dialog whose OK button runs SendToServer; on an "ok" reply it deletes the local row and finishes
 * with result code 200. Back and Home finish with RESULT_CANCELED.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.narita.R;

import org.json.JSONObject;

/**
 * This activity displays the details of an agendamento and allows cancelling it
 */

public class AgendamentoDetailActivity extends ActionBarActivity {

    /**
     * Despite its name this is a TextView; loadEvent fills it last with the car's plate or chassis
     * followed by its model.
     */
    private TextView agendamento_placa_spinner;
    private TextView agendamento_fieldDataTextView;
    private TextView agendamento_fieldHoraTextView;
    private TextView agendamento_fieldEmpresaTextView;
    private TextView agendamento_descricaoEditText;
    private TextView agendamento_dataConfirmado;
    private TextView tag_status;
    /**
     * Written by LoadDataTask.doInBackground on a worker thread and read at the end of loadEvent,
     * which only runs after that task reported success.
     */
    private GroupCompany groupCompany;

    private RelativeLayout agendamento_fieldHora;
    private CheckBox agendamento_copy_CheckBox;

    /**
     * Server id of the event, used three ways: as the server_id filter in loadEvent, in the cancel
     * URL path, and as the key for the local delete.
     */
    private long eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_detail);

        //Recebe paramentro
        Bundle extras = getIntent().getExtras();
        // The intent must carry an extras bundle, because getExtras() returning null would make
        // getLong throw a NullPointerException; a bundle without "eventId" yields 0.
        eventId = extras.getLong("eventId");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        agendamento_placa_spinner = (TextView) findViewById(R.id.agendamento_placa_spinner);
        agendamento_fieldDataTextView = (TextView) findViewById(R.id.agendamento_fieldDataTextView);
        agendamento_fieldHoraTextView = (TextView) findViewById(R.id.agendamento_fieldHoraTextView);
        agendamento_descricaoEditText = (TextView) findViewById(R.id.agendamento_descricaoEditText);
        agendamento_dataConfirmado = (TextView) findViewById(R.id.agendamento_dataConfirmado);
        agendamento_fieldEmpresaTextView = (TextView) findViewById(R.id.agendamento_fieldEmpresaTextView);

        tag_status = (TextView) findViewById(R.id.tag_status);

        agendamento_copy_CheckBox = (CheckBox) findViewById(R.id.agendamento_text_CheckBox);
        // Not clickable, so the box only reflects the stored send_copy value and the user cannot
        // toggle it.
        agendamento_copy_CheckBox.setClickable(false);

        //Load data in background
        LoadDataTask loadDataTask = new LoadDataTask(this);
        // loadEvent is not called here because it needs groupCompany, which only exists after this
        // task's background step.
        loadDataTask.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_agendamento_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_agendamento_detail_cancel:
                confirmaCancelaAgendamento();
                return true;

            //Home
            case android.R.id.home:
                // There is no return here, so after finishing, control falls through to
                // super.onOptionsItemSelected.
                this.finishThisActivity(RESULT_CANCELED);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        this.finishThisActivity(RESULT_CANCELED);
    }

    /**
     * @param resultCode result code returned to the caller
     */
    private void finishThisActivity(int resultCode) {
        // The result must be set before finish() so the caller receives it: RESULT_CANCELED for
        // back or home, 200 after a successful cancel.
        setResult(resultCode);
        this.finish();
    }

    /**
     * Confirma e Cancela Agendamento
     */
    private void confirmaCancelaAgendamento() {
        // The positive button starts SendToServer. The negative button has an empty handler, so
        // the dialog just closes and nothing changes.
        AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.AlertDialogTheme)
                .setMessage(R.string.cancelar_este_agendamento)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Executa em background
                        SendToServer task = new SendToServer(AgendamentoDetailActivity.this);
                        task.execute();
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Fecha o Dialog
                    }
                }).show();
    }


    /**
     * Carregar Evento
     */
    private void loadEvent() {

        // Called from LoadDataTask.onPostExecute, so this query and the dealer and car lookups
        // below run on the UI thread.
        MyAppDbHelper mDbHelper = new MyAppDbHelper(this);

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                "_id",
                "car_license_plate",
                "date_picked",
                "status",
                "description",
                "send_copy",
                "car_id",
                "crm_id",
                "date_confirmed",
                "empresa_id",
        };

        // Filtro para a clausula WHERE.

        // Colunas para o filtro WHERE
        String mSelectionClause = "server_id= ?";

        // Valores para a clausula WHERE
        String[] mSelectionArgs = {String.valueOf(eventId)};

        //DESC or ASC
        String sortOrder = "created DESC";

        // Keeps the last row's car_id. If no row matches it stays 0, and the car lookup at the end
        // is made with "0".
        Long serverCar = 0L;

        // The id is bound as a parameter rather than concatenated. Several rows may match; they
        // come newest first by created.
        Cursor c = db.query(
                "events",                         // The table to query
                projection,                       // The columns to return
                mSelectionClause,                 // The columns for the WHERE clause
                mSelectionArgs,                   // The values for the WHERE clause
                null,                             // don't group the rows
                null,                             // don't filter by row groups
                sortOrder                         // The sort order
        );

        // moveToFirst is called before the null check. The real guard is getCount() > 0, which
        // sends an empty result to the else branch.
        c.moveToFirst();

        if (c != null && c.getCount() > 0) {
            // Each row overwrites the same views, so with several matching rows the last one read,
            // the oldest by created, is what stays on screen.
            do {
                // Fazer algo com o cursor aqui

                String licensePlate = c.getString(
                        c.getColumnIndex(
                                "car_license_plate"
                        )
                );

                String data;
                // Nullable text columns become "" so the split, contains and equals calls below
                // never see null; nullable id columns become 0 further down.
                if(c.isNull(c.getColumnIndex(
                        "date_picked"))){
                    data = "";
                } else {
                    data = c.getString(
                            c.getColumnIndex(
                                    "date_picked"
                            )
                    );
                }

                String descricao;
                if(c.isNull(c.getColumnIndex(
                        "description"))){
                    descricao = "";
                } else {
                    descricao = c.getString(
                            c.getColumnIndex(
                                    "description"
                            )
                    );
                }

                String eventstatus;
                if(c.isNull(c.getColumnIndex(
                        "status"))){
                    eventstatus = "";
                } else {
                    eventstatus = c.getString(
                            c.getColumnIndex(
                                    "status"
                            )
                    );
                }

                String sendcopy;
                if(c.isNull(c.getColumnIndex(
                        "send_copy"))){
                    sendcopy = "";
                } else {
                    sendcopy = c.getString(
                            c.getColumnIndex(
                                    "send_copy"
                            )
                    );
                }

                String dateconfirmed;
                if(c.isNull(c.getColumnIndex(
                        "date_confirmed"))){
                    dateconfirmed = "";
                } else {
                    dateconfirmed = c.getString(
                            c.getColumnIndex(
                                    "date_confirmed"
                            )
                    );
                }

                // A crm_id of 0, including a NULL one, means no "Codigo" suffix is appended for
                // confirmed events.
                Long crmId = 0L;
                if(c.isNull(c.getColumnIndex(
                        "crm_id"))){
                    crmId = 0L;
                } else {
                    crmId = c.getLong(
                            c.getColumnIndex(
                                    "crm_id"
                            )
                    );

                }
                Long empresaID = 0L;
                if(c.isNull(c.getColumnIndex(
                        "empresa_id"))){
                    empresaID = 0L;
                } else {
                    empresaID = c.getLong(
                            c.getColumnIndex(
                                    "empresa_id"
                            )
                    );

                }

                if(c.isNull(c.getColumnIndex(
                        "car_id"))){
                    serverCar = 0L;
                } else {
                    serverCar = c.getLong(
                            c.getColumnIndex(
                                    "car_id"
                            )
                    );

                }

                // The company name is looked up by empresa_id; a NULL empresa_id is passed as 0.
                ModelDealer mdealear = new ModelDealer();
                mdealear.setContext(this);
                mdealear.setEmpresa_id(empresaID);
                mdealear.readByEmpresaId();
                agendamento_fieldEmpresaTextView.setText(mdealear.getName());


                //Setando Dados
                agendamento_fieldDataTextView.setText(data.split(" ")[0]);
                // date_picked is split on the first space into date and time, e.g. "2015-06-10
                // 14:30" shows "2015-06-10" and "14:30". A NULL date becomes "", so the time part
                // is only shown when the stored value contains a space.
                agendamento_fieldHoraTextView.setText(data.contains(" ") ? data.split(" ")[1] : "");
                agendamento_descricaoEditText.setText(descricao);
                // Reset on every row so the box ends checked only when the displayed row's
                // send_copy is exactly the text "true".
                agendamento_copy_CheckBox.setChecked(false);

                // The colour is chosen from the raw stored status before translation. "AGUARDANDO"
                // matches as a substring, while the other statuses must match exactly.
                if(eventstatus.contains("AGUARDANDO")){
                    tag_status.setBackgroundColor(getResources().getColor(R.color.yellow_700));
                }
                if(eventstatus.equals("AGENDAMENTO CONFIRMADO")){
                    tag_status.setBackgroundColor(getResources().getColor(R.color.green_600));
                    // Example: status "AGENDAMENTO CONFIRMADO" with crm_id 42 becomes "AGENDAMENTO
                    // CONFIRMADO Codigo: 42", and that text is what goes to ModelEvents.getStatus.
                    if(crmId != 0)
                        eventstatus += " Codigo: "+crmId;

                    // The confirmed-date label is only made visible for a confirmed event that has
                    // a non-empty date_confirmed; otherwise its layout visibility is left
                    // unchanged.
                    if(!dateconfirmed.equals("")){
                        agendamento_dataConfirmado.setText("Confirmado "+dateconfirmed);

                        agendamento_dataConfirmado.setVisibility(View.VISIBLE);
                    }

                }
                if(eventstatus.equals("AGENDAMENTO NAO CONFIRMADO")){
                    tag_status.setBackgroundColor(getResources().getColor(R.color.red_600));
                }

                if(eventstatus.equals("CANCELADO")){
                    tag_status.setBackgroundColor(getResources().getColor(R.color.red_600));
                }

                // The label shows whatever ModelEvents.getStatus returns for the raw status,
                // including any appended code.
                eventstatus = ModelEvents.getStatus(eventstatus, this);

                tag_status.setText(eventstatus);

                //Checked Copiar detalhes
                if(sendcopy.equals("true")){
                    agendamento_copy_CheckBox.setChecked(true);
                }

            } while (c.moveToNext());
        } else {
            //Nada encontrado.
            Log.e("Nenhum registro ?:", "nada");
        }

        // Both cursor and database are closed before the car lookup, which gets its data through
        // ModelCar rather than this connection.
        c.close();
        db.close();

        ModelCar car = ModelCar.getCarByServerId(serverCar.toString(), this);
        //Verifica exibicao
        if(this.groupCompany.getUsePlate()){
            agendamento_placa_spinner.setText(car.getLicense_plate() + " " + car.getModel());
        } else {
            agendamento_placa_spinner.setText(car.getChassi() + " " + car.getModel());
        }



    }

    /**
     * ---------------------------------- LoadDataTask----------------------------------------
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String> {
        /**
         * The activity itself, used as the window owner of the progress dialog.
         */
        private final Context context;
        private ProgressDialog progressDialog;

        public LoadDataTask(final Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog stays up until onPostExecute dismisses it, whether or not
            // loading succeeded.
            progressDialog = ProgressDialog.show(this.context, "", getText(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(final Void... params) {
            String retorno = null;

            try {

                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(this.context);
                // Assigns the activity's field from the worker thread; it is read only after
                // onPostExecute runs on the UI thread.
                groupCompany = groupCompanyProxy.getCompany();

                // "ok" is a success marker. Any exception leaves retorno null, and onPostExecute
                // then skips loadEvent.
                retorno = "ok";

            } catch (Exception e) {
                Log.e("AGEND.ADD", "Erro LoadDataTask: " + e.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(final String retorno) {
            super.onPostExecute(retorno);
            progressDialog.dismiss();

            // loadEvent runs only after the background task has set groupCompany, because it reads
            // groupCompany at the end to choose plate or chassis. When doInBackground failed and
            // returned null, groupCompany is unknown and the event is not loaded.
            if (retorno != null) {
                loadEvent();
            }
        }

    }//---------------------------------------------------------------------------------------

    /**
     * ---------------------------------- SendToServer ----------------------------------------
     *
     */
    private class SendToServer extends AsyncTask<Void, Void, String> {
        private final Context context;
        private ProgressDialog progressDialog;

        public SendToServer(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts and dismissed first thing in
            // onPostExecute.
            progressDialog = ProgressDialog.show(this.context, "", "Aguarde...", true);
        }

        @Override
        protected String doInBackground(Void... params) {

            // Starts as "". If downloadUrl throws it stays "", but if parsing fails afterwards it
            // still holds the raw response text that onPostExecute will show.
            String retorno = "";

            try {
                // A single name/value pair, both "1", is posted. The event id travels in the path,
                // e.g. eventId 57 gives "/events/cancelaAgendamento/57".
                String[] dadosNome = {"1"};
                String[] dadosValor = {"1"};
                String uriPost = "/events/cancelaAgendamento/" + String.valueOf(eventId);

                retorno = Config.downloadUrl(uriPost, dadosNome, dadosValor);

                Log.w("Retorno", retorno);
                Log.w("Evento ID", "Evento: "+eventId);

                JSONObject json = new JSONObject(retorno);
                // The reply must be JSON with a "message" key. "ok" maps to "ok"; anything else is
                // replaced by the "error" value. A missing key throws JSONException, which is
                // caught, leaving retorno as the raw reply.
                if(json.getString("message").equals("ok")) {
                    //Retorno OK
                    retorno = "ok";
                } else {
                    retorno = json.getString("error");
                }
            } catch (Exception e) {
                Log.e("POST DATA" , "Erro ao converter retorno to JSON " + e.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);
            progressDialog.dismiss();

            // Only the exact string "ok" counts as success; every other value, including "", takes
            // the toast branch.
            if(retorno.equals("ok")){
                //Server atualizado.
                //DELETA O LOCAL
                ModelEvents evento = new ModelEvents();
                evento.setContext(context);
                // The local row is deleted only after the server confirms, so a failed request
                // keeps the event on the device.
                evento.delete(eventId);


                Toast.makeText(this.context, "Agendamento cancelado.", Toast.LENGTH_LONG).show();

                //finaliza activity
                finishThisActivity(200);
            } else {
                try{
                    // Shows the server's error text, the raw reply or an empty message, depending
                    // on where doInBackground stopped.
                    Toast.makeText(this.context, retorno, Toast.LENGTH_LONG).show();
                } catch(Exception e){
                    Log.e("ERRO: ", " " + e.getMessage());
                }
            }
        }
    }
}

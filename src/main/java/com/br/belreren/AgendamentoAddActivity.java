/*
 * Lets the user book a service appointment for one of their cars at a chosen dealer, posts it to
 * the server, and stores a copy in the local events table. On start, LoadDataTask loads the cars
 * into the car spinner. Each car selection rebuilds the dealer spinner, either from the dealers
 * tied to that car or, if there are none, from the full dealer list through PopulateEmpresasTask.
 * The dealer spinner is backed by three parallel lists (labels, company ids, empresa ids) kept in
 * one layout: a placeholder at index 0, one entry per dealer, and a last entry that opens
 * EmpresasActivity. Saving first runs validateFields, which also sets selecteDateTime, and then
 * EventsSendToServerTask, which writes the local row only after the server answers ok.
 */
package com.br.belreren;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the date and time set callbacks so a picked value is written straight into the
 * matching text view, where validateFields later reads it back.
 */
public class AgendamentoAddActivity extends ActionBarActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

     private Toolbar toolbar;

     private Spinner agendamento_placa_spinner;
     private Spinner agendamento_empresa_spinner;

     private RelativeLayout agendamento_fieldData;
     /**
      * Selector values passed to openDatePickerDialog to choose between the date and the time
      * picker.
      */
     static final int DATE_DIALOG_ID = 0;
     static final int TIME_DIALOG_ID = 1;

     private RelativeLayout      agendamento_fieldHora;
     private TextView            agendamento_fieldDataTextView;
     private TextView            agendamento_fieldHoraTextView;
     private EditText            agendamento_descricaoEditText;
     private CheckBox            agendamento_copy_CheckBox;
     private ModelDealer         modelDealer;
     private ModelMarcas         modelMarcas;
     /**
      * Car labels shown in the car spinner; index i describes listCars.get(i), so a spinner
      * position is used directly as an index into listCars.
      */
     private List<String>        list;
     private List<ModelCar>      listCars;
     private GroupCompany        groupCompany;
     /**
      * Parallel to listEmpresas: the same index gives the dealer label, its company id and its
      * empresa id, with 0/0 for the placeholder and the last entry.
      */
     private List<Long>          companyIds;
     private List<Long>          empresaIds;
     private List<String>        listEmpresas;
     private ArrayAdapter<String>    dataAdapter;
     private ArrayAdapter<String>    dataEmpresasAdapter;

     /**
      * Set by validateFields as "dd/MM/yyyy HH:mm" and read by the send task and saveEventToDB, so
      * validation has to run before a send.
      */
     private String selecteDateTime;
     int pYear; int pMonth; int pDay;
     /**
      * Request code for the full dealer list; the add-car screen uses 200, and onActivityResult
      * tells the two apart by this value.
      */
     static final int SELECT_EMPRESA = 3;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_agendamento_add);

          toolbar = (Toolbar) findViewById(R.id.tool_bar);
          setSupportActionBar(toolbar);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setHomeButtonEnabled(true);
          setTitle(R.string.novo);

          agendamento_placa_spinner      = (Spinner) findViewById(R.id.agendamento_placa_spinner);
          agendamento_empresa_spinner    = (Spinner) findViewById(R.id.agendamento_empresa_spinner);

          // Spinner Drop down elements
          list = new ArrayList<String>();
          listCars = new ArrayList<ModelCar>();
          companyIds = new ArrayList<Long>();
          empresaIds = new ArrayList<Long>();
          listEmpresas = new ArrayList<String>();

          // Creating adapter for spinner
          dataAdapter = new ArrayAdapter<String>(this, R.layout.agendamento_add_spinner_item, list);
          // Drop down layout style - list view with radio button
          dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          // attaching data adapter to spinner
          agendamento_placa_spinner.setAdapter(dataAdapter);

          modelDealer = new ModelDealer();
          modelMarcas = new ModelMarcas();
          modelDealer.setContext(this);
          modelMarcas.setContext(this);

          // Spinner item selection Listener
          agendamento_placa_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

               // Picking the entry labelled outro_veiculo opens the add-car screen, whose OK
               // result reloads the cars; any other pick rebuilds the dealer list for that car.
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (list.get(position).equals(getResources().getString(R.string.outro_veiculo))){
                         Intent intent = new Intent(AgendamentoAddActivity.this, MeuCarroAddActivity.class);
                         startActivityForResult(intent, 200);
                    } else {
                         populateEmpresasByCarId();
                    }
               }

               public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
               }
          });


          // Data
          agendamento_fieldData = (RelativeLayout) findViewById(R.id.agendamento_fieldData);
          agendamento_fieldData.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                    openDatePickerDialog(DATE_DIALOG_ID);
               }
          });
          agendamento_fieldDataTextView = (TextView) findViewById(R.id.agendamento_fieldDataTextView);

          // validateFields later splits this text on "/" and reads it as day, month, year, so the
          // initial text must keep that shape.
          agendamento_fieldDataTextView.setText(Config.hojeString(Calendar.DATE, true, false));

          // Hora
          agendamento_fieldHora = (RelativeLayout) findViewById(R.id.agendamento_fieldHora);
          agendamento_fieldHora.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                    openDatePickerDialog(TIME_DIALOG_ID);
               }
          });
          // validateFields splits this text on ":" and parses hour and minute, so it must hold an
          // HH:mm value when saving.
          agendamento_fieldHoraTextView = (TextView) findViewById(R.id.agendamento_fieldHoraTextView);


          // Descricao
          agendamento_descricaoEditText = (EditText) findViewById(R.id.agendamento_descricaoEditText);

          // Enviar copia
          agendamento_copy_CheckBox = (CheckBox) findViewById(R.id.agendamento_text_CheckBox);

          // O ultimo item abre a lista completa de empresas
          agendamento_empresa_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The last dealer entry is a link to the full dealer list rather than a
                    // dealer, so choosing it opens EmpresasActivity instead of counting as a
                    // selection.
                    if (position == (listEmpresas.size() -1)){
                         Intent intent = new Intent(AgendamentoAddActivity.this, EmpresasActivity.class);
                         startActivityForResult(intent, SELECT_EMPRESA);
                    }
               }
               public void onNothingSelected(AdapterView<?> adapterView) {
               }
          });


          // Runs on every creation; its onPostExecute also triggers the first dealer list build.
          LoadDataTask loadDataTask = new LoadDataTask(this);
          loadDataTask.execute();

     }


     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          // Inflate the menu; this adds items to the action bar if it is present.
          getMenuInflater().inflate(R.menu.menu_agendamento_add, menu);
          return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {

          // Sent to the server and stored locally as the text "true" or "false", not as a boolean.
          String send_copy = "false";

          // Handle action bar item clicks here. The action bar will
          // automatically handle clicks on the Home/Up button, so long
          // as you specify a parent activity in AndroidManifest.xml.
          int id = item.getItemId();

          switch (id){
               case android.R.id.home:
                    // Up navigation leaves without saving and reports RESULT_CANCELED to the
                    // caller.
                    finishThisActivity(RESULT_CANCELED);
                    break;
               case R.id.action_save_agendamento:
                    // On failed validation the item is reported as handled and nothing is sent;
                    // the highlighted fields show the user what to fix.
                    if (validateFields()){
                         if (agendamento_copy_CheckBox.isChecked()){
                              send_copy = "true";
                         }

                         int position = agendamento_placa_spinner.getSelectedItemPosition();

                         // With no car listed there is no selection (position -1) and nothing to
                         // save.
                         if (position < 0 || list.get(position).equals(getResources().getString(R.string.nenhum_veiculo))){
                              return false;
                         }
                         // The spinner position is used as a listCars index, which relies on list
                         // and listCars being filled in the same order.
                         ModelCar car = listCars.get(position);

                         // The car's server id is sent; the local row written later stores the
                         // local car id instead.
                         EventsSendToServerTask eventsSendToServerTask = new EventsSendToServerTask(this, car.getServer_id(), send_copy);
                         eventsSendToServerTask.execute();
                    } else {
                         return true;
                    }
                    break;
          }

          return super.onOptionsItemSelected(item);
     }

     @Override
     public void onBackPressed() {
          finishThisActivity(RESULT_CANCELED);
     }


     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Any OK result other than the dealer picker, such as the add-car screen (request 200),
          // reloads the cars and with them the dealer list.
          if (resultCode == RESULT_OK && requestCode != SELECT_EMPRESA){
               LoadDataTask loadDataTask = new LoadDataTask(this);
               loadDataTask.execute();
          } else if (requestCode == SELECT_EMPRESA){
               int i;
               // captura a string
               String selecionado = "";
               // With no data, for example when the user backs out of EmpresasActivity, the
               // selection counts as empty. The car spinner is then reset to position 0, which
               // rebuilds the empresa list when the car changes, and the empresa spinner goes back
               // to its placeholder, as a car already at 0 reports no new selection.
               if (data == null){
                    selecionado = "";
               } else {
                    selecionado = data.getStringExtra("SELECIONADO");
               }

               // A non-empty name is looked up among the current labels; an exact match is
               // selected, and a new name is inserted just before the last entry.
               if (!selecionado.equals("")){

                    boolean localizou = false;
                    for (i = 0; i < listEmpresas.size(); i++) {
                         if (listEmpresas.get(i).equals(selecionado)){
                              localizou = true;
                              break;
                         }
                    }

                    if (!localizou) {
                         // Example: with [Selecione, A, B, Lista completa] (size 4), X goes in at
                         // index 3, giving [Selecione, A, B, X, Lista completa], and size-2 = 3
                         // selects X.
                         listEmpresas.add(listEmpresas.size() - 1, selecionado);
                         dataEmpresasAdapter.notifyDataSetChanged();
                         agendamento_empresa_spinner.setSelection((listEmpresas.size() - 2), true);

                         // The ids are inserted at the same index as the label so the three
                         // parallel lists stay aligned; a missing extra gives 0.
                         Long companyId = data.getLongExtra("companyId", 0);
                         Long empresaId = data.getLongExtra("empresaId", 0);
                         companyIds.add(companyIds.size() - 1, companyId);
                         empresaIds.add(empresaIds.size() - 1, empresaId);
                    } else {
                         agendamento_empresa_spinner.setSelection(i, true);
                    }
               } else {
                    agendamento_placa_spinner.setSelection(0);
                    agendamento_empresa_spinner.setSelection(0);
               }
          }
     }


     /**
      * Loads the store's group settings and all cars, then fills the car spinner and starts the
      * dealer list build for the selected car.
      */
     private class LoadDataTask extends AsyncTask<Void, Void, String> {

          private Context context;
          private ProgressDialog progressDialog;
          private List<String> tempList = new ArrayList<String>();

          public LoadDataTask(Context context) {
               this.context = context;
          }

          @Override
          protected void onPreExecute() {
               // Shown on the UI thread before the background work starts and dismissed in
               // onPostExecute whether or not loading succeeded.
               progressDialog = ProgressDialog.show(context, "", getText(R.string.carregando_aguarde), true);

          }

          @Override
          protected String doInBackground(Void... params) {
               String msg = null;
               try {
                    GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                    groupCompany = groupCompanyProxy.getCompany();

                    listCars = ModelCar.getAllCars(context);

                    // The labels are built in tempList here; list is refilled from it in place
                    // on the UI thread in onPostExecute, because dataAdapter was built over this
                    // exact list object.
                    for (ModelCar item: listCars){
                         // The group setting decides whether cars are labelled by plate or by
                         // chassis, each followed by the model.
                         if (groupCompany.getUsePlate()){
                              tempList.add(item.getLicense_plate() + " " + item.getModel());
                         } else {
                              tempList.add(item.getChassi() + " " + item.getModel());
                         }
                    }

                    // Stays null if any step throws, which tells onPostExecute to keep the
                    // previous car labels.
                    msg = "ok";

               } catch (Exception ex) {
                    Log.e("AGEND.ADD", "Erro LoadDataTask: " + ex.getMessage());
               }

               return msg;
          }

          @Override
          protected void onPostExecute(String msg) {
               super.onPostExecute(msg);
               progressDialog.dismiss();
               if (msg != null) {
                    list.clear();
                    list.addAll(tempList);
               }
               // Runs even after a failed load, so the dealer list is rebuilt for whatever car is
               // selected.
               dataAdapter.notifyDataSetChanged();
               populateEmpresasByCarId();

          }
     }

     /**
      * Both the cancel and the save paths finish through here, so the caller always gets a
      * "result" extra of "OK"; only the result code tells them apart.
      */
     private void finishThisActivity(int resultActivity){
          Intent resultIntent = new Intent();
          resultIntent.putExtra("result", "OK");
          setResult(resultActivity, resultIntent);
          finish();
     }

     @Override
     public void onDateSet(DatePicker datePicker, int year, int month, int day) {
          String selectedDate;
          // The picker's month is zero-based, hence month + 1; day 3 in month index 0 becomes
          // "03/01/" followed by the year.
          selectedDate = String.format(Locale.getDefault(), "%02d", day) + "/" + String.format(Locale.getDefault(), "%02d", month + 1) + "/" + String.valueOf(year);
          agendamento_fieldDataTextView.setText(selectedDate);
     }

     @Override
     public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
          String selectedHour;
          // Pads both parts to two digits, so 9 and 5 become "09:05", the shape validateFields
          // splits on ":".
          selectedHour = String.format(Locale.getDefault(), "%02d", hourOfDay) + ":" + String.format(Locale.getDefault(), "%02d", minute);
          agendamento_fieldHoraTextView.setText(selectedHour);
     }

     /**
      * Checks both the dealer and the date and time before returning, so each invalid field is
      * highlighted in one pass; colours are reset first so a corrected field loses its old
      * highlight.
      */
     private boolean validateFields() {

          boolean valid = true;
          int positionEmpresa;

          // Reset errors
          agendamento_empresa_spinner.setBackgroundResource(R.color.white_text);

          // Verifica se uma empresa foi selecionada
          positionEmpresa = agendamento_empresa_spinner.getSelectedItemPosition();
          // Index 0 is the "selecione" placeholder, which has ids 0/0, so it does not count as a
          // chosen dealer.
          if (positionEmpresa==0){
               agendamento_empresa_spinner.setBackgroundResource(R.color.red_300);
               valid = false;
          }

          // Verifica se data e hora são válidos
          String selectedDate = agendamento_fieldDataTextView.getText().toString();
          String selectedHour = agendamento_fieldHoraTextView.getText().toString();
          String separador = "/";
          String[] dateArray = selectedDate.split(separador);
          separador = ":";
          String[] hourArray = selectedHour.split(separador);

          Calendar eventDate = Calendar.getInstance();
          Calendar today = Calendar.getInstance();

          // Rebuilds the moment from the two labels: "15/08/yyyy" and "14:30" give day 15, month
          // index 7 and 14:30, with seconds kept from the current time.
          eventDate.set(Integer.parseInt(dateArray[2]), Integer.parseInt(dateArray[1])-1, Integer.parseInt(dateArray[0]), Integer.parseInt(hourArray[0]), Integer.parseInt(hourArray[1]));

          agendamento_fieldDataTextView.setTextColor(getResources().getColor(R.color.abc_primary_text_material_light));
          agendamento_fieldHoraTextView.setTextColor(getResources().getColor(R.color.abc_primary_text_material_light));

          // An appointment earlier than the current moment is rejected, and both labels turn red.
          if (eventDate.before(today)){
               agendamento_fieldDataTextView.setTextColor(getResources().getColor(R.color.red_600));
               agendamento_fieldHoraTextView.setTextColor(getResources().getColor(R.color.red_600));
               valid = false;
          }

          // Stored even when validation fails; only a successful validation leads to a send that
          // reads it.
          selecteDateTime = selectedDate+" "+selectedHour;

          return valid;
     }


     /**
      * Prepares the picker arguments and shows the matching dialog fragment; the chosen value
      * comes back through onDateSet or onTimeSet.
      */
     private void openDatePickerDialog(int DIALOG_ID){
          Bundle args = new Bundle();

          if (DIALOG_ID == DATE_DIALOG_ID){

               // pega o dia daqui a cinco dias
               Calendar today = Calendar.getInstance();
               // The default date is five days ahead, moved off the weekend: Sunday goes to Monday
               // (+1) and Saturday to Monday (+2). The Saturday check runs second, so a date
               // already moved to Monday is left alone.
               today.add(Calendar.DATE, 5);

               // Seta padrão de dia de segunda a sexta
               if (today.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
                    today.add(Calendar.DATE, 1);
               }

               if (today.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){
                    today.add(Calendar.DATE, 2);
               }

               pMonth = today.get(Calendar.MONTH);
               pDay = today.get(Calendar.DAY_OF_MONTH);
               pYear = today.get(Calendar.YEAR);

               args.putInt("day", pDay);
               args.putInt("month", pMonth);
               args.putInt("year", pYear);
               AgendamentoAddDatePickerDialog newFragment = new AgendamentoAddDatePickerDialog();

               newFragment.setArguments(args);
               newFragment.show(getFragmentManager(), "datePicker");
          }

          if (DIALOG_ID == TIME_DIALOG_ID){

               // The time picker opens at 09:00 by default, whatever was picked before.
               args.putInt("hour", 9);
               args.putInt("minute", 0);
               AgendamentoAddTimePickerDialog newFragment = new AgendamentoAddTimePickerDialog();
               newFragment.setArguments(args);
               newFragment.show(getFragmentManager(), "timePicker");
          }

     }

     /**
      * Fallback used when the selected car has no dealers of its own: loads every dealer and
      * appends it to the id lists, which populateEmpresasByCarId has already cleared.
      */
     private class PopulateEmpresasTask extends AsyncTask<Void, Void, String> {

          private Context context;
          private ProgressDialog progressDialog;
          private List<String> tempEmpresas;


          @Override
          protected void onPreExecute() {
               progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.carregando_aguarde), true);
          }

          public PopulateEmpresasTask(Context context) {
               this.context = context;

          }

          @Override
          protected String doInBackground(Void... params) {
               String retorno = "";

               try {
                    // Procura dados para montar o combo
                    final ArrayList<String[]> itens = modelDealer.comboEmpresas();
                    tempEmpresas = new ArrayList<String>();

                    // Placeholder entry with ids 0/0 at index 0, matching the layout built in
                    // populateEmpresasByCarId.
                    companyIds.add(Long.valueOf(0L));
                    empresaIds.add(Long.valueOf(0L));
                    tempEmpresas.add(getResources().getString(R.string.selecione));

                    // Each row holds the company id at index 1, the empresa id at index 2 and the
                    // label at index 3; index 0 is not read.
                    for (String[] item: itens){
                         companyIds.add(Long.parseLong(item[1]));
                         empresaIds.add(Long.parseLong(item[2]));
                         tempEmpresas.add(item[3]);
                    }
                    // The trailing entry also has ids 0/0, so the three lists keep one length.
                    companyIds.add(Long.valueOf(0L));
                    empresaIds.add(Long.valueOf(0L));
                    // Unlike the per-car list, this last label is lista_completa and the names are
                    // not capitalized, but choosing it still opens EmpresasActivity.
                    tempEmpresas.add(getResources().getString(R.string.lista_completa));
               } catch (Exception ex) {
                    Log.e("Erro Agendamento", "Erro: " + ex.getMessage());
               }

               return retorno;
          }

          @Override
          protected void onPostExecute(String msg) {
               super.onPostExecute(msg);
               progressDialog.dismiss();
               listEmpresas.clear();
               // listEmpresas now points at the new list, so a fresh adapter is built over it
               // instead of notifying the old one.
               listEmpresas = tempEmpresas;

               dataEmpresasAdapter = new ArrayAdapter<String>(AgendamentoAddActivity.this, R.layout.agendamento_add_spinner_item, listEmpresas);
               dataEmpresasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               agendamento_empresa_spinner.setAdapter(dataEmpresasAdapter);
               // Preselects the dealer saved from the last successful booking, if it appears in
               // this list.
               selecionaEmpresaArmazenada();
          }
     }

     /**
      * Posts the appointment to the server as form fields and, on an "ok" answer, stores it
      * locally and remembers the chosen dealer for next time.
      */
     private class EventsSendToServerTask extends AsyncTask<Void, Void, String> {

          private Context context;
          private ProgressDialog progressDialog;
          private String user_id;
          private Long car_id;
          private String send_copy;
          private String description;
          private int positionEmpresa;
          private String empresaSelecionada;

          @Override
          protected void onPreExecute() {
               progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.carregando_aguarde), true);
               Util.hideSoftKeyboard(AgendamentoAddActivity.this);

               // Recupera dados que são utilizados nas duas threads
               description = agendamento_descricaoEditText.getText().toString();
               positionEmpresa = agendamento_empresa_spinner.getSelectedItemPosition();
               empresaSelecionada = listEmpresas.get(positionEmpresa);
          }

          public EventsSendToServerTask(Context context, Long car_id, String send_copy) {
               this.context = context;
               this.car_id = car_id;
               this.send_copy = send_copy;
          }

          @Override
          protected String doInBackground(Void... params) {
               JSONObject retObj;
               String retorno = "";

               try{
                    // Montar array de strings com os dados a serem enviados
                    user_id = Config.getServerUserId(context);

                    // Field names and values are paired by position, so both arrays must keep the
                    // same order.
                    String campos[] = {
                              "data[Event][client_id]",
                              "data[Event][car_id]",
                              "data[Event][date_picked]",
                              "data[Event][description]",
                              "data[Event][status]",
                              "data[Event][send_copy]",
                              "data[Event][empresa_id]"
                    };

                    String valores[] = {
                              user_id,
                              String.valueOf(car_id),
                              selecteDateTime,
                              description,
                              getResources().getString(R.string.aguardando_confirmacao),
                              send_copy,
                              empresaIds.get(positionEmpresa).toString()
                    };

                    // The answer is a JSON object whose "message" is "ok" with the new event id,
                    // or something else with an "errors" object.
                    retorno = Config.downloadUrl("/events/add2/", campos, valores);

                    // Se chamada realizada com sucesso, salvar no banco
                    retObj = new JSONObject(retorno);
                    if (retObj.getString("message").equals("ok")){
                         retorno = "ok";
                         saveEventToDB(retObj.getLong("id"));
                         // The dealer's name and id are stored only after a successful save;
                         // selecionaEmpresaArmazenada reads the name to preselect it next time.
                         Config.savePreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, empresaSelecionada, context);
                         Config.savePreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, empresaIds.get(positionEmpresa).toString(), context);
                    } else {
                         // The error object is passed on as text; onPostExecute parses it back
                         // into a JSON object.
                         retorno = retObj.getString("errors");
                    }

               } catch (Exception ex) {
                    Log.e("Erro Agendamento", "Erro: " + ex.getMessage());
                    Util.showToastMessage(getResources().getString(R.string.nao_foi_possivel_salvar_seu_agendamento), Toast.LENGTH_LONG, AgendamentoAddActivity.this);
               }
               return retorno;
          }

          @Override
          protected void onPostExecute(String retorno) {
               super.onPostExecute(retorno);

               progressDialog.dismiss();

               // On a failed call retorno may still be empty or hold the raw response; parsing it
               // then throws, and the exception is only logged.
               if (retorno.equals("ok")) {
                    finishThisActivity(RESULT_OK);
               } else {
                    try {
                         JSONObject errors = new JSONObject(retorno);
                         Iterator<String> error = errors.keys();
                         String errorMessage = "";

                         // Junta as mensagens de erro
                         while (error.hasNext()) {
                              errorMessage += errors.getString(error.next()) + " ";
                         }

                         Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                    } catch (Exception ex) {
                         Log.e("ERRO: ", " " + ex.getMessage());
                    }
               }
          }
     }

     /**
      * Rebuilds the dealer lists for the selected car from the dealers linked to its server id, or
      * hands off to PopulateEmpresasTask when that query returns nothing.
      */
     private void populateEmpresasByCarId() {
          int position = agendamento_placa_spinner.getSelectedItemPosition();
          long car_id = position;

          if (position >=0) {
               ModelCar car = listCars.get(position);
               car_id = car.getServer_id();
          }

          final ArrayList<String[]> itens = modelMarcas.getEmpresasByVeiculo(car_id);

          // All three parallel lists are cleared together, and the current adapter is told, so the
          // spinner never shows entries whose ids are gone.
          companyIds.clear();
          empresaIds.clear();
          listEmpresas.clear();

          if (dataEmpresasAdapter != null){
               dataEmpresasAdapter.notifyDataSetChanged();
          }

          if (itens.size() == 0){
               PopulateEmpresasTask populateEmpresasTask = new PopulateEmpresasTask(this);
               populateEmpresasTask.execute();
          } else {
               // Same layout as the fallback task: placeholder with ids 0/0, one entry per dealer,
               // then a last entry with ids 0/0.
               companyIds.add(Long.valueOf(0L));
               empresaIds.add(Long.valueOf(0L));
               listEmpresas.add(getResources().getString(R.string.selecione));

               for (String[] item: itens){
                    companyIds.add(Long.parseLong(item[1]));
                    empresaIds.add(Long.parseLong(item[2]));
                    // Labels are capitalized here, and selecionaEmpresaArmazenada compares in
                    // lower case, so a saved name still matches.
                    listEmpresas.add(Util.capitalizer(item[3]));
               }
               companyIds.add(Long.valueOf(0L));
               empresaIds.add(Long.valueOf(0L));
               listEmpresas.add(getResources().getString(R.string.outras_concessionarias));

               dataEmpresasAdapter = new ArrayAdapter<String>(this, R.layout.agendamento_add_spinner_item, listEmpresas);
               dataEmpresasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               agendamento_empresa_spinner.setAdapter(dataEmpresasAdapter);
               selecionaEmpresaArmazenada();

          }



     }

     /**
      * Called from the send task after the server accepts the event; it writes the local row with
      * the server's id so both copies can be linked.
      */
     private void saveEventToDB(Long event_server_Id){

          // Positions are read again from the spinners, so the car and dealer must be the same as
          // when the send began.
          int position = agendamento_placa_spinner.getSelectedItemPosition();
          String description = agendamento_descricaoEditText.getText().toString();
          String send_copy ="false";
          if (agendamento_copy_CheckBox.isChecked()){
               send_copy = "true";
          }

          int positionEmpresa = agendamento_empresa_spinner.getSelectedItemPosition();

          // Recupera o carro selecionado
          ModelCar car = listCars.get(position);

          MyAppDbHelper mDbHelper = new MyAppDbHelper(this);

          // Gets the data repository in write mode
          SQLiteDatabase db = mDbHelper.getWritableDatabase();

          // Create a new map of values, where column names are the keys
          ContentValues values = new ContentValues();
          // The local car id is stored here, while the server received the car's server id.
          values.put("car_id", car.getId());
          values.put("car_license_plate", car.getLicense_plate());
          values.put("date_picked", selecteDateTime);
          values.put("description", description);
          values.put("status", getResources().getString(R.string.aguardando_confirmacao));
          // New rows start unconfirmed with the "aguardando confirmação" status text, matching the
          // status sent to the server.
          values.put("confirmed", "0");
          values.put("server_id", event_server_Id);
          values.put("send_copy", send_copy);
          // The dealer position indexes the parallel id lists, giving the ids of the chosen
          // dealer.
          values.put("company_id", companyIds.get(positionEmpresa));
          values.put("empresa_id", empresaIds.get(positionEmpresa));
          values.put("created", Config.hojeString());
          values.put("modified", Config.hojeString());

          // Insert the new row, returning the primary key value of the new row
          db.insert("events", "NULL", values);

          db.close();

     }

     /**
      * Looks up the dealer name saved after the last successful booking and selects the first
      * label that matches it, ignoring case; with no saved name, or no match, the selection is
      * left as it is.
      */
     private void selecionaEmpresaArmazenada(){

          String empresaSelecionada = Config.getPreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, this).toLowerCase();

          if (!empresaSelecionada.equals("")){

               for (int i = 0; i < listEmpresas.size(); i++) {
                    if (listEmpresas.get(i).toLowerCase().equals(empresaSelecionada)){
                         agendamento_empresa_spinner.setSelection(i, true);
                         break;
                    }
               }
          }
     }
}

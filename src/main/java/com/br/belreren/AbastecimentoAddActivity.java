/*
 * Records a fuel purchase for the default car. The screen loads the car and the fuel entries
 * around the current time, formats and checks the price, total and odometer inputs, and shows a
 * live litres and km/l estimate. It then posts the entry to the server on a background task and,
 * on success, saves it locally. onCreate must run setEditTextWatchers before populateDataModels,
 * because the neighbour lookups use the timestamp captured there. validateFields sets
 * updateCarOdometer and calculateEfficiency sets efficiencyCalculated, and SaveAbastecimentoTask
 * later reads both shared fields.
 */
package com.br.belreren;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.helper.NumberTextWatcher;
import com.br.belreren.narita.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Also acts as the date-set listener, so a picker shown from here writes its result straight into
 * txtDate.
 */
public class AbastecimentoAddActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    private Toolbar toolbar;
    private Spinner spnFuelType;
    private ArrayAdapter<String> fuelAdapter;
    private EditText txtUnitPrice;
    private EditText txtDate;
    private EditText txtTotalPaid;
    private EditText txtGasStation;
    private EditText txtOdometer;
    private TextView lblErrorMessage;
    private TextView lblLitres;
    private TextView lblEfficiency;
    private Switch swTankFilled;
    private Button btnHowItWorks;

    private TextView lblDistance;

    /**
     * Current date-time string captured once when the screen opens; used both to find neighbouring
     * entries and as the stored timestamp of the new entry.
     */
    private String agoraString;

    /**
     * The entry being built from the form; only filled in by saveData after validation passes.
     */
    private ModelAbastecimento modelAbastecimento;
    private ModelCar modelCar;
    /**
     * Latest entry for the car, also loaded with the odometer at the last full tank and the litres
     * bought since, which feed the efficiency formula.
     */
    private ModelAbastecimento lastAbastecimento;
    /**
     * Entries just after and just before agoraString; a non-null date on either means such an
     * entry exists and the new odometer must fit between them.
     */
    private ModelAbastecimento nextAbastecimento;
    private ModelAbastecimento previousAbastecimento;

    /**
     * Value sent to the server as both the entry's and the car's efficiency; 0.0 means not
     * calculated.
     */
    private Double efficiencyCalculated;
    private static String TAG = "ABASTECIMENTO";

    /**
     * Starts true and is switched off by validateFields when the entry falls before a later one,
     * so an older reading never overwrites the car's current odometer.
     */
    private Boolean updateCarOdometer = true;


    /**
     * Set by showDialog to today's date and passed to the picker as its starting values.
     */
    private int pDay;
    private int pMonth;
    private int pYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abastecimento_add);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.abastecimento);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtUnitPrice = (EditText) findViewById(R.id.txtUnitPrice);
        txtDate = (EditText) findViewById(R.id.txtDate);
        txtTotalPaid = (EditText) findViewById(R.id.txtTotalPaid);
        txtGasStation = (EditText) findViewById(R.id.txtGasStation);
        txtOdometer = (EditText) findViewById(R.id.txtOdometer);
        lblErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);
        lblLitres = (TextView) findViewById(R.id.lblLitres);
        lblEfficiency = (TextView) findViewById(R.id.lblEfficiency);
        lblDistance = (TextView) findViewById(R.id.lblDistance);

        efficiencyCalculated = 0.0;
        spnFuelType = (Spinner) findViewById(R.id.spnFuelType);
        swTankFilled = (Switch) findViewById(R.id.swTankFilled);
        btnHowItWorks = (Button) findViewById(R.id.btnHowItWorks);


        // Order matters: populateDataModels reads agoraString, which setEditTextWatchers assigns,
        // so the watchers must be installed first.
        populateFuelType();

        setEditTextWatchers();

        populateDataModels();


    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_abastecimento_add, menu);
        return true;
    }

    // processando qual item do menu foi escolhido
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Both branches still fall through to the super call, so its return value is what reaches
        // the framework.
        switch (id) {
            case android.R.id.home:
                finishThisActivity();
                break;

            case R.id.action_save_carDetail:
                saveData();
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    /**
     * Finishes with the slide-back animation, the reverse of the one used when opening the help
     * screen.
     */
    private void finishThisActivity(){
        finish();
        overridePendingTransition(R.anim.left_slide_in,R.anim.right_slide_out);
    }

    private void showDialog() {
        Bundle bundle = new Bundle();
        final Calendar c = Calendar.getInstance();

        pDay = c.get(Calendar.DAY_OF_MONTH);
        pMonth = c.get(Calendar.MONTH);
        pYear = c.get(Calendar.YEAR);

        // Month is kept zero-based here, as Calendar returns it; onDateSet adds one when
        // formatting.
        bundle.putInt("month", pMonth);
        bundle.putInt("day", pDay);
        bundle.putInt("year", pYear);

        DialogFragment newFragment = new AgendamentoAddDatePickerDialog();
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Builds dd/MM/yyyy, adding one to the zero-based month, so day 5 and month 2 give
        // "05/03/" followed by the year.
        String selectedDate = String.format(Locale.getDefault(), "%02d", day) + "/"
                + String.format(Locale.getDefault(), "%02d",(month + 1)) + "/" + String.valueOf(year);

        txtDate.setText(selectedDate);
    }

    private void populateDataModels(){
        modelCar = new ModelCar();
        modelCar.setContext(this);
        modelCar.getDefaultCar();

        // Default hint shows the car's current odometer; it is replaced below when a later entry
        // exists.
        lblErrorMessage.setText(getResources().getString(R.string.valor_atual_nao_pode_ser_inferior_a, modelCar.getOdometer()));
        // pegando os valores do ultimo abastecimento
        lastAbastecimento = new ModelAbastecimento();
        lastAbastecimento.setContext(this);
        lastAbastecimento.setCarId(modelCar.getServer_id());
        lastAbastecimento.getLastAbastecimento();
        // Fills the last-full-tank odometer and litres-since values that calculateEfficiency
        // divides by.
        lastAbastecimento.getOdometerAndLitresSinceLastTankFilled();

        // aqui vai um novo objeto para criar um novo abastecimento
        modelAbastecimento = new ModelAbastecimento();
        modelAbastecimento.setContext(this);
        modelAbastecimento.setCarId(modelCar.getServer_id());

        nextAbastecimento = new ModelAbastecimento();
        nextAbastecimento.setContext(this);
        nextAbastecimento.setCarId(modelCar.getServer_id());
        nextAbastecimento.getNextAbastecimentoForDate(agoraString);

        previousAbastecimento = new ModelAbastecimento();
        previousAbastecimento.setContext(this);
        previousAbastecimento.setCarId(modelCar.getServer_id());
        previousAbastecimento.getPreviousAbastecimentoForDate(agoraString);

        // A later entry bounds the reading from above; with an earlier one too the hint shows the
        // whole allowed range.
        if(nextAbastecimento.getDate() != null){
            if(previousAbastecimento.getDate() != null) {
                lblErrorMessage.setText(getResources().getString(R.string.valor_deve_estar_entre_km_e_km, previousAbastecimento.getOdometer(), nextAbastecimento.getOdometer()));
            }else {
                lblErrorMessage.setText(getResources().getString(R.string.valor_atual_deve_ser_inferior_a_km, nextAbastecimento.getOdometer()));
            }
        }


    }

    private void populateFuelType() {
        String [] fuels = getResources().getStringArray(R.array.fuels_array);
        fuelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fuels);
        spnFuelType.setAdapter(fuelAdapter);
    }

    /**
     * Salvar os dados
     */
    private void saveData() {
        // Errors from a previous attempt are cleared first so only the current failures are shown.
        resetErrorFields();

        if (validateFields()) {

            // Recomputed here so the efficiency stored matches the fields as they are now, even if
            // no focus change fired after the last edit.
            calculateEfficiency();
            modelAbastecimento.setDate(txtDate.getText().toString());
            // Month key is the first day of the chosen date's month, as a long.
            modelAbastecimento.setMonthYear(Util.getLongDateFromDateString(Util.getFirstDayOfDate(txtDate.getText().toString())));
            modelAbastecimento.setDateLong(Util.getLongDateTimeFromDateString(agoraString));
            modelAbastecimento.setFuelType(spnFuelType.getSelectedItem().toString());

            // Converts the pt-BR display form to a parseable number: "1.234,56" loses the
            // thousands dots, then the comma becomes a point, giving 1234.56.
            String value = txtTotalPaid.getText().toString().replace(".", "").replace(",", ".");
            modelAbastecimento.setTotalPaid(Double.parseDouble(value));

            value = txtUnitPrice.getText().toString().replace(".", "").replace(",", ".");
            modelAbastecimento.setUnitPrice(Double.parseDouble(value));

            // Odometer has no decimals, so only the thousands dots are removed: "12.345" becomes
            // "12345".
            value = txtOdometer.getText().toString().replace(".", "");
            modelAbastecimento.setGasStation(txtGasStation.getText().toString());
            modelAbastecimento.setTankFilled(swTankFilled.isChecked());
            modelAbastecimento.setEfficiency(efficiencyCalculated);

            modelAbastecimento.setOdometer(value);

            SaveAbastecimentoTask saveAbastecimentoTask = new SaveAbastecimentoTask(this);
            saveAbastecimentoTask.execute();
        }
    }

    private void setEditTextWatchers(){
        agoraString = Config.hojeString(0, false, true);

        // The date field shows today and is disabled, so it cannot be typed into directly.
        txtDate.setText(Config.hojeString(0, true, false));
        txtDate.setEnabled(false);

        // Each watcher applies a grouping pattern and decimal count: three decimals for the price
        // per litre, two for the total, none for the odometer.
        txtUnitPrice.addTextChangedListener(new NumberTextWatcher(txtUnitPrice, "###,###.###", 3));
        txtTotalPaid.addTextChangedListener(new NumberTextWatcher(txtTotalPaid, "###,###.###", 2));
        txtOdometer.addTextChangedListener(new NumberTextWatcher(txtOdometer, "###,###", 0));

        // Leaving any of the three numeric fields refreshes the litres and efficiency labels.
        txtUnitPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    calculateEfficiency();
                }
            }
        });

        txtTotalPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    calculateEfficiency();
                }
            }
        });

        txtOdometer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    calculateEfficiency();
                }
            }
        });

        // Toggling the full-tank switch changes whether efficiency can be computed, so it
        // recalculates at once.
        swTankFilled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                calculateEfficiency();
            }
        });

        btnHowItWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(AbastecimentoAddActivity.this, AbastecimentoComoFuncionaActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

    }

    /**
     * Validate all fields
     *
     */
    private boolean validateFields() {
        // Each check runs even after an earlier failure so every bad field gets its error, while
        // focusRequested keeps focus on the first failing one.
        boolean retorno = true;
        boolean focusRequested = false;

        // Check for a valid unit price
        if (txtUnitPrice.getText().toString().isEmpty() || txtUnitPrice.getText().toString().equals("0,000")) {
            txtUnitPrice.setError(getText(R.string.required_field));
            txtUnitPrice.requestFocus();
            focusRequested = true;
            retorno = false;
        }

        if (txtTotalPaid.getText().toString().isEmpty() || txtTotalPaid.getText().toString().equals("0,00")) {
            txtTotalPaid.setError(getText(R.string.required_field));
            if(!focusRequested) {
                txtTotalPaid.requestFocus();
                focusRequested = true;
            }
            retorno = false;
        }

        if (txtOdometer.getText().toString().isEmpty() || txtOdometer.getText().toString().equals("0")) {
            txtOdometer.setError(getText(R.string.required_field));
            if(!focusRequested) {
                txtOdometer.requestFocus();
            }
            retorno = false;
        }

        // Yields 0 for an empty field, so the neighbour comparisons below can run without a parse
        // error.
        Double thisOdometer = getOdometerFormated();

        // se houver um abastecimento posterior, o valor a ser inserido deve ser menor que ele
        if(nextAbastecimento.getDate() != null){
            Double nextOdometer = nextAbastecimento.getOdometerDouble();
            // The new reading must be strictly below the later entry's; an equal value is
            // rejected.
            if (thisOdometer >= nextOdometer){
                retorno = false;
                txtOdometer.setError(getResources().getString(R.string.valor_atual_deve_ser_inferior_a_km, nextAbastecimento.getOdometer()));
            } else {
                updateCarOdometer = false;
            }
        }


        // The lower bound from the earlier entry is only enforced when a later entry also exists;
        // with no later entry the car-odometer check below applies instead.
        if(previousAbastecimento.getDate() != null && nextAbastecimento.getDate() != null) {
            Double previousOdometer = previousAbastecimento.getOdometerDouble();

            if (thisOdometer <= previousOdometer){
                retorno = false;
                txtOdometer.setError(getResources().getString(R.string.valor_deve_ser_maior_que_km, previousAbastecimento.getOdometer()));

            } else {
                updateCarOdometer = false;
            }
        }

        // verificando se o valor do odometer é maior que o atual do carro, apenas para ver se atualiza
        if(updateCarOdometer && retorno && !validateCarOdometer()){
            txtOdometer.setError(getText(R.string.invalid_field));
            retorno = false;
        }

        return retorno;
    }

    /**
     * Limpar os campos que apresentaram erro de validação
     */
    private void resetErrorFields() {
        txtUnitPrice.setError(null);
        txtTotalPaid.setError(null);
        txtOdometer.setError(null);
    }

    /**
     * Verificando se o km deste abastecimento é maior do que o km atual do carro
     *
     * @return boolean
     */
    private boolean validateCarOdometer() {
        double odometer = Double.parseDouble(txtOdometer.getText().toString().replace(".", ""));
        // An empty car odometer is treated as zero, so any positive reading passes.
        String carOdometerString = (modelCar.getOdometer().equals("") ? "0" : modelCar.getOdometer());

        double carOdometer = Double.parseDouble(carOdometerString.replace(".", ""));

        // True only when the reading is strictly greater: with the car at 12.345, typing 12.345
        // fails and 12.346 passes.
        return !(odometer <= carOdometer);
    }

    /**
     * Retorna o valor do odômetro tirando o separador de milhar, caso exista
     *
     * @return Double
     */
    private Double getOdometerFormated() {
        return (TextUtils.isEmpty(txtOdometer.getText().toString()) ? 0 : Double.parseDouble(txtOdometer.getText().toString().replace(".", "")));
    }

    /**
     * Retorna o valor do odômetro tirando o separador de milhar, caso exista
     *
     * @return Double
     */
    private Double getOdometerFormated(String value) {
        return Double.parseDouble(value.replace(".", ""));
    }

    /**
     * Calcula o rendimento do combustível
     */
    private void calculateEfficiency() {
        // Litres need both a non-zero price and total; for example 200,00 paid at 5,000 per litre
        // gives 40 litres.
        if (!txtUnitPrice.getText().toString().isEmpty() && !txtUnitPrice.getText().toString().equals("0,000") && !txtTotalPaid.getText().toString().isEmpty() && !txtTotalPaid.getText().toString().equals("0,00")) {
            double unitPrice = Double.parseDouble(txtUnitPrice.getText().toString().replace(".", "").replace(",", "."));
            double totalPaid = Double.parseDouble(txtTotalPaid.getText().toString().replace(".", "").replace(",", "."));

            double litres = totalPaid / unitPrice;
            lblLitres.setText(getResources().getString(R.string.n_litros, Util.numberFormat(litres, "###,###.##", 2, false)));

            if (!txtOdometer.getText().toString().isEmpty() && !txtOdometer.getText().toString().equals("0")) {
                double odometer = Double.parseDouble(txtOdometer.getText().toString().replace(".", ""));

                // Efficiency is only worked out when the reading is above the car's current
                // odometer; otherwise efficiencyCalculated keeps its previous value.
                if(validateCarOdometer()) {
                    if(lastAbastecimento.getOdometerInLastFill() != null && swTankFilled.isChecked()) {
                        // Distance runs from the last full tank, and litres include every fill
                        // since then plus this one. Example: odometer 10.500, last full tank at
                        // 10.100, 10 litres since and 40 now give 400 / 50 = 8 km/l.
                        double distance = odometer - lastAbastecimento.getOdometerInLastFill();

                        efficiencyCalculated = distance / (lastAbastecimento.getLitresSinceLastFill() + litres);
                        lblEfficiency.setText(getResources().getString(R.string.n_km_l, Util.numberFormat(efficiencyCalculated, "###,###.##", 1, false)));
                        lblDistance.setText(getResources().getString(R.string.n_km, Util.numberFormat(distance, "###,###", 0, false)));

                    }else{
                        // Without a full tank or a known last full tank the value resets to 0.0,
                        // which keeps the car's stored efficiency unchanged on save.
                        efficiencyCalculated = 0.0;
                    }


                }

            }

        }
    }

    /**
     * Posts the validated entry and returns "ok", the server's errors JSON, or on an exception
     * whatever retorno held at the time; onPostExecute branches on that string.
     */
    private class SaveAbastecimentoTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;

        public SaveAbastecimentoTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Blocking, non-cancelable progress dialog shown on the UI thread before the request
            // starts.
            progressDialog = ProgressDialog.show(context, "", getText(R.string.carregando_aguarde), true);

            //ocultando o teclado
            Util.hideSoftKeyboard(AbastecimentoAddActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";

            try{
                String tankFilled = (modelAbastecimento.getTankFilled() ? "1" : "0");
                String updateOdometerString = (updateCarOdometer ? "1" : "0");

                // Parallel arrays: each name pairs with the value at the same index in values, so
                // the two must stay in the same order.
                String[] nameValuePairs = {"data[Abastecimento][date_fueled]",
                        "data[Abastecimento][client_id]",
                        "data[Abastecimento][car_id]",
                        "data[Abastecimento][gas_type]",
                        "data[Abastecimento][unit_price]",
                        "data[Abastecimento][odometer]",
                        "data[Abastecimento][total_price]",
                        "data[Abastecimento][tank_filled]",
                        "data[Car][efficiency]",
                        "data[Abastecimento][efficiency]",
                        "data[Abastecimento][gas_station]",
                        "data[Abastecimento][updateOdometer]"};

                String[] values = {
                                    Util.formataDataBanco(modelAbastecimento.getDate()),
                                    Config.getServerUserId(context),
                                    String.valueOf(modelAbastecimento.getCarId()),
                                    modelAbastecimento.getFuelType(),
                                    String.valueOf(modelAbastecimento.getUnitPrice()),
                                    modelAbastecimento.getOdometer(),
                                    String.valueOf(modelAbastecimento.getTotalPaid()),
                                    tankFilled,
                                    String.valueOf(efficiencyCalculated),
                                    String.valueOf(efficiencyCalculated),
                                    modelAbastecimento.getGasStation(),
                                    updateOdometerString
                };

                retorno = Config.downloadUrl("/abastecimentos/add2", nameValuePairs, values);

                JSONObject jsonObject = new JSONObject(retorno);

                // Only on an "ok" message is the entry saved locally, using the id the server
                // assigned.
                if (jsonObject.getString("message").equals("ok")) {
                    retorno = "ok";

                    modelAbastecimento.setId(jsonObject.getLong("id"));
                    modelAbastecimento.save();


                    // The car's odometer only moves forward when this entry is the newest one, as
                    // decided in validateFields.
                    if(updateCarOdometer) {
                        modelCar.setOdometer(modelAbastecimento.getOdometer());
                    }

                    // apenas atualizo a eficiencia do carro caso ela seja diferente de 0.0
                    if(efficiencyCalculated != 0.0){
                        modelCar.setEfficiency(String.valueOf(efficiencyCalculated));
                    }

                    modelCar.update();


                } else {
                    // Passes the errors object on as text for onPostExecute to turn into a
                    // message.
                    retorno = jsonObject.getString("errors");
                }

            }catch(Exception ex){
                Log.e("POST", "Erro ao converter retorno to JSON " + ex.getMessage());
                Util.showToastMessage(getResources().getString(R.string.erro_nao_foi_possivel_salvar_seu_abastecimento), Toast.LENGTH_LONG, AbastecimentoAddActivity.this);
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Success closes the screen; any other result is parsed as a JSON object of error
            // messages.
            if (s.equals("ok")) {
                Toast.makeText(context, getResources().getString(R.string.dados_salvos), Toast.LENGTH_SHORT).show();
                finishThisActivity();

            }else{

                // converter o jsonobject de erro em string
                try {
                    JSONObject errorsObject = new JSONObject(s);
                    Iterator<String> error = errorsObject.keys();

                    String errorMessage = "";

                    while (error.hasNext()) {
                        // Joins every error value with spaces into a single toast message.
                        errorMessage += errorsObject.getString(error.next()) + " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

                }catch (Exception ex){
                    // A non-JSON result, such as the empty string left by a failed request, ends
                    // up here and is only logged.
                    Log.e("ERRO: ", " " + ex.getMessage());
                }

            }
        }
    }
}

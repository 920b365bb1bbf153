/*
 * Walks the user through each of their cars one page at a time, asking whether the car is still
 * theirs, its odometer and its plate or chassis. On create, PopulateBackgroundTask loads the
 * company settings, the client and the car list (filtered by a flag taken from the intent) off the
 * UI thread, then builds the pager adapter. Each Next click in the adapter calls onNextClick,
 * which checks the focused page and starts SendDataToServer. On an "ok" reply the car is updated
 * or deleted locally and the shared pagerIndex moves the pager on. After the last car the tour
 * preference is cleared and the activity closes, opening MainActivity unless the flag was set.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.narita.R;

import java.util.List;

import org.json.JSONObject;

public class MeuVeiculoTourActivity extends AppCompatActivity implements MeuVeiculoTourPagerAdapter.MeuVeiculoPagerListener{
    private CustomViewPager viewPager;
    private MeuVeiculoTourPagerAdapter pagerAdapter;
    private int pagerIndex;

    private ModelCar modelCar;
    private List<ModelCar> list;
    private ModelClient modelClient;
    private ProgressBar progressBar;
    private Boolean onlyNotVerified;
    private GroupCompany groupCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meu_veiculo_tour);

        // Defaults to false when there are no extras. The "onlyVerified" extra decides both which
        // cars getAllCars returns and whether MainActivity is opened at the end.
        onlyNotVerified = false;
        if (getIntent().getExtras()!= null) {
            onlyNotVerified = getIntent().getExtras().getBoolean("onlyVerified");
        }

        // Placeholder until PopulateBackgroundTask replaces it with the company from
        // GroupCompanyProxy; SendDataToServer reads getUsePlate from whichever object is here.
        groupCompany = new GroupCompany();

        viewPager = (CustomViewPager)findViewById(R.id.viewPager);
        // Swiping is off, so the page changes only through setCurrentItem after a successful send,
        // which keeps pagerIndex equal to the page on screen.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(0);

        // The adapter is set only when this task finishes, so Next buttons, and with them
        // onNextClick, cannot exist before list is loaded.
        MeuVeiculoTourActivity.PopulateBackgroundTask populateBackgroundTask = new MeuVeiculoTourActivity.PopulateBackgroundTask(MeuVeiculoTourActivity.this);
        populateBackgroundTask.execute();
    }

    /**
     * Back presses are swallowed, so the tour ends only after the last car is sent or when loading
     * fails.
     */
    @Override
    public void onBackPressed() {
    }

    private void populateModels() {
        modelCar = new ModelCar();
        modelCar.setContext(this);

        modelClient = new ModelClient();
        modelClient.setContext(this);
        modelClient.getUserByServerId(null);
    }

    private void populateListItens() {
        // This list backs both the pager pages and the position lookup in SendDataToServer, so
        // both must index the same list.
        list = ModelCar.getAllCars(this,onlyNotVerified);
    }

    @Override
    public void onNextClick() {
        // The pager also holds neighbouring pages, so the fields are looked up inside the focused
        // child, not the whole pager, to read the page being shown.
        viewPager.requestFocus();
        View v = viewPager.getFocusedChild();

        EditText edtLicensePlate = (EditText)v.findViewById(R.id.txtLicensePlate);
        EditText edtOdometer = (EditText)v.findViewById(R.id.txtOdometer);
        Switch sw = (Switch)v.findViewById(R.id.swIsMine);

        // A plate is required only while the switch is on; with the switch off an empty plate is
        // allowed, because the car is then deleted.
        if (edtLicensePlate.getText().toString().equals("") && sw.isChecked()) {
            edtLicensePlate.setError(getResources().getString(R.string.required_field));
        } else {
            Util.hideSoftKeyboard(MeuVeiculoTourActivity.this);

            // The dash that the adapter's watcher inserts is removed, e.g. "ABC-1234" is sent as
            // "ABC1234".
            String placa = edtLicensePlate.getText().toString().replace("-", "");
            String odometer = Util.limpaMascara(edtOdometer.getText().toString());

            SendDataToServer sendDataToServer = new SendDataToServer(MeuVeiculoTourActivity.this, odometer, sw.isChecked(), placa);

            sendDataToServer.execute();
        }
    }

    private void finishThisActivity () {
        // Runs only after every car has been sent, so the preference is overwritten only on
        // completion.
        Config.savePreferencesString("car_tour_started","",this);

        // With the flag set the activity just closes back to its caller; otherwise MainActivity is
        // started with a slide transition.
        if (!onlyNotVerified) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }

        MeuVeiculoTourActivity.this.finish();
    }

    public class PopulateBackgroundTask extends AsyncTask<Void,Void,String> {
        private Context context;
        private ProgressDialog progressDialog;

        public PopulateBackgroundTask (Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context,"",getText(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                // Assigned on the background thread, before onPostExecute hands it to the adapter.
                groupCompany = groupCompanyProxy.getCompany();

                // These calls assign the activity fields modelCar, modelClient and list from the
                // background thread.
                populateModels();
                populateListItens();

                // An empty string tells onPostExecute that loading succeeded.
                return retorno;
            } catch (Exception ex) {
                // The error text is returned; onPostExecute then shows the load error and closes
                // the tour without marking it done.
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Any non-empty result comes from the catch block.
            if (!s.isEmpty()) {
                Toast.makeText(context, R.string.erro_ao_carregar_dados, Toast.LENGTH_LONG).show();
                MeuVeiculoTourActivity.this.finish();
                return;
            }
            // The adapter casts this context to its listener, so it must be this activity.
            pagerAdapter = new MeuVeiculoTourPagerAdapter(context,list,groupCompany);
            viewPager.setAdapter(pagerAdapter);
            // Sets the starting index from the page the new adapter shows.
            pagerIndex = viewPager.getCurrentItem();
        }
    }

    public class SendDataToServer extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private String odometer;
        private Boolean isMine;
        private String licensePlate;

        /**
         * Captured when the task is built on the UI thread, so the car sent is the one shown when
         * Next was clicked.
         */
        private int position = pagerIndex;

        public SendDataToServer(Context context, String odometer, Boolean isMine, String licensePlate) {
            this.odometer = odometer;
            this.isMine = isMine;
            this.context = context;
            this.licensePlate = licensePlate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno;
            try {
                ModelCar car = list.get(position);
                car.setContext(context);

                // Switch on gives "edit" with possui_veiculo "SIM"; switch off gives "delete" with
                // "NAO".
                String operation = "edit";
                if (!isMine)
                    operation = "delete";

                String possuiVeiculo = "NAO";
                if (isMine)
                    possuiVeiculo = "SIM";

                String[] name = new String[3];
                name[0] = "data[Car][odometer]";
                name[1] = "data[Car][possui_veiculo]";
                name[2] = "data[Car][license_plate]";

                // Companies that do not use plates get the same typed value posted under the
                // chassi key instead.
                if (!groupCompany.getUsePlate()) {
                    name[2] = "data[Car][chassi]";
                }

                String[] value = new String[3];
                value[0] = odometer;
                value[1] = possuiVeiculo;
                value[2] = licensePlate;

                // For example a car with server id 42 and the switch off posts to
                // "/cars/delete2/42".
                retorno = Config.downloadUrl("/cars/" + operation + "2/" + car.getServer_id(), name, value);

                // A reply that is not JSON with a "message" key throws, and the catch turns it
                // into an "Erro: " string.
                JSONObject obj = new JSONObject(retorno);

                if (obj.getString("message").equals("ok")) {
                    retorno = "ok";
                    if (operation.equals("edit")) {
                        car.setOdometer(odometer);
                        car.setVerified(1L);
                        if (groupCompany.getUsePlate()) {
                            car.setLicense_plate(licensePlate);
                        } else {
                            car.setChassi(licensePlate);
                        }
                        // Local changes happen only after the server says "ok". A deleted car
                        // stays in list, so later positions still match their pages.
                        car.update();
                    }

                    if (operation.equals("delete")) {
                        car.delete();
                    }
                } else {
                    // Any value other than "ok" makes onPostExecute report a failure.
                    retorno = obj.getString("errors");
                }

                return retorno;
            } catch (Exception ex) {
                return "Erro: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A failed send is reported and the same car stays on screen to be sent again.
            // Otherwise it moves to the next page; after the last car the activity finishes.
            if (!s.equals("ok")) {
                // The message is filled with "salvar" or "excluir", depending on the switch.
                Toast.makeText(context, getString(R.string.nao_foi_possivel_excluir_este_veiculo, isMine ? "salvar" : "excluir"), Toast.LENGTH_LONG).show();
                return;
            }
            // Example: with 3 cars, a successful send on page 2 makes pagerIndex 3, which equals
            // list.size(), so the tour finishes.
            pagerIndex++;
            if (pagerIndex >= list.size()) {
                finishThisActivity();
            } else {
                viewPager.setCurrentItem(pagerIndex,true);
            }
        }
    }
}

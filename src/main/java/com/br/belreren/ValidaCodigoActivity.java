/*
 * Checks a password-reset code typed by the user against the server and, if it is accepted, moves
 * on to the password change screen. A background thread recomputes, about once a second, how much
 * of the ten-minute window since the stored request date has passed. It posts that percentage to
 * the UI thread, where the progress bar is updated and the button is disabled once it reaches 100.
 * Pressing the button checks that the field is filled, hides the keyboard and starts
 * ValidaCodigoTask, which posts the stored CPF/CNPJ and email with the code and, on success,
 * stores the code and the returned client id.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.br.belreren.narita.R;

import org.json.JSONObject;

public class ValidaCodigoActivity extends AppCompatActivity {
    /**
     * Length of the validity window in seconds: 60 * 10 = 600.
     */
    private static long TIME_TO_WAIT = (60 * 10); //10 Minutos
    private ProgressBar mProgress;
    /**
     * Percentage of the window already used, written by the timer thread and by onPause and read
     * on the UI thread; at 100 or more the timer loop ends.
     */
    private int mProgressStatus = 0;
    private Handler mHandler = new Handler();
    private EditText txtCodigo;
    private Button btnValidaCodigo;
    private String LOG_TAG = "VALIDACODIGO";
    /**
     * Date of the reset request read from preferences; while it is empty, elapsedTime leaves the
     * progress untouched.
     */
    private String requestedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valida_codigo);

        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        requestedDate = Config.getPreferencesString(Util.PASSWORD_REQUEST_DATE, this);

        txtCodigo = (EditText) findViewById(R.id.txtCodigo);
        btnValidaCodigo   = (Button) findViewById(R.id.btnValidaCodigo);

        btnValidaCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnValidaCodigoClicked(view);
            }
        });

        // Tracks the code's expiry time in a background thread
        new Thread(new Runnable() {
            public void run() {
                // Each pass waits about one second inside elapsedTime and then posts the new
                // value, so the bar refreshes roughly once per second until the window is used up.
                while (mProgressStatus < 100) {

                    elapsedTime();

                    // Update the progress bar
                    mHandler.post(new Runnable() {
                        // Runs on the UI thread through mHandler, since the views may only be
                        // touched there.
                        public void run() {
                            mProgress.setProgress(mProgressStatus);

                            // Once expired, the button stays disabled for the rest of this
                            // screen's life.
                            if(mProgressStatus >=100){
                                btnValidaCodigo.setEnabled(false);
                                btnValidaCodigo.setText(R.string.codigo_expirado);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Forcing the status to 100 makes the timer loop stop at its next check.
        mProgressStatus = 100;
    }


    /**
     * Sleeps one second, then converts the seconds since the request into a percentage of
     * TIME_TO_WAIT; for example 150 seconds gives 150 / 600 * 100 = 25, and 600 or more gives 100
     * or above. Any exception is logged and leaves the status unchanged.
     */
    private void elapsedTime(){
        try {
            if (!requestedDate.equals("")) {
                Thread.sleep(1000);
                long seconds = Util.howManySecondsFromToday(requestedDate);

                mProgressStatus =(int)(((float)seconds/TIME_TO_WAIT) * 100);
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Erro ao verificar o tempo corrente: " + ex.getMessage());
        }
    }




    /**
     * Clears old errors first so a message from an earlier attempt does not stay after the field
     * is corrected; the request is sent only when validation passes.
     */
    private void btnValidaCodigoClicked(View v){
        resetErrorFields();

        if (validateFields()){
            //Recolhe o teclado
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            ValidaCodigoTask task = new ValidaCodigoTask(ValidaCodigoActivity.this);
            task.execute();
        }
    }


    /**
     * Returns false and marks the code field with the required-field message when it is empty; a
     * field holding only spaces counts as filled.
     */
    private boolean validateFields(){
        boolean validate = true;
        boolean focusRequested = false;

        String msgError = getString(R.string.campo_obrigatorio);

        if (txtCodigo.getText().toString().isEmpty()) {
            txtCodigo.setError(msgError);
            if (!focusRequested){
                txtCodigo.requestFocus();
            }

            validate = false;
        }
        
        return validate;
    }

    private void resetErrorFields() {
        txtCodigo.setError(null);
    }


    /**
     * Sends the code to the server off the UI thread; the outcome reaches onPostExecute through
     * hasError and errorMessage rather than through the returned string, which stays empty.
     */
    private class ValidaCodigoTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private String[] values;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        /**
         * The request values are read here, on the UI thread where the task is created, so
         * doInBackground never reads the EditText; the order CPF/CNPJ, email, code matches the
         * keys built in doInBackground.
         */
        public ValidaCodigoTask(Context context) {
            this.context = context;

            values = new String[]{
                    Config.getPreferencesString(Util.PASSWORD_REQUEST_CPF, ValidaCodigoActivity.this),
                    Config.getPreferencesString(Util.PASSWORD_REQUEST_EMAIL, ValidaCodigoActivity.this),
                    txtCodigo.getText().toString()
            };
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";

            try {
                // Each key pairs with the entry of values at the same index.
                String keys[] = {
                        "data[Client][cpf_cnpj]",
                        "data[Client][email]",
                        "data[Client][reset_code]"
                };

                String postData = Config.downloadUrl("/ClientsResetPasswords/validateRecoverCode", keys, values);

                Log.w(LOG_TAG, "Data: " + postData);
                JSONObject retornoJSON = new JSONObject(postData);

                // A response with an error field is shown to the user as received; any other
                // response must carry an id, or getString throws and the catch below reports a
                // generic error.
                if (retornoJSON.has("error")){
                    hasError = true;
                    errorMessage = retornoJSON.getString("error");
                }else{
                    // The accepted code and the client id are stored in preferences before the
                    // next screen is opened.
                    Config.savePreferencesString(Util.PASSWORD_REQUEST_CODE, values[2], ValidaCodigoActivity.this);
                    Config.savePreferencesString(Util.PASSWORD_CLIENT_ID, retornoJSON.getString("id"), ValidaCodigoActivity.this);
                }


            }catch(Exception ex){
                // Network, JSON and missing-field failures all end here and produce a localized
                // message that includes the exception text.
                hasError = true;
                errorMessage = getString(R.string.erro_ao_solicitar_codigo_para_alterar_senha, ex.getMessage());
                Log.e(LOG_TAG, "Erro ao solicitar código para alterar senha: " + ex.getMessage());
            }

            return retorno;
        }

        private Boolean hasError = false;
        private String errorMessage = "";

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The loading dialog is dismissed before either outcome so it does not cover the alert
            // or linger over the next screen.
            progressDialog.dismiss();

            if (hasError){
                AlertDialog.Builder builder = new AlertDialog.Builder(ValidaCodigoActivity.this, R.style.AlertDialogTheme);

                builder.setMessage(errorMessage)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                return;
                            }
                        })
                        .show();
            }else{
                // On success the flow moves to AlteraSenhaActivity with a slide transition, and
                // this screen is finished so back does not return to it.
                Intent intent = new Intent(ValidaCodigoActivity.this, AlteraSenhaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                finish();

            }
        }
    }
}

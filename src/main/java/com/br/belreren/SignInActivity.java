/*
 * Lets a client sign in with e-mail or CPF, or ask the server for a password recovery code. For
 * sign-in, the form is validated and then SignInTask posts the login and password in the
 * background. On an "ok" reply, salvaClienteLogado stores the client, cars, dealers and session
 * preferences, and abreMainActivity replaces the task with the main screen; otherwise the joined
 * errors are shown in a dialog. For recovery, the dialog runs SolicitaCodigoTask, which saves the
 * CPF, e-mail and request time before opening ValidaCodigoActivity. Each task sets hasError and
 * errorMessage in the background and reads them in onPostExecute; the three static helpers are
 * shared with SignUpActivity.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.br.belreren.narita.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in with e-mail or CPF and password. "Esqueci minha senha" asks the server for a recovery
 * code (CPF and e-mail) and opens ValidaCodigoActivity.
 */
public class SignInActivity extends AppCompatActivity {

    private static String LOG_TAG = "SIGNIN";
    private EditText txtLogin;
    private EditText txtSenha;
    private Button btnEntrar;
    private Button btnEsqueciSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        txtLogin = (EditText) findViewById(R.id.txtLogin);
        txtSenha = (EditText) findViewById(R.id.txtSenha);
        btnEntrar = (Button) findViewById(R.id.btnEntrar);
        btnEsqueciSenha = (Button) findViewById(R.id.btnEsqueciSenha);

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEntrarClicked(v);
            }
        });

        btnEsqueciSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSolicitaCodigoDialog();
            }
        });
    }

    /**
     * Sets the required-field error on each empty field and returns false if any is empty. The
     * login is trimmed first, but the password is not, so a password made only of spaces passes
     * this check.
     */
    private boolean validateFields() {
        boolean validate = true;
        boolean focusRequested = false;
        String msgError = getString(R.string.campo_obrigatorio);

        if (txtLogin.getText().toString().trim().isEmpty()) {
            txtLogin.setError(msgError);
            txtLogin.requestFocus();
            // focusRequested stops the password check from taking focus away from the login field
            // when both are empty.
            focusRequested = true;
            validate = false;
        }
        if (txtSenha.getText().toString().isEmpty()) {
            txtSenha.setError(msgError);
            if (!focusRequested) {
                txtSenha.requestFocus();
            }
            validate = false;
        }
        return validate;
    }

    private void btnEntrarClicked(View v) {
        // validateFields only sets errors and never clears them, so errors from the last attempt
        // are cleared here first.
        txtLogin.setError(null);
        txtSenha.setError(null);
        if (validateFields()) {
            Util.hideSoftKeyboard(this);

            // A new task is made on each click because an AsyncTask instance can be executed only
            // once. Its constructor reads both fields here, on the UI thread.
            SignInTask task = new SignInTask(this);
            task.execute();
        }
    }

    private void showSolicitaCodigoDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_solicita_codigo, null);
        final EditText txtCpfRecuperar = (EditText) view.findViewById(R.id.txtCpfRecuperar);
        final EditText txtEmailRecuperar = (EditText) view.findViewById(R.id.txtEmailRecuperar);

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.esqueci_minha_senha)
                .setView(view)
                .setPositiveButton(R.string.enviar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The CPF loses its mask before the empty check, so input made only of
                        // mask characters, such as "..-", counts as empty.
                        String cpf = Util.limpaMascara(txtCpfRecuperar.getText().toString().trim());
                        String email = txtEmailRecuperar.getText().toString().trim();
                        if (cpf.isEmpty() || email.isEmpty()) {
                            Toast.makeText(SignInActivity.this, R.string.alguns_campos_sao_obrigatorios, Toast.LENGTH_LONG).show();
                        } else {
                            SolicitaCodigoTask task = new SolicitaCodigoTask(SignInActivity.this, cpf, email);
                            task.execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Empty handler: the dialog already closes itself when either button is
                    // pressed.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    private void showErrorMessage(String errorMessage) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * Stores what the app reads about the signed-in client from a sign-in or sign-up reply
     * {"message":"ok","client":[{"Client":{...}}],"cars":[{"Car":{...},"CarsPicture":[...]}]}:
     * the users row, the cars (the car tour then asks to confirm them), the dealers and the
     * session preferences.
     */
    static void salvaClienteLogado(Context context, JSONObject retornoJSON) throws Exception {
        // "client" is read as text and parsed again, and its first element's "Client" object holds
        // the row. A missing key or an empty array throws JSONException, which the callers' catch
        // reports as a failure.
        JSONArray arrayClient = new JSONArray(retornoJSON.getString("client"));
        JSONObject client = new JSONObject(arrayClient.getJSONObject(0).getString("Client"));
        // The server id is read before the local save so that it can be stored as server_user_id
        // later.
        Long serverId = client.getLong("id");

        ModelClient modelClient = new ModelClient();
        modelClient.setContext(context);
        // A failed save throws, so the caller shows an error instead of opening the main screen.
        if (!modelClient.save(client)) {
            throw new Exception("Cliente não gravado");
        }

        if (retornoJSON.has("cars")) {
            JSONArray carsArray = new JSONArray(retornoJSON.getString("cars"));
            ModelCar car = new ModelCar();
            car.setContext(context);
            for (int i = 0; i < carsArray.length(); i++) {
                car.save(carsArray.getJSONObject(i));
                // The same ModelCar object is reused for every element, so the id left by the last
                // save is cleared before the next element.
                car.setId(null);
            }
            // Only a non-empty list sets the tour flag; a reply with no "cars" key or an empty
            // array leaves it as it was.
            if (carsArray.length() != 0) {
                Config.savePreferencesString("car_tour_started", "1", context);
            }
        }

        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(context);
        // Both callers run this from doInBackground, so the dealer list, like every other step
        // here, is handled off the main thread.
        modelDealer.downloadList();

        // firstName, lastName, userName, userEmail and userCpf
        modelClient.saveUserToConfig(context);

        HashMap<String, String> prefs = new HashMap<>();
        // userId is the local users row, server_user_id the server's client id.
        prefs.put("userId", String.valueOf(modelClient.getId()));
        prefs.put("server_user_id", String.valueOf(serverId));
        prefs.put("updated", "1");
        Config.savePreferences(prefs, context);
    }

    /**
     * Joins the values of a style-A "errors" object into one message.
     */
    static String juntaErros(JSONObject retornoJSON) throws Exception {
        // Iteration order of JSONObject keys is not fixed, so the order of messages may vary. For
        // example, {"email":"Já cadastrado","cpf_cnpj":"Inválido"} gives "Já cadastrado Inválido "
        // with a trailing space. If there is no "errors" key, this throws, and the caller's catch
        // handles it.
        JSONObject errors = retornoJSON.getJSONObject("errors");
        Iterator<String> keys = errors.keys();
        String errorMessage = "";
        while (keys.hasNext()) {
            errorMessage = errorMessage + errors.getString(keys.next()) + " ";
        }
        return errorMessage;
    }

    /**
     * Opens the main screen as the only activity left.
     */
    static void abreMainActivity(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back from the main
        // screen cannot return to sign-in or sign-up.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The transition must follow startActivity; finish closes the calling screen as well.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        activity.finish();
    }

    private class SignInTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        /**
         * keys and values are parallel arrays: the login value goes with the e-mail or CPF key,
         * and the password goes with the password key.
         */
        private String[] keys;
        private String[] values;
        private Boolean hasError = false;
        private String errorMessage = "";

        public SignInTask(Context context) {
            this.context = context;
            String login = txtLogin.getText().toString().trim();
            // An e-mail goes as e-mail, anything else as CPF without its mask.
            if (login.contains("@")) {
                keys = new String[]{"data[Client][email]", "data[Client][password]"};
            } else {
                keys = new String[]{"data[Client][cpf_cnpj]", "data[Client][password]"};
                // For example, "123.456.789-09" is sent as "12345678909". The password is sent
                // untrimmed.
                login = Util.limpaMascara(login);
            }
            values = new String[]{login, txtSenha.getText().toString()};
        }

        @Override
        protected void onPreExecute() {
            // The four-argument show makes a dialog that the user cannot cancel, so the screen
            // stays blocked until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String retorno = Config.downloadUrl("/clients/login", keys, values, 30000, 35000);
                JSONObject retornoJSON = new JSONObject(retorno);
                // A reply without "message" throws here and ends up in the catch, the same as a
                // network failure.
                if (retornoJSON.getString("message").equals("ok")) {
                    salvaClienteLogado(context, retornoJSON);
                } else {
                    hasError = true;
                    errorMessage = juntaErros(retornoJSON);
                }
            } catch (Exception ex) {
                // Any failure, including a save error thrown by salvaClienteLogado, shows the same
                // server message; the cause is only logged.
                hasError = true;
                errorMessage = getString(R.string.nao_foi_possivel_acessar_o_servidor_tentar_novamente);
                Log.e(LOG_TAG, "Erro ao entrar: " + ex.getMessage());
            }
            // The return value is unused, because the outcome travels in hasError and
            // errorMessage.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (hasError) {
                showErrorMessage(errorMessage);
            } else {
                abreMainActivity(SignInActivity.this);
            }
        }
    }

    private class SolicitaCodigoTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private String[] values;
        private Boolean hasError = false;
        private String errorMessage = "";

        /**
         * values[0] is the CPF and values[1] the e-mail; this order must match the keys in
         * doInBackground and the preferences saved there.
         */
        public SolicitaCodigoTask(Context context, String cpf, String email) {
            this.context = context;
            values = new String[]{cpf, email};
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String[] keys = {"data[Client][cpf_cnpj]", "data[Client][email]"};
                // Unlike login, this call passes no timeouts, so it uses the shorter overload of
                // downloadUrl.
                String retorno = Config.downloadUrl("/ClientsResetPasswords/requestRecoverCode", keys, values);
                JSONObject retornoJSON = new JSONObject(retorno);
                // This endpoint reports failure as a single "error" string, not the "errors"
                // object that juntaErros reads, and any reply without "error" counts as success.
                if (retornoJSON.has("error")) {
                    hasError = true;
                    errorMessage = retornoJSON.getString("error");
                } else {
                    // ValidaCodigoActivity and AlteraSenhaActivity read these; the date starts
                    // the code's ten minutes.
                    Config.savePreferencesString(Util.PASSWORD_REQUEST_CPF, values[0], context);
                    Config.savePreferencesString(Util.PASSWORD_REQUEST_EMAIL, values[1], context);
                    Config.savePreferencesString(Util.PASSWORD_REQUEST_DATE, Config.hojeString(), context);
                }
            } catch (Exception ex) {
                hasError = true;
                // The exception text is passed as the format argument of the string resource, so
                // the user sees the cause.
                errorMessage = getString(R.string.erro_ao_solicitar_codigo_para_alterar_senha, ex.getMessage());
                Log.e(LOG_TAG, "Erro ao solicitar código para alterar senha: " + ex.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (hasError) {
                showErrorMessage(errorMessage);
            } else {
                Toast.makeText(context, R.string.codigo_enviado, Toast.LENGTH_LONG).show();
                // AlteraSenhaActivity ends by opening a new sign-in screen.
                Intent intent = new Intent(SignInActivity.this, ValidaCodigoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                // The sign-in screen is closed, so Back from code validation leaves the app task
                // instead of returning here.
                finish();
            }
        }
    }
}

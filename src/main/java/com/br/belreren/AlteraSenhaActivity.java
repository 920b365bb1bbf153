/*
 * Lets a user set a new password after a reset request. The two fields are first checked locally.
 * An AsyncTask then posts the stored CPF/CNPJ, email and reset code, with the new password, to the
 * change-password endpoint for the stored client id. While it runs a progress dialog is shown. A
 * server or local error appears in an alert; on success the sign-in screen opens and this one
 * closes. The reset values must already be in preferences when the task is created.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.br.belreren.narita.R;

import org.json.JSONObject;

public class AlteraSenhaActivity extends AppCompatActivity {

    private static String LOG_TAG = "ALTERASENHA";
    EditText txtSenha;
    EditText txtConfirmaSenha;
    Button btnAlteraSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altera_senha);

        txtSenha = (EditText) findViewById(R.id.txtSenha);
        txtConfirmaSenha = (EditText) findViewById(R.id.txtConfirmaSenha);
        btnAlteraSenha = (Button) findViewById(R.id.btnAlteraSenha);

        btnAlteraSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAlteraSenhaClicked(v);
            }
        });


    }

    /**
     * Runs all three checks so every failing field shows its error at once. Focus moves to the
     * confirmation field only if the password field was not empty. Example: password "abc" with an
     * empty confirmation first gets the required message, then the mismatch check replaces it with
     * the mismatch message. When both are empty the equality check passes, since "" equals "".
     */
    private boolean validateFields() {

        boolean validate = true;
        boolean focusRequested = false;
        String msgError = getResources().getString(R.string.campo_obrigatorio);
        if (txtSenha.getText().toString().isEmpty()) {
            txtSenha.setError(msgError);
            focusRequested = true;
            validate = false;
        }
        if (txtConfirmaSenha.getText().toString().isEmpty()) {
            txtConfirmaSenha.setError(msgError);
            if (!focusRequested) {
                txtConfirmaSenha.requestFocus();
                focusRequested = true;
            }
            validate = false;
        }
        if (!txtSenha.getText().toString().equals(txtConfirmaSenha.getText().toString())) {
            txtConfirmaSenha.setError(getResources().getString(R.string.as_senhas_nao_sao_iguais));
            if (!focusRequested) {
                txtConfirmaSenha.requestFocus();
            }
            validate = false;
        }
        return validate;
    }

    /**
     * Clears errors from the previous attempt so a field fixed since then doesn't keep its old
     * message.
     */
    private void resetErrorFields() {
        txtSenha.setError(null);
        txtConfirmaSenha.setError(null);
    }

    private void btnAlteraSenhaClicked(View v) {
        resetErrorFields();
        if (validateFields()) {
            // Hides the keyboard before the progress dialog and any alert appear.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            AlteraSenhaTask task = new AlteraSenhaTask(this);
            task.execute();
        }
    }

    private class AlteraSenhaTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ProgressDialog progressDialog;
        private Boolean hasError = false;
        private String errorMessage = "";
        private String client_id = "";
        private String[] values;

        public AlteraSenhaTask(Context context) {
            this.context = context;
            // Built on the UI thread when the task is created, so the password text is read before
            // background work starts. The order must match the keys array in doInBackground,
            // position by position.
            values = new String[]{Config.getPreferencesString(Util.PASSWORD_REQUEST_CPF, AlteraSenhaActivity.this),
                    Config.getPreferencesString(Util.PASSWORD_REQUEST_EMAIL, AlteraSenhaActivity.this),
                    Config.getPreferencesString(Util.PASSWORD_REQUEST_CODE, AlteraSenhaActivity.this),
                    txtSenha.getText().toString()};

            client_id = Config.getPreferencesString(Util.PASSWORD_CLIENT_ID, AlteraSenhaActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "",
                    getResources().getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                String[] keys = {"data[Client][cpf_cnpj]", "data[Client][email]", "data[Client][reset_code]",
                        "data[Client][password]"};
                String postData = Config.downloadUrl("/ClientsResetPasswords/changePassword/" + client_id, keys, values);
                JSONObject retornoJSON = new JSONObject(postData);
                // A JSON reply with an "error" key counts as failure and its text is shown to the
                // user. Any other JSON reply counts as success.
                if (retornoJSON.has("error")) {
                    hasError = true;
                    errorMessage = retornoJSON.getString("error");
                }
            } catch (Exception ex) {
                hasError = true;
                errorMessage = getResources().getString(R.string.erro_ao_solicitar_codigo_para_alterar_senha, ex.getMessage());
                Log.e(LOG_TAG, errorMessage);
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before either branch so the dialog closes on success and on failure alike.
            progressDialog.dismiss();
            if (hasError) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AlteraSenhaActivity.this, R.style.AlertDialogTheme);
                builder.setMessage(errorMessage)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            } else {
                Toast.makeText(AlteraSenhaActivity.this, R.string.senha_alterada, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AlteraSenhaActivity.this, SignInActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                // Finishing removes the password form from the back stack once the change has gone
                // through.
                finish();
            }
        }
    }

}

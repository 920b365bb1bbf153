/*
 * Registers a new client from six form fields. The register button runs validateFields, and if
 * every check passes, SignUpTask posts the unmasked data to the server in the background. The
 * reply has the same format as sign-in, so SignInActivity's static helpers handle it:
 * salvaClienteLogado stores the session, juntaErros builds the error text, and abreMainActivity
 * opens the main screen. The task's hasError and errorMessage carry the outcome from
 * doInBackground to onPostExecute.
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
import android.widget.Button;
import android.widget.EditText;

import com.br.belreren.narita.R;

import org.json.JSONObject;

/**
 * Registers a new client (name, e-mail, CPF, password), stores the session like sign-in and opens
 * the main screen. Also reached when MainActivity asks for a new registration.
 */
public class SignUpActivity extends AppCompatActivity {

    private static String LOG_TAG = "SIGNUP";
    private EditText txtNome;
    private EditText txtSobrenome;
    private EditText txtEmail;
    private EditText txtCpf;
    private EditText txtSenha;
    private EditText txtConfirmaSenha;
    private Button btnCadastrar;
    private Button btnJaTenhoCadastro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        txtNome = (EditText) findViewById(R.id.txtNome);
        txtSobrenome = (EditText) findViewById(R.id.txtSobrenome);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtCpf = (EditText) findViewById(R.id.txtCpf);
        txtSenha = (EditText) findViewById(R.id.txtSenha);
        txtConfirmaSenha = (EditText) findViewById(R.id.txtConfirmaSenha);
        btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
        btnJaTenhoCadastro = (Button) findViewById(R.id.btnJaTenhoCadastro);

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCadastrarClicked();
            }
        });

        btnJaTenhoCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in opens on top of this screen without finishing it, so Back returns to the
                // registration form.
                Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }

    /**
     * Every field is required; the CPF must be valid and the passwords equal. Focus goes to the
     * first field that failed.
     */
    private boolean validateFields() {
        boolean validate = true;
        EditText firstError = null;
        String msgError = getString(R.string.campo_obrigatorio);

        // The array is in screen order, and this order decides which failed field gets focus.
        EditText[] fields = {txtNome, txtSobrenome, txtEmail, txtCpf, txtSenha, txtConfirmaSenha};
        for (EditText field : fields) {
            // Errors from the previous attempt are cleared here, so each click shows only current
            // problems.
            field.setError(null);
            // Every field is trimmed for this check, so passwords made only of spaces count as
            // empty, even though they are sent untrimmed.
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(msgError);
                if (firstError == null) firstError = field;
                validate = false;
            }
        }
        // The CPF is checked only when it was not already flagged empty, so an empty CPF shows
        // just the required message. For example, "111.111.111-11" is rejected because its eleven
        // digits are equal.
        if (txtCpf.getError() == null && !Util.isValidCPF(Util.limpaMascara(txtCpf.getText().toString().trim()))) {
            txtCpf.setError(getString(R.string.cpf_invalido));
            if (firstError == null) firstError = txtCpf;
            validate = false;
        }
        // The comparison is untrimmed. With password "abc" and an empty confirmation, this
        // mismatch message replaces the required-field error on the confirmation field.
        if (!txtSenha.getText().toString().equals(txtConfirmaSenha.getText().toString())) {
            txtConfirmaSenha.setError(getString(R.string.as_senhas_nao_sao_iguais));
            if (firstError == null) firstError = txtConfirmaSenha;
            validate = false;
        }
        if (firstError != null) {
            firstError.requestFocus();
        }
        return validate;
    }

    private void btnCadastrarClicked() {
        if (validateFields()) {
            Util.hideSoftKeyboard(this);

            // The constructor reads the fields on the UI thread before the work moves to the
            // background.
            SignUpTask task = new SignUpTask(this);
            task.execute();
        }
    }

    private class SignUpTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private String[] values;
        private Boolean hasError = false;
        private String errorMessage = "";

        public SignUpTask(Context context) {
            this.context = context;
            // The order must match keys in doInBackground.
            values = new String[]{
                    txtNome.getText().toString().trim(),
                    txtSobrenome.getText().toString().trim(),
                    txtEmail.getText().toString().trim(),
                    Util.limpaMascara(txtCpf.getText().toString().trim()),
                    txtSenha.getText().toString()
            };
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the form stays blocked until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String[] keys = {"data[Client][first_name]",
                        "data[Client][last_name]",
                        "data[Client][email]",
                        "data[Client][cpf_cnpj]",
                        "data[Client][password]"
                };
                String retorno = Config.downloadUrl("/clients/add2", keys, values, 30000, 35000);
                JSONObject retornoJSON = new JSONObject(retorno);
                // A reply without "message" throws and falls into the catch below.
                if (retornoJSON.getString("message").equals("ok")) {
                    SignInActivity.salvaClienteLogado(context, retornoJSON);
                } else {
                    hasError = true;
                    errorMessage = SignInActivity.juntaErros(retornoJSON);
                }
            } catch (Exception ex) {
                // Any failure, including a local save error from salvaClienteLogado, shows the
                // same "could not save your data" message; the cause is only logged.
                hasError = true;
                errorMessage = getString(R.string.nao_foi_possivel_salvar_seus_dados);
                Log.e(LOG_TAG, "Erro ao cadastrar: " + ex.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed before either outcome, so an error dialog never
            // opens on top of it.
            progressDialog.dismiss();
            if (hasError) {
                new AlertDialog.Builder(SignUpActivity.this, R.style.AlertDialogTheme)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            } else {
                // This clears the task, so after a successful registration Back cannot return to
                // this form or to sign-in.
                SignInActivity.abreMainActivity(SignUpActivity.this);
            }
        }
    }
}

/*
 * Shows a form for registering a new car, with a brand spinner, a model chosen on another screen,
 * color, odometer, a year/model field, a plate or chassi number and a photo. onCreate binds the
 * views, fills the spinner and starts LoadDataTask, which loads the GroupCompany in the
 * background. Brand preselection, the plate-or-chassi mode and the input listeners are set up only
 * after that load, because they all read groupCompany. Saving runs validateFields and then
 * SendFieldToServer, which posts the form and stores the returned id locally. onActivityResult
 * sorts results from the model picker, brand picker, camera and gallery by request code.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.helper.CustomTextUtil;
import com.br.belreren.helper.NumberTextWatcher;
import com.br.belreren.narita.R;
import com.br.belreren.util.PlacaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class MeuCarroAddActivity extends ActionBarActivity  {

    /**
     * Stays null until LoadDataTask finishes, so populateListeners, validateFields and
     * SendFieldToServer depend on that task having succeeded first.
     */
    private GroupCompany groupCompany;
    private EditText meu_carro_detail_modelEditText;
    private EditText meu_carro_detail_colorEditText;
    private EditText meu_carro_detail_odometerEditText;
    private EditText meu_carro_detail_licenseplateTextView;
    private EditText meu_carro_detail_anoModeloEditText;
    private PlacaUtil placaUtil;
    /**
     * Request code for ModelosActivity, kept apart from the codes 1 to 3 so onActivityResult can
     * tell the model result from the others.
     */
    private final int SELECT_MODEL = 1000;

    static final int REQUEST_TAKE_PHOTO = 1;
    static final int SELECT_PICTURE = 2;
    static final int SELECT_MARCA = 3;


    private Spinner marcaSpinner;
    /**
     * The same list backs dataAdapter, so the spinner positions used in lookups match its indexes,
     * and any change to it needs notifyDataSetChanged.
     */
    private ArrayList<String> list;
    private ArrayAdapter<String> dataAdapter;
    /**
     * Raw plate field text captured when Save is pressed; it is sent as the chassi when the
     * company does not use plates.
     */
    private String placa;
    /**
     * Filled from the server's car_id after a successful save.
     */
    public Long car_server_id;
    /**
     * Path of the image shown in the header, whether it came from the camera or was copied from
     * the gallery.
     */
    private String mCurrentPhotoPath;

    private ImageView meu_carro_detail_ImageViewBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meu_carro_add);

        meu_carro_detail_ImageViewBackground = (ImageView) findViewById(R.id.meu_carro_detail_ImageViewBackground);

        meu_carro_detail_modelEditText = (EditText)findViewById(R.id.meu_carro_detail_modelEditText);
        meu_carro_detail_colorEditText = (EditText)findViewById(R.id.meu_carro_detail_colorEditText);
        meu_carro_detail_odometerEditText = (EditText)findViewById(R.id.meu_carro_detail_odometerEditText);
        meu_carro_detail_licenseplateTextView = (EditText) findViewById(R.id.meu_carro_detail_licenseplateTextView);
        meu_carro_detail_anoModeloEditText  = (EditText) findViewById(R.id.meu_carro_detail_anoModeloEditText);

        placaUtil = new PlacaUtil();

        // Formats the odometer as the user types; the mask is stripped again in SendFieldToServer
        // before sending.
        meu_carro_detail_odometerEditText.addTextChangedListener(new NumberTextWatcher(meu_carro_detail_odometerEditText, "#,###,###.##", 0));

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getText(R.string.novo));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextInputLayout tilOdometer = (TextInputLayout)findViewById(R.id.til_odometer);
        tilOdometer.setHint(CustomTextUtil.getKmAtual());

        //popula o spinner marcaSpinner
        ModelMarcas modelMarcas = new ModelMarcas();
        modelMarcas.setContext(this);
        // Also used as the spinner's data and for index-based lookups, so the order returned here
        // fixes the spinner positions.
        list = modelMarcas.getMarcasArray();


        //popula o spinner marcaSpinner
        marcaSpinner = (Spinner) findViewById(R.id.marca_spinner);
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marcaSpinner.setAdapter(dataAdapter);

        // Everything that needs the company settings continues in LoadDataTask.onPostExecute, not
        // here.
        LoadDataTask loadDataTask = new LoadDataTask(this);
        loadDataTask.execute();
    }

    /**
     * Called only from LoadDataTask.onPostExecute, because the plate branch at the end reads
     * groupCompany.
     */
    private void populateListeners() {

         //insere a barra depois do ano ao digitar
         meu_carro_detail_anoModeloEditText.addTextChangedListener(new TextWatcher() {
            Boolean growing = true;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A single character removed with nothing put in its place is a deletion, so
                // growing is turned off and afterTextChanged will not add the slash back.
                growing = true;
                if(count == 1 && after == 0) {
                    growing = false;
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "2019" appends "/" to give "2019/". Deleting back from "2019/" leaves
                // length 4 with growing false, so the slash can be removed. The append fires this
                // watcher again at length 5, where the check fails, so it does not loop.
                if(s.length() == 4 && growing) {
                    s.append("/");
                }
            }
        });

        meu_carro_detail_modelEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected brand name as the title of the model picker; the picked
                // model returns under SELECT_MODEL.
                String marca = list.get(marcaSpinner.getSelectedItemPosition());
                Intent i = new Intent(MeuCarroAddActivity.this, ModelosActivity.class);
                i.putExtra("title",marca);
                startActivityForResult(i, SELECT_MODEL);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        // Without plates the field holds free text limited to 30 characters. With plates
        // PlacaUtil's watcher formats the input.
        if (!groupCompany.getUsePlate()) {
            meu_carro_detail_licenseplateTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
        } else {
            meu_carro_detail_licenseplateTextView.addTextChangedListener(placaUtil.createValueTextWatcher(meu_carro_detail_licenseplateTextView));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meu_carro_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save_carDetail:
                // validateFields clears only the plate error, so the year/model error is cleared
                // here before it runs again.
                meu_carro_detail_anoModeloEditText.setError(null);
                if (this.validateFields()) {
                    // Captured before the task starts, since SendFieldToServer uses it as the
                    // chassi value.
                    placa = meu_carro_detail_licenseplateTextView.getText().toString();
                    SendFieldToServer task = new SendFieldToServer(this,"add");
                    task.execute();
                }
                break;
            case android.R.id.home:
                // Up navigation closes with RESULT_OK, while the back button closes with
                // RESULT_CANCELED.
                this.finishThisActivity();
                break;
            default:
                break;
        }

        // Runs for every item, including Save and Home after they are handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishThisActivity(RESULT_CANCELED);
    }

    /**
     * Offers camera or gallery as the source of the car photo. The listener returns false for any
     * item it does not know.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean returnValue = true;
                switch (item.getItemId()) {
                    case R.id.action_take_picture:
                        dispatchTakePictureIntent();
                        break;
                    case R.id.action_open_gallery:
                        chooseExistingImage();
                        break;
                    default:
                        returnValue = false;
                        break;
                }
                return returnValue;
            }
        });

        inflater.inflate(R.menu.menu_take_picture, popup.getMenu());
        popup.show();
    }

    private void finishThisActivity(Integer result) {
        setResult(result);
        finish();
        // Runs after finish() so that the closing animation replaces the default transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void finishThisActivity() {
        finishThisActivity(RESULT_OK);
    }

    /**
     * Runs both checks even when the first fails, so the plate and year/model errors can show
     * together. Returns true only when neither set cancel.
     */
    private boolean validateFields() {

        // Reset errors.
        meu_carro_detail_licenseplateTextView.setError(null);

        boolean cancel = false;

        // Valida se a placa foi preenchida
        if (meu_carro_detail_licenseplateTextView.getText().toString().isEmpty()) {
            meu_carro_detail_licenseplateTextView.setError(getText(R.string.required_field));
            cancel = true;
        } else if (groupCompany.getUsePlate()) {
            String placaString = meu_carro_detail_licenseplateTextView.getText().toString();
            // Leaves the text in placaUtil, and SendFieldToServer later reads it back with
            // getLicencePlate.
            placaUtil.setLicencePlate(placaString);
            if (!placaUtil.isValid()) {
                meu_carro_detail_licenseplateTextView.setError(getText(R.string.placa_invalida));
                cancel = true;
            }
        }

        // Valida o ano/modelo
        String text = meu_carro_detail_anoModeloEditText.getText().toString();
        // An empty year/model is allowed; only a non-empty value must match the pattern.
        if (!Util.sAnoModeloRegex.matcher(text).matches() && !text.equals("")) {
            meu_carro_detail_anoModeloEditText.setError(getString(R.string.dados_invalidos));
            cancel = true;
        }

        if (cancel) {
            return false;
        }

        return true;
    }

    private void chooseExistingImage() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(i,"Select Picture"), SELECT_PICTURE);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = Config.createImageFile(this);
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider needs the authority declared for the provider in the manifest. The
                // camera app gets a content URI and writes the full-size image to photoFile.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".com.br.belreren.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The path is read back from the app preferences key cameraFileName instead of from a
        // field, and then displayed.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            SharedPreferences sharedPref = getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);
            mCurrentPhotoPath = sharedPref.getString("cameraFileName", "");
            setBackgroundPicture(mCurrentPhotoPath);
        } else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();

            //copia o arquivo da Gallery para a pasta da app
            try {
                // The gallery image is copied into a new app file so the header shows a local
                // copy. If creating that file fails, mCurrentPhotoPath keeps its earlier value,
                // and that value is displayed below.
                File imageLocalFile = Config.createImageFile(this);
                mCurrentPhotoPath = imageLocalFile.getAbsolutePath();
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(imageLocalFile);
                try {
                    try {
                        // Copies in 4 KB chunks; read returns -1 at end of stream, and both streams
                        // are closed even if a write fails.
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }

                        out.flush();
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("FILE EXCEPTION", "Erro ao criar arquivo");
            }
            setBackgroundPicture(mCurrentPhotoPath);

        } else if (requestCode == SELECT_MARCA) {
            String selecionado;
            if (data == null) selecionado = ""; else
                selecionado = data.getStringExtra("SELECIONADO");

            if (!selecionado.equals("")) {
                boolean localizou = false;
                int i = 0;
                while(i < list.size()) {
                    if (list.get(i).equals(selecionado)) {
                        localizou = true;
                        break;
                    }
                    i++;
                }
                // A brand not in the list goes just before the last entry, so that entry stays
                // last. For example [A, B, Z] becomes [A, B, X, Z], and the new item is at size-2
                // = 2.
                if (!localizou) {
                    list.add(list.size()-1, selecionado);
                    dataAdapter.notifyDataSetChanged();
                    marcaSpinner.setSelection(list.size()-2, true);
                } else {
                    marcaSpinner.setSelection(i, true);
                }
            } else {
                marcaSpinner.setSelection(0, true);
            }
        } else if (requestCode == SELECT_MODEL && resultCode == RESULT_OK) {
            // Only a RESULT_OK result reaches this branch; missing data clears the model field.
            String result = data == null? "" :  data.getStringExtra("SELECIONADO");
            meu_carro_detail_modelEditText.setText(result);
        } else {
            Log.e("Nao entrou aqui", "nada");
        }
    }

    private void setBackgroundPicture(String path) {
        meu_carro_detail_ImageViewBackground.setImageBitmap(Config.getPic(path));
    }

    /**
     * Loads the company settings off the UI thread and shows an indeterminate progress dialog
     * until they arrive. It returns "ok" on success or null on any exception.
     */
    private class LoadDataTask extends AsyncTask<Void,Void,String> {
        private ProgressDialog progressDialog;
        private Context context;

        public LoadDataTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(this.context,"",getText(R.string.carregando_aguarde),true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String returnValue = null;
            try {
                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(this.context);
                // Written from the background thread and read on the UI thread in onPostExecute.
                groupCompany = groupCompanyProxy.getCompany();
                returnValue = "ok";
            } catch (Exception ex) {
                Log.e("CAR ADD","Erro LoadDataTask: " + ex.getMessage());
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the company load. If doInBackground threw, groupCompany
            // is null and the screen cannot tell plate from chassi, so it says so and closes.
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(this.context, getString(R.string.erro_ao_carregar_dados), Toast.LENGTH_LONG).show();
                finishThisActivity(RESULT_CANCELED);
                return;
            }
            selecionaMarcaArmazenada();

            // Without plates the same field takes the chassi number, so only the hint changes.
            if (groupCompany.getUsePlate() == false) {
                meu_carro_detail_licenseplateTextView.setHint(R.string.chassi);
            }

            populateListeners();
        }
    }

    /**
     * Preselects the brand tied to the dealer of the last selected company, found by matching the
     * name exactly. An empty brand or a name not in the list leaves the spinner where it was.
     */
    private void selecionaMarcaArmazenada() {
        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(this);
        String empresaId = Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, this);
        // The company id is stored as a string in preferences, so it is parsed to a long here.
        modelDealer.setEmpresa_id(Long.parseLong(empresaId));
        modelDealer.readByEmpresaId();
        String marcaSelecionada = modelDealer.getMarcaBandeira();

        if (!marcaSelecionada.equals("")) {
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).equals(marcaSelecionada)) {
                    marcaSpinner.setSelection(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Sends the new car to the server and, on success, keeps the returned id locally. The
     * operation string selects the endpoint, so "add" posts to /cars/add2.
     */
    private class SendFieldToServer extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        private ModelCar car;
        private String operation;
        private Context context;

        public SendFieldToServer(Context context, String operation) {
            this.context = context;
            this.operation = operation;

            car = new ModelCar();
            car.setContext(this.context);
        }

        /**
         * Runs on the UI thread, so every view is read here and copied into car. doInBackground
         * then works only with car.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(this.context, "", getString(R.string.carregando_aguarde),true);

            car.setAnoModeloFabricacao(meu_carro_detail_anoModeloEditText.getText().toString());
            // Splits the combined year/model text into the two values sent as ano_modelo and
            // ano_fabricacao.
            car.separaAnoModelo();

            // Only one of plate or chassi is set, according to the company mode. The plate value
            // comes from placaUtil as left by validateFields.
            if (groupCompany.getUsePlate()) {
                car.setLicense_plate(placaUtil.getLicencePlate());
            } else {
                car.setChassi(placa);
            }

            car.setModel(meu_carro_detail_modelEditText.getText().toString());
            car.setColor(meu_carro_detail_colorEditText.getText().toString());
            String odometer = Util.limpaMascara(meu_carro_detail_odometerEditText.getText().toString());
            car.setOdometer(odometer);

            // Position 0 of the spinner is sent as an empty brand.
            String s = (marcaSpinner.getSelectedItemPosition() == 0)? "" : list.get(marcaSpinner.getSelectedItemPosition());
            car.setMarca(s);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {

                // Names are paired with valueArray by index, so both arrays must keep the same
                // order and length.
                String[] fieldArray = new String[]{
                        "data[Car][client_id]",
                        "data[Car][license_plate]",
                        "data[Car][model]",
                        "data[Car][color]",
                        "data[Car][odometer]",
                        "data[Car][ano_modelo]",
                        "data[Car][ano_fabricacao]",
                        "data[Car][signup]",
                        "data[Car][marca]",
                        "data[Car][chassi]",
                };

                String[] valueArray = new String[]{
                        Config.getServerUserId(this.context),
                        car.getLicense_plate(),
                        car.getModel(),
                        car.getColor(),
                        car.getOdometer(),
                        car.getAno_modelo(),
                        car.getAno_fabricacao(),
                        "false",
                        car.getMarca(),
                        car.getChassi(),
                };

                // The server replies with JSON: message "ok" with car_id on success, otherwise an
                // errors object.
                retorno = Config.downloadUrl("/cars/" + this.operation + "2",fieldArray, valueArray);
                JSONObject obj = new JSONObject(retorno);

                if (obj.getString("message").equals("ok")) {
                    retorno = "ok";
                    car_server_id = obj.getLong("car_id");

                    car.setServer_id(car_server_id);
                    // The local record is saved only after the server accepts the car, with its
                    // server id. The brand is also remembered in preferences.
                    car.update();
                    Config.savePreferencesString(Config.ULTIMA_MARCA_SELECIONADA, car.getMarca(), context);
                } else {
                    // Returns the errors JSON as text, which onPostExecute parses into a message.
                    retorno = obj.getString("errors");
                }
            } catch (Exception e) {
                // On an exception, retorno keeps whatever it held last, either "" or the raw
                // response, so onPostExecute does not take the success path.
                Log.e("POST DATA", "Erro ao converter retorno to JSON " + e.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String aString) {
            super.onPostExecute(aString);
            progressDialog.dismiss();
            // Success closes the screen with RESULT_OK. Any other string is treated as an errors
            // object.
            if (aString.equals("ok")) {
                Toast.makeText(this.context,getString(R.string.dados_salvos), Toast.LENGTH_SHORT).show();
                finishThisActivity();
            } else {
                try {
                    JSONObject errors = new JSONObject(aString);

                    // junta as mensagens de erro de todos os campos
                    Iterator<String> _error = errors.keys();
                    String errorMessage = "";
                    while (_error.hasNext()) {
                        String key = _error.next();
                        errorMessage += errors.getString(key) + " ";
                    }

                    Toast.makeText(this.context, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("ERRO: ", " " + ex.getMessage());
                }
            }
        }
    }
}

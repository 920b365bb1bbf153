/*
 * Runs the screen for starting or viewing a vehicle negotiation: a new car, a used car, or selling
 * one of the client's cars, chosen by the "finality" intent extra. After creation, LoadDataTask
 * loads the group company. It then either shows a stored deal read-only or asks the server for a
 * dynamic interface through InterfacesFromServerTask. When that interface is missing, has fewer
 * than two items or has unreadable history, the fixed spinner-and-text form is used instead. Both
 * forms end in SendFieldToServer, which posts the proposal and, when the server returns a non-zero
 * CRM id, saves it locally and closes the screen. The tasks share the activity's fields
 * (groupCompany, dealType, dealManager, the spinner lists), so each step relies on the one before
 * having set them.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.gson.EventDeal;
import com.br.belreren.helper.DetailsListAdapter;
import com.br.belreren.helper.DetailsListItem;
import com.br.belreren.model.Deal;
import com.br.belreren.model.deal.DealManager;
import com.br.belreren.model.deal.DealRecordInfo;
import com.br.belreren.narita.R;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for spinner selections, where only the brand spinner acts, and
 * for the fixed form's save button.
 */
public class NegociarVeiculoAddActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Spinner spnBrands;
    private Spinner spnModels;
    private Spinner spnCars;
    private EditText txtExtraInfo;
    private TextView lblInfo;
    private Button btnSaveDeal;
    private ListView listViewInterface;
    private LinearLayout llOldForm;
    private LinearLayout llBrand;
    private LinearLayout llCar;
    /**
     * Loaded in LoadDataTask before any form is built. Its getUsePlate flag decides whether a car
     * is identified by plate or by chassis in the summary, the car list and the posted
     * license_plate field.
     */
    private GroupCompany groupCompany;

    private String finality;
    private int empresaId;
    private String empresaName;

    private ModelMarcas modelMarcas;
    private ModelPurchaseProposal modelPurchaseProposal;
    private ModelCar modelCar;
    private DealManager dealManager;

    /**
     * Set from finality by defineDealType; stays null if finality matches none of the three known
     * values.
     */
    private Deal.dealType dealType;

    /**
     * Brand names from ModelMarcas. Position 0 is treated as no choice by validateFields and
     * onItemSelected, and a list of exactly two entries means one real brand, which
     * populateBrandsSpinner preselects.
     */
    private ArrayList<String> brandList;
    private ArrayList<String> modelList;
    private ArrayList<String> carList;
    private ArrayList<ModelCar> modelCarArrayList;

    private ArrayAdapter<String> modelAdapter;

    private DetailsListAdapter listAdapter;

    /**
     * Non-null only when an existing deal is opened. It routes LoadDataTask to the local deal, is
     * appended to the interface URL, and makes populateOldForm show the read-only summary.
     */
    private String crmId;
    /**
     * Local row id of the stored deal, read from the intent only on the crmId path.
     */
    private Long dealId;
    /**
     * Brand preset by the caller. On the crmId path a non-empty value sends the deal straight to
     * the read-only summary; for deals other than new-car it is cleared before DealManager
     * receives it.
     */
    private String marcaBandeira;
    private String idInterfaceNegociacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negociar_veiculo_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // checar se é CRIAR, USADO ou VENDER
        finality = this.getIntent().getExtras().getString("finality");
        empresaId = this.getIntent().getExtras().getInt("empresaId");
        marcaBandeira = this.getIntent().getExtras().getString("marcaBandeira");

        // infos extras (se houver)
        empresaName = this.getIntent().getExtras().getString("empresaName");
        // Only copied when present, so the field stays null otherwise, which is what every later
        // null check tests.
        if (this.getIntent().getExtras().getString("crmId") != null) {
            crmId = this.getIntent().getExtras().getString("crmId");
        }

        idInterfaceNegociacao = "";

        // Must run before the title line below, which reads dealType.
        defineDealType(finality);

        getSupportActionBar().setTitle(dealType.getTitleString());

        modelMarcas = new ModelMarcas();
        modelMarcas.setContext(this);
        // Filled before the views exist; populateBrandsSpinner, setDealerBrand and
        // SendFieldToServer only read it later.
        brandList = modelMarcas.getEmpresasMarcasArray();

        listViewInterface = (ListView) findViewById(R.id.listView);
        llOldForm = (LinearLayout) findViewById(R.id.llOldForm);
        llBrand = (LinearLayout) findViewById(R.id.llBrand);
        llCar = (LinearLayout) findViewById(R.id.llCar);
        btnSaveDeal = (Button) findViewById(R.id.btnSaveDeal);
        spnBrands = (Spinner) findViewById(R.id.spnBrands);
        spnModels = (Spinner) findViewById(R.id.spnModels);
        spnCars = (Spinner) findViewById(R.id.spnCars);
        txtExtraInfo = (EditText) findViewById(R.id.txtExtraInfo);
        lblInfo = (TextView) findViewById(R.id.lblInfo);

        // load group company - async first
        LoadDataTask loadDataTask = new LoadDataTask(this);
        // Every form is built from LoadDataTask.onPostExecute, so nothing is populated until
        // groupCompany has been loaded.
        loadDataTask.execute();
    }

    /**
     * Reads the stored proposal for dealId into the activity's modelPurchaseProposal.
     * populateOldData and InterfacesFromServerTask (through getEventFromCrm) both depend on it, so
     * on the crmId path it must run before either.
     */
    private void loadLocalDeal() {
        // ler negociação do DB Local
        modelPurchaseProposal = new ModelPurchaseProposal();
        modelPurchaseProposal.setContext(this);
        modelPurchaseProposal.setId(dealId);
        modelPurchaseProposal.read();

        defineDealType(finality);
    }

    /**
     * Builds a read-only text summary of the stored proposal, skipping empty parts, then hides the
     * inputs. The license_plate value is labelled as plate or chassis according to groupCompany,
     * the same rule SendFieldToServer used when storing it.
     */
    private void populateOldData() {
        String texto = getString(R.string.empresa_dois_pontos) + modelPurchaseProposal.getEmpresa() + "\n\n";

        if (!TextUtils.isEmpty(modelPurchaseProposal.getMarca()))
            texto += getString(R.string.marca_dois_pontos)+ modelPurchaseProposal.getMarca() + "\n\n";

        if (!TextUtils.isEmpty(modelPurchaseProposal.getModelo()))
            texto += getString(R.string.modelo_dois_pontos) + modelPurchaseProposal.getModelo() + "\n\n";

        if (!TextUtils.isEmpty(modelPurchaseProposal.getInformacoes_adicionais()))
            texto += getString(R.string.informacoes_adicionais_dois_pontos) + "\n\n" + modelPurchaseProposal.getInformacoes_adicionais();

        if (groupCompany.getUsePlate()) {
            if (!TextUtils.isEmpty(modelPurchaseProposal.getLicense_plate()))
                texto += "\n\n" + getString(R.string.veiculo_placa_dois_pontos) + modelPurchaseProposal.getLicense_plate();
        } else {
            if (!TextUtils.isEmpty(modelPurchaseProposal.getLicense_plate()))
                texto += "\n\n" + getString(R.string.veiculo_chassi_dois_pontos) + modelPurchaseProposal.getLicense_plate();
        }

        if (!TextUtils.isEmpty(modelPurchaseProposal.getStatus_crm()))
            texto += "\n\n" + getString(R.string.status_dois_pontos) + modelPurchaseProposal.getStatus_crm();

        if (modelPurchaseProposal.getCrm_id() != null)
            texto += "\n\n" + getString(R.string.protocolo_dois_pontos) + modelPurchaseProposal.getCrm_id();

        lblInfo.setText(texto);
        lblInfo.setTextSize(16);

        disableFields();
    }

    /**
     * Hides the extra-info box, the save button and the brand and car rows, leaving only the
     * summary text to read.
     */
    private void disableFields() {
        txtExtraInfo.setVisibility(View.GONE);
        btnSaveDeal.setVisibility(View.GONE);
        llBrand.setVisibility(View.GONE);
        llCar.setVisibility(View.GONE);
    }

    /**
     * Maps the three known finality strings to a type with independent ifs; any other value leaves
     * dealType unchanged. finality must be non-null, since equals is called on it.
     */
    private void defineDealType(String finality) {
        if (finality.equals("deal_car_new")) {
            dealType = Deal.dealType.DEAL_CAR_NEW;
        }
        if (finality.equals("deal_car_used")) {
            dealType = Deal.dealType.DEAL_CAR_USED;
        }
        if (finality.equals("deal_car_sell")) {
            dealType = Deal.dealType.DEAL_CAR_SELL;
        }
    }

    private void populateListeners() {
        btnSaveDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The fetch is asynchronous; the model spinner is refilled later in
     * ModelsFromServerTask.onPostExecute.
     */
    private void getModelsForBrand(String marca) {
        ModelsFromServerTask modelsFromServerTask = new ModelsFromServerTask(NegociarVeiculoAddActivity.this, marca);
        modelsFromServerTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow closes the screen the same way the back key does, with the same
            // slide animation.
            case android.R.id.home: {
                finishThisActivity();
                break;
            }
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity() {
        // Calling overridePendingTransition right after finish replaces the default exit animation
        // with the slide-out.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Clears earlier error marks first, so a corrected field stops showing red. It then checks
     * every rule without stopping at the first failure, so all bad fields are marked at once.
     * Example: a used-car deal with brand position 3, model position 0 and empty text returns
     * false, with the model spinner red and the text box flagged.
     */
    private boolean validateFields() {
        boolean res = true;

        txtExtraInfo.setError(null);
        spnBrands.setBackgroundResource(R.color.grey_50);
        spnModels.setBackgroundResource(R.color.grey_50);

        // Position 0 counts as unchosen: it holds either the placeholder or the single "no models"
        // entry from ModelsFromServerTask.
        if ((dealType == Deal.dealType.DEAL_CAR_NEW) || (dealType == Deal.dealType.DEAL_CAR_USED)) {
            if (spnBrands.getSelectedItemPosition() <= 0) {
                res = false;
                spnBrands.setBackgroundResource(R.color.red_300);
            }
            if (spnModels.getSelectedItemPosition() <= 0) {
                res = false;
                spnModels.setBackgroundResource(R.color.red_300);
            }
        }

        // A sell deal needs one of the client's cars; with none the spinner has no selection.
        if (dealType == Deal.dealType.DEAL_CAR_SELL && spnCars.getSelectedItemPosition() < 0) {
            res = false;
            spnCars.setBackgroundResource(R.color.red_300);
        }

        // Extra info is required for every deal type; only the exact empty string fails, so
        // whitespace alone passes.
        if (txtExtraInfo.getText().toString().equals("")) {
            res = false;
            txtExtraInfo.setError(getString(R.string.campo_obrigatorio));
        }

        return res;
    }

    /**
     * Builds the server-defined form. A DealManager made from the interface supplies the list
     * items and takes the adapter; it is optionally prefilled from saved history. With history the
     * list gets no footer, so no save button appears. A new deal gets the save footer, whose
     * handler validates through DealManager and posts getEventDealJson.
     */
    private void populateInterfaceList(DealRecordInfo dealRecordInfo, JSONArray eventInterface) {
        // Only a new-car deal carries the preset brand into DealManager; other types pass an empty
        // string.
        if (dealType != Deal.dealType.DEAL_CAR_NEW) {
            marcaBandeira = "";
        }

        if (eventInterface != null) {
            try {
                // Only the first element of the saved events array is used.
                EventDeal eventDeal = new Gson().fromJson(eventInterface.getJSONObject(0).toString(), EventDeal.class);
                dealManager = new DealManager(dealRecordInfo, eventDeal, this, marcaBandeira);
                dealManager.setHistoryFields(true);
            } catch (JSONException e) {
                Log.e("EVENTDEAL", "Erro ao tratar eventDeal: " + e.getMessage());
                // An unreadable history shows the fixed form, as a failed interface load does.
                populateOldForm();
                return;
            }
        } else {
            dealManager = new DealManager(dealRecordInfo, this, marcaBandeira);
        }

        List<DetailsListItem> list = dealManager.getDetailsListItems();

        // Example: an interface yielding one item, or none, shows the fixed form instead.
        if (list.size() < 2) {
            populateOldForm();
        } else {
            llOldForm.setVisibility(View.GONE);

            // monta adapter para a lista
            listAdapter = new DetailsListAdapter(this, dealManager.getDetailsListItems(), 4);
            dealManager.setListAdapter(listAdapter);
            listViewInterface.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, because the ListView adopts it as a footer.
            View footerView = inflater.inflate(R.layout.button_save_footer, null, false);

            if (eventInterface == null) {
                // The footer is added before setAdapter, the order older ListView versions
                // require.
                listViewInterface.addFooterView(footerView);
            }

            listViewInterface.setAdapter(listAdapter);

            // Preselecting the brand changes item data after the adapter is set, so the list is
            // redrawn.
            if (dealType == Deal.dealType.DEAL_CAR_NEW) {
                dealManager.setSelectedBrand(marcaBandeira);
                listAdapter.notifyDataSetChanged();
            }

            Button btnSave = (Button) footerView.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dealManager.validateDealOnSave()) {
                        Toast.makeText(NegociarVeiculoAddActivity.this, getString(R.string.alguns_campos_sao_obrigatorios), Toast.LENGTH_SHORT).show();
                        // The refresh redraws the items after validation so any state it changed
                        // is shown.
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // Passing the JSON selects SendFieldToServer's interface path, which
                        // blanks brand, model and extra info and sends the JSON instead.
                        String json = getEventDealJson();
                        SendFieldToServer sendFieldToServer = new SendFieldToServer(NegociarVeiculoAddActivity.this, json);
                        sendFieldToServer.execute();
                    }
                }
            });
        }
    }

    /**
     * Fixed-form fallback. A stored deal (crmId set) becomes the read-only summary, which needs
     * modelPurchaseProposal from loadLocalDeal. Otherwise the save button goes to onClick and the
     * visible rows depend on the deal type.
     */
    private void populateOldForm() {
        llOldForm.setVisibility(View.VISIBLE);

        if (crmId != null) {
            populateOldData();
        } else {
            // chamar ação do botão salvar
            btnSaveDeal.setOnClickListener(this);

            // populate cars if find de op
            if (dealType == Deal.dealType.DEAL_CAR_SELL) {
                llBrand.setVisibility(View.GONE);
                populateCarsSpinner();
            } else {
                // carregar elementos das listas
                populateBrandsSpinner();
                llCar.setVisibility(View.GONE);

                // se a empresa especificou marca, já seleciona e desativa
                if (dealType == Deal.dealType.DEAL_CAR_NEW && brandList.size() > 2) {
                    setDealerBrand();
                }
            }
        }
    }

    /**
     * Lists the client's stored cars as "identifier - model", using plate or chassis as the
     * identifier per groupCompany. Unlike the brand list, no placeholder is added, so position 0
     * is a real car.
     */
    private void populateCarsSpinner() {
        modelCarArrayList = (ArrayList<ModelCar>) ModelCar.getAllCars(this);
        carList = new ArrayList<String>();

        for (ModelCar car : modelCarArrayList) {
            String carString;

            if (groupCompany.getUsePlate()) {
                carString = car.getLicense_plate() + " - " + car.getModel();
            } else {
                carString = car.getChassi() + " - " + car.getModel();
            }
            carList.add(carString);
        }

        ArrayAdapter<String> carAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carList);
        carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCars.setAdapter(carAdapter);
    }

    /**
     * Selects the entry equal to marcaBandeira and disables the spinner. Example: a match at index
     * 2 selects position 2. With no match the selection stays where it was, but the spinner is
     * still disabled. The selection change reaches onItemSelected, which can then load that
     * brand's models.
     */
    private void setDealerBrand() {
        String selected;

        // pegar posição da marca selecionada por outra tela
        for (int i = 0; i < brandList.size(); i++) {
            selected = brandList.get(i);

            if (selected.equals(marcaBandeira)) {
                spnBrands.setSelection(i);
                break;
            }
        }
        spnBrands.setEnabled(false);
    }

    private void populateBrandsSpinner() {
        ArrayAdapter<String> brandAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brandList);
        brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The listener is set here, before any selection is made, so the preset selections below
        // and in setDealerBrand reach onItemSelected.
        spnBrands.setOnItemSelectedListener(this);
        spnBrands.setAdapter(brandAdapter);

        // Example: a placeholder plus one brand gives size 2, so the brand at position 1 is chosen
        // and the spinner locked.
        if (brandList.size() == 2) {
            spnBrands.setSelection(1);
            spnBrands.setEnabled(false);
        }

        modelList = new ArrayList<String>();
        // The models adapter shares modelList, so ModelsFromServerTask refills that same list in
        // onPostExecute and calls notifyDataSetChanged.
        modelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modelList);
        spnModels.setOnItemSelectedListener(this);
        spnModels.setAdapter(modelAdapter);
    }

    /**
     * Shared by both spinners. Only a spinner whose tag equals "brand" acts, and its position 0
     * triggers no fetch. The model spinner's choice is read later by SendFieldToServer instead of
     * being handled here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        if (position < 0 || parent.getTag() == null)
            return;

        if (parent.getTag().equals("brand")) {
            if (position > 0) {
                String marca = brandList.get(position);
                getModelsForBrand(marca);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Save for the fixed form only. The one-argument constructor leaves jsonInterface null, so
        // the task takes its values from the spinners and text box.
        if (validateFields()) {
            SendFieldToServer sendFieldToServer = new SendFieldToServer(this);
            sendFieldToServer.execute();
        }
    }

    /**
     * Loads the model names for one brand. The network call and JSON parsing run in the
     * background, and modelList is changed only in onPostExecute on the UI thread.
     */
    private class ModelsFromServerTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;
        private String marca;
        private List<String> loaded = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public ModelsFromServerTask(Context context, String marca) {
            this.context = context;
            this.marca = marca;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno;
            try {
                // keys and values are parallel arrays carrying one field, the brand name.
                String[] keys = {"data[Marca]"};
                String[] values = new String[1];
                values[0] = marca;

                retorno = Config.downloadUrl("/companies/buscaModelosCrm", keys, values);

                JSONArray retObj = new JSONArray(retorno);

                // Collected apart from modelList, which the spinner reads on the UI thread.
                for (int i = 0; i < retObj.length(); i++) {
                    loaded.add(retObj.get(i).toString());
                }

                // Replaced by the marker "ok" that onPostExecute checks; the response text is no
                // longer needed once loaded is filled.
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("ERRO","Erro: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
                Util.showToastMessage(getString(R.string.nao_foi_possivel_carregar_a_lista_de_modelos), Toast.LENGTH_LONG, NegociarVeiculoAddActivity.this);
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Example: a reply of three names yields the "select" prompt followed by those three,
            // so position 0 stays the placeholder. An empty array yields only the "no models"
            // entry, which validateFields also rejects.
            if (s.equals("ok")) {
                modelList.clear();
                modelList.addAll(loaded);
                if (modelList.size() == 0) {
                    modelList.add(getString(R.string.nenhum_modelo_localizado));
                } else {
                    modelList.add(0, getString(R.string.selecione));
                }
            } else {
                Log.e("ERRO","Erro ao exibir lista. " + s);
                modelList.add(0, getString(R.string.selecione));
            }

            modelAdapter.notifyDataSetChanged();
            // Resets to the first entry after each reload, so no model from the previous brand
            // stays selected.
            spnModels.setSelection(0, true);
        }
    }

    /**
     * Posts a purchase proposal. With jsonInterface null (fixed form), brand, model, plate and
     * extra info come from the inputs. With JSON (dynamic interface), those are blanked and the
     * JSON carries the answers. Its own modelPurchaseProposal shadows the activity's field, so the
     * locally loaded deal is untouched.
     */
    private class SendFieldToServer extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;
        private ModelPurchaseProposal modelPurchaseProposal;
        private String jsonInterface;

        public SendFieldToServer(Context context) {
            this.context = context;
            this.modelPurchaseProposal = new ModelPurchaseProposal();
            modelPurchaseProposal.setContext(context);
        }

        public SendFieldToServer(Context context, String jsonInterface) {
            this(context);
            this.jsonInterface = jsonInterface;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so every read of spinners, lists and the text
            // box happens here; doInBackground only uses the filled proposal.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);

            // Empty by default; only a sell deal sets a plate or chassis below.
            modelPurchaseProposal.setLicense_plate("");

            if (jsonInterface == null) {
                if ((dealType == Deal.dealType.DEAL_CAR_NEW) || (dealType == Deal.dealType.DEAL_CAR_USED)) {
                    modelPurchaseProposal.setMarca(brandList.get(spnBrands.getSelectedItemPosition()));
                    modelPurchaseProposal.setModelo(modelList.get(spnModels.getSelectedItemPosition()));
                }

                if (dealType == Deal.dealType.DEAL_CAR_SELL) {
                    // spnCars positions match modelCarArrayList indexes because
                    // populateCarsSpinner builds carList in the same order; validateFields has
                    // already rejected a spinner with no car.
                    ModelCar modelCar = modelCarArrayList.get(spnCars.getSelectedItemPosition());
                    modelPurchaseProposal.setMarca(modelCar.getMarca());
                    modelPurchaseProposal.setModelo(modelCar.getModel());
                    if (groupCompany.getUsePlate()) {
                        modelPurchaseProposal.setLicense_plate(modelCar.getLicense_plate());
                    } else {
                        modelPurchaseProposal.setLicense_plate(modelCar.getChassi());
                    }
                }

                modelPurchaseProposal.setInformacoes_adicionais(txtExtraInfo.getText().toString());
            } else {
                modelPurchaseProposal.setMarca("");
                modelPurchaseProposal.setModelo("");
                modelPurchaseProposal.setInformacoes_adicionais("");
            }
            // These values are set on both paths: the deal title as objective, the company, and
            // the logged-in user as client.
            modelPurchaseProposal.setObjetivo(dealType.getTitleString());
            modelPurchaseProposal.setEmpresa(empresaName);
            modelPurchaseProposal.setEmpresa_id((long) empresaId);
            modelPurchaseProposal.setClient_id(Long.parseLong(Config.getServerUserId(context)));
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                // Sends an empty json_interface value for the fixed form instead of null.
                if (jsonInterface == null) jsonInterface = "";
                // Each key pairs with the value at the same index in the array below, so both
                // orders must stay matched.
                String[] keys = {"data[PurchaseProposal][intention]",
                        "data[PurchaseProposal][marca]",
                        "data[PurchaseProposal][model]",
                        "data[PurchaseProposal][license_plate]",
                        "data[PurchaseProposal][extra_info]",
                        "data[PurchaseProposal][client_id]",
                        "data[PurchaseProposal][empresa_id]",
                        "data[PurchaseProposal][finality]",
                        "data[PurchaseProposal][json_interface]"};

                String[] values = {modelPurchaseProposal.getObjetivo(),
                        modelPurchaseProposal.getMarca(),
                        modelPurchaseProposal.getModelo(),
                        modelPurchaseProposal.getLicense_plate(),
                        modelPurchaseProposal.getInformacoes_adicionais(),
                        modelPurchaseProposal.getClient_id().toString(),
                        modelPurchaseProposal.getEmpresa_id().toString(),
                        dealType.toString(),
                        jsonInterface};

                retorno = Config.downloadUrl("/purchase_proposals/add2", keys, values, 10000, 15000, "POST");

                // chama o Json que a URL acima retornou para descobrir qual ID foi a última
                // inclusão
                JSONObject obj = new JSONObject(retorno);

                // Only a reply whose message is "ok" and whose crm_id is non-zero counts as saved;
                // the proposal is then stored locally with its server and CRM ids. Example:
                // {"message":"ok","id":5,"crm_id":0} returns "", and onPostExecute shows the
                // failure toast.
                if (obj.getString("message").equals("ok")) {
                    if (obj.getLong("crm_id") == 0) {
                        retorno = "";
                    } else {
                        retorno = "ok";

                        modelPurchaseProposal.setServer_id(obj.getLong("id"));
                        modelPurchaseProposal.setCrm_id(obj.getLong("crm_id"));
                        modelPurchaseProposal.save();
                    }
                } else {
                    // Server errors become the result string; onPostExecute treats anything other
                    // than "ok" as failure.
                    retorno = obj.getString("errors");
                }
            } catch (Exception ex) {
                // An exception leaves retorno as "" or as the raw reply text, and onPostExecute
                // reports either as a failure.
                Log.e("POST DATA","Erro ao converter retorno to JSON " + ex.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Success closes the screen; on failure the screen stays open with its inputs, so the
            // user can send again.
            if (s.equals("ok")) {
                Toast.makeText(context, getString(R.string.dados_salvos), Toast.LENGTH_SHORT).show();
                finishThisActivity();
            } else {
                Toast.makeText(context, getString(R.string.nao_foi_possivel_gravar_sua_negociacao), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the server-defined interface for finality and company, plus crmId when viewing a
     * stored deal, and builds DealRecordInfo from it. For a stored deal it also takes the saved
     * events from modelPurchaseProposal, which loadLocalDeal must already have read.
     */
    private class InterfacesFromServerTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;
        private int empresaIndex;
        private DealRecordInfo dealRecordInfo;
        private JSONArray eventInterface;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public InterfacesFromServerTask(Context context, int indexEmpresa) {
            this.context = context;
            empresaIndex = indexEmpresa;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno;
            try {
                // Empty finality skips the request. dealRecordInfo then stays null, so
                // onPostExecute falls back to the fixed form.
                if (TextUtils.isEmpty(finality)) {
                    retorno = "ok";
                } else {
                    // get content from server according to empresaId
                    String apiUrl = "/car_deals/getInterfaceFor/"+ finality + "/" + empresaId;
                    if (crmId != null && !TextUtils.isEmpty(crmId)) {
                        apiUrl += "/" + crmId;
                    }
                    retorno = Config.downloadUrl(apiUrl, null, null);

                    JSONObject retObj = new JSONObject(retorno);

                    // A reply without interface.idInterfaceNegociacao throws here, and the catch
                    // leads to the fixed form.
                    idInterfaceNegociacao = retObj.getJSONObject("interface").getString("idInterfaceNegociacao");

                    dealRecordInfo = new DealRecordInfo(retObj, this.context);

                    // verifica se existe dados históricos da negociação salvos no servidor
                    if (crmId != null && !TextUtils.isEmpty(crmId)) {
                        // pegar os dados salvos localmente
                        eventInterface = modelPurchaseProposal.getEventFromCrm();
                    }

                    retorno = "ok";
                }
            } catch (Exception ex) {
                Log.e("ERRO","Erro: " + ex.getMessage());
                retorno = "Erro: "+ ex.getMessage();
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Both checks are needed, because the empty-finality path reports "ok" without a
            // DealRecordInfo.
            if (s.equals("ok") && dealRecordInfo != null) {
                populateInterfaceList(dealRecordInfo, eventInterface);
            } else {
                Log.e("ERRO","Erro ao exibir lista. " + s);
                populateOldForm();
            }
        }
    }

    /**
     * Loads groupCompany off the UI thread, then picks the next step. A new deal goes to
     * InterfacesFromServerTask. A stored deal is first read locally, then shown as a summary when
     * the caller passed a brand, or rebuilt from the server interface otherwise.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;

        public LoadDataTask(Context context) { this.context = context; }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getText(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno;

            try {
                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                groupCompany = groupCompanyProxy.getCompany();
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("ERRO","Erro LoadDataTask: " + ex.getMessage());
                // A failure leaves groupCompany unset, so onPostExecute shows the error and stops.
                retorno = null;
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            if (s == null) {
                Toast.makeText(context, getString(R.string.erro_ao_carregar_dados), Toast.LENGTH_LONG).show();
                return;
            }

            if (crmId == null) {
                // carrega lista de acordo com a empresa escolhida
                InterfacesFromServerTask interfacesFromServerTask =
                        new InterfacesFromServerTask(context, empresaId);
                interfacesFromServerTask.execute();
            } else {
                // pega dealId se existir na intent
                dealId = getIntent().getExtras().getLong("dealId");

                loadLocalDeal();

                if (!TextUtils.isEmpty(marcaBandeira)) {

                    populateOldData();

                } else {
                    // carrega lista de acordo com a empresa escolhida
                    InterfacesFromServerTask interfacesFromServerTask =
                            new InterfacesFromServerTask(context, empresaId);
                    interfacesFromServerTask.execute();
                }
            }
        }
    }

    /**
     * Serializes the dynamic form's answers for the json_interface field and needs dealManager
     * from populateInterfaceList. The Gson exclusion matches by field name in every serialized
     * class, so neither idRegistryInterface nor idDealInterface appears anywhere in the output,
     * including nested field objects.
     */
    public String getEventDealJson() {
        int idRegistryInterface = 0; // ID auto-increment (internal)
        int order = 1; // Order of interaction

        // Prepara a views pra ser consumida numa struct com dados normalizados (key-value)
        EventDeal eventDeal = new EventDeal();

        eventDeal.setIdEvent("");
        eventDeal.setIdRegistryInterface(idRegistryInterface);
        eventDeal.setOrder(order);
        eventDeal.setIdDealInterface(dealManager.getDealRecordInfo().getDealInterface().getIdDealInterface());
        eventDeal.setFields(dealManager.getEventDealFields());

        // retira os campos desnecessários para salvar no servidor
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getName().equals("idRegistryInterface") || f.getName().equals("idDealInterface"));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        String json = gson.toJson(eventDeal, EventDeal.class);

        return json;
    }
}

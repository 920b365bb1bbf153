/*
 * Shows a contact form that posts a message, a contact reason and a chosen company to the server,
 * or, when the stored client has an empty CPF, hides the form and offers a button that opens the
 * settings screen instead. The company spinner is backed by three parallel lists (names, company
 * ids, empresa ids) that must keep the same indices: a placeholder at index 0, dealer companies
 * from ModelDealer, and a trailing "other companies" entry that opens EmpresasActivity, whose
 * result is inserted just before that trailing entry. Sending runs in SendFieldToServer, which
 * reads the views in onPreExecute and remembers the sent company in preferences so the next visit
 * preselects it. On every resume a background check decides whether to run a two-page tour that
 * places tooltips on the reason spinner and the send button, then reports the tour as viewed.
 */
package com.br.belreren;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.data.contact.Contact;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the tour pager's click listener and the page change listener so the tour's button
 * taps and page swipes both feed into onNextClick.
 */
public class ContatoFragment extends Fragment implements TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult for the
     * company picker.
     */
    final static int SELECT_EMPRESA = 3;

    /**
     * Reason labels in spinner order; SendFieldToServer maps the selected position back through
     * this array to a reason value.
     */
    private String[] list;
    private Long serverUserId;

    /**
     * Decided in onCreate, before onCreateView reads it to choose which layout branch to bind.
     */
    private boolean permitido = true;
    private ModelClient client;
    private SendFieldToServer mSyncTask = null;
    private ImageView fale_conosco_banner;
    private TextView agendamento_mensagemTextView;
    private Button agendamento_cpfButton;

    EditText contact_message_EditText;
    CheckBox contact_text_CheckBox;
    Button contact_send_Button;
    ScrollView contact_main_ScrollView;
    Spinner contact_motivo_spinner;

    ModelDealer modelDealer;
    /**
     * Display names for the company spinner; empresaIds and companyIds hold the ids for the same
     * index, e.g. with two dealer companies A and B the names are [selecione, A, B, outras] and
     * the id lists have four entries each.
     */
    List<String> listEmpresas;
    List<Long> empresaIds;
    List<Long> companyIds;
    ArrayAdapter<String> dataEmpresasAdapter;
    Spinner agendamento_empresa_spinner;

    private ViewPager viewPager;
    /**
     * 0 on the first tour page; each next step adds one, 1 and 2 show tooltips, and anything above
     * 2 ends the tour.
     */
    private int currentTourIndex;
    private TourPagerAdapter tourPagerAdapter;

    private ToolTipView myToolTipView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        // Throws NumberFormatException if the stored server id is not numeric, before any view
        // exists.
        serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));

        client = new ModelClient();
        client.setContext(getActivity());

        // Loads the client record so getCpf below and getId in the settings button reflect the
        // current user.
        client.getUserByServerId(serverUserId);
        list = new String[]{getString(R.string.compliment), getString(R.string.tip), getString(R.string.complaint)};

        if (client.getCpf().equals("")) {
            permitido = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contato, container, false);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        contact_main_ScrollView = (ScrollView) view.findViewById(R.id.contact_main_ScrollView);
        agendamento_mensagemTextView = (TextView) view.findViewById(R.id.agendamento_mensagemTextView);
        agendamento_cpfButton = (Button) view.findViewById(R.id.agendamento_cpfButton);
        // Replaces the content frame with the settings fragment, passing the client id as
        // "userId", so the user can complete the registration that unlocks the form.
        agendamento_cpfButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Fragment fragment;
                fragment = new ConfiguracoesFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("userId", client.getId());
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .commit();
            }
        });

        // Without a CPF the form's scroll view is hidden and none of the form fields are bound, so
        // methods that use them only work after the else branch has run.
        if (!permitido) {
            fale_conosco_banner = (ImageView) view.findViewById(R.id.fale_conosco_banner);
            fale_conosco_banner.setVisibility(View.VISIBLE);
            agendamento_mensagemTextView.setText(R.string.para_contatar_a_concessionaria_complete_seu_cadastro);
            agendamento_mensagemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contact_main_ScrollView.setVisibility(View.GONE);
            agendamento_cpfButton.setVisibility(View.VISIBLE);

            agendamento_mensagemTextView.setVisibility(View.VISIBLE);
        } else {

            contact_message_EditText = (EditText) view.findViewById(R.id.contact_message_EditText);
            contact_text_CheckBox = (CheckBox) view.findViewById(R.id.contact_text_CheckBox);
            contact_send_Button = (Button) view.findViewById(R.id.contact_send_Button);
            contact_send_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendContactMessage();
                }
            });


            //ModelDealer
            modelDealer = new ModelDealer();
            modelDealer.setContext(getActivity());

            // Empresa
            agendamento_empresa_spinner = (Spinner) view.findViewById(R.id.agendamento_empresa_spinner);
            companyIds = new ArrayList<>();
            empresaIds = new ArrayList<>();
            listEmpresas = new ArrayList<>();

            agendamento_empresa_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                    // The last item opens the list of other companies
                    if (position == listEmpresas.size() - 1) {
                        // The chosen company comes back through onActivityResult with
                        // SELECT_EMPRESA.
                        Intent intent = new Intent(getActivity(), EmpresasActivity.class);
                        startActivityForResult(intent, SELECT_EMPRESA);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


            contact_motivo_spinner = (Spinner) view.findViewById(R.id.contact_motivo_spinner);
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            contact_motivo_spinner.setAdapter(dataAdapter);

            // Must run after the spinner and the three lists are created, because it appends to
            // them and attaches the adapter.
            populateEmpresas();

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Verifica se existem telas para serem exibidas
        VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
        // A new check starts on every resume, so the tour can start again each time it is still
        // reported as pending.
        verificaExibeTourTask.execute();
    }

    private void sendContactMessage() {
        // Nothing is sent unless validation passes; the keyboard is hidden before the progress
        // dialog appears.
        if (valida_campos()) {
            Util.hideSoftKeyboard(getActivity());
            // The operation string becomes part of the endpoint path in doInBackground.
            mSyncTask = new SendFieldToServer(getActivity(), "add");
            mSyncTask.execute();
        }
    }

    // Clear contact fields
    private void contact_clearFields() {
        contact_message_EditText.setText("");
        contact_text_CheckBox.setChecked(false);
        contact_message_EditText.clearFocus();
        // Resets the reason to the first entry; the company selection is left as it was.
        contact_motivo_spinner.setSelection(0);
    }

    /**
     * Runs every check without stopping early, so an unselected company and an empty message are
     * both marked in one attempt; returns false if any check fails.
     */
    private boolean valida_campos() {
        clear_errors();
        boolean retorno = true;

        // Resets the background first so a red highlight from an earlier failed attempt does not
        // stay after a valid selection.
        agendamento_empresa_spinner.setBackgroundResource(R.color.white_text);
        int positionEmpresa = agendamento_empresa_spinner.getSelectedItemPosition();
        // Position 0 is the "selecione" placeholder and the last one the "other companies" entry,
        // so the user must pick a real company before sending.
        if (positionEmpresa == 0 || positionEmpresa == listEmpresas.size() - 1) {
            agendamento_empresa_spinner.setBackgroundResource(R.color.red_300);
            retorno = false;
        }

        // Field cannot be blank
        if (contact_message_EditText.getText().toString().equals("")) {
            contact_message_EditText.setError(getResources().getString(R.string.required_field));
            retorno = false;
        }

        return retorno;
    }

    // Clear red signals from previous attempts
    private void clear_errors() {
        contact_message_EditText.setError(null);
    }

    /**
     * Sends the contact message to the server asynchronously.
     */
    private class SendFieldToServer extends AsyncTask<Void, Void, String> {

        /**
         * keys and values are filled on the UI thread in onPreExecute so doInBackground never
         * reads the views.
         */
        private ProgressDialog progressDialog;
        private Context context;
        private String operation;
        private String[] keys;
        private String[] values;
        /**
         * Captured once so the id sent and the company saved to preferences after success refer to
         * the same spinner position.
         */
        private int positionEmpresa;

        public SendFieldToServer(Context context, String operation) {
            this.context = context;
            this.operation = operation;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", ContatoFragment.this.getString(R.string.carregando_aguarde), true);

            String send_copy = "0";

            positionEmpresa = agendamento_empresa_spinner.getSelectedItemPosition();
            if (contact_text_CheckBox.isChecked()) {
                send_copy = "1";
            }

            // The reason label selected in the spinner is turned into the value the server expects
            // via Contact.getContactReason.
            String contactReason = Contact.getContactReason(list[contact_motivo_spinner.getSelectedItemPosition()], context);

            // Form-style field names; each value below must sit at the same index as its key.
            this.keys =
                    new String[]{
                            "data[ClientsContact][client_id]",
                            "data[ClientsContact][message]",
                            "data[ClientsContact][send_copy]",
                            "data[ClientsContact][motivo_contato]",
                            "data[ClientsContact][empresa_id]"
                    };

            // Values are in same order as keys
            this.values =
                    new String[]{
                            Config.getServerUserId(context),
                            contact_message_EditText.getText().toString(),
                            send_copy,
                            contactReason,
                            empresaIds.get(positionEmpresa).toString()
                    };
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";

            try {
                // The endpoint is built from operation plus a literal "2"; for "add" the path becomes
                // "/clients_contacts/add2".
                retorno = Config.downloadUrl("/clients_contacts/" + operation + "2", keys, values);
                JSONObject obj;
                obj = new JSONObject(retorno);
                // Success is a "message" equal to "ok"; only then are the company name and id
                // stored, which selecionaEmpresaArmazenada later uses to preselect the company.
                // Otherwise the "errors" value is returned for onPostExecute to parse.
                if (obj.getString("message").equals("ok")) {
                    retorno = "ok";
                    Config.savePreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, listEmpresas.get(positionEmpresa), context);
                    Config.savePreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, empresaIds.get(positionEmpresa).toString(), context);
                } else {
                    retorno = obj.getString("errors");
                }
            } catch (Exception ex) {
                // On failure retorno keeps what was last assigned: empty if the download failed,
                // the raw response if JSON parsing failed.
                Log.e("POST DATA", "Erro ao converter retorno to JSON " + ex.getMessage());
                Util.showToastMessage(getString(R.string.nao_foi_possivel_enviar_seu_contato), Toast.LENGTH_LONG, getActivity());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Cleared so the fragment no longer holds the finished task.
            mSyncTask = null;

            // Any result other than "ok" is read as a JSON object of error messages joined with
            // spaces into one toast, e.g. {"message":"required"} shows "required "; if it cannot
            // be parsed the error is only logged.
            if (s.equals("ok")) {
                Toast.makeText(context, getString(R.string.seu_contato_foi_enviado), Toast.LENGTH_SHORT).show();
                contact_clearFields();
            } else {
                try {
                    JSONObject errors = new JSONObject(s);
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage += errors.getString(error.next()) + " ";

                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("ERRO: ", " " + ex.getMessage());
                }

            }
        }

        @Override
        protected void onCancelled() {
            mSyncTask = null;
        }
    }


    // Methods for getting companies
    private void populateEmpresas() {
        // A local ModelDealer is used here, separate from the field set in onCreateView.
        ModelDealer modelDealer = new ModelDealer();
        modelDealer.setContext(getActivity());

        // Each item is read by index: 1 is the company id, 2 the empresa id, 3 the display name.
        ArrayList<String[]> itens = modelDealer.comboEmpresas();
        // Placeholder entry with id 0 keeps index 0 aligned across all three lists.
        companyIds.add(0l);
        empresaIds.add(0l);
        listEmpresas.add(getString(R.string.selecione));

        for (String[] item : itens) {

            Long.parseLong(item[0]);
            companyIds.add(Long.parseLong(item[1]));
            empresaIds.add(Long.parseLong(item[2]));
            listEmpresas.add(Util.capitalizer(item[3]));
        }
        // The trailing entry gets id 0 as well, which keeps the id lists as long as listEmpresas;
        // valida_campos rejects it too.
        companyIds.add(0l);
        empresaIds.add(0l);
        listEmpresas.add(getString(R.string.outras_concessionarias));

        // Creating adapter for spinner
        dataEmpresasAdapter = new ArrayAdapter<String>(getActivity(), R.layout.agendamento_add_spinner_item, listEmpresas);
        // Drop down layout style - list view with radio button
        dataEmpresasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        agendamento_empresa_spinner.setAdapter(dataEmpresasAdapter);

        // Runs after the adapter is attached, since setSelection needs the entries to exist.
        selecionaEmpresaArmazenada();
    }

    // Method for selecting companies
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result Intent is treated as an empty selection, so cancelling the picker
        // changes nothing.
        if (requestCode == SELECT_EMPRESA) {
            String selecionado = "";
            if (data == null) {
                selecionado = "";
            } else {
                selecionado = data.getStringExtra("SELECIONADO");
            }

            if (!selecionado.equals("")) {
                boolean localizou = false;
                int i = 0;
                // Exact name match; when found, i is left at the matching index and selected.
                for (; i < listEmpresas.size(); i++) {
                    if (listEmpresas.get(i).equals(selecionado)) {
                        localizou = true;
                        break;
                    }
                }
                if (!localizou) {
                    // seleciopnou um valor não existente

                    listEmpresas.add(listEmpresas.size() - 1, selecionado);
                    dataEmpresasAdapter.notifyDataSetChanged();
                    agendamento_empresa_spinner.setSelection(listEmpresas.size() - 2, true);

                    Long companyId = data.getLongExtra("companyId", 0);
                    Long empresaId = data.getLongExtra("empresaId", 0);
                    // Ids are inserted at size - 1 of their own lists, the same index the name
                    // took, keeping the three lists aligned; missing extras default to 0.
                    companyIds.add(companyIds.size() - 1, companyId);
                    empresaIds.add(empresaIds.size() - 1, empresaId);
                } else {
                    agendamento_empresa_spinner.setSelection(i, true);
                }
            }
        }
    }

    // Selects the last company stored in the preferences
    private void selecionaEmpresaArmazenada() {

        // Comparison is case-insensitive; the first match is selected, and with no match the
        // spinner stays on the placeholder.
        String empresaSelecionada = Config.getPreferencesString(Config.ULTIMA_EMPRESA_SELECIONADA, getActivity()).toLowerCase();
        if (!empresaSelecionada.equals("")) {
            for (int i = 0; i < listEmpresas.size(); i++) {
                if (listEmpresas.get(i).toLowerCase().equals(empresaSelecionada)) {
                    agendamento_empresa_spinner.setSelection(i, true);
                    return;
                }
            }
        }
    }

    // Task to update information if user view tour
    private class TourViewedTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The result is not used by onPostExecute; a failure to report the tour as viewed is
            // only logged.
            String retorno = null;

            try {
                ModelClient.telaTourVista(serverUserId, "contato");
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    // Task to verify if the tour should be shown
    private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null if the check throws, and onPostExecute treats null like false.
            Boolean retorno = null;

            try {
                retorno = ModelClient.exibeTelaTour(serverUserId, "contato");
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if(Boolean.TRUE.equals(s)){
                iniciaTour();
            }
        }
    }

    // Initiate view tour
    private void iniciaTour()
    {

        // Two pages: the first from the tour string array, the second with empty text, kept on
        // screen while the tooltips point at the reason spinner and the send button.
        List<String[]> messages = new ArrayList<>();
        String[] message01 = getResources().getStringArray(R.array.contato_tour_array);
        messages.add(message01);
        String[] message02 = {"", ""};
        messages.add(message02);

        tourPagerAdapter = new TourPagerAdapter(getActivity(), messages);
        tourPagerAdapter.setmListener(this);

        // The pager is looked up in the activity's layout, not in this fragment's view.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(tourPagerAdapter);
        currentTourIndex = 0;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Going back to the first page removes any tooltip and restarts the step count.
        if (position == 0) {
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 0, getString(R.string.proximo));
            currentTourIndex = 0;
        } else if (position == 1 && position != currentTourIndex) {
            onNextClick(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNextClick(Boolean scrolled) {
        // Example sequence: a tap moves 0 to 1 and shows the reason tooltip, a second tap moves to
        // 2 and shows the send button tooltip with "ok entendi" on the button, and a third tap
        // moves to 3 and ends the tour.
        currentTourIndex += 1;


        if (currentTourIndex == 1) {
            if (!scrolled) {
                // Only a button tap moves the pager; when the user swiped, the pager is already on
                // page 1.
                viewPager.setCurrentItem(1, true);
            }
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.proximo));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.informe_o_motivo_do_contato), contact_motivo_spinner);
        }

        if (currentTourIndex == 2) {
            if (!scrolled) {
                viewPager.setCurrentItem(1, true);
            }
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.ok_entendi));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.envie_sua_mensagem_diretamente_a_concessionaria), contact_send_Button);
        }

        if (currentTourIndex > 2) {
            // Removes the send button tooltip from step 2, detaches the tour pages and reports the
            // "contato" tour as viewed in the background.
            myToolTipView.remove();
            viewPager.setAdapter(null);

            TourViewedTask tourViewedTask = new TourViewedTask();
            tourViewedTask.execute();

        }
    }
}

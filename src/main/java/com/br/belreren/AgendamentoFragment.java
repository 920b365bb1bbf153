/*
 * Shows the user's saved appointments and the ways to book a new one, but only when the client has
 * a CPF on record. onCreate loads the client by the stored server user id and sets permitido.
 * onViewCreated then shows either a message with a button to the settings screen, or the FAB and
 * the list. On each onResume, when allowed, GetUrlCrmTask reads the CRM settings and the group
 * company, then starts EventsFromCrmTask or EventsFromServerTask, which refill the shared row
 * list. At the same time VerificaExibeTourTask may start a two-page tour that keeps the FAB
 * disabled until the user finishes it.
 */
package com.br.belreren;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.adapter.AgendamentoListAdapter;
import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Essa classe mostra o agendamento que o usuário pode ter salvo.
 */
public class AgendamentoFragment extends Fragment implements RecyclerViewOnClickListenerHack, TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener {
    /**
     * Client record read in onCreate; its CPF decides permitido and its id is passed to the
     * settings screen from the CPF button.
     */
    private ModelClient client;
    /**
     * Parsed once in onCreate from the stored config and used for the tour calls and the CRM URL
     * request.
     */
    private Long serverUserId;
    private RecyclerView recyclerView;
    private AgendamentoListAdapter adapter;
    /**
     * Rows shown by the adapter; their layout depends on the source. CRM rows are {model, plate or
     * chassis, date, company, "0", consultant} and server rows are {model, plate or chassis, date,
     * status, event server id}. onClickListener reads index 1 or index 4.
     */
    private List<String[]> list;
    private FloatingActionButton fab;
    /**
     * Tour step: 0 on the first page, 1 once the tooltip page is reached, and above 1 the tour is
     * closed.
     */
    private int currentTourIndex;
    /**
     * Tooltip pointing at the FAB on the second tour page; removed when going back to page 0 or
     * when the tour ends.
     */
    private ToolTipView myToolTipView;
    private ViewPager viewPager;
    /**
     * Set to empty here and replaced by GetUrlCrmTask when the server answers "ok"; the new value
     * is also saved to preferences.
     */
    private String urlCrm;
    /**
     * Null means not known yet; filled either by GetUrlCrmTask from the server reply or lazily by
     * getUsaAgendaOnline from preferences.
     */
    private Boolean usaAgendaOnline;
    /**
     * Null until GetUrlCrmTask loads it. Its usePlate flag chooses plate or chassis in both event
     * tasks and is passed to the online scheduling screen.
     */
    private GroupCompany groupCompany;
    /**
     * False when the client has no CPF; then the list, FAB, tour and every network task are
     * skipped.
     */
    private boolean permitido = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }

        // Long.parseLong throws NumberFormatException on a non-numeric stored id, so a numeric
        // server user id must already be saved.
        serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));
        client = new ModelClient();
        client.setContext(getActivity());
        client.getUserByServerId(serverUserId);

        urlCrm = "";

        //verifica se tem CPF para permitir agendamento
        if (client.getCpf().equals("")) {
            permitido = false;
        } else {
            // The options menu is enabled only for allowed users, and onCreateOptionsMenu adds no
            // items.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agendamento, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        final TextView agendamento_mensagemTextView = (TextView) view.findViewById(R.id.agendamento_mensagemTextView);
        Button agendamento_cpfButton = (Button) view.findViewById(R.id.agendamento_cpfButton);
        // Sends the user to settings to complete the registration. The transaction replaces this
        // fragment in content_frame and is not added to the back stack.
        agendamento_cpfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ConfiguracoesFragment();
                Bundle args = new Bundle();
                args.putLong("userId", client.getId());
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Created before populateRecyclerView so the adapter receives the same instance that the
        // event tasks refill.
        list = new ArrayList<>();

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // Without a CPF only the message and the CPF button are visible; the FAB and list get no
        // listeners or adapter.
        if (!permitido) {
            agendamento_mensagemTextView.setText(R.string.para_efetuar_agendamento_complete_seu_cadastro);
            agendamento_mensagemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            recyclerView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            agendamento_cpfButton.setVisibility(View.VISIBLE);
        } else {
            populateFabListener();
            populateRecyclerView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (permitido) {
            // Runs on every resume, so the list reloads after coming back from the add, detail or
            // online screens.
            verificaUrlCrm();

            // Runs alongside the CRM request chain; the two do not wait on each other.
            VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
            verificaExibeTourTask.execute();
        }
    }

    /**
     * Listener para o clique no FAB
     */
    private void populateFabListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The car list is read on each tap, so a car added after the alert is picked up on
                // the next tap.
                List<ModelCar> carList = ModelCar.getAllCars(getActivity());
                // With zero cars the alert offers the add-car screen instead of any scheduling
                // screen.
                if (carList.size() == 0) {
                    showNenhumVeiculoAlert();
                } else {
                    if (getUsaAgendaOnline()) {
                        // With a single car, the online scheduling opens directly for that car's
                        // plate. With several cars, or with no group company loaded because the
                        // CRM request failed, the user first picks one on a screen that loads the
                        // group company itself.
                        if (carList.size() == 1 && groupCompany != null) {
                            ModelCar item = carList.get(0);
                            Intent intent = new Intent(getActivity(), AgendamentoOnlineActivity.class);
                            intent.putExtra("placaVeiculo", item.getLicense_plate());
                            intent.putExtra("usePlate", groupCompany.getUsePlate());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), AgendamentoSelecionaVeiculoActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // The offline flow opens the add screen with request code 1; the
                        // transition below applies to all three branches.
                        Intent intent = new Intent(getActivity(), AgendamentoAddActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        });
    }

    /**
     * Atualiza o RecyclerView.
     */
    private void populateRecyclerView() {
        // The adapter holds this same list instance. The tasks refill it in place on the UI thread
        // instead of replacing it, so notifyDataSetChanged is enough.
        adapter = new AgendamentoListAdapter(getActivity(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Listener para o Click no RecyclerView
     */
    @Override
    public void onClickListener(View view, int position) {
        // Rows exist only after GetUrlCrmTask's post step has called getUsaAgendaOnline, so the
        // field is set by the time a row is tapped. In online mode index 1 is sent as the plate,
        // and it holds the chassis when the group company does not use plates.
        if (usaAgendaOnline) {
            Intent intent = new Intent(getActivity(), AgendamentoOnlineActivity.class);
            intent.putExtra("placaVeiculo", (list.get(position)[1]));
            intent.putExtra("usePlate", groupCompany.getUsePlate());
            startActivity(intent);

        } else {
            // Index 4 is the event's server id in server rows. If it fails to parse, the error is
            // logged and no screen opens, but the transition below still runs.
            try {
                Intent intent = new Intent(getActivity(), AgendamentoDetailActivity.class);
                intent.putExtra("eventId", Long.parseLong(list.get(position)[4]));
                startActivityForResult(intent, 1);

            } catch (NumberFormatException ex) {
                Log.e("ERRO", "ERRO ao converter o eventId " + ex.getMessage());
            }
        }
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Listener para o clique longo no RecyclerView. Não implementado
     */
    @Override
    public void onLongPressClickListener(View view, int position) {
        // Não implementado
    }

    /**
     * Não adiciona itens ao menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Captura o menu selecionado
     *
     * @param item selecionado
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so each menu selection counts as handled here.
        return true;
    }

    /**
     * Envia tarefa para buscar a url do crm do nome do clients usando
     * o clientId como parâmetro
     */
    private void verificaUrlCrm() {
        // The list is shown before the request, and a failed request hides it again. Choosing OK
        // in the error dialog calls this method again, starting a new task and progress dialog.
        showRecyclerView();
        GetUrlCrmTask getUrlCrmTask = new GetUrlCrmTask(getActivity(), serverUserId.toString());
        getUrlCrmTask.execute();
    }

    /**
     * Inicializa o tour com uma mensagem e uma página vazia.
     */
    private void iniciaTour() {
        List<String[]> messages = new ArrayList<>();
        // The first page takes its text from the tour string array; the second page has empty
        // strings and serves as the page where the FAB tooltip appears.
        String[] message01 = getResources().getStringArray(R.array.agendamento_tour_array);
        messages.add(message01);
        String[] message02 = {"", ""};
        messages.add(message02);

        TourPagerAdapter tourPagerAdapter = new TourPagerAdapter(getActivity(), messages);
        tourPagerAdapter.setmListener(this);
        // The pager is looked up in the activity's layout, not in this fragment's view.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(tourPagerAdapter);

        currentTourIndex = 0;

        // The FAB stays disabled until onNextClick passes the last tour step.
        fab.setEnabled(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Returning to page 0 drops the tooltip, restores the button text and resets the step, so
        // moving forward again shows the tooltip anew.
        if (position == 0) {
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 0, getResources().getString(R.string.proximo));

            currentTourIndex = 0;
        } else if (position == 1) {
            // Only a swipe reaches this with the step still 0. For example, a swipe from page 0
            // gives position 1 and step 0, which calls onNextClick(true).
            if (position != currentTourIndex) {
                onNextClick(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onNextClick(Boolean scrolled) {
        // Button example: step 0 becomes 1 and the tooltip page opens; the next tap makes it 2 and
        // closes the tour.
        currentTourIndex++;

        if (currentTourIndex == 1) {
            // On a button tap the pager is moved here, after the increment. The onPageSelected(1)
            // this triggers then sees step 1 and does not call back into this method.
            if (!scrolled) {
                viewPager.setCurrentItem(1, true);
            }

            if (myToolTipView != null) {
                myToolTipView.remove();
            }

            TourHelper.changeViewPagerButtonText(viewPager, 1, getResources().getString(R.string.ok_entendi));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getResources().getString(R.string.agende_seus_servicos_aqui_sem_precisar_ligar_para_concessionaria), fab);

        }


        // Reached only from step 1, where myToolTipView was assigned, so the tooltip exists to
        // remove.
        if (currentTourIndex > 1) {
            myToolTipView.remove();
            // Clearing the adapter removes the tour pages from the pager.
            viewPager.setAdapter(null);

            // Tells the server that the "agendamento" tour was seen; a failure is only logged.
            TourViewedTask tourViewedTask = new TourViewedTask();
            tourViewedTask.execute();

            fab.setEnabled(true);
        }
    }

    private void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Retorna se usa agenda online
     */
    private Boolean getUsaAgendaOnline() {
        if (usaAgendaOnline == null) {
            // Only the exact stored text "true" turns the agenda on; any other stored value gives
            // false.
            usaAgendaOnline = Config.getPreferencesString(Util.USA_AGENDA_ONLINE, getActivity()).equals("true");
        }

        return usaAgendaOnline;
    }

    /**
     * Mostra um alerta
     */
    private void showNenhumVeiculoAlert() {
        // OK opens the add-car screen; Cancel just closes the dialog.
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setMessage(R.string.voce_precisa_cadastrar_um_veiculo)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), MeuCarroAddActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    private class TourViewedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the call throws; onPostExecute does nothing with the result.
            String retorno = null;
            try {
                ModelClient.telaTourVista(serverUserId, "agendamento");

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

    private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean retorno = null;
            try {
                // Null on an exception; Boolean.TRUE.equals below treats null like false, so no
                // tour starts.
                retorno = ModelClient.exibeTelaTour(serverUserId, "agendamento");

            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if (Boolean.TRUE.equals(s)) {
                iniciaTour();
            }
        }
    }

    /**
     * Classe AsyncTask para pegar eventos do crm
     */
    private class EventsFromCrmTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private Long id;
        private ProgressDialog progressDialog;
        /**
         * Rows are built here off the UI thread and copied into the shared list only in
         * onPostExecute.
         */
        private List<String[]> tempList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the context passed in and dismissed in onPostExecute for both
            // success and failure.
            progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.carregando_aguarde), true);
        }

        public EventsFromCrmTask(Context context, Long id) {
            this.context = context;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String retorno;
            try {
                String[] keys = {"1"};
                String[] values = {"1"};
                // POSTs to the CRM events endpoint for the given client id and expects a JSON
                // array back.
                retorno = Config.downloadUrl("/events/getAgendamentosFromCrm/" + id, keys, values, 20000, 25000, "POST");
                JSONArray retObj = new JSONArray(retorno);

                // The rows are built in tempList here; the shared list is refilled from it on the
                // UI thread in onPostExecute, right before the adapter is told.
                for (int i = 0; i < retObj.length(); i++) {
                    JSONObject item = retObj.getJSONObject(i);
                    JSONObject veiculo = item.getJSONObject("veiculo");
                    // Model and plate stay empty for items whose vehicle has no idVeiculo.
                    String modelo = "";
                    String placa = "";
                    String consultor = item.getString("nomeConsultor");
                    String empresa = item.getString("assunto");
                    if (veiculo.has("idVeiculo")) {
                        modelo = veiculo.getString("modelo");
                        placa = veiculo.getString("placa");
                        // For a company that does not use plates, the chassis replaces the plate,
                        // but only when the vehicle has one. For example, placa "ABC1234" with
                        // chassi "9BW…" shows the chassis; with no chassi key the plate stays.
                        if (!groupCompany.getUsePlate()) {
                            if (veiculo.has("chassi")) {
                                placa = veiculo.getString("chassi");
                            }
                        }
                    }

                    // The company column defaults to the item's subject. When there is an active
                    // forwarding, it is replaced by the name of the local dealer record read for
                    // that idEmpresa.
                    if (item.has("encaminhamentoAtivo")) {
                        JSONObject encaminhamento = item.getJSONObject("encaminhamentoAtivo");
                        ModelDealer modelDealer = new ModelDealer();
                        modelDealer.setContext(context);
                        modelDealer.setEmpresa_id(encaminhamento.getLong("idEmpresa"));
                        modelDealer.readByEmpresaId();
                        empresa = modelDealer.getName();
                    }

                    String dataAgendamento = Util.getStringDateTimeFromDateLong(item.getLong("dataProximaAcao"));

                    // Index 4 is a fixed "0"; this task runs only in online mode, where taps read
                    // index 1.
                    String[] agendamento = {modelo, placa, dataAgendamento, empresa, "0", consultor};

                    tempList.add(agendamento);
                }
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Agendamento", "Erro: " + ex.getMessage());
                // Failure text begins with "Erro: ", so it never equals "ok".
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // On success the shared list is refilled in place, and the RecyclerView is hidden when
            // no appointments came back.
            if (s.equals("ok")) {
                list.clear();
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    hideRecyclerView();
                } else {
                    showRecyclerView();
                }
            } else {
                // On failure the text is read as a JSON object and its values, joined by spaces,
                // are shown in a toast. A result that is not JSON is only logged.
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
    }

    /**
     * ASyncTask que busca a url do crm do cliente, se houver
     */
    private class GetUrlCrmTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private String clientId;
        private ProgressDialog progressDialog;

        public GetUrlCrmTask(Context context, String clientId) {
            this.context = context;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String retorno;
            try {
                String[] keys = {"1"};
                String[] values = {"1"};
                // The reply is expected to hold message, url_crm and usa_agenda_online.
                String retObj = Config.downloadUrl("/clients/getUrlCrm/" + clientId, keys, values);
                JSONObject obj = new JSONObject(retObj);

                // Fields and preferences change only when message is "ok"; otherwise the stored
                // values stay and getUsaAgendaOnline falls back to them.
                if (obj.getString("message").equals("ok")) {
                    urlCrm = obj.getString("url_crm");
                    usaAgendaOnline = obj.getString("usa_agenda_online").equals("true");

                    Config.savePreferencesString(Util.URL_CRM_PREFERENCE, urlCrm, context);
                    Config.savePreferencesString(Util.USA_AGENDA_ONLINE, usaAgendaOnline.toString(), context);
                }

                // The group company is loaded whatever the message was. Any exception up to here,
                // including a malformed reply, turns into the error text.
                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                groupCompany = groupCompanyProxy.getCompany();

                retorno = "ok";
            } catch (Exception ex) {
                Log.e("ERRO", "Erro: " + ex.getMessage());
                // This text is user-facing; onPostExecute shows it as the error dialog's message.
                retorno = getResources().getString(R.string.nao_foi_possivel_acessar_o_servidor_tentar_novamente);
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // getActivity() is null once the fragment is detached; then neither the dialog nor the
            // event task is started.
            if (getActivity() != null) {

                if (!s.equals("ok")) {
                    hideRecyclerView();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                    builder.setMessage(s)
                            .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retrying restarts the whole chain: the list is shown again,
                                    // and a new GetUrlCrmTask runs.
                                    verificaUrlCrm();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                } else {

                    // A local copy re-read from config shadows the field of the same name.
                    Long serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));

                    // The event source is chosen from the flag just read from the server, or the
                    // stored one when the server's message was not "ok". An online agenda lists CRM
                    // appointments, and otherwise the app server's events are listed.
                    if (getUsaAgendaOnline()) {
                        EventsFromCrmTask task = new EventsFromCrmTask(getActivity(), serverUserId);
                        task.execute();
                    } else {
                        EventsFromServerTask task = new EventsFromServerTask(getActivity(), serverUserId);
                        task.execute();
                    }

                }
            }
        }
    }

    /**
     * Classe AsyncTask para pegar eventos do servidor
     */
    private class EventsFromServerTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private Long id;
        private ProgressDialog progressDialog;
        private List<String[]> tempList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public EventsFromServerTask(Context context, Long id) {
            this.context = context;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String retorno;
            try {
                String[] keys = {"1"};
                String[] values = {"1"};
                // Fetches the app server's event list for the client id and expects a JSON array
                // of objects with Event and Car entries.
                retorno = Config.downloadUrl("/events/retornaLista/" + id, keys, values);
                JSONArray retObj = new JSONArray(retorno);
                JSONObject obj;
                JSONObject event;
                JSONObject car;
                // One ModelEvents is reused for every row, with each field overwritten before
                // save. Its context is getActivity(), not the task's context.
                ModelEvents ev = new ModelEvents();
                ev.setContext(getActivity());
                ev.clear();

                for (int i = 0; i < retObj.length(); i++) {
                    obj = retObj.getJSONObject(i);
                    event = obj.getJSONObject("Event");
                    car = obj.getJSONObject("Car");
                    ev.setServer_id(event.getLong("id"));
                    ev.setCar_id(car.getLong("id"));
                    ev.setModified(Util.formataData(event.getString("modified")));
                    ev.setCreated(Util.formataData(event.getString("created")));
                    ev.setDescription(event.getString("description"));
                    // A crm_id holding the text "null" is stored as 0; any other value must parse
                    // as a long.
                    ev.setCrm_id((event.getString("crm_id").equals("null")) ? 0 : event.getLong("crm_id"));
                    ev.setEmpresa_id(event.getLong("empresa_id"));
                    ev.setCliente_id(id);
                    // confirmed and send_copy are true only for the exact text "true".
                    Boolean boolValue = "true".equals(event.getString("confirmed"));
                    ev.setConfirmed(boolValue);
                    boolValue = "true".equals(event.getString("send_copy"));
                    ev.setSend_copy(boolValue);
                    ev.setDate_picked(Util.formataData(event.getString("date_picked")));
                    ev.setStatus(event.getString("status"));
                    ev.setLicense_plate(car.getString("license_plate"));

                    // A date_confirmed of "null" becomes an empty string, which the date choice
                    // below checks for.
                    if (!event.getString("date_confirmed").equals("null")) {
                        ev.setDate_confirmed(Util.formataData(event.getString("date_confirmed")));
                    } else {
                        ev.setDate_confirmed("");
                    }
                    // Each row is saved while it is being built, before the next item overwrites
                    // the shared object.
                    ev.save();

                    String modelo = car.getString("model");
                    String placa = car.getString("license_plate");

                    // No has() check here, so a missing chassi key throws JSONException and the
                    // whole load ends in the error branch.
                    if (!groupCompany.getUsePlate()) {
                        placa = car.getString("chassi");
                    }
                    // Prefers the confirmed date. For example, picked "10/05 09:00" and confirmed
                    // "11/05 14:00" shows the 11th, and an empty confirmed date shows the picked
                    // one.
                    String dataAgendamento = ev.getDate_picked();
                    if (!ev.getDate_confirmed().equals("")) {
                        dataAgendamento = ev.getDate_confirmed();
                    }
                    // In server rows the fourth column shows the event status, not a company name.
                    String empresa = ev.getStatus();

                    // The fifth element is the event's server id, which onClickListener parses to
                    // open the detail screen.
                    String[] agendamento = {modelo, placa, dataAgendamento, empresa, ev.getServer_id().toString()};

                    tempList.add(agendamento);
                }

                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro Alerts", "Erro: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Refills in place like the CRM task but does not change the RecyclerView's
            // visibility.
            if (s.equals("ok")) {
                list.clear();
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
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
    }
}

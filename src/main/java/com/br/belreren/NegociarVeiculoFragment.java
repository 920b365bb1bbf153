/*
 * Shows the signed-in user's vehicle deals in a list and lets them open a deal or start a new one.
 * onCreate loads the local client by server id and sets permitido from whether its CPF is empty.
 * onCreateView then shows either a prompt with a button to the settings screen, or the list, FAB
 * and adapter. onResume checks with the server whether to show the tour and reloads deals in a
 * background task, which swaps the results into itens on the UI thread. The history menu item
 * toggles allDeals between active and concluded deals, reloading both the list and the title.
 */
package com.br.belreren;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own tour click listener and ViewPager page listener, so the two-page tour can
 * advance currentTourIndex either from the tour button or from a swipe.
 */
public class NegociarVeiculoFragment extends Fragment implements TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener{

    private Button agendamento_cpfButton;
    private TextView agendamento_mensagemTextView;
    private ListView negociarListView;
    private ArrayList<NegociarVeiculoListViewItem> itens;
    private NegociarVeiculoListViewAdapter adapter;

    private ModelPurchaseProposal modelPurchaseProposal;

    private ModelClient client;

    // Preferences
    private Long serverUserId;

    /**
     * False when the loaded client has an empty CPF; onCreateView and onResume both skip list
     * setup, deal loading and the tour when it is false.
     */
    private  boolean permitido;

    /**
     * False means active deals and true means concluded ones; it is passed to updateFromServer and
     * also picks the menu resource and the title.
     */
    private boolean allDeals;

    private FloatingActionButton fab;

    private ViewPager viewPager;
    private TourPagerAdapter tourPagerAdapter;
    private ToolTipView myToolTipView;

    /**
     * Tour step: 0 on the first page, 1 on the second page with the tooltip on the FAB, and above
     * 1 once the tour is closed.
     */
    private int currentTourIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        permitido = true;

        allDeals = false;

        setHasOptionsMenu(true);

        // Long.parseLong throws NumberFormatException if the stored id is not numeric, and
        // onCreate fails.
        serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));

        client = new ModelClient();
        client.setContext(getActivity());

        // Fills client from the record for this server id; getCpf must return non-null afterwards,
        // because equals is called on it.
        client.getUserByServerId(serverUserId);
        if(client.getCpf().equals(""))
            permitido = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_negociar_veiculo, container, false);

        agendamento_mensagemTextView = (TextView) view.findViewById(R.id.agendamento_mensagemTextView);
        agendamento_cpfButton = (Button) view.findViewById(R.id.agendamento_cpfButton);
        agendamento_cpfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Step configuration
                Fragment fragment = new ConfiguracoesFragment();
                Bundle args = new Bundle();
                // The settings fragment receives the local client id, not serverUserId.
                args.putLong("userId", client.getId());
                fragment.setArguments(args);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment).commit();
            }
        });

        negociarListView = (ListView) view.findViewById(R.id.negociarListView);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // Without a CPF only the message and the settings button appear; itens, adapter and the
        // item listener are never created, which is why onResume checks permitido again.
        if(!permitido) {
            agendamento_mensagemTextView.setText(R.string.para_enviar_propostas_voce_devera_completar_seu_cadastro);
            agendamento_mensagemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            negociarListView.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            agendamento_cpfButton.setVisibility(View.VISIBLE);
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // inicia activity escolher finalidade
                    Intent intent = new Intent(getActivity(), NegociarVeiculoPreSelectionActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            });

            modelPurchaseProposal = new ModelPurchaseProposal();
            modelPurchaseProposal.setContext(getActivity());

            // ListView
            itens = new ArrayList<NegociarVeiculoListViewItem>();
            // The adapter holds this same list, so clearing and refilling itens on the UI thread is
            // enough for notifyDataSetChanged to show the new deals.
            adapter = new NegociarVeiculoListViewAdapter(getActivity(), itens);
            negociarListView.setAdapter(adapter);

            // allDeals is still false here, so the first title is the active-deals one.
            defineFragmentTitle();

            populateListViewClickListener();
        }

        return view;
    }

    private void populateListViewClickListener() {

        negociarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The click position indexes itens directly; this matches the rows because the
                // adapter shows that same list.
                NegociarVeiculoListViewItem item = itens.get(i);

                Intent intent = new Intent(getActivity(), NegociarVeiculoAddActivity.class);

                // A finality label that matches none of the three strings sends a null extra.
                intent.putExtra("finality", defineDealType(item.getFinality()));
                // empresaId is held as text and parsed on click; a non-numeric value throws
                // NumberFormatException.
                intent.putExtra("empresaId", Integer.parseInt(item.getEmpresaId()));
                intent.putExtra("marcaBandeira", item.getMarca());
                intent.putExtra("empresaName", item.getEmpresaName());
                intent.putExtra("crmId", item.getCrmId());
                intent.putExtra("dealId", item.getId());

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }

    /**
     * Compares against localized strings, so finality must hold the label in the current locale;
     * for example, the text of comprar_veiculo_seminovo gives deal_car_used, and any other text
     * returns null.
     */
    private String defineDealType(String finality){

        if(finality.equals(getString(R.string.comprar_veiculo_novo))){
            return "deal_car_new";
        } else if(finality.equals(getString(R.string.comprar_veiculo_seminovo))){
            return "deal_car_used";
        } else if(finality.equals(getString(R.string.vender_meu_veiculo))){
            return "deal_car_sell";
        }

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // After each toggle, invalidateOptionsMenu in onOptionsItemSelected makes this run again
        // and swap in the matching menu.
        if(allDeals) {
            inflater.inflate(R.menu.menu_deal_history_green, menu);
        } else {
            inflater.inflate(R.menu.menu_deal_history, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_history) {
            // allDeals flips first, so the rebuilt menu, the reload and the title all read the new
            // value.
            allDeals = !allDeals;
            getActivity().invalidateOptionsMenu();
            getDealsFromServer();
            defineFragmentTitle();
        }

        // Returns true whatever the item, so every selection counts as handled here.
        return true;
    }

    private void defineFragmentTitle(){
        if(allDeals) {
            getActivity().setTitle(R.string.negociacoes_concluidas);
        } else {
            getActivity().setTitle(R.string.negociacoes_ativas);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a deal screen reloads the list and repeats the
        // tour check.
        if(permitido) {
            // VERIFICA SE EXIBE TOUR
            VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
            verificaExibeTourTask.execute();

            getDealsFromServer();
        }
    }

    /**
     * Each call starts a new task; rapid toggles can run several at once, each refilling itens
     * when it finishes.
     */
    private void getDealsFromServer(){
        // getActivity() is captured when the task is created and used for the progress dialog, the
        // company proxy and the error toast.
        DealsFromServerTask dealsFromServerTask = new DealsFromServerTask(getActivity());
        dealsFromServerTask.execute();
    }

    /**
     * Loads the deals from the server into the list
     */
    private class DealsFromServerTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ProgressDialog progressDialog;
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * returned.
         */
        private List<NegociarVeiculoListViewItem> loaded = new ArrayList<NegociarVeiculoListViewItem>();

        @Override
        protected void onPreExecute() {
            // Shown with an empty title as an indeterminate dialog; onPostExecute dismisses it on
            // success and failure alike.
            progressDialog = ProgressDialog.show(context,
                    "", getString(R.string.carregando_aguarde),true);
        }

        public DealsFromServerTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {

            String retorno;

            try {

                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                // The company is needed to select which proposals getPurchaseProposals returns.
                GroupCompany groupCompany = groupCompanyProxy.getCompany();

                // Update local database and get list of deals for display
                ModelPurchaseProposal.updateFromServer(context, client.getServer_id().toString(), allDeals);

                // The deals are collected apart from itens, which the adapter reads on the UI
                // thread; onPostExecute moves them into itens.
                for(NegociarVeiculoListViewItem item : modelPurchaseProposal.getPurchaseProposals(groupCompany)) {
                    // Removes only the first newline wherever it occurs: A, newline, B, newline, C
                    // becomes AB, newline, C. A null extraInfo throws here, and the whole load
                    // reports an error.
                    item.setExtraInfo(item.getExtraInfo().replaceFirst("\n", ""));
                    loaded.add(item);
                }

                retorno = "ok";

            } catch (Exception ex){

                Log.e("ERRO", "Erro: " + ex.getMessage());
                // Any exception from the proxy, the update or the loop ends up here, so
                // onPostExecute takes the failure branch.
                retorno = "Erro: " + ex.getMessage();

            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Only the exact string ok counts as success; on failure itens keeps the deals it
            // already showed.
            if(s.equals("ok")) {

                // update list adapter
                itens.clear();
                itens.addAll(loaded);
                adapter.notifyDataSetChanged();

                // An empty result hides the list rather than showing an empty ListView.
                if(itens.size() == 0){
                    negociarListView.setVisibility(View.GONE);
                } else {
                    negociarListView.setVisibility(View.VISIBLE);
                }

            } else {

                Log.e("ERRO", "Erro ao exibir lista. " + s);

                Toast.makeText(context, context.getString(R.string.nao_foi_possivel_carregar_a_lista_do_servidor),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null if the call throws; onPostExecute then treats it like false.
            Boolean s = null;
            try {

                s = ModelClient.exibeTelaTour(serverUserId, "negociar_veiculo");

            }catch (Exception ex){
                Log.e("Erro", "Erro: " + ex.getMessage());
            }
            return s;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            // Se a tela deve ser exibida inicia Tour (não se o usuário já saiu da tela)
            if(Boolean.TRUE.equals(s) && isAdded()){
                iniciaTour();
            }
        }
    }

    private void iniciaTour(){

        // The first page uses the tour string array; the second page has two empty strings and
        // relies on the tooltip that onNextClick places on the FAB.
        List<String[]> messages = new ArrayList<>();

        String[] message01 = getResources().getStringArray(R.array.negociar_veiculo_tour_array);
        messages.add(message01);

        String[] message02 = {"",""};
        messages.add(message02);

        tourPagerAdapter = new TourPagerAdapter(getActivity(), messages);
        tourPagerAdapter.setmListener(this);
        // The ViewPager is found in the activity layout, not in this fragment's view.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        // Removing before adding keeps a single registration if the tour is started again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        viewPager.setAdapter(tourPagerAdapter);

        currentTourIndex = 0;

        // The FAB stays disabled until onNextClick closes the tour.
        fab.setEnabled(false);
    }

    private class TourViewedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String s = null;
            try {

                // Reports the negociar_veiculo tour as seen for serverUserId; a failure is only
                // logged.
                ModelClient.telaTourVista(serverUserId, "negociar_veiculo");
                s="ok";

            }catch (Exception ex){
                Log.e("Erro", "Erro: " + ex.getMessage());
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping back to the first page removes the tooltip, restores the next button text and
        // resets the step to 0.
        if (position == 0) {

            if(myToolTipView != null)
                myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 0, getString(R.string.proximo));
            currentTourIndex = 0;

        }else if (position == 1 && position != currentTourIndex) {
            // A swipe onto the second page advances like the button, passing true so the pager is
            // not scrolled again. The index check skips this when the button has already moved
            // there.
            onNextClick(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNextClick(Boolean scrolled) {

        // Each call moves one step: 0 to 1 shows the second page and the tooltip, and 1 to 2
        // closes the tour.
        currentTourIndex++;

        if(currentTourIndex == 1){

            // After a swipe the pager is already on page 1.
            if(!scrolled)
                viewPager.setCurrentItem(1, true);

            if(myToolTipView != null)
                myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.ok_entendi));

            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.clique_aqui_e_inicie_sua_negociacao_hoje_mesmo), fab);
        }
        // Reached only after step 1, so myToolTipView was set there. Clearing the adapter empties
        // the pager, and the FAB becomes usable again.
        if(currentTourIndex > 1){
            myToolTipView.remove();
            viewPager.setAdapter(null);
            // Marcar tela de tour como vista no servidor
            TourViewedTask tourViewedTask = new TourViewedTask();
            tourViewedTask.execute();

            fab.setEnabled(true);
        }
    }
}

/*
 * Shows the dealers for the last selected company in a list, and the first time a user opens it, a
 * two-step guided tour over that list. Each onResume asks the server whether the tour should
 * appear and reloads dealers from the local model; if none match the stored company id, every
 * dealer is shown. The tour pager, the tooltip and currentTourIndex are shared between the
 * page-change callbacks and onNextClick. Finishing the tour reports it to the server as seen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.List;

public class ConcessionariaFragment extends Fragment implements TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener {

    /**
     * Backs the adapter and is refilled in place, so the adapter keeps the same list instance.
     */
    private ArrayList<ConcessionariaListViewItem> list;
    private ListView dealerListView;
    private ConcessionariaListViewAdapter adapter;
    private ModelDealer modelDealer;

    private TourPagerAdapter tourPagerAdapter;
    private ViewPager viewPager;
    /**
     * Tour step: 0 on the first slide, 1 on the second, and anything above 1 means the tour is
     * finished.
     */
    private int currentTourIndex;
    private ToolTipView myToolTipView;

    private Long serverUserId;
    private Button btnOthers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_concessionaria, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dealerListView = (ListView) view.findViewById(R.id.dealerListView);
        btnOthers = (Button) view.findViewById(R.id.btnOthers);
        list = new ArrayList<>();
        adapter = new ConcessionariaListViewAdapter(getActivity(), list);
        dealerListView.setAdapter(adapter);

        modelDealer = new ModelDealer();
        modelDealer.setContext(getActivity());

        // The stored server user id must be numeric text; otherwise parseLong throws before the
        // button listener is set.
        serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));

        populateButtonListener();
    }

    private void populateButtonListener() {
        btnOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ConcessionariasGrupoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both tasks run on every resume, so returning from another screen reloads the dealers and
        // rechecks the tour.
        VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
        verificaExibeTourTask.execute();

        CompaniesFromDBTask task = new CompaniesFromDBTask(getActivity());
        task.execute();
    }

    private void selecionaMarcaArmazenada() {
        String marcaSelecionada = Config.getPreferencesString(Config.ULTIMA_MARCA_SELECIONADA, getActivity());
        if (!marcaSelecionada.equals("")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(marcaSelecionada)) {
                    break;
                }
            }
        }
    }

    /**
     * The second page has empty text and only gives the pager a slide to move to while the tooltip
     * points at the first dealer row. The pager is looked up in the activity's layout, not in this
     * fragment's view.
     */
    private void iniciaTour() {
        List<String[]> messages = new ArrayList<String[]>();
        String[] message01 = getResources().getStringArray(R.array.concessionaria_tour_array);
        messages.add(message01);

        String[] message02 = {"", ""};
        messages.add(message02);

        tourPagerAdapter = new TourPagerAdapter(getActivity(), messages);
        tourPagerAdapter.setmListener(this);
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
        // Swiping back to the first slide removes the tooltip and resets the step, so moving
        // forward again repeats step 1.
        if (position == 0) {
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 0, getString(R.string.ok_entendi));
            currentTourIndex = 0;
        } else if (position == 1 && position != currentTourIndex) { //virando pro segundo slide, manualmente
            onNextClick(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by the pager's button with scrolled false, or by a swipe with scrolled true. Example:
     * a button press on slide 0 raises the step to 1, pages the pager and shows the tooltip. A
     * second press raises it to 2, which removes the pager adapter and reports the tour as viewed.
     */
    @Override
    public void onNextClick(Boolean scrolled) {
        currentTourIndex++;
        // Null while the list has no visible rows, for example before the dealer load has
        // finished or when no dealer is listed; the tooltip is then left out.
        final View firstCell = dealerListView.getChildAt(0);
        if (currentTourIndex == 1) {
            // A swipe has already moved the pager, so paging is only needed after a button press.
            if (!scrolled) viewPager.setCurrentItem(1, true);
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.ok_entendi));
            if (firstCell != null) {
                myToolTipView = TourHelper.showPopupDialogForItem(
                        getActivity(),
                        getString(R.string.visualize_no_mapa_ou_faca_uma_ligacao_para),
                        firstCell.findViewById(R.id.google_maps_icon_dealerlistview));
            }
        }
        if (currentTourIndex > 1) {
            // Step 1 leaves no tooltip when the list had no rows.
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            viewPager.setAdapter(null);
            TourViewedTask tourViewedTask = new TourViewedTask();
            tourViewedTask.execute();
        }
    }

    private class TourViewedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the call throws; onPostExecute ignores the result.
            String s = null;
            try {
                ModelClient.telaTourVista(serverUserId, "minha_concessionaria");
                s = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null on failure, which onPostExecute treats like false, so an error never
            // shows the tour.
            Boolean b = null;
            try {
                b = ModelClient.exibeTelaTour(serverUserId, "minha_concessionaria");
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if (s != null && s) iniciaTour();
        }
    }

    private class CompaniesFromDBTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ArrayList<ConcessionariaListViewItem> tempList;
        private ProgressDialog progressDialog;
        private String marca;

        @Override
        protected void onPreExecute() {
            // context is the hosting activity, passed in from onResume.
            progressDialog = ProgressDialog.show(context, "",
                    getResources().getString(R.string.carregando_aguarde), true);
        }

        public CompaniesFromDBTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = null;
            try {
                String empresaId = Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, context);
                tempList = modelDealer.getEmpresasByCompanyId(empresaId);
                // If nothing matches the stored company id, the full dealer list is used instead,
                // so the screen isn't left blank.
                if (tempList.size() == 0) tempList = modelDealer.getAllEmpresas(); // fallback
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before refilling so the dialog closes even when loading failed.
            progressDialog.dismiss();
            list.clear();

            // If doInBackground threw, tempList stays null and the list is left empty.
            if (tempList != null) {
                for (ConcessionariaListViewItem item : tempList) {
                    list.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

}

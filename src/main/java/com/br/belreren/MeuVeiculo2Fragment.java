/*
 * Shows the current vehicle's header (model, plate or chassis, efficiency, odometer, picture)
 * above a list of routine checks, and can run a guided tour over these controls. On each resume
 * where a preferred company id is stored, three AsyncTasks run. PopulateDataToNextTask loads the
 * car, company settings and routine definitions into shared fields and rebuilds the list.
 * AlertsNotificationCountTask fills the notification badge, and VerificaExibeTourTask decides
 * whether to start the tour. Row 0 of the list is a summary row, and row i for i above 0 comes
 * from routineList at the same index. Km updates go from a dialog with request code 1001 through
 * onActivityResult into UpdateCarKMTask.
 */
package com.br.belreren;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.data.routine.Routine;
import com.br.belreren.data.routine.RoutineProxy;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the row click listener for the routines adapter, the button listener for the tour pager
 * and the pager's page change listener. Actions that need a car first check the license plate or
 * the chassis, chosen by groupCompany.getUsePlate().
 */
public class MeuVeiculo2Fragment extends Fragment
        implements RecyclerViewOnClickListenerHack, TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener {

    /**
     * TourViewedTask casts the host activity to this interface once the tour ends, so any host
     * that can show the tour must implement it.
     */
    public interface OnTourCompleted {
        public void onTourCompleted();
    }

    private TextView lblModel;
    private TextView lblLicencePlate;
    private TextView lblEfficiency;
    private ImageButton btnOpenMenuDrawer;
    private ImageButton btnNotifications;
    private ImageButton btnNextCar;
    private Button btnUpdateKm;
    private Button btnFuelAdd;
    private Button btnHistory;
    private ImageView imgCarPicture;
    /**
     * Row models shown by the adapter; index 0 is the efficiency and odometer summary, and every
     * other index matches the same index in routineList.
     */
    private List<ModelRoutine> list;
    /**
     * Replaced as a whole by PopulateDataToNextTask on a background thread, and read on the UI
     * thread by populateRoutines and by the routine confirmation dialog.
     */
    private List<Routine> routineList;
    private RoutinesRecyclerViewAdapter adapter;
    /**
     * A single instance for the fragment's life; getNextCar and getDefaultCar are called on it
     * without using a return value, and the header and rows read the car data from this object
     * afterwards.
     */
    private ModelCar modelCar;
    /**
     * Same source as server_user_id but kept as text; populateRoutines and the confirmation dialog
     * parse it to a long for each row they save or build.
     */
    private String clientId;
    private ModelMarcas modelMarcas;

    private TextView notifCountTextView;
    /**
     * Written by AlertsNotificationCountTask in the background and read in its onPostExecute; if
     * the request fails, the previous count stays.
     */
    private int mNotifCount = 0;

    /**
     * Shared by PopulateDataToNextTask so that onPause can dismiss it; UpdateCarKMTask keeps its
     * own dialog in a separate field.
     */
    private ProgressDialog progressDialog;

    /**
     * Request code for the company selection screen; onActivityResult has a case only for 1001, so
     * this result takes the default branch.
     */
    static final int SELECT_EMPRESA = 3;

    /**
     * Static, so it is shared across instances; set in onCreate and read by the intents and by
     * every background task.
     */
    public static Long server_user_id;

    /**
     * Replaced by the company loaded in PopulateDataToNextTask; until then, click handlers query
     * this freshly built object.
     */
    private GroupCompany groupCompany;

    private RecyclerView mRecyclerView;

    private TourPagerAdapter tourPagerAdapter;
    private ViewPager viewPager;
    /**
     * Tour step counter: 0 is the welcome page, steps 1 to 5 each show one tooltip, and any value
     * above 5 ends the tour.
     */
    private int currentTourIndex = 0;
    /**
     * The tooltip shown for the current tour step, removed before the next one is shown so only
     * one is visible.
     */
    private ToolTipView myToolTipView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity; the header drawn by this fragment
        // takes the place of the action bar.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }
        // Long.parseLong throws NumberFormatException if the stored user id is not a number, so
        // onCreate fails before any view exists.
        server_user_id = Long.parseLong(Config.getServerUserId(getActivity()));

        this.modelCar = new ModelCar();
        this.modelCar.setContext(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meu_veiculo2, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lblModel = (TextView) view.findViewById(R.id.lblModel);
        lblLicencePlate = (TextView) view.findViewById(R.id.lblLicensePlate);
        lblEfficiency = (TextView) view.findViewById(R.id.lblEfficiency);
        btnOpenMenuDrawer = (ImageButton) view.findViewById(R.id.btnOpenMenuDrawer);
        btnNotifications = (ImageButton) view.findViewById(R.id.btnNotifications);
        btnNextCar = (ImageButton) view.findViewById(R.id.btnNextCar);

        btnUpdateKm = (Button) view.findViewById(R.id.btnUpdateKm);
        btnFuelAdd = (Button) view.findViewById(R.id.btnFuelAdd);
        btnHistory = (Button) view.findViewById(R.id.btnHistory);

        imgCarPicture = (ImageView) view.findViewById(R.id.imgCarPicture);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.routines_recyclerView);

        // setup recyclerView
        mRecyclerView.setHasFixedSize(true);

        // usar um linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // setup adapter
        list = new ArrayList<ModelRoutine>();
        routineList = new ArrayList<Routine>();
        adapter = new RoutinesRecyclerViewAdapter(getActivity(), list);
        // Row clicks come back to onClickListener with the clicked child view and the row
        // position.
        adapter.setmRecyclerViewOnClickListenerHack(this);
        mRecyclerView.setAdapter(adapter);

        notifCountTextView = (TextView) view.findViewById(R.id.textOne);
        // Kept hidden until AlertsNotificationCountTask reports a count other than zero.
        notifCountTextView.setVisibility(View.INVISIBLE);

        clientId = Config.getServerUserId(getActivity());

        groupCompany = new GroupCompany();

        // Listeners are wired once per view creation; the data they read is filled in later by the
        // tasks started in onResume.
        populateButtonActions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no stored company, verificaEmpresaArmazenada opens the selection screen and none of
        // the three tasks run; they run on the resume that follows the return from that screen.
        if(verificaEmpresaArmazenada()) {
            // false makes the task load the default car rather than step to the next one.
            MeuVeiculo2Fragment.PopulateDataToNextTask populateDataToNextTask = new MeuVeiculo2Fragment.PopulateDataToNextTask(false, getActivity());
            populateDataToNextTask.execute();

            AlertsNotificationCountTask taskAlerts = new AlertsNotificationCountTask();
            taskAlerts.execute();

            VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
            verificaExibeTourTask.execute();
        }
    }

    private void populateButtonActions() {
        btnOpenMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).Drawer.openDrawer(Gravity.LEFT);
            }
        });

        btnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AlertsActivity.class);
                intent.putExtra("server_user_id", server_user_id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        btnNextCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true steps modelCar to the next car, then reloads company, routines, header and
                // list.
                MeuVeiculo2Fragment.PopulateDataToNextTask populateDataToNextTask = new MeuVeiculo2Fragment.PopulateDataToNextTask(true, getActivity());
                populateDataToNextTask.execute();
            }
        });

        btnUpdateKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The identifier that counts as a registered car depends on the company: the
                // license plate when usePlate is set, otherwise the chassis. If it is empty, the
                // user is offered to register a car; the same check guards fuel entry and row
                // clicks.
                if(groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getLicense_plate())) {
                    showNenhumVeiculoAlert();
                } else if(!groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getChassi())) {
                    showNenhumVeiculoAlert();
                } else {
                    MeuCarroUpdateKmDialog dialog = new MeuCarroUpdateKmDialog();
                    Bundle args = new Bundle();
                    args.putLong("carId", modelCar.getId());
                    dialog.setArguments(args);
                    FragmentManager fm = getActivity().getFragmentManager();
                    // Request code 1001 routes the dialog's result to onActivityResult, which must
                    // use the same number.
                    dialog.setTargetFragment(MeuVeiculo2Fragment.this, 1001);
                    dialog.show(fm, "dialog");
                }
            }
        });

        btnFuelAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getLicense_plate())) {
                    showNenhumVeiculoAlert();
                } else if(!groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getChassi())) {
                    showNenhumVeiculoAlert();
                } else {
                    Intent intent = new Intent(getActivity(), AbastecimentoAddActivity.class);
                    intent.putExtra("carId", modelCar.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // History opens without the car check that the other two buttons perform.
                    Intent intent = new Intent(getActivity(), AbastecimentoHistoryActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }

    /**
     * OK opens the car registration screen; Cancel only closes the dialog.
     */
    private void showNenhumVeiculoAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(R.string.voce_precisa_cadastrar_um_veiculo)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), MeuCarroAddActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .show();
    }

    /**
     * Must run on the UI thread because it notifies the adapter; it is called from
     * PopulateDataToNextTask.onPostExecute and from the confirmation dialog. Row 0 takes only its
     * name from routineList, and its values come from modelCar.
     */
    private void populateRoutines() {
        list.clear();

        for(int i = 0;i < routineList.size(); i++) {
            Routine routine = routineList.get(i);
            ModelRoutine modelRoutine = new ModelRoutine();
            modelRoutine.setContext(getActivity());
            modelRoutine.setName(routine.getDescription());
            modelRoutine.setCarId(this.modelCar.getId());
            modelRoutine.setClientServerId(Long.parseLong(clientId));
            if(i != 0) {
                // Cada item lida com o ultimo registro armazenado pra ele.
                modelRoutine.getLastRoutineForCarId();

                String dateVerified = Util.dateDiffInTimeFromDate(modelRoutine.getDate_verified());
                modelRoutine.setLast_verified(dateVerified);
                // The next due date is the last verification date plus routine.getDias() days.
                String nextVerification = Util.dateAdd(modelRoutine.getDate_verified(), routine.getDias(), "d");
                // A null due date is shown as the text Agora with the error icon set.
                if (nextVerification == null) {
                    modelRoutine.setNext_verification("Agora");
                    modelRoutine.setShowErrorIcon(true);
                } else {
                    // Parses and formats the due date with the same dd/MM/yyyy pattern; if parsing
                    // fails, next_verification stays unset and only a log line is written, while
                    // the overdue check below still runs.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date d = formatter.parse(nextVerification);
                        modelRoutine.setNext_verification(formatter.format(d.getTime()));
                    } catch (Exception ex) {
                        Log.e("ERRO", "Erro nextVerification:" + ex.getMessage());
                    }
                    Long teste;
                    teste = Util.howManySecondsFromToday(nextVerification);
                    // A positive number of seconds means the due date has already passed, so the
                    // row is marked overdue.
                    if (Util.howManySecondsFromToday(nextVerification) > 0) {
                        modelRoutine.setShowErrorIcon(true);
                    }
                }
            } else {
                // Coloquei o primeiro item da lista com a KM e o consumo
                if((modelCar.getEfficiency() == null) || (modelCar.getEfficiency().equals("")) || (modelCar.getEfficiency().equals("null"))) {
                    modelRoutine.setLast_verified("- km/l");
                } else {
                    modelRoutine.setLast_verified(Util.numberFormat(Double.parseDouble(modelCar.getEfficiency()), "###,###.##", 1, false) + "km/l");
                }
                // Row 0 keeps the odometer in its next_verification slot, which UpdateCarKMTask
                // later overwrites directly.
                modelRoutine.setNext_verification(Util.numberFormat(modelCar.getOdometer(), "###,###.##", 0, false) + "km");
            }
            list.add(modelRoutine);
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickListener(View view, int position) {
        // Same car check as the header buttons; no row action runs without the identifying plate
        // or chassis.
        if(groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getLicense_plate())) {
            showNenhumVeiculoAlert();
        } else if(!groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getChassi())) {
            showNenhumVeiculoAlert();
        } else {
            // Only row 0 has the three action buttons, so the clicked child's id picks the action.
            if (position == 0) {
                // Clicou no primeiro item da lista, a KM - Kilometragem
                if (view.getId() == R.id.btnUpdateKm2) {
                    updateKmAction();
                }

                if (view.getId() == R.id.btnAddFuel) {
                    Intent intent = new Intent(getActivity(), AbastecimentoAddActivity.class);
                    intent.putExtra("carId", modelCar.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }

                if (view.getId() == R.id.btnShowHistory) {
                    Intent intent = new Intent(getActivity(), AbastecimentoHistoryActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                // position indexes routineList directly, which relies on list and routineList
                // being built in the same order by populateRoutines.
                builder.setMessage(getString(R.string.voce_verificou_rotina_agora, this.routineList.get(position).getDescription()))
                        .setPositiveButton(R.string.action_verified, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // gravar um item pra rotina
                                ModelRoutine modelRoutine = list.get(position);
                                modelRoutine.setDate_verified(Config.hojeString());
                                modelRoutine.setClientServerId(Long.parseLong(clientId));
                                modelRoutine.saveNewItem();

                                // atualizar a lista
                                populateRoutines();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * Long presses on rows have no action.
     */
    @Override
    public void onLongPressClickListener(View view, int position) {

    }

    /**
     * Same dialog as the header km button but without the car check, which onClickListener
     * performs before calling this.
     */
    private void updateKmAction() {
        MeuCarroUpdateKmDialog dialog = new MeuCarroUpdateKmDialog();
        Bundle args = new Bundle();
        args.putLong("carId", this.modelCar.getId());
        dialog.setArguments(args);
        FragmentManager fm = getActivity().getFragmentManager();
        dialog.setTargetFragment(this, 1001);
        dialog.show(fm, "dialog");
    }

    /**
     * Has only an OK button, so leaving the dialog otherwise keeps the current company.
     */
    private void showNewDealerAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.new_dealer_alert))
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // apaga id empresa atual.
                        Config.savePreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, "", getActivity());
                        // verifica se precisa chamar a tela de selecao de empresa
                        verificaEmpresaArmazenada();
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the shared dialog so it does not outlive the paused window; setting it to null
        // makes PopulateDataToNextTask.onPostExecute skip its own dismiss.
        if((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (1001):
                // MeuCarroUpdateKmDialog - Para pegar a KM nova
                // recolhe Km novo e faz o update
                if (resultCode == Activity.RESULT_OK) {
                    // The new km arrives as a string extra and is sent to the server unparsed.
                    String carKm = data.getExtras().getString("km");
                    UpdateCarKMTask updateCarKMTask = new UpdateCarKMTask(getActivity(), carKm);
                    updateCarKMTask.execute();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Returns true when a company id is stored. Otherwise it opens the selection screen for a
     * result as a side effect and returns false.
     */
    private boolean verificaEmpresaArmazenada() {
        boolean retorno = true;
        String preferredDealer = Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, getActivity());
        if (preferredDealer.equals("")) {
            // nao tem nenhuma empresa armazenada, abre a tela de selecao de empresa
            Intent intent = new Intent(getActivity(), EmpresasActivity.class);
            intent.putExtra("server_user_id", server_user_id);
            intent.putExtra("title", getString(R.string.qual_sua_empresa_preferida));
            startActivityForResult(intent, MeuVeiculo2Fragment.SELECT_EMPRESA);
            retorno = false;
        }
        return retorno;
    }


    /**
     * Builds two pages: page 0 welcomes the user by first name and app name, and page 1 is blank
     * and serves as the stage while tooltips point at controls. Any exception ends the method
     * without starting the tour.
     */
    private void iniciaTour() {
        try {
            String userName = Config.getUserFirstName(getActivity());
            List<String[]> messages = new ArrayList<String[]>();

            String[] message01 = {getString(R.string.este_e_o_app_tour, getString(R.string.app_name))
                    ,getString(R.string.bem_vindo_username, userName)};
            messages.add(message01);
            String[] message02 = {"", ""};
            messages.add(message02);

            tourPagerAdapter = new TourPagerAdapter(getActivity(), messages);
            tourPagerAdapter.setmListener(this);
            // The pager is found in the activity's layout rather than in this fragment's view.
            viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
            // The tour starts again on each resume until it is seen; the listener is taken off
            // first so the pager keeps this fragment once and each page change reaches
            // onNextClick once.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
            viewPager.setAdapter(tourPagerAdapter);

            // Resets the counter so onNextClick starts again at step 1.
            currentTourIndex = 0;
        } catch (Exception ex){

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping back to the welcome page removes any tooltip and resets the counter to 0.
        if(position == 0) {
            if(myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 0, getString(R.string.proximo));
            currentTourIndex = 0;
        } else if(position == 1) {
            // Swiping onto page 1 from step 0 advances as if Next had been pressed. When
            // onNextClick moves the pager itself, the index is already 1 here, so the step is not
            // run twice. Example: Next at index 0 makes the index 1, then setCurrentItem(1) fires
            // onPageSelected(1), and 1 equals 1, so nothing more runs.
            if(position != currentTourIndex) {
                onNextClick(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNextClick(Boolean scrolled) {
        // Each call advances one step: 1 points at the km button, 2 at fuel, 3 at history, 4 at
        // the first routine row, and 5 at notifications with the button text changed; 6 ends the
        // tour.
        currentTourIndex++;

        // Rows 0 and 1 must have laid-out holders, since findViewHolderForAdapterPosition returns
        // null for a row that is not bound.
        View cellAbastecimentos = mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        View cellRoutines = mRecyclerView.findViewHolderForAdapterPosition(1).itemView;

        if(currentTourIndex == 1) {
            // scrolled is true when the user swiped, and the pager is then already on page 1.
            if(!scrolled) {
                viewPager.setCurrentItem(1, true);
            }
            if(myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.proximo));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.atualize_a_km_do_seu_veiculo), cellAbastecimentos.findViewById(R.id.btnUpdateKm2));
        }

        if(currentTourIndex == 2) {
            // Steps 2 to 5 always follow a step that stored a tooltip, so one is present to
            // remove.
            myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.proximo));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.registre_seus_abastecimentos), cellAbastecimentos.findViewById(R.id.btnAddFuel));
        }

        if(currentTourIndex == 3) {
            myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.proximo));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.consulte_seu_historico), cellAbastecimentos.findViewById(R.id.btnShowHistory));
        }

        if(currentTourIndex == 4) {
            myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.proximo));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.nunca_mais_esqueca_as_verificacoes_de_rotina), cellRoutines);
        }

        if(currentTourIndex == 5) {
            myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.ok_entendi));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.veja_aqui_suas_notificacoes), btnNotifications);
        }

        if(currentTourIndex > 5) {
            myToolTipView.remove();
            // Removing the adapter clears the tour pages from the pager before the viewed flag is
            // sent.
            viewPager.setAdapter(null);
            TourViewedTask tourViewedTask = new TourViewedTask();
            tourViewedTask.execute();
        }
    }

    private void showToastMessage(final String s, final int duration) {
        // Posts to the UI thread so that background code can call it; getActivity must still be
        // non-null when it runs.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(getActivity(), s, duration).show();
            }
        });
    };

    /**
     * Records on the server that this screen's tour was seen, then tells the host. onPostExecute
     * ignores the result, so the host is told even when the call failed.
     */
    private class TourViewedTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String s = null;
            try {
                ModelClient.telaTourVista(MeuVeiculo2Fragment.server_user_id, "meu_veiculo2");
                s = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro: "+ex.getMessage());
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Skips the callback when the fragment is no longer attached to an activity.
            if((MeuVeiculo2Fragment.this.getActivity() != null)) {
                ((OnTourCompleted)getActivity()).onTourCompleted();
            }
        }
    }

    /**
     * Asks the server whether to show this screen's tour. A failure leaves the result null, and
     * Boolean.TRUE.equals treats null like false, so no tour starts.
     */
    private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean s = null;
            try {
                s = ModelClient.exibeTelaTour(MeuVeiculo2Fragment.server_user_id, "meu_veiculo2");
            } catch (Exception ex) {
                Log.e("Erro", "Erro: "+ex.getMessage());
            }
            return s;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if(Boolean.TRUE.equals(s)) {
                iniciaTour();
            }
        }
    }

    private class UpdateCarKMTask extends AsyncTask<Void, Void, String> {

        private Context context;
        /**
         * This task's own dialog, separate from the fragment's field, so onPause does not dismiss
         * it.
         */
        private ProgressDialog progressDialog;
        private String km;

        // construtor padrao
        public UpdateCarKMTask(Context context, String km) {
            this.context = context;
            this.km = km;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context,"", getString(R.string.carregando_aguarde), true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String retorno = "";

            try {
                String keys[] = new String[1];
                String values[] = new String[1];

                // keys and values are parallel arrays passed to downloadUrl as form fields, here
                // one field holding the new odometer.
                keys[0] = "data[Car][odometer]";
                values[0] = km;

                // On a response whose message is ok, the local car is updated only after the
                // server accepts the value. On any other message, the task returns the errors
                // field for onPostExecute to parse.
                retorno = Config.downloadUrl("/cars/edit2/" + modelCar.getServer_id(), keys, values);
                JSONObject obj = new JSONObject(retorno);
                if (obj.getString("message").equals("ok")) {
                    modelCar.setOdometer(km);
                    modelCar.update();
                    retorno = "ok";
                } else {
                    // A KM nao gravou
                    retorno = obj.getString("errors");
                }
            } catch (Exception e) {
                // Nao conseguiu atualizar a KM do veiculo na nuvem
                Util.showToastMessage(getString(R.string.nao_foi_possivel_atualizar_a_km_no_servidor), Toast.LENGTH_SHORT, getActivity());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Any result other than ok is read as a JSON object of field messages, and text that
            // fails to parse is only logged. Example: {"odometer":"invalid"} gives the toast
            // "invalid ".
            if(s.equals("ok")) {
                // funcionou, atualiza a km no primeiro item da lista
                String odometer = Util.numberFormat(modelCar.getOdometer(), "#,###,###.##", 0, false) + "km";
                ModelRoutine routine = list.get(0);
                routine.setNext_verification(odometer);
                adapter.notifyDataSetChanged();

            } else {
                // virou uma lista de erros por campo. Vamos juntar as mensagens de erro
                try {
                    JSONObject errors = new JSONObject(s);
                    Iterator<String> keys = errors.keys();
                    String errorMessage = "";
                    while (keys.hasNext()) {
                        errorMessage = errorMessage + errors.getString(keys.next()) + " ";
                    }
                    showToastMessage(errorMessage, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    Log.e("ERRO: ", " "+ ex.getMessage());
                }

            }
        }
    }

    /**
     * Runs the car lookup chosen by next, then loads the company and routine definitions in the
     * background and refreshes header and list on the UI thread.
     */
    private class PopulateDataToNextTask extends AsyncTask<Void, Void, String> {

        private Context context;
        Boolean next;

        protected void onPreExecute() {
            // Assigns the fragment's shared field, so onPause can dismiss the dialog if the
            // fragment pauses while loading.
            progressDialog = ProgressDialog.show(context, "", getText(R.string.carregando_aguarde), true);
        }

        public PopulateDataToNextTask(Boolean aNext, Context aContext) {
            this.next = aNext;
            this.context = aContext;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (next) {
                    modelCar.getNextCar();
                } else {
                    modelCar.getDefaultCar();
                }

                GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
                // Both fields are replaced from the background thread; if a call throws, the
                // earlier values stay and the error is only logged.
                groupCompany = groupCompanyProxy.getCompany();

                RoutineProxy routineProxy = new RoutineProxy(context);
                routineList = routineProxy.getList();
            } catch (Exception ex) {
                Log.e("POPULATEDATA", "Erro: "+ ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Without the identifying plate or chassis, the header keeps its previous texts and
            // only the list is rebuilt.
            if(groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getLicense_plate())) {
                populateRoutines();
            } else if(!groupCompany.getUsePlate() && TextUtils.isEmpty(modelCar.getChassi())) {
                populateRoutines();
            } else {
                lblModel.setText(modelCar.getModel());

                // The same usePlate flag picks whether the plate or the chassis is shown as the
                // identifier.
                if (groupCompany.getUsePlate()) {
                    lblLicencePlate.setText(modelCar.getLicense_plate());
                } else {
                    lblLicencePlate.setText(modelCar.getChassi());
                }

                if ((modelCar.getEfficiency() != null) && (!modelCar.getEfficiency().equals(""))  && (!modelCar.getEfficiency().equals("null"))) {
                    lblEfficiency.setText(Util.numberFormat(Double.parseDouble(modelCar.getEfficiency()), "###,###.##", 1, false) + "km/l");
                } else {
                    lblEfficiency.setText("- km/l");
                }

                btnUpdateKm.setText(Util.numberFormat(modelCar.getOdometer(), "###,###.##", 0, false)+"km");

                // A non-empty local path is loaded as a bitmap; otherwise the placeholder image is
                // shown.
                if (!modelCar.getCarPictureLocalPath().isEmpty()) {
                    imgCarPicture.setImageBitmap(Config.getPic(modelCar.getCarPictureLocalPath()));
                } else {
                    imgCarPicture.setImageResource(R.drawable.car_placeholder);
                }

                populateRoutines();
            }
        }
    }

    /**
     * Fetches the alert count, refreshes brand data and checks whether a new preferred dealer must
     * be chosen, then updates the badge and may show the dealer alert.
     */
    private class AlertsNotificationCountTask extends AsyncTask<Void, Void, String> {

        /**
         * Stays false when an exception is thrown before the dealer check, so no alert is shown
         * then.
         */
        private boolean hasToChoseNewCompany = false;

        @Override
        protected String doInBackground(Void... params) {
            String responseString = null;
            try {
                ModelAlerts modelAlerts = new ModelAlerts();
                modelAlerts.setClient_id(MeuVeiculo2Fragment.server_user_id);
                responseString = modelAlerts.getAlertsQuantity();

                // Expects an array nested in an array, holding an object with an alert field.
                // Example: [[{"alert":3}]] sets mNotifCount to 3, and the badge shows 3.
                JSONArray responseArray = new JSONArray(responseString).getJSONArray(0);
                mNotifCount = responseArray.getJSONObject(0).getInt("alert");

                if(modelMarcas == null) {
                    // Created once and reused by later runs of this task.
                    modelMarcas = new ModelMarcas();
                    modelMarcas.setContext(getActivity());
                }
                modelMarcas.hasMarcas();
                // A true result makes onPostExecute show showNewDealerAlert.
                hasToChoseNewCompany = ModelDealer.verifyPreferredDealer(getActivity());

            } catch (Exception ex) {
                Log.e("Erro Alerts", "Erro: " + ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A count of zero hides the badge; any other count is shown as its number.
            if(mNotifCount == 0) {
                notifCountTextView.setVisibility(View.INVISIBLE);
            } else {
                if(notifCountTextView == null) {
                   return;
                }
                notifCountTextView.setText(String.valueOf(mNotifCount));
                notifCountTextView.setVisibility(View.VISIBLE);
            }

            if(hasToChoseNewCompany) {
                showNewDealerAlert();
            }

        }
    }
}

/*
 * Runs the app's main screen: a toolbar, a navigation drawer listing menu entries loaded from
 * storage and the server, and a content frame where the chosen entry's fragment or web page is
 * swapped in. onCreate sends users who are not logged in, lack the "updated" flag or are mid-tour
 * to other activities, and builds the drawer only on the remaining path. onStart turns a
 * notification message into a pending menu name, onResume loads the menu and starts a refresh, and
 * selectItem opens the pending entry once the list is filled. Three AsyncTasks do network work off
 * the UI thread: refreshing the menu, registering the installation, and downloading geo push
 * locations into preferences. When enabled, location permission is requested and a half-hourly
 * alarm starts a location service.
 */
package com.br.belreren;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.br.belreren.helper.DownloadHandler;
import com.br.belreren.model.Menu;
import com.br.belreren.model.MenuManager;
import com.br.belreren.narita.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnTourCompleted so MeuVeiculo2Fragment can have the drawer opened when its tour ends.
 */
public class MainActivity extends ActionBarActivity implements MeuVeiculo2Fragment.OnTourCompleted {
    private static String LOG_TAG = "MAIN";

    // base activity
    public static Activity fa;
    /**
     * Preference key that is set to "YES" once the location rationale dialog has been shown, so
     * the dialog appears at most once.
     */
    private static String requestRationale = "requestRationale";
    /**
     * Set from Config.getServerUserId in onCreate only on the main-screen path; it stays null when
     * onCreate leaves for another activity.
     */
    public static Long server_user_id;
    private static final String TAG = "MainActivity";
    /**
     * Request code given to the Play services error dialog; nothing in this class reads it back.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Uppercase menu name taken from a notification message by verifyIntentExtras;
     * openSpecificMenu opens the matching entry and then always resets this to null.
     */
    private String menuToOpen;
    private ModelClient modelClient;
    /**
     * Becomes true once the default screen has been shown or the menu was first filled;
     * VerifyConsorcioMenu checks it so a later refresh does not send the user back to the first
     * screen.
     */
    private Boolean selectedMenuZero;

    // PROPRIEDADES DA MainActivity
    public String userName;
    public String userEmail;
    public String userCPF;
    /**
     * Stored as a string and parsed by loadPrefs; a missing id becomes 0, which loadPrefs treats
     * as logged out.
     */
    public long userId;
    public String carPlaca;

    /**
     * Created in onCreate and registered for "registrationComplete" only between onResume and
     * onPause; it only logs when the token flag in the default preferences is still false.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    //  propriedades do Drawer
    public DrawerLayout Drawer;                                  // Declaring DrawerLayout
    public ActionBarDrawerToggle mDrawerToggle;                  // Declaring Action Bar Drawer Toggle

    // members of drawer
    private RecyclerView mRecyclerView;                              // Declaring RecyclerView
    private RecyclerView.Adapter mAdapter;                           // Declaring Adapter For Recycler View
    private RecyclerView.LayoutManager mLayoutManager;               // Declaring Layout Manager as a linear layout manager

    /**
     * Drawer entries, changed in place (clear and add) with a notify call on mAdapter after each
     * change; drawer position p maps to entry p - 1 when p is 2 or more.
     */
    private List<Menu> menuList;

    /**
     * loadPrefs copies userName and userEmail here only when the user counts as logged in;
     * onCreate then passes them to the drawer adapter.
     */
    private String NAME = "";
    private String EMAIL = "";
    private int PROFILE = R.drawable.profile_icon;

    private Toolbar toolbar;                                         // Declaring the Toolbar Object

    /**
     * Mirrors the toolbar title through setTitle; finishThisActivity compares it with the first
     * menu entry to decide whether Back leaves the activity.
     */
    private String mTitle = "";

    /**
     * Picks one of four paths from stored state: not logged in, logged in without the "updated"
     * flag, tour in progress, or the main screen. The first three start another activity and call
     * finish(). Calling finish() inside onCreate makes the platform skip onStart and onResume.
     * This matters because both use menuList and the drawer, which are set up only on the last
     * path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client model is loaded before loadPrefs, which reads its CPF to decide whether the
        // user is logged in.
        modelClient = new ModelClient();
        modelClient.setContext(this);
        modelClient.getDefaultClient();

        selectedMenuZero = false;

        // loadPrefs returns false when no user id is stored or the client CPF is empty; such users
        // are sent to WelcomeActivity.
        if (loadPrefs() == false) {

            // The installation is registered only while nothing is stored under "newInstallation";
            // NewInstallation saves the value on success, so later launches skip this step.
            if( TextUtils.isEmpty(DownloadHandler.getPreferencesString("newInstallation", this)) ) {
                NewInstallation newInstallation = new NewInstallation();
                newInstallation.execute();
            }

            Intent i = new Intent(this, WelcomeActivity.class);
            startActivity(i);

            finish();

        } else if(Config.getPreferencesString("updated", this).equals("")) {

            // Without the "updated" flag the session is ended both locally and in the Facebook
            // SDK, which is initialized here before LoginManager is used. The sign-up screen is
            // then shown again.
            LogoutModel lm = new LogoutModel();
            lm.setContext(this);
            lm.logout();
            FacebookSdk.sdkInitialize(this);
            com.facebook.login.LoginManager.getInstance().logOut();

            Intent i = new Intent(this, SignUpActivity.class);
            startActivity(i);

            finish();

        } else {
            if( TextUtils.isEmpty(DownloadHandler.getPreferencesString("newInstallation", this)) ) {
                NewInstallation newInstallation = new NewInstallation();
                newInstallation.execute();
            }

            // A non-empty "car_tour_started" value means a tour was left unfinished, so the tour
            // activity resumes instead of the main screen.
            if (!TextUtils.isEmpty(Config.getPreferencesString("car_tour_started", this))) {
                Intent i = new Intent(this, MeuVeiculoTourActivity.class);
                startActivity(i);

                finish();
            } else {
                // Static reference that the drawer listener uses to read and reset the
                // profile-changed flag.
                fa = this;

                // Long.parseLong throws NumberFormatException if the stored server id is empty or
                // not numeric.
                server_user_id = Long.parseLong(Config.getServerUserId(this));

                mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        SharedPreferences sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(context);
                        boolean sentToken = sharedPreferences
                                .getBoolean("sentTokenToServer", false);
                        if (!sentToken) {

                            Log.e("ERROR", "ERROR AO GET TOKEN");
                        }
                    }
                };


                // Register the device for notifications.
                if (checkPlayServices()) {
                    // Start IntentService to register this application.
                    Intent intent = new Intent(this, RegistrationIntentService.class);
                    // Registration runs only when Play services are available. Otherwise
                    // checkPlayServices shows a resolution dialog or calls finish(), and the setup
                    // below still continues.
                    startService(intent);
                }

                setContentView(R.layout.activity_main);

                // Assiging the Toolbar Object to the view
                toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.tool_bar);

                setSupportActionBar(toolbar);

                // The initial title comes from the layout, so finishThisActivity has a value to
                // compare before any item is selected.
                mTitle = toolbar.getTitle().toString();

        /*
        * Assigning the RecyclerView Object to the xml View
        */

                mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        /*
        * Setting hasFixedSize() to true helps to improving the RecyclerView
        * performance, in the cases where you know that your changes
        * in the content of the RecyclerView won't change the size of the Layout.
        */

                mRecyclerView.setHasFixedSize(true);

                menuList = new ArrayList<Menu>();

                // Calling the RecyclerView Custom Adapter

                mAdapter = new MyAdapter(menuList, NAME, EMAIL, PROFILE, MainActivity.this, "");

                // Setting the adapter object to the RecyclerView

                mRecyclerView.setAdapter(mAdapter);

                // Used only to tell a single tap from other gestures; onSingleTapUp returning true
                // makes onTouchEvent report the tap.
                final GestureDetector mGestureDetector = new GestureDetector(MainActivity.this, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

                mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                        // A tap on a row closes the drawer and opens that row. Other touches are
                        // not intercepted, so the RecyclerView keeps scrolling normally.
                        if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {

                            Drawer.closeDrawers();

                            // A RelativeLayout child is sent to position menuList.size(), which
                            // selectItem maps to the last entry. For example, with 8 entries it
                            // calls selectItem(8), which opens menuList.get(7). Other rows pass
                            // their adapter position unchanged.
                            if (child.getClass().equals(RelativeLayout.class)) {

                                selectItem(menuList.size());

                            } else {

                                selectItem(recyclerView.getChildPosition(child));
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean b) {
                    }
                });

        /*
        * Creating a layout Manager
        */

                mLayoutManager = new LinearLayoutManager(MainActivity.this);

        /*
         * Assigning the layout Manager to the RecyclerView
         */

                mRecyclerView.setLayoutManager(mLayoutManager);

        /*
        * Assigning id of the DrawerLayout from the main.xml
        */

                Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        /*
        * A new Instance of the ActionBarDrawerToggle class, linking the DrawerLayout
        * to the Toolbar, with string resources describing the opened and closed drawer.
        */

                mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        // Header data is refreshed only when the profile-changed flag is set.
                        // notifyItemChanged(0) redraws just the first row, and the flag is reset
                        // to "0" so the next open does nothing.
                        if (Config.profileChanged(fa)) {
                            reloadData();
                            Config.setProfileChanged(fa, "0");
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                    }
                };


        /*

        * Setting the actionbarToggle to drawer layout

        */

                Drawer.setDrawerListener(mDrawerToggle);

        /*

        * calling sync state is necessary or else your hamburger icon wont show up

        */

                mDrawerToggle.syncState();


                // The default screen is chosen only on a fresh start without a "Notification"
                // extra. menuList is still empty here, so the call has no effect; onResume selects
                // the first entry once entries load.
                if (savedInstanceState == null && getIntent().getStringExtra("Notification") == null) {

                    // selecionar um valor no menu
                    selectItem(0);

                }

                // VERIFICA SE DEVE USAR o servico de posicionamento GPS
                if (Constants.LOCATION_SERVICE_ENABLED) {
                    // On the first run on API 21 and above this shows the rationale dialog;
                    // otherwise it goes straight to the permission check.
                    showRequestRationale();
                }

                // Refreshes the stored geo push locations on every main-screen start.
                GetGeoPushes getGeoPushes = new GetGeoPushes();
                getGeoPushes.execute();

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Runs after onCreate and before onResume. A notification message parsed here sets menuToOpen
     * before onResume fills the menu and selects the first entry, and that selection then opens
     * the requested one.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            verifyIntentExtras(intent);
        }
    }

    /**
     * Redraws only row 0 of the drawer adapter; menu rows are left as they are.
     */
    public void reloadData() {
        mAdapter.notifyItemChanged(0);
    }


    // location service functions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 31 is the one passed by checkLocationPermissions; other codes are ignored. The
            // service starts only when the first result is granted. An empty array means the
            // request was cancelled and is handled like a denial, with a toast.
            case 31: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // INICIA O SERVICO
                    startMyService();
                } else {
                    Log.w(LOG_TAG, "DENIED: ");
                    Toast.makeText(MainActivity.this, getString(R.string.precisamos_de_permissao_para_acessar_sua_localizacao), Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Every resume re-registers the receiver, reloads the menu if it is still empty, starts a menu
     * refresh, and cancels all notifications this app has posted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete")
        );
        AppEventsLogger.activateApp(this);

        reloadMenuRequired();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * When the list is empty it is filled from Menu.getList and the first entry is selected, which
     * also sets selectedMenuZero. If nothing is stored, the list stays empty until
     * VerifyConsorcioMenu fills it. A forced refresh task starts on every call, whether or not the
     * list was filled.
     */
    private void reloadMenuRequired() {
        if (menuList.size() == 0) {

            menuList.clear();
            List<Menu> newlist = Menu.getList(this);
            if (newlist.size() != 0) {
                for (int i = 0; i < newlist.size(); i++) {
                    menuList.add(newlist.get(i));
                }
                mAdapter.notifyDataSetChanged();
                selectedMenuZero = true;
                selectItem(0);
            }
        }

        VerifyConsorcioMenu verifyConsorcioMenu = new VerifyConsorcioMenu(this, true);
        verifyConsorcioMenu.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        Drawer.isDrawerOpen(mRecyclerView);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the drawer toggle handles items, so any item it does not claim returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishThisActivity();

    }

    /**
     * Back returns to the first screen from any other screen. It leaves the activity only when no
     * menu is loaded or when mTitle equals the name of entry 0.
     */
    private void finishThisActivity() {
        if (menuList.size() == 0) {
            finish();
        } else if (mTitle.equals(menuList.get(0).getName())) {
            finish();
        } else {
            selectItem(0);
        }
    }


    /**
     * The tour pager belongs to this activity and each screen adds itself as its page listener, so
     * it is emptied when the screen is replaced; otherwise the old screen keeps getting the page
     * changes of the next screen's tour.
     */
    private void fechaTour() {
        ViewPager tour = (ViewPager) findViewById(R.id.viewPager);
        tour.clearOnPageChangeListeners();
        tour.setAdapter(null);
    }

    /**
     * Takes a drawer position, not an entry index: 0 and 1 both open the default screen, and i of
     * 2 or more opens menuList.get(i - 1), so selectItem(3) opens entry 2. Entries with a URL open
     * in an external viewer or in a WebviewFragment. Other entries are matched by name to a
     * fragment, and unknown names also fall back to the default screen. Nothing happens while the
     * list is empty.
     */
    public void selectItem(int i) {
        if (menuList.size() != 0) {

            String menu = "";

            Menu menuItem = null;

            if (i >= 2) {
                menuItem = menuList.get(i - 1);
                menu = menuItem.getName();
            }

            // A non-empty URL takes priority over the entry's name.
            if (menuItem != null && menuItem.getUrl() != null && !TextUtils.isEmpty(menuItem.getUrl())) {

                // Outside URLs go to an external viewer and leave the current fragment and title
                // unchanged.
                if (menuItem.getOpenOutside()) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(menuItem.getUrl()));
                    startActivity(webIntent);
                } else {
                    Fragment fragment = new WebviewFragment();
                    Bundle args = new Bundle();

                    args.putString("url", menuItem.getUrl());
                    fragment.setArguments(args);

                    FragmentManager fragmentManager = getFragmentManager();
                    fechaTour();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                    MainActivity.this.setTitle(menuItem.getDisplayName());
                }
            } else {
                Fragment fragment;

                if (menu.equals("Meus Veículos")) {
                    fragment = new MeuCarroFragment();
                } else if (menu.equals("Agendamento")) {
                    fragment = new AgendamentoFragment();
                } else if (menu.equals("Revisões")) {
                    fragment = new RevisoesFragment();
                } else if (menu.equals("Pesquisas")) {
                    fragment = new PesquisasFragment();
                } else if (menu.equals("Negociar um veículo")) {
                    fragment = new NegociarVeiculoFragment();
                } else if (menu.equals("Minha concessionária")) {
                    fragment = new ConcessionariaFragment();
                } else if (menu.equals("Fale conosco")) {
                    fragment = new ContatoFragment();
                } else if (menu.equals("Whatsapp")) {
                    fragment = new WhatsappFragment();
                } else if (menu.equals("Histórico de Serviços")) {
                    fragment = new HistoricoServicosFragment();
                } else if (menu.equals("Programa de Fidelidade")) {
                    fragment = new PontosFidelidadeFragment();
                } else if (menu.equals("Perfil")) {
                    fragment = new ConfiguracoesFragment();
                } else {

                    // Constants.initialScreen selects which fragment serves as the default screen.
                    if (Constants.initialScreen == 1) {
                        fragment = new MeuVeiculo2Fragment();
                    } else {
                        fragment = new DetailFragment();
                    }

                    // Records that the default screen has been shown, so later menu refreshes do
                    // not select it again.
                    selectedMenuZero = true;
                }

                // No fragment is committed while the activity is finishing, for example after
                // checkPlayServices has called finish().
                if (!isFinishing()) {
                    Bundle args = new Bundle();
                    args.putLong("userId", userId);
                    args.putBoolean("profileIncomplete", false);
                    fragment.setArguments(args);

                    FragmentManager fragmentManager = getFragmentManager();
                    fechaTour();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

                    // The title index follows the same position mapping: i of 0 and 1 both use
                    // entry 0, and i of 4 uses entry 3.
                    int index = (i == 0) ? i : i - 1;

                    MainActivity.this.setTitle(menuList.get(index).getDisplayName());

                }

                // After a selection, any menu requested by a notification is opened.
                // openSpecificMenu clears menuToOpen before calling selectItem again, so this
                // recursion stops after one step.
                if (menuToOpen != null) {
                    openSpecificMenu();
                }
            }
        }
    }

    /**
     * Also records the title in mTitle for the Back check in finishThisActivity.
     */
    @Override
    public void setTitle(final CharSequence title) {
        mTitle = title.toString();

        toolbar.setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.

        mDrawerToggle.syncState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles

        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    /**
     * Reads the user fields from Config.appPreferences. Returns true only when the id is non-zero
     * and the client model has a CPF, and only then copies name and email into the drawer header
     * fields.
     */
    private boolean loadPrefs() {
        SharedPreferences sharedPref = this.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);

        this.userName = sharedPref.getString("userName", "");
        this.userEmail = sharedPref.getString("userEmail", "");
        this.carPlaca = sharedPref.getString("carPlaca", "");
        this.userCPF = sharedPref.getString("userCpf", "");
        this.userId = Long.parseLong(sharedPref.getString("userId", Long.toString(0)));

        boolean result = false;
        if (this.userId != 0 && !TextUtils.isEmpty(modelClient.getCpf())) {
            result = true;
            this.EMAIL = this.userEmail;
            this.NAME = this.userName;
        }

        return result;
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play services dialog, and any
     * other error finishes the activity; both cases return false, so registration is skipped.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    // location service methods
    private void startMyService() {
        // Schedules MyLocationService with an inexact repeating wakeup alarm every half hour,
        // first firing about 10 seconds from now. The same PendingIntent (request code 0, same
        // intent) is cancelled first, so repeated calls keep a single alarm instead of adding
        // another.
        Intent intent = new Intent(this, MyLocationService.class);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 10);
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Start service every half hour
        alarm.cancel(pintent);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pintent);
    }

    /**
     * The runtime check runs on API 21 and above; lower versions start the service directly. Code
     * 31 ties the request to onRequestPermissionsResult.
     */
    private void checkLocationPermissions() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        31);
            } else {
                // INICIA O SERVICO
                startMyService();
            }
        } else {
            // INICIA O SERVICO
            startMyService();
        }
    }

    /**
     * The flag is saved as soon as the dialog is shown, not when a button is pressed, so the
     * dialog appears once whatever the choice. After Cancel the service stays unstarted until a
     * later launch goes directly to checkLocationPermissions.
     */
    private void showRequestRationale() {
        if (Build.VERSION.SDK_INT >= 21 && !Config.getPreferencesString(requestRationale, this).equals("YES")) {
                 /* Use the Builder class for convenient dialog construction */
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(getString(R.string.o_aplicativo_utiliza_sua_localizacao_para_enviar_notificacoes, getText(R.string.app_name)))
                    .setPositiveButton(getString(R.string.permitir), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            checkLocationPermissions();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Show the AlertDialog
            builder.show();

            Config.savePreferencesString(requestRationale, "YES", this);
        } else {
            checkLocationPermissions();
        }
    }

    /**
     * Called by MeuVeiculo2Fragment when its tour ends, so the drawer menu is shown next.
     */
    @Override
    public void onTourCompleted() {
        Drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Maps keywords in the uppercased "message" extra to the uppercase name of a menu entry,
     * testing AGENDAMENTO, PESQUISA, then NEGOCIAÇÃO or OPORTUNIDADE, in that order. A message
     * with none of them clears menuToOpen; a missing message leaves it unchanged.
     */
    private void verifyIntentExtras(Intent intent) {
        if (getIntent().getExtras() != null) {

            for (String key : getIntent().getExtras().keySet()) {
                getIntent().getExtras().get(key);
            }

            String messageReceived = intent.getExtras().getString("message");
            if (messageReceived != null) {
                messageReceived = messageReceived.toUpperCase();
                if (messageReceived.contains("AGENDAMENTO")) {
                    this.menuToOpen = "AGENDAMENTO";
                } else if (messageReceived.contains("PESQUISA")) {
                    this.menuToOpen = "PESQUISAS";
                } else if (messageReceived.contains("NEGOCIAÇÃO") || messageReceived.contains("OPORTUNIDADE")) {
                    this.menuToOpen = "NEGOCIAR UM VEÍCULO";
                } else {
                    this.menuToOpen = null;
                }
            }

            // The message is replaced with an empty string on the activity's own intent. A later
            // onStart with the same intent then matches nothing and sets menuToOpen to null.
            intent.putExtra("message", "");

        }
    }

    /**
     * Compares each entry's uppercased name with menuToOpen and opens entry i through drawer
     * position i + 1, matching selectItem's offset; entry 3 is opened with selectItem(4), while
     * entry 0 maps to position 1 and so opens the default screen. The request is dropped whether
     * or not an entry matched.
     */
    private void openSpecificMenu() {

        for (int i = 0; i < menuList.size(); i++) {
            Menu item = menuList.get(i);

            if (item.getName().toUpperCase().equals(this.menuToOpen)) {

                this.menuToOpen = null;

                selectItem(i + 1);

                break;
            }
        }
        this.menuToOpen = null;
    }

    /**
     * Asks MenuManager to update the stored menu in the background, then rebuilds menuList on the
     * UI thread from Menu.getList.
     */
    public class VerifyConsorcioMenu extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private boolean forceUpdate;

        public VerifyConsorcioMenu(Context context, boolean forceUpdate) {
            this.context = context;
            this.forceUpdate = forceUpdate;
        }


        @Override
        protected Boolean doInBackground(Void... args) {
            // Stays null when updateMenuItens throws; the return inside finally hands back this
            // value instead of passing the exception on.
            Boolean updated = null;
            try {
                MenuManager menuManager = new MenuManager();
                menuManager.setContext(context);
                updated = menuManager.updateMenuItens(forceUpdate);

            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            } finally {

                return updated;
            }
        }


        @Override
        protected void onPostExecute(final Boolean s) {
            super.onPostExecute(s);
            // a null result means the menu update failed
            if (s != null) {
                // A true result means the stored menu changed, so the list is rebuilt and the
                // force-reload flag is cleared afterwards.
                if (s) {
                    menuList.clear();
                    List<Menu> newlist = Menu.getList(context);
                    for (int i = 0; i < newlist.size(); i++) {
                        menuList.add(newlist.get(i));
                    }
                    mAdapter.notifyDataSetChanged();

                    Config.getPreferencesString(Util.FORCE_MENU_RELOAD, context);

                    // The first screen is selected only if nothing has shown it yet.
                    if (selectedMenuZero == false) {
                        selectItem(0);
                    }

                    Config.savePreferencesString(Util.FORCE_MENU_RELOAD, "", context);
                } else if (menuList.size() == 0) {

                    // A false result with an empty list uses the stored menu if there is one.
                    // Otherwise another forced refresh starts, and this repeats as long as updates
                    // return false and nothing is stored. A non-empty list is left as it is on
                    // false.
                    List<Menu> newlist = Menu.getList(context);
                    if (newlist.size() == 0) {
                        VerifyConsorcioMenu verifyConsorcioMenu = new VerifyConsorcioMenu(context, true);
                        verifyConsorcioMenu.execute();
                    } else {
                        for (int i = 0; i < newlist.size(); i++) {
                            menuList.add(newlist.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        if (selectedMenuZero == false) {
                            selectItem(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the OS name to the installation endpoint and stores the returned "newInstallation"
     * value unless the JSON has a "message" key. Network or JSON errors are only logged, and the
     * value stays unset, so the next launch tries again.
     */
    public class NewInstallation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... args) {
            try {
                //post to save data on server
                String[] paramNames = new String[1];
                String[] paramValues = new String[1];

                paramNames[0] = "data[ClientsInstallation][system_os]";
                paramValues[0] = "ANDROID";

                String retorno = Config.downloadUrl("/ClientsInstallations/newInstallation", paramNames, paramValues);

                JSONObject jsonObject = new JSONObject(retorno);
                if( !jsonObject.has("message") ) {
                    DownloadHandler.savePreferencesString("newInstallation", jsonObject.getString("newInstallation"), MainActivity.this);
                }



            } catch (Exception ex) {
                Log.e("Error", "Error NewInstallation: " + ex.getMessage());
            } finally {

                return null;
            }
        }

    }

    /**
     * Clears the stored geo pushes, then downloads the list for the last selected company id with
     * a GET and two timeout values. It stores the raw response and a last-update stamp. Because
     * clearing comes first, a failed download leaves no stored geo pushes; errors are only logged.
     */
    public class GetGeoPushes extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... args) {
            try {
                Config.clearGeoPushes(MainActivity.this);
                String retorno = Config.downloadUrl("/geo_pushes/listLocations/" + Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, MainActivity.this), null, null, 10000, 15000, "GET");
                Config.savePreferencesString("geoPushes", retorno, MainActivity.this);
                Config.savePreferencesString("geopusheslastupdate", Config.hojeString(0, false, true), MainActivity.this);
            } catch (Exception ex) {
                Log.e("Erro Service", "Erro: " + ex.getMessage());
            } finally {

                return null;
            }
        }
    }
}

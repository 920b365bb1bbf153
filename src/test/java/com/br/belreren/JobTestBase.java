package com.br.belreren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.br.belreren.model.Menu;
import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;
import com.br.belreren.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's part for the job tests: the stand-in server (started once, the app pointed at it by
 * Remote's setting), a device without Google's advertising-id service, AsyncTasks run in order,
 * and the app started from MainActivity as a launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Started by the first test and kept for the whole run, so its store collects the records of
     * every test; tests tell theirs apart by fresh ids, never by counts alone.
     */
    protected static StubServer server;
    /**
     * Weak keys so finished activities can be collected; only activities opened through open()
     * have an entry, and comeBack needs one.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            // Set once, together with the first server; Config.urlServer below is reset before
            // every test.
            System.setProperty("belreren.urlServer", server.getUrl());
        }
        // Reset each time because offline() points the app at a closed port and would otherwise
        // leak into later tests.
        Config.urlServer = server.getUrl();
        // Binding to this action fails, so the app sees no advertising-id service.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // AsyncTasks run at once on the calling thread, so a task's work and callbacks are done
        // when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps each authority's roots statically; every test has its own temp dirs.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Points the app's calls at a closed port, as on a device without network; each test starts online. */
    protected static void offline() {
        Config.urlServer = "http://127.0.0.1:1";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from its launcher and follows the activities it opens while finishing. */
    protected static Activity launchApp() throws Exception {
        Activity activity = open(MainActivity.class, null);
        // The launcher activity may finish in onCreate after starting the next screen; follow
        // until one stays open or none was started.
        while (activity.isFinishing()) {
            Activity next = follow(activity);
            if (next == null) {
                break;
            }
            activity = next;
        }
        return activity;
    }

    /** A new client of the stand-in server with the given number of cars; password 123456. */
    protected static Store.Client newClient(int cars) {
        // Each client's id makes its name, e-mail and CPF distinct from every other client in the
        // shared store.
        long n = server.store.newId();
        Store.Client client = server.store.newClient("Cliente", "Teste" + n, "cliente" + n + "@teste.com.br", cpf(n), "123456");
        for (int i = 1; i <= cars; i++) {
            Store.Car car = new Store.Car();
            car.id = server.store.newId();
            car.client_id = client.id;
            // Last four digits of the car id: id 12345 gives "TST2345".
            car.license_plate = String.format("TST%04d", car.id % 10000);
            car.marca = "Volkswagen";
            car.model = "Gol " + i;
            // Car i gets 10000 × i km: the second car reads "20000".
            car.odometer = String.valueOf(10000 * i);
            car.ano_modelo = car.ano_fabricacao = "2018";
            server.store.cars.put(car.id, car);
        }
        return client;
    }

    /** A valid CPF (check digits computed) made from n. */
    protected static String cpf(long n) {
        // Nine base digits between 100000000 and 899999999, never a leading zero: n = 5 gives
        // "100000005".
        String digits = String.format("%09d", 100000000L + n % 800000000L);
        // The first check digit weighs the nine digits 10 down to 2; the second weighs all ten, 11
        // down to 2.
        for (int size = 9; size <= 10; size++) {
            int sum = 0;
            for (int i = 0; i < size; i++) {
                sum += (digits.charAt(i) - '0') * (size + 1 - i);
            }
            // Remainder 10 becomes 0. For "100000005": sum 20, 200 % 11 = 2; then sum 30, 300 % 11
            // = 3; CPF "10000000523".
            digits += (sum * 10 % 11) % 10;
        }
        return digits;
    }

    /** From the app's start: welcome screen, sign-in with login and password; the screen that follows. */
    protected static Activity signIn(String login, String password) throws Exception {
        Activity welcome = launchApp();
        welcome.findViewById(R.id.btnEntrar).performClick();
        Activity signIn = follow(welcome);
        ((EditText) signIn.findViewById(R.id.txtLogin)).setText(login);
        ((EditText) signIn.findViewById(R.id.txtSenha)).setText(password);
        signIn.findViewById(R.id.btnEntrar).performClick();
        // Sign-in's posted work must run before the started screen is looked up.
        idle();
        Activity activity = follow(signIn);
        // Null-safe, unlike launchApp: a refused sign-in starts nothing.
        while (activity != null && activity.isFinishing()) {
            Activity next = follow(activity);
            if (next == null) {
                break;
            }
            activity = next;
        }
        return activity;
    }

    /** Opens the activity that the given one started last, as the system would; null if none. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Only explicit intents can be followed; an intent without a component fails here.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs an activity's start as the system does: no later steps once it finishes in onCreate. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        controllers.put(controller.get(), controller);
        // An activity that finished in onCreate gets no start or resume, as on a device.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    /** Brings an opened activity to the front again, as when the screen it started is closed. */
    protected static void comeBack(Activity activity) {
        // Fails for an activity that was not opened through open().
        controllers.get(activity).pause().resume();
        idle();
    }

    /** Hands the result of a closed activity to the one that started it for a result, then comeBack. */
    protected static void comeBack(Activity activity, Activity closed) {
        // The closed activity's own intent serves as the request, so receiveResult pairs it with
        // the matching startActivityForResult.
        shadowOf(activity).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        comeBack(activity);
    }

    /** Signed in with cars: each car confirmed as it is in the tour, the first dealer chosen when asked; the dashboard. */
    protected static MainActivity signedInWithCars(Store.Client client) throws Exception {
        return signedInWithCars(client, 0);
    }

    /** As signedInWithCars(client), choosing the dealer at the given row of the dealer list. */
    protected static MainActivity signedInWithCars(Store.Client client, int dealerRow) throws Exception {
        Activity screen = signIn(client.email, "123456");
        // The tour shows until its last car is confirmed; then it finishes and the screen it
        // started takes over.
        while (screen instanceof MeuVeiculoTourActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
            pager.getChildAt(0).findViewById(R.id.btnNextCar).performClick();
            idle();
            if (screen.isFinishing()) {
                screen = follow(screen);
            }
        }
        MainActivity main = (MainActivity) screen;
        // After the tour, the dashboard opens the dealer list; its chosen row comes back as a
        // result.
        Activity empresas = follow(main);
        shadowOf((ListView) empresas.findViewById(R.id.listEmpresas)).performItemClick(dealerRow);
        idle();
        comeBack(main, empresas);
        return main;
    }

    /** Taps the drawer row of the menu with this name (row 0 is the header). */
    protected static void openMenu(MainActivity main, String name) {
        List<Menu> menus = Menu.getList(main);
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getName().equals(name)) {
                // Drawer row i + 1, since row 0 is the header; no matching name selects nothing,
                // and every matching row is tapped.
                main.selectItem(i + 1);
            }
        }
        idle();
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts under a view, each followed by ";". */
    protected static String texts(View view) {
        // Buttons and EditTexts are TextViews too; their text is taken and their children are not
        // searched.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        StringBuilder all = new StringBuilder();
        // A leaf that is no ViewGroup runs no iterations and gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}

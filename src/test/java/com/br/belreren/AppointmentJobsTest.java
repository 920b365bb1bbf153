/*
 * Tests the service-appointment screens from sign-in onward: the Agendamento list, booking in
 * AgendamentoAddActivity, cancelling from the detail screen, and the online agenda that the
 * catalog's crm.usa_agenda_online switch turns on. Tests seed server.store with events for a
 * client's cars, sign in, open the drawer entry and read list rows back as text joined by bars.
 * Catalog flags and dealer names that a test changes are put back in finally blocks, because
 * server.store outlives a single test.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.belreren.model.Menu;
import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/** Issue 9: the service appointment jobs, from the app's start against the stand-in server. */
public class AppointmentJobsTest extends JobTestBase {

    /** From the app's start: the client, who has seen the screens' first-visit tours, signed in; the drawer screen. */
    static MainActivity signedIn(Store.Client client) throws Exception {
        client.tours_seen.add("meu_veiculo2");
        client.tours_seen.add("agendamento");
        client.tours_seen.add("negociar_veiculo");
        return signedInWithCars(client);
    }

    /** Opens the drawer's "Agendamento", as a tap on its row does; the screen. */
    private static View openAgendamento(MainActivity main) {
        // Drawer rows are the menu index plus one. There is no break, so every menu named
        // "Agendamento" is selected in turn and the last one stays.
        List<Menu> menus = Menu.getList(main);
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getName().equals("Agendamento")) {
                main.selectItem(i + 1);
            }
        }
        // Lets the fragment change and the list load run before the fragment is checked.
        idle();
        Fragment fragment = main.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment instanceof AgendamentoFragment);
        return fragment.getView();
    }

    /** The texts of a list row: model, plate, date, status or dealer, consultant. */
    private static String row(View screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The list gets no layout pass of its own here, so it is measured with unspecified sizes
        // and laid out 480 by 2000 to create its rows. getChildAt(position) matches the adapter
        // position only while every row fits in that height.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ViewGroup card = (ViewGroup) list.getChildAt(position);
        String text = "";
        // Each of the five texts is followed by a bar, so empty dealer and consultant fields leave
        // a row ending in "||".
        for (int id : new int[]{R.id.txtModelo, R.id.txtLicensePlate, R.id.txtDate, R.id.txtEmpresa, R.id.txtConsultor}) {
            text += ((TextView) card.findViewById(id)).getText() + "|";
        }
        return text;
    }

    /** The drawable of a list row's status sign. */
    private static int sign(View screen, int position) {
        // Called only for its layout, so that the row's view exists before it is read.
        row(screen, position);
        View card = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(position);
        // getCreatedFromResId gives the drawable resource id the status ImageView was set from.
        return shadowOf(((ImageView) card.findViewById(R.id.imgStatusIcon)).getDrawable()).getCreatedFromResId();
    }

    /** An appointment kept by the server for the client's first car. */
    private static Store.Event event(Store.Client client, String datePicked, String status) {
        // Put straight into the store, bypassing the app, for the client's first car at dealer 2,
        // which the screens show as "Narita Volkswagen Sul".
        Store.Event e = new Store.Event();
        e.id = server.store.newId();
        e.client_id = client.id;
        e.car_id = server.store.carsOf(client.id).get(0).id;
        e.empresa_id = 2;
        e.date_picked = datePicked;
        e.description = "Revisão dos 20 mil";
        e.status = status;
        e.created = e.modified = Store.now();
        server.store.events.put(e.id, e);
        return e;
    }

    @Test
    public void theAppointmentsListShowsTheServersEventsWithTheirStatus() throws Exception {
        Store.Client client = newClient(2);
        // A confirmed event is listed with date_confirmed rather than date_picked: "2030-01-11
        // 10:30:00" shows as 11/01/2030 10:30, and the status shows in sentence case.
        Store.Event confirmed = event(client, "2030-01-10 08:00:00", "AGENDAMENTO CONFIRMADO");
        confirmed.crm_id = 321L;
        confirmed.date_confirmed = "2030-01-11 10:30:00";
        event(client, "2030-01-05 09:00:00", "AGUARDANDO CONFIRMAÇÃO");

        View screen = openAgendamento(signedIn(client));

        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        String car = server.store.carsOf(client.id).get(0).license_plate;
        assertEquals("Gol 1|" + car + "|11/01/2030 10:30|Agendamento confirmado||", row(screen, 0));
        assertEquals("Gol 1|" + car + "|05/01/2030 09:00|Aguardando confirmação||", row(screen, 1));
    }

    @Test
    public void aBookedAppointmentIsStoredOnTheServerAndListed() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = signedIn(client);
        View screen = openAgendamento(main);
        screen.findViewById(R.id.fab).performClick();
        AgendamentoAddActivity add = (AgendamentoAddActivity) follow(main);

        Spinner cars = (Spinner) add.findViewById(R.id.agendamento_placa_spinner);
        cars.setSelection(1);
        // Lets the work started by choosing the second car finish before the dealer spinner is
        // read.
        idle();
        Spinner dealers = (Spinner) add.findViewById(R.id.agendamento_empresa_spinner);
        assertEquals("Narita Volkswagen Sul", dealers.getItemAtPosition(2));
        dealers.setSelection(2);
        Calendar day = Calendar.getInstance();
        // Thirty days ahead keeps the picked date in the future whenever the test runs.
        day.add(Calendar.DATE, 30);
        add.findViewById(R.id.agendamento_fieldData).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.agendamento_fieldHora).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.agendamento_descricaoEditText)).setText("Barulho no freio");
        shadowOf(add).clickMenuItem(R.id.action_save_agendamento);
        idle();

        assertTrue(add.isFinishing());
        Store.Event stored = server.store.events.values().stream().filter(e -> e.client_id == client.id).findFirst().get();
        Store.Car car = server.store.carsOf(client.id).get(1);
        assertEquals(car.id, stored.car_id);
        assertEquals(2, stored.empresa_id);
        // %tF formats the day as yyyy-MM-dd, so a pick of 2030-05-20 at 14:30 is stored as
        // "2030-05-20 14:30:00".
        assertEquals(String.format("%tF 14:30:00", day), stored.date_picked);
        assertEquals("Barulho no freio", stored.description);
        assertEquals("AGUARDANDO CONFIRMAÇÃO", stored.status);
        comeBack(main, add);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // %<t reuses the same Calendar argument, giving dd/MM/yyyy followed by the picked time.
        assertEquals("Gol 2|" + car.license_plate + "|" + String.format("%td/%<tm/%<tY 14:30", day) + "|Aguardando confirmação||", row(screen, 0));
    }

    @Test
    public void aBookingWithoutADealerIsRefused() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = signedIn(client);
        View screen = openAgendamento(main);
        screen.findViewById(R.id.fab).performClick();
        AgendamentoAddActivity add = (AgendamentoAddActivity) follow(main);
        Spinner dealers = (Spinner) add.findViewById(R.id.agendamento_empresa_spinner);
        // Position 0 is the entry with no dealer; saving then marks the spinner red_300, stores no
        // event and keeps the screen open.
        dealers.setSelection(0);

        shadowOf(add).clickMenuItem(R.id.action_save_agendamento);
        idle();

        assertFalse(add.isFinishing());
        assertEquals(add.getResources().getColor(R.color.red_300), ((ColorDrawable) dealers.getBackground()).getColor());
        assertTrue(server.store.events.values().stream().noneMatch(e -> e.client_id == client.id));
    }

    @Test
    public void cancellingAnAppointmentFromItsDetailsShowsItCancelled() throws Exception {
        Store.Client client = newClient(2);
        Store.Event event = event(client, "2030-02-01 11:00:00", "AGUARDANDO CONFIRMAÇÃO");
        MainActivity main = signedIn(client);
        View screen = openAgendamento(main);
        // Lays out the list so row 0 exists to be clicked.
        row(screen, 0);
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        AgendamentoDetailActivity detail = (AgendamentoDetailActivity) follow(main);
        assertEquals("Narita Volkswagen Sul", ((TextView) detail.findViewById(R.id.agendamento_fieldEmpresaTextView)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_agendamento_detail_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The event object is the one held in the store, so the status the cancel request set can
        // be read from it directly.
        assertEquals("CANCELADO", event.status);
        assertEquals("Agendamento cancelado.", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        comeBack(main, detail);
        assertTrue(row(screen, 0).contains("|Cancelado|"));
    }

    @Test
    public void onlineSchedulingOpensTheCrmAgendaAndOffersTheDealersPhoneWhenItFails() throws Exception {
        Store.Client client = newClient(2);
        event(client, "2030-03-02 08:30:00", "AGUARDANDO CONFIRMAÇÃO");
        JsonObject crm = server.store.catalog.getAsJsonObject("crm");
        // The flag is a string in the catalog, and finally sets it back to "false" for the tests
        // that follow.
        crm.addProperty("usa_agenda_online", "true");
        try {
            MainActivity main = signedIn(client);
            View screen = openAgendamento(main);
            // the CRM's view of the appointments: the dealer it is forwarded to and the consultant
            Store.Car first = server.store.carsOf(client.id).get(0);
            // With the online agenda on, the fourth field shows the dealer the CRM forwards to
            // instead of the status, and the fifth shows the consultant.
            assertEquals("Gol 1|" + first.license_plate + "|02/03/2030 08:30|Narita Volkswagen Sul|Consultor: Ana Lima|", row(screen, 0));
            screen.findViewById(R.id.fab).performClick();
            Activity choose = follow(main);
            RecyclerView cars = (RecyclerView) choose.findViewById(R.id.recycler_view);
            cars.measure(0, 0);
            cars.layout(0, 0, 480, 2000);
            // Picks the second car from the vehicle choice list, which is laid out the same way as
            // in row.
            cars.getChildAt(1).performClick();
            AgendamentoOnlineActivity online = (AgendamentoOnlineActivity) follow(choose);

            WebView web = (WebView) online.findViewById(R.id.webview);
            String url = shadowOf(web).getLastLoadedUrl();
            Store.Car car = server.store.carsOf(client.id).get(1);
            // startsWith leaves room for any parameters after the plate.
            assertTrue(url, url.startsWith(server.getUrl() + "/moduloAgenda?login=true&cpfCnpj=" + client.cpf_cnpj + "&placa=" + car.license_plate));
            // Fetches the page in the test itself and reads the whole stream as one token ("\A"
            // delimiter), to check the page greets the client by full name.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(client.first_name + " " + client.last_name));
            }

            // the page fails to load, as the WebView reports it
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
            shadowOf(web).getWebViewClient().onReceivedError(web, request, null);
            assertEquals("Agenda online indisponível", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, online.findViewById(R.id.btnDial).getVisibility());
            online.findViewById(R.id.btnDial).performClick();
            Intent dial = shadowOf(online).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // The dial intent carries the dealer's phone number as a tel: URI.
            assertEquals("tel:01133333000", dial.getDataString());
        } finally {
            crm.addProperty("usa_agenda_online", "false");
        }
    }

    @Test
    public void aListedRowShowsNoConsultantOrGreenSignLeftFromTheRowShownBefore() throws Exception {
        Store.Client client = newClient(2);
        Store.Event confirmed = event(client, "2030-01-10 08:00:00", "AGENDAMENTO CONFIRMADO");
        event(client, "2030-01-05 09:00:00", "AGUARDANDO CONFIRMAÇÃO");
        MainActivity main = signedIn(client);
        View screen = openAgendamento(main);
        // The confirmed event, listed first, has the green sign.
        assertEquals(R.drawable.ic_ball_button_green24dp, sign(screen, 0));
        // the group takes up the online agenda: the CRM's rows, with their consultants
        JsonObject crm = server.store.catalog.getAsJsonObject("crm");
        crm.addProperty("usa_agenda_online", "true");
        try {
            // comeBack reloads the list with the flag on; the second row now carries the CRM
            // consultant.
            comeBack(main);
            assertTrue(row(screen, 1).endsWith("|Consultor: Ana Lima|"));
        } finally {
            crm.addProperty("usa_agenda_online", "false");
        }

        // the group leaves the online agenda and the dealer cancels the confirmed appointment
        confirmed.status = "CANCELADO";
        // Reloaded with the flag off and the confirmed event cancelled. Every row must show no
        // consultant and the yellow sign, rather than text or drawables left over from the rows
        // shown before.
        comeBack(main);
        for (int i = 0; i < 2; i++) {
            assertTrue(row(screen, i).endsWith("||"));
            assertEquals(R.drawable.ic_ball_button_yellow24dp, sign(screen, i));
        }
    }

    @Test
    public void withTheCrmUnreachableTheOnlineAgendaStillOffersTheCar() throws Exception {
        Store.Client client = newClient(1);
        JsonObject crm = server.store.catalog.getAsJsonObject("crm");
        crm.addProperty("usa_agenda_online", "true");
        MainActivity main;
        try {
            main = signedIn(client);
            openAgendamento(main);
        } finally {
            crm.addProperty("usa_agenda_online", "false");
        }
        // the screen opened again without network, its retry dialog cancelled
        offline();
        // Opening the screen without network brings up a retry dialog; its negative button gives
        // up the retry.
        View screen = openAgendamento(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        screen.findViewById(R.id.fab).performClick();
        Activity choose = follow(main);
        assertTrue(choose instanceof AgendamentoSelecionaVeiculoActivity);
        // Even with the CRM unreachable, the vehicle choice still lists the client's car.
        assertEquals(1, ((RecyclerView) choose.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aClientTheCrmAddressIsRefusedForStillSeesTheAppointments() throws Exception {
        Store.Client client = newClient(1);
        event(client, "2030-04-01 10:00:00", "AGUARDANDO CONFIRMAÇÃO");
        MainActivity main = signedIn(client);
        // the server no longer finds the client when asked for the CRM address
        server.store.clients.remove(client.id);

        View screen = openAgendamento(main);
        // The seeded event is still listed despite the failed address lookup.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theFullDealerListGivesTheDealerPickedThere() throws Exception {
        Store.Client client = newClient(1);
        // a brand no dealer of the group sells, and a dealer name in capitals
        server.store.carsOf(client.id).get(0).marca = "Fiat";
        JsonObject toyota = server.store.dealer(1);
        toyota.addProperty("name", "NARITA TOYOTA CENTRO");
        try {
            MainActivity main = signedIn(client);
            View screen = openAgendamento(main);
            screen.findViewById(R.id.fab).performClick();
            AgendamentoAddActivity add = (AgendamentoAddActivity) follow(main);
            Spinner dealers = (Spinner) add.findViewById(R.id.agendamento_empresa_spinner);

            // The last spinner entry opens the full dealer list in its own activity.
            dealers.setSelection(dealers.getCount() - 1);
            idle();
            Activity empresas = follow(add);
            shadowOf((ListView) empresas.findViewById(R.id.listEmpresas)).performItemClick(0);
            idle();
            comeBack(add, empresas);
            // Picking the first dealer there sets it as the spinner's choice, shown in title case
            // although the stored name is in capitals.
            assertEquals("Narita Toyota Centro", dealers.getSelectedItem());
            shadowOf(add).clickMenuItem(R.id.action_save_agendamento);
            idle();
            assertTrue(add.isFinishing());
            // Saving stores the dealer picked in the full list, here id 1, the same dealer the
            // test renamed.
            assertEquals(1, server.store.events.values().stream().filter(e -> e.client_id == client.id).findFirst().get().empresa_id);
        } finally {
            // Puts back the dealer's usual name for the tests that follow.
            toyota.addProperty("name", "Narita Toyota Centro");
        }
    }
}

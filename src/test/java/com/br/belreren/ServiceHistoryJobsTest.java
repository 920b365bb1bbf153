/*
 * Drives the signed-in app through its side-menu screens for service history, the loyalty program,
 * routines and the revisions page, and checks what each screen shows against data held in the test
 * server's store. menu opens a drawer entry by its label and hands back the content fragment's
 * view, list picks that view's RecyclerView, and row scrolls a position into view before returning
 * it. Tests chain these helpers to walk from a list row into the activities it opens, reached
 * through follow. Any edit to the store is made before signing in, so the screens see it when they
 * first load.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.br.belreren.data.routine.RoutineSQLite;
import com.br.belreren.model.Menu;
import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServiceHistoryJobsTest extends JobTestBase {

    /** The screen of the drawer item with the given name, as a tap on its row opens it. */
    private static View menu(MainActivity main, String name) {
        // Each matching entry is selected in turn, so with duplicate labels the last match wins;
        // with no match nothing is selected and the current fragment's view comes back.
        List<Menu> menus = Menu.getList(main);
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getName().equals(name)) {
                // selectItem takes a position one past the menu list's index.
                main.selectItem(i + 1);
            }
        }
        // Lets the fragment transaction run, so findFragmentById sees the new fragment rather than
        // the old one.
        idle();
        Fragment fragment = main.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment.getView();
    }

    private static RecyclerView list(View screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_view);
    }

    /** A row of a list, scrolled into sight first. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Runs the layout pass the scroll requested; without it an off-screen row has no bound
        // holder and findViewHolderForAdapterPosition returns null.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }



    @Test
    public void aCarsWorkshopVisitsAndOneVisitsDetailsServicesPartsAndRemarksAreShown() throws Exception {
        Store.Client client = newClient(1);
        // The plate is set before sign-in, so the title line of the visits screen carries it.
        server.store.carsOf(client.id).get(0).license_plate = "ABC1D23";
        MainActivity main = signedInWithCars(client);

        RecyclerView cars = list(menu(main, "Histórico de Serviços"));
        assertEquals(1, cars.getAdapter().getItemCount());
        // Amounts use the Brazilian form, with a dot for thousands and a comma for decimals.
        assertEquals("R$ 1.045,50", text(row(cars, 0), R.id.lblAmount));
        row(cars, 0).performClick();
        Activity visits = follow(main);
        assertEquals("Gol 1 - ABC1D23", text(visits.findViewById(android.R.id.content), R.id.lblTitle));
        RecyclerView orders = list(visits.findViewById(android.R.id.content));
        assertEquals(2, orders.getAdapter().getItemCount());
        // Non-digits are stripped, so only the order number is compared and not the label's
        // wording around it.
        assertEquals("1001", text(row(orders, 0), R.id.lblNumberOS).replaceAll("\\D", ""));

        row(orders, 0).findViewById(R.id.btnDetails).performClick();
        Activity details = follow(visits);
        String tabs = texts(details.findViewById(R.id.viewpager));
        assertTrue(tabs, tabs.contains("Revisão programada"));
        assertTrue(tabs, tabs.contains("Revisão 20.000 km"));
        assertTrue(tabs, tabs.contains("Óleo 0w20"));
        assertTrue(tabs, tabs.contains("1. Revisão programada de 20.000 km"));
        assertEquals(4, ((android.support.design.widget.TabLayout) details.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void theLoyaltyBalanceAndItsStatementAreShown() throws Exception {
        Store.Client client = newClient(0);
        server.store.catalog.getAsJsonObject("fidelidade").add(client.cpf_cnpj,
                server.store.catalog.getAsJsonObject("fidelidade").get("52998224725"));
        MainActivity main = signedInWithCars(client);

        RecyclerView programs = list(menu(main, "Programa de Fidelidade"));
        assertEquals("Narita Mais", text(row(programs, 0), R.id.lblName));
        assertEquals("1.250,00", text(row(programs, 0), R.id.lblBalance));
        row(programs, 0).findViewById(R.id.btnDetails).performClick();
        Activity statement = follow(main);
        RecyclerView movements = list(statement.findViewById(android.R.id.content));
        assertEquals(3, movements.getAdapter().getItemCount());
        assertEquals("10/03", text(row(movements, 0), R.id.lblDate));
        assertEquals("Revisão de 20.000 km", text(row(movements, 0), R.id.lblDescription));
        assertEquals("500,00", text(row(movements, 0), R.id.lblAmount));
        // The third movement is a debit and is shown with a leading minus.
        assertEquals("-50,00", text(row(movements, 2), R.id.lblAmount));
    }

    @Test
    public void aClientWithoutALoyaltyProgramGetsTheNoneMessage() throws Exception {
        MainActivity main = signedInWithCars(newClient(0));

        View screen = menu(main, "Programa de Fidelidade");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.none_message).getVisibility());
        // With no program the list is removed from layout (GONE) and the message takes its place.
        assertEquals(View.GONE, list(screen).getVisibility());
    }

    @Test
    public void theCarsRoutinesAreCachedAndShownWithItsOdometerAndTheRevisionsItemOpensTheDealersPage() throws Exception {
        MainActivity main = signedInWithCars(newClient(1), 1);

        RecyclerView routines = (RecyclerView) main.findViewById(R.id.routines_recyclerView);
        // Five rows are the odometer row at position 0 plus four routines, which is why the
        // routine cache holds four.
        assertEquals(5, routines.getAdapter().getItemCount());
        assertEquals("10.000km", text(row(routines, 0), R.id.btnUpdateKm2));
        String first = server.store.list("rotinas").get(0).getAsJsonObject().get("description").getAsString();
        assertEquals(first, text(row(routines, 1), R.id.lblName));
        // The next-verification label is built from the app's own string resource, so the check
        // does not depend on its wording.
        assertEquals(main.getString(R.string.rotina_proxima_verificacao, "Agora"), text(row(routines, 1), R.id.lblNextVerification));
        RoutineSQLite cache = new RoutineSQLite();
        cache.setContext(main);
        assertEquals(4, cache.getList().size());

        View revisions = menu(main, "Revisões");
        WebView page = (WebView) revisions.findViewById(R.id.webview);
        // The revisions page loads in an in-app WebView from the server's base URL, not through an
        // outside browser.
        assertEquals(server.getUrl() + "/paginas/revisoes", shadowOf(page).getLastLoadedUrl());
    }
}

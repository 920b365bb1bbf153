/*
 * Drives the fuel log end to end: refuellings are typed into the add screen reached from the
 * dashboard, or seeded straight into the stub server's store, and the tests then check the
 * computed litres, distance and km per litre, the history's grouping by month and the deletions
 * against what the store holds. Every helper is static and uses the shared server from
 * JobTestBase: fill opens and types into the add screen, history, row, rows and touch drive the
 * RecyclerView screens, and confirm accepts the newest dialog. Each test signs in with
 * signedInWithCars, as a client created with one car.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FuelJobsTest extends JobTestBase {

    /** The add screen from the dashboard button, filled as typed (digits only, the screen masks them). */
    private static Activity fill(MainActivity main, String price, String total, String odometer) throws Exception {
        main.findViewById(R.id.btnFuelAdd).performClick();
        Activity add = follow(main);
        ((EditText) add.findViewById(R.id.txtUnitPrice)).setText(price);
        ((EditText) add.findViewById(R.id.txtTotalPaid)).setText(total);
        ((EditText) add.findViewById(R.id.txtOdometer)).setText(odometer);
        ((Switch) add.findViewById(R.id.swTankFilled)).setChecked(true);
        return add;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A refuelling the server already holds, as another device would have sent it. */
    private static Store.Abastecimento seed(Store.Car car, String date, String odometer, double total, boolean full, double efficiency) {
        Store.Abastecimento a = new Store.Abastecimento();
        a.id = server.store.newId();
        a.client_id = car.client_id;
        a.car_id = car.id;
        a.date_fueled = date;
        a.gas_type = "Gasolina";
        a.odometer = odometer;
        a.gas_station = "Posto Central";
        a.unit_price = 5.0;
        a.total_price = total;
        // The store keeps the flag as a string, so full becomes the text true or false.
        a.tank_filled = String.valueOf(full);
        a.efficiency = efficiency;
        server.store.abastecimentos.put(a.id, a);
        return a;
    }

    /** History screen from the dashboard: per-month rows of the car's refuellings. */
    private static Activity history(MainActivity main) throws Exception {
        main.findViewById(R.id.btnHistory).performClick();
        return follow(main);
    }

    private static View row(Activity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.mRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount();
    }

    /** A finger on a row of the screen's list: a tap, or held until the long press. */
    private static void touch(Activity a, int position, boolean hold) {
        View list = a.findViewById(R.id.mRecyclerView);
        View row = row(a, position);
        // The row's left and top are relative to the list, so one pixel inside its corner puts the
        // event on that row when it is dispatched to the list.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // No ACTION_UP is sent; advancing the main looper by a second lets the pending
            // long-press callback fire.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        } else {
            // A tap releases 50 ms after the press, well inside the long-press timeout.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    /** Confirms the dialog the screen shows last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Counts the store's refuellings for this car, so tests check what was saved or deleted on the
     * server and not only on screen.
     */
    private static int fillsOf(Store.Car car) {
        int n = 0;
        for (Store.Abastecimento a : server.store.abastecimentos.values()) {
            if (a.car_id == car.id) n++;
        }
        return n;
    }

    @Test
    public void refuellingsLoggedFromTheDashboardShowLitresAndKmPerLitreAndAreStored() throws Exception {
        Store.Client client = newClient(1);
        Store.Car car = server.store.carsOf(client.id).get(0);
        MainActivity main = signedInWithCars(client);

        // The asserted litres need the price read with three decimals and the total with two:
        // 200,00 paid at 5,000 per litre is 40,00 litres.
        Activity first = fill(main, "5000", "20000", "10400");
        assertEquals(first.getString(R.string.n_litros, "40,00"), text(first, R.id.lblLitres));
        shadowOf(first).clickMenuItem(R.id.action_save_carDetail);
        idle();
        assertEquals(first.getString(R.string.dados_salvos), ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        comeBack(main);

        // Against the first refuelling at 10400: 10800 - 10400 = 400 km, 200,00 at 4,000 per litre
        // is 50 litres, and 400 / 50 gives 8,0 km/l.
        Activity second = fill(main, "4000", "20000", "10800");
        assertEquals(second.getString(R.string.n_km, "400"), text(second, R.id.lblDistance));
        assertEquals(second.getString(R.string.n_km_l, "8,0"), text(second, R.id.lblEfficiency));
        second.findViewById(R.id.btnHowItWorks).performClick();
        Activity howItWorks = follow(second);
        assertTrue(text(howItWorks, R.id.lblHowItWorks).length() > 0);
        howItWorks.findViewById(R.id.btnClose).performClick();
        assertTrue(howItWorks.isFinishing());
        shadowOf(second).clickMenuItem(R.id.action_save_carDetail);
        idle();
        assertTrue(second.isFinishing());

        // Both saves reached the store, and the second updated the car's odometer and efficiency
        // there.
        assertEquals(2, fillsOf(car));
        assertEquals("10800", car.odometer);
        assertEquals(8.0, Double.parseDouble(car.efficiency), 0.001);
        // The app's model reads back this car's last refuelling, which gives the same odometer and
        // efficiency as the add screen showed.
        ModelAbastecimento last = new ModelAbastecimento();
        last.setContext(main);
        last.setCarId(car.id);
        last.getLastAbastecimento();
        assertEquals("10800", last.getOdometer());
        assertEquals(8.0, last.recalculateEfficiency(), 0.001);
        comeBack(main);
        assertEquals("8,0km/l", text(main, R.id.lblEfficiency));
    }

    @Test
    public void anEmptyOrZeroFieldOrAnOdometerBelowTheLastRefuellingIsRefused() throws Exception {
        Store.Client client = newClient(1);
        Store.Car car = server.store.carsOf(client.id).get(0);
        MainActivity main = signedInWithCars(client);

        // Three attempts, each refused with the screen kept open: an empty total, then an odometer
        // of 9000 below the car's recorded reading, then a total of 0 with a valid odometer, which
        // gets the same required-field error as an empty one.
        Activity add = fill(main, "5000", "", "9000");
        shadowOf(add).clickMenuItem(R.id.action_save_carDetail);
        idle();
        EditText total = (EditText) add.findViewById(R.id.txtTotalPaid);
        assertEquals(add.getString(R.string.required_field), String.valueOf(total.getError()));

        total.setText("20000");
        shadowOf(add).clickMenuItem(R.id.action_save_carDetail);
        idle();
        assertEquals(add.getString(R.string.invalid_field), String.valueOf(((EditText) add.findViewById(R.id.txtOdometer)).getError()));

        total.setText("0");
        ((EditText) add.findViewById(R.id.txtOdometer)).setText("10400");
        shadowOf(add).clickMenuItem(R.id.action_save_carDetail);
        idle();
        assertEquals(add.getString(R.string.required_field), String.valueOf(total.getError()));
        assertFalse(add.isFinishing());
        assertEquals(0, fillsOf(car));
    }

    @Test
    public void theHistoryListsTheMonthsTotalsAndAMonthsRefuellings() throws Exception {
        Store.Client client = newClient(1);
        Store.Car car = server.store.carsOf(client.id).get(0);
        // The seeds give the earlier month 200 + 150 = 350 and the later month 150.
        seed(car, "2024-01-05 08:00:00", "10500", 200.0, true, 0);
        seed(car, "2024-01-20 08:00:00", "10900", 150.0, false, 0);
        seed(car, "2024-02-03 08:00:00", "11200", 150.0, true, 11.7);
        MainActivity main = signedInWithCars(client);

        Activity history = history(main);
        // One row per month, newest first: row 0 is the later month at R$150,00 and row 1 the
        // earlier at R$350,00.
        assertEquals(2, rows(history));
        assertEquals("R$150,00", ((TextView) row(history, 0).findViewById(R.id.lblTotalMonthYear)).getText().toString());
        assertEquals("R$350,00", ((TextView) row(history, 1).findViewById(R.id.lblTotalMonthYear)).getText().toString());

        touch(history, 0, false);
        Activity february = follow(history);
        assertEquals(1, rows(february));
        View card = row(february, 0);
        // The card shows the seeded efficiency as it is, litres as total over unit price (150 /
        // 5.0 = 30,00) and the odometer with a dot for thousands.
        assertEquals("11,7", ((TextView) card.findViewById(R.id.lblEfficiency)).getText().toString());
        assertEquals("30,00", ((TextView) card.findViewById(R.id.lblLitres)).getText().toString());
        assertEquals("11.200", ((TextView) card.findViewById(R.id.lblOdometer)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgTankFilled).getVisibility());
    }

    @Test
    public void oneRefuellingAMonthsAndAllOfTheCarsAreDeleted() throws Exception {
        Store.Client client = newClient(1);
        Store.Car car = server.store.carsOf(client.id).get(0);
        seed(car, "2024-01-05 08:00:00", "10500", 200.0, true, 0);
        seed(car, "2024-02-03 08:00:00", "10900", 150.0, false, 0);
        Store.Abastecimento latest = seed(car, "2024-02-20 08:00:00", "11200", 100.0, true, 11.7);
        MainActivity main = signedInWithCars(client);
        Activity history = history(main);

        // The later month holds two refuellings and the one at 11200 is listed first, so the long
        // press on row 0 deletes it and leaves one.
        touch(history, 0, false);
        Activity february = follow(history);
        touch(february, 0, true);
        confirm();
        assertEquals(february.getString(R.string.registro_excluido), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(february));
        assertFalse(server.store.abastecimentos.containsKey(latest.id));

        // Back in the history the later month's total falls from 250 to 150; a long press on that
        // month's row then deletes all its refuellings, leaving the earlier month's one.
        comeBack(history);
        assertEquals("R$150,00", ((TextView) row(history, 0).findViewById(R.id.lblTotalMonthYear)).getText().toString());
        touch(history, 0, true);
        confirm();
        assertEquals(history.getString(R.string.registros_excluidos), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(history));
        assertEquals(1, fillsOf(car));

        // Once confirmed, the menu delete removes the car's remaining refuelling and shows the
        // empty-list label.
        shadowOf(history).clickMenuItem(R.id.action_delete);
        confirm();
        assertEquals(0, rows(history));
        assertEquals(View.VISIBLE, history.findViewById(R.id.lblNenhumRegistro).getVisibility());
        assertEquals(0, fillsOf(car));
    }
}

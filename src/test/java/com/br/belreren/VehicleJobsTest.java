/*
 * Walks through the vehicle screens as a user would: the dashboard with its car switcher, odometer
 * and routine rows, alerts from pushes, the Meus Veículos list, adding, editing and deleting cars,
 * the car photo, the cars confirmed during the sign-in tour, and the first-use tours. Each test
 * changes the server's store, signs in, taps through views, then asserts on both the screen and
 * the store objects the app updated. The helpers share the static server, so a test that alters
 * the shared catalog puts it back when it is done. Taps are followed by idle so posted work and
 * dialogs settle before the next lookup.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

/** Vehicle jobs (issue 7); a phone-sized screen, so the dashboard lays out its routine rows. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
public class VehicleJobsTest extends JobTestBase {


    /** Presses the dialog's positive button. */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the button's handler and any request it starts finish before the test reads the
        // result.
        idle();
    }

    /**
     * Callers pass only TextView-based views; anything else throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }


    /** Presses the first-use tour's button until the tour closes. */
    private static void finishTour(ViewPager tour) {
        // The tour clears its adapter when it closes; a tour that never does would keep this loop
        // running.
        while (tour.getAdapter() != null) {
            // Each page carries its position as a tag, so the button is taken from the page now
            // showing.
            tour.findViewWithTag(tour.getCurrentItem()).findViewById(R.id.btnTourNext).performClick();
            // Lets the pager move to the next page before the loop checks it again.
            idle();
        }
    }

    /** A finger tap on a row: AlertsActivity takes taps from the list's touches. */
    private static void tap(RecyclerView list, View row) {
        // Row bounds are relative to the list, so this is the row's centre in the coordinates the
        // list's touch events use.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real touch pair is sent because the list reacts to touches, not to performClick on the
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes at the same point 50 ms later, so it counts as a tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A push notification of type "oferta" for the client, kept by the stand-in server. */
    private static Store.Push push(Store.Client client, String message, String picture, String link) {
        Store.Push push = new Store.Push();
        // Ids come from the store, so they never clash with the ids of seeded records.
        push.id = server.store.newId();
        push.client_id = client.id;
        push.message = message;
        push.type = "oferta";
        push.picture_url = picture;
        push.url_toopen = link;
        // The timestamp is taken from the store's own clock, like the records it seeds.
        push.created = Store.now();
        // The push is only visible to the app once it is put in the store, so this must happen
        // before sign-in.
        server.store.pushes.put(push.id, push);
        return push;
    }

    /** Meus Veículos with its first-use tour closed, then the add screen from its button. */
    private static Activity openAddCar(MainActivity main) throws Exception {
        openMenu(main, "Meus Veículos");
        // The tour covers the screen until it is closed, so it has to be finished before the add
        // button is pressed.
        finishTour((ViewPager) main.findViewById(R.id.viewPager));
        main.findViewById(R.id.fab).performClick();
        return follow(main);
    }

    /** Meus Veículos, then the detail screen of the car in that row. */
    private static Activity openCar(MainActivity main, int row) throws Exception {
        openMenu(main, "Meus Veículos");
        // Goes through the list's item-click path, the one the screen listens on for opening a
        // car.
        shadowOf((ListView) main.findViewById(R.id.meu_carro_ListView)).performItemClick(row);
        return follow(main);
    }

    @Test
    public void dashboardShowsAndSwitchesCarsUpdatesTheOdometerAndMarksARoutineDone() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = signedInWithCars(client);
        // The dashboard starts on the first of the two seeded cars.
        assertEquals("Gol 1", text(main.findViewById(R.id.lblModel)));
        // The badge shows a count of three for a fresh client with no pushes.
        assertEquals("3", text(main.findViewById(R.id.textOne)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.textOne).getVisibility());
        // Switches the dashboard to the second car, so the odometer update below goes to that
        // car's record.
        main.findViewById(R.id.btnNextCar).performClick();
        idle();
        assertEquals("Gol 2", text(main.findViewById(R.id.lblModel)));

        RecyclerView rows = (RecyclerView) main.findViewById(R.id.routines_recyclerView);
        rows.getChildAt(0).findViewById(R.id.btnUpdateKm2).performClick();
        idle();
        Dialog km = ShadowDialog.getLatestDialog();
        ((EditText) km.findViewById(R.id.meucarro_updatekm_currentkm_EditText)).setText("23456");
        ok(km);
        // The new reading reaches the store entry of the second car, at index 1.
        assertEquals("23456", server.store.carsOf(client.id).get(1).odometer);
        // The row shows the saved reading formatted with a thousands dot.
        assertEquals("23.456km", text(rows.getChildAt(0).findViewById(R.id.btnUpdateKm2)));

        // The first routine starts flagged with an error icon.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imgErrorIcon).getVisibility());
        // Tapping the routine asks for confirmation, and the positive button marks it done.
        rows.getChildAt(1).performClick();
        ok(ShadowDialog.getLatestDialog());
        assertTrue(text(rows.getChildAt(1).findViewById(R.id.lblLastVerified)).endsWith("hoje"));
        // The icon is hidden but still takes up space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.imgErrorIcon).getVisibility());
    }

    @Test
    public void alertsOpenAPushsLinkAndMarkItRead() throws Exception {
        Store.Client client = newClient(1);
        Store.Push push = push(client, "Confira a oferta de revisão.", "", "www.exemplo.com.br/oferta");
        MainActivity main = signedInWithCars(client);
        // One unread push raises the badge from three to four.
        assertEquals("4", text(main.findViewById(R.id.textOne)));

        main.findViewById(R.id.btnNotifications).performClick();
        Activity alerts = follow(main);
        RecyclerView list = (RecyclerView) alerts.findViewById(R.id.alertas_recyclerView);
        // The list holds four entries, the same count the badge shows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("Confira a oferta de revisão."));
        tap(list, list.getChildAt(0));
        Intent link = shadowOf(alerts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.exemplo.com.br/oferta", link.getDataString());
        // Opening the alert sets the viewed flag on the push object held by the store.
        assertTrue(push.viewed);

        alerts.onBackPressed();
        comeBack(main);
        // After returning, the badge drops back to three because the push is now read.
        assertEquals("3", text(main.findViewById(R.id.textOne)));
    }

    @Test
    public void aPushWithoutALinkOpensNothingAndAnAlertsListThatCannotLoadSaysSo() throws Exception {
        Store.Client client = newClient(1);
        // Picture and link hold the literal text null, which the app treats as no link.
        Store.Push push = push(client, "Sua revisão está chegando.", "null", "null");
        MainActivity main = signedInWithCars(client);

        main.findViewById(R.id.btnNotifications).performClick();
        Activity alerts = follow(main);
        RecyclerView list = (RecyclerView) alerts.findViewById(R.id.alertas_recyclerView);
        tap(list, list.getChildAt(0));
        // No link means no activity is started, yet the push is still marked viewed.
        assertNull(shadowOf(alerts).getNextStartedActivity());
        assertTrue(push.viewed);

        alerts.onBackPressed();
        comeBack(main);
        // Every request fails from here on, so the alerts list cannot load and the app reports it
        // with a toast.
        offline();
        main.findViewById(R.id.btnNotifications).performClick();
        follow(main);
        assertEquals(main.getString(R.string.erro_ao_carregar_dados), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meusVeiculosListsTheServersCarsAndAsksToConfirmNewOnes() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = signedInWithCars(client);
        // Changed after sign-in, so the list must read it from the server and not from what was
        // loaded at sign-in.
        server.store.carsOf(client.id).get(0).odometer = "15000";
        Store.Car found = new Store.Car();
        found.id = server.store.newId();
        found.client_id = client.id;
        found.license_plate = "NEW1A23";
        found.model = "Hilux";
        found.marca = "Toyota";
        found.odometer = "500";
        found.ano_modelo = found.ano_fabricacao = "2022";
        // A car the app has not seen before, which the list screen reports as new.
        server.store.cars.put(found.id, found);

        openMenu(main, "Meus Veículos");
        Dialog news = ShadowDialog.getLatestDialog();
        assertEquals("Você possui 1 novo veículo. Confirme a km atual.", text(news.findViewById(android.R.id.message)));
        ok(news);
        Activity tour = follow(main);
        ViewPager pages = (ViewPager) tour.findViewById(R.id.viewPager);
        // The confirmation tour has one page, for the single new car only.
        assertEquals(1, pages.getAdapter().getCount());
        pages.getChildAt(0).findViewById(R.id.btnNextCar).performClick();
        idle();
        // Confirming the last page closes the tour.
        assertTrue(tour.isFinishing());

        comeBack(main);
        String rows = texts(main.findViewById(R.id.meu_carro_ListView));
        assertEquals(3, ((ListView) main.findViewById(R.id.meu_carro_ListView)).getAdapter().getCount());
        // Row text is joined with semicolons, so these checks pin both the field order and the km
        // formatting.
        assertTrue(rows, rows.contains("Gol 1;15.000 km;") && rows.contains("NEW1A23;Hilux;500 km;"));
    }

    @Test
    public void addACarWithBrandAndModelFromTheLists() throws Exception {
        Store.Client client = newClient(1);
        MainActivity main = signedInWithCars(client);
        Activity add = openAddCar(main);
        ((Spinner) add.findViewById(R.id.marca_spinner)).setSelection(2);
        add.findViewById(R.id.meu_carro_detail_modelEditText).performClick();
        Activity models = follow(add);
        shadowOf((ListView) models.findViewById(R.id.listView)).performItemClick(0);
        comeBack(add, models);
        // The chosen model is written back into the add screen's field.
        assertEquals("Corolla", text(add.findViewById(R.id.meu_carro_detail_modelEditText)));
        ((EditText) add.findViewById(R.id.meu_carro_detail_licenseplateTextView)).setText("abc1d23");
        ((EditText) add.findViewById(R.id.meu_carro_detail_anoModeloEditText)).setText("2019/2020");
        ((EditText) add.findViewById(R.id.meu_carro_detail_odometerEditText)).setText("5000");
        shadowOf(add).clickMenuItem(R.id.action_save_carDetail);
        idle();
        // Saving reports success with a toast.
        assertEquals("Dados salvos", ShadowToast.getTextOfLatestToast());

        // The client already had one car, so the new one is at index 1.
        Store.Car car = server.store.carsOf(client.id).get(1);
        assertEquals("ABC1D23 Corolla Toyota 5000 2019/2020",
                car.license_plate + " " + car.model + " " + car.marca + " " + car.odometer + " " + car.ano_fabricacao + "/" + car.ano_modelo);
        comeBack(main, add);
        assertTrue(texts(main.findViewById(R.id.meu_carro_ListView)).contains("ABC1D23;Corolla;5.000 km;"));
    }

    @Test
    public void anInvalidPlateIsRefused() throws Exception {
        Store.Client client = newClient(1);
        Activity add = openAddCar(signedInWithCars(client));
        ((EditText) add.findViewById(R.id.meu_carro_detail_modelEditText)).setText("Gol");
        ((EditText) add.findViewById(R.id.meu_carro_detail_licenseplateTextView)).setText("ABC12");
        shadowOf(add).clickMenuItem(R.id.action_save_carDetail);
        idle();
        // The error is set on the plate field itself and nothing is sent.
        assertEquals("Placa inválida", String.valueOf(((EditText) add.findViewById(R.id.meu_carro_detail_licenseplateTextView)).getError()));
        // The screen stays open, and the store still holds only the client's first car.
        assertFalse(add.isFinishing());
        assertEquals(1, server.store.carsOf(client.id).size());
    }

    @Test
    public void editACarThenDeleteAnother() throws Exception {
        Store.Client client = newClient(2);
        MainActivity main = signedInWithCars(client);
        Activity detail = openCar(main, 0);
        assertEquals("Gol 1", text(detail.findViewById(R.id.meu_carro_detail_modelEditText)));
        ((EditText) detail.findViewById(R.id.meu_carro_detail_colorEditText)).setText("Vermelho");
        shadowOf(detail).clickMenuItem(R.id.action_save_carDetail);
        idle();
        assertEquals("Vermelho", server.store.carsOf(client.id).get(0).color);
        // A successful save closes the detail screen.
        assertTrue(detail.isFinishing());

        comeBack(main, detail);
        detail = openCar(main, 1);
        shadowOf(detail).clickMenuItem(R.id.action_delete_carDetail);
        // Deleting asks for confirmation first, and the car is removed only after the positive
        // button.
        ok(ShadowDialog.getLatestDialog());
        assertEquals(1, server.store.carsOf(client.id).size());
        comeBack(main, detail);
        // The list shrinks to match the one car left on the server.
        assertEquals(1, ((ListView) main.findViewById(R.id.meu_carro_ListView)).getAdapter().getCount());
    }

    @Test
    public void carPhotoFromTheCameraIsUploadedAndTheRevisionPriceOpensTheDealersPage() throws Exception {
        Store.Client client = newClient(1);
        Activity detail = openCar(signedInWithCars(client, 2), 0);
        detail.findViewById(R.id.btn_valor_revisao).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The revision price button opens the dealers' page in an outside viewer through
        // ACTION_VIEW.
        assertEquals(server.getUrl() + "/paginas/revisoes", page.getDataString());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.exemplo.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the image-capture intent, so the package manager resolves a
        // camera app when the screen looks for one.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        detail.findViewById(R.id.meu_carro_detail_ImageViewBackground).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the take-picture item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_take_picture));
        Intent shot = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The app saved the photo path in preferences before starting the camera; a small JPEG is
        // written there, standing in for a captured picture.
        try (FileOutputStream photo = new FileOutputStream(com.br.belreren.Config.getPreferencesString("cameraFileName", detail))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // The result carries no data, so the app has to read the photo from the saved path.
        shadowOf(detail).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
        Store.Car car = server.store.carsOf(client.id).get(0);
        assertNotNull(car.imagem);
        // The car now names an image, and the store holds a file under that name, so the picture
        // was uploaded.
        assertTrue(server.store.files.containsKey(car.imagem));
    }

    @Test
    public void carsFoundAtSignInAreConfirmedOrDropped() throws Exception {
        Store.Client client = newClient(2);
        // Signing in a client who has cars opens the confirmation tour rather than the dashboard.
        Activity tour = signIn(client.email, "123456");
        ViewPager pages = (ViewPager) tour.findViewById(R.id.viewPager);
        View first = pages.getChildAt(0);
        assertEquals("Gol 1", text(first.findViewById(R.id.lblModel)));
        ((EditText) first.findViewById(R.id.txtOdometer)).setText("10500");
        first.findViewById(R.id.btnNextCar).performClick();
        idle();
        View second = pages.getChildAt(1);
        ((Switch) second.findViewById(R.id.swIsMine)).setChecked(false);
        second.findViewById(R.id.btnNextCar).performClick();
        idle();
        // After the last page the tour hands over to the dashboard.
        assertTrue(follow(tour) instanceof MainActivity);

        List<Store.Car> cars = server.store.carsOf(client.id);
        assertEquals(1, cars.size());
        // Only the confirmed car is left, with the typed odometer and its ownership flag set to
        // SIM.
        assertEquals("Gol 1 10500 SIM", cars.get(0).model + " " + cars.get(0).odometer + " " + cars.get(0).possui_veiculo);
        // A fresh launch now goes straight to the dashboard, so the session and the finished tour
        // were kept.
        assertTrue(launchApp() instanceof MainActivity);
    }

    @Test
    public void carsFoundAtSignInAreListedWhenTheGroupIsNotServed() throws Exception {
        Store.Client client = newClient(1);
        // The catalog is shared through the static server, so the removed entry is kept and put
        // back in the finally block for the tests that follow.
        JsonElement grupo = server.store.catalog.remove("grupo");
        try {
            Activity tour = signIn(client.email, "123456");
            View first = ((ViewPager) tour.findViewById(R.id.viewPager)).getChildAt(0);
            // Without that catalog entry the tour still lists the client's cars.
            assertEquals("Gol 1", text(first.findViewById(R.id.lblModel)));
        } finally {
            server.store.catalog.add("grupo", grupo);
        }
    }

    @Test
    public void theTourMasksThePlateTypedOnItsPageAndKeepsACarItCouldNotSend() throws Exception {
        Store.Client client = newClient(2);
        // With a blank plate, the tour's page asks the client to type one.
        server.store.carsOf(client.id).get(0).license_plate = "";
        Activity tour = signIn(client.email, "123456");
        ViewPager pages = (ViewPager) tour.findViewById(R.id.viewPager);
        EditText plate = (EditText) pages.getChildAt(0).findViewById(R.id.txtLicensePlate);
        plate.setText("ABC");
        // After three letters the mask adds a dash on its own.
        assertEquals("ABC-", plate.getText().toString());
        // Once the letters are in, the field switches to a number keyboard for the digits.
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, plate.getInputType());

        plate.setText("ABC-1234");
        offline();
        pages.getChildAt(0).findViewById(R.id.btnNextCar).performClick();
        idle();
        // The save fails offline, so the tour shows a toast and stays on the same page, keeping
        // the car unsent.
        assertEquals("Não foi possível salvar este veículo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void dashboardTourIsShownOnceAndAgainAfterPerfilsTourButton() throws Exception {
        Store.Client client = newClient(1);
        MainActivity main = signedInWithCars(client);
        ViewPager tour = (ViewPager) main.findViewById(R.id.viewPager);
        // The dashboard tour greets the client on its first page, tagged 0.
        assertEquals("Bem-vindo, Cliente!", text(tour.findViewWithTag(0).findViewById(R.id.lblTourTitle)));
        finishTour(tour);
        // Finishing the tour records its key on the client in the store.
        assertTrue(server.store.clients.get(client.id).tours_seen.contains("meu_veiculo2"));
        comeBack(main);
        // Back on the dashboard the tour has no adapter, so it is not shown again.
        assertNull(tour.getAdapter());

        openMenu(main, "Perfil");
        main.findViewById(R.id.btnTour).performClick();
        // Restarting the tour needs confirmation, and it clears every seen tour on the server.
        ok(ShadowDialog.getLatestDialog());
        assertEquals("Tour reiniciado com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.clients.get(client.id).tours_seen.isEmpty());
        openMenu(main, "Meu Veículo");
        // Opening the dashboard again brings the tour back, and finishing it records the key once
        // more.
        assertNotNull(tour.getAdapter());
        finishTour(tour);
        assertTrue(server.store.clients.get(client.id).tours_seen.contains("meu_veiculo2"));
    }
}

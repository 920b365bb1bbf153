/*
 * Checks profile editing, the profile photo, and location-based notices, each for a client signed
 * in against the stub server. A profile save must reach the server's copy of the client, the local
 * ModelClient row and the drawer header, and a bad e-mail must change none of them. A camera photo
 * is written to the app's profile path before the result is handed back, then uploaded and shown;
 * a gallery item with no file path is refused. The location tests follow the permission dialog,
 * the half-hour alarm and boot start of MyLocationService, and fixes spaced 15 minutes apart that
 * must post one visit per area and notify.
 */
package com.br.belreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.br.belreren.narita.R;
import com.br.belreren.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

public class ProfileJobsTest extends JobTestBase {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }



    /** Opens the drawer as a swipe would and gives its header row. */
    private static View drawerHeader(MainActivity main) {
        // Opened without animation so the header row exists after idle; child 0 of the drawer list
        // is the header.
        main.Drawer.openDrawer(Gravity.LEFT, false);
        idle();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        return drawer.getChildAt(0);
    }

    @Test
    public void editingTheProfileSendsItKeepsItAndShowsTheNewNameInTheDrawer() throws Exception {
        // Without cars, sign-in lands straight on MainActivity with no tour, so the cast holds.
        Store.Client client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        // The header joins first and last name; newClient always uses "Cliente" as the first name.
        assertEquals("Cliente " + client.last_name, text(drawerHeader(main), R.id.name));
        main.Drawer.closeDrawer(Gravity.LEFT, false);
        openMenu(main, "Perfil");
        type(main, R.id.txtNome, "Marina");
        type(main, R.id.txtSobrenome, "Alves");
        type(main, R.id.txtEmail, "marina.alves");
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Informe um e-mail válido. ", ShadowToast.getTextOfLatestToast());
        // The server's copy of the client is unchanged, so the bad address stopped the save before
        // anything was sent.
        assertEquals("Cliente", client.first_name);

        type(main, R.id.txtEmail, "marina" + client.id + "@teste.com.br");
        type(main, R.id.txtPhone, "11987654321");
        // The phone mask formats the 11 typed digits as they are entered.
        assertEquals("(11) 9876 54321", text(main.getWindow().getDecorView(), R.id.txtPhone));
        // Focusing the birth date opens the date picker fragment tagged "datePicker" instead of
        // the keyboard.
        main.findViewById(R.id.txtDataNascimento).requestFocus();
        idle();
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog date = (DatePickerDialog) picker.getDialog();
        // Month 2 is March in zero-based DatePicker months, so the field shows "05/03/1990".
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/1990", text(main.getWindow().getDecorView(), R.id.txtDataNascimento));
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();

        assertEquals(main.getString(R.string.dados_salvos), ShadowToast.getTextOfLatestToast());
        assertEquals("Marina", client.first_name);
        assertEquals("Alves", client.last_name);
        assertEquals("marina" + client.id + "@teste.com.br", client.email);
        assertEquals("(11) 9876 54321", client.phone);
        // The server keeps the date in year-month-day form, while the local row below keeps
        // day/month/year.
        assertTrue(client.birth_date.startsWith("1990-03-05"));
        ModelClient local = new ModelClient();
        local.setContext(main);
        local.getDefaultClient();
        assertEquals("Marina", local.getFirst_name());
        assertEquals("(11) 9876 54321", local.getPhone());
        assertTrue(local.getBirth_date().startsWith("05/03/1990"));
        assertEquals("Marina Alves", text(drawerHeader(main), R.id.name));
    }

    /** The file the picture shown by this image view was read from. */
    private static String pictureOf(View root, int id) {
        Drawable picture = ((ImageView) root.findViewById(id)).getDrawable();
        // Robolectric's shadow bitmap records the file path a bitmap was decoded from, which
        // identifies the picture shown.
        return shadowOf(((BitmapDrawable) picture).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void aCameraPhotoIsUploadedAndShownInPerfilAndTheDrawer() throws Exception {
        Store.Client client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        openMenu(main, "Perfil");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // A registered camera activity lets the capture intent resolve on the package manager.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        main.findViewById(R.id.configuracoes_profile_picture).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup item's listener is called directly, as a tap on the "take picture" item would
        // do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_take_picture));
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The app reads the photo from its own profile path, so a 64 by 48 JPEG is written there
        // before RESULT_OK arrives with an empty Intent.
        String path = Config.getProfileString(main);
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, new Intent());
        idle();

        // The store's files map, keyed by the client's new picture name, holds the uploaded bytes.
        assertTrue(server.store.files.get(client.picture).length > 0);
        assertEquals(path, pictureOf(main.getWindow().getDecorView(), R.id.configuracoes_profile_picture));
        assertEquals(path, pictureOf(drawerHeader(main), R.id.circleView));
    }

    @Test
    public void aGalleryPickWithoutAFilePathIsToldAndNotUploaded() throws Exception {
        Store.Client client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        openMenu(main, "Perfil");
        // Write permission is granted so the gallery item starts its pick intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        main.findViewById(R.id.configuracoes_profile_picture).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_open_gallery));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A content Uri with no file path behind it; the app must show its error and upload
        // nothing, leaving the client's picture null.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.fotos/1")));
        idle();

        assertEquals(main.getString(R.string.nao_foi_possivel_processar_a_imagem), ShadowToast.getTextOfLatestToast());
        assertNull(client.picture);
    }

    /** A fix given by Android's location service a quarter of an hour after the last one. */
    private static void fixAt(LocationManager locations, double lat, double lng) {
        // Advancing the main looper by 15 minutes moves Robolectric's clock, so each fix is
        // stamped later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        idle();
    }

    private static AlertDialog dialogSaying(String message) {
        // The last shown dialog whose message equals the text is kept; null if there is none.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(android.R.id.message);
            if (text != null && text.getText().toString().equals(message)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private static Intent tapOf(Notification notification) {
        // The Intent inside the notification's PendingIntent is what a tap on it would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theLocationServiceStopsBeforeItHasAClientAndKeepsOneClientOnASecondStart() throws Exception {
        // Creating and destroying the service with no start command in between must not fail.
        Robolectric.buildService(MyLocationService.class).create().destroy();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, about five seconds, for the first start to register its
        // listener.
        for (int i = 0; i < 100 && shadowOf(locations).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // A second start may register again; waiting about one second, then expecting one
        // listener, shows it keeps a single one.
        service.startCommand(0, 2);
        for (int i = 0; i < 20 && shadowOf(locations).getLocationUpdateListeners().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        service.destroy();
        // Destroying the service removes its listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aFixInsideAGeoPushAreaPostsTheVisitOnceAndNotifies() throws Exception {
        Store.Client client = newClient(0);
        MainActivity main = (MainActivity) signIn(client.email, "123456");
        String rationale = main.getString(R.string.o_aplicativo_utiliza_sua_localizacao_para_enviar_notificacoes, main.getText(R.string.app_name));
        dialogSaying(rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The rationale's positive button asks for location with request code 31; the grant is
        // then delivered by hand, as the system would.
        assertEquals(31, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(31, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Granting location schedules a repeating alarm every half hour.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        while (shadowOf(main.getApplication()).getNextStartedService() != null) ;
        shadowOf(alarms).fireAlarm(alarm);
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), start.getComponent().getClassName());
        // The boot broadcast must start the service again.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(MyLocationService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        int before = server.store.locations.size();
        // The service is built from the alarm's own start Intent.
        Robolectric.buildService(MyLocationService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 100 && shadowOf(locations).getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(50);
        }
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        fixAt(locations, -23.5421, -46.6411);
        // The second fix is 0.0001 degrees from the first, inside the same area, so it must add
        // neither a visit nor a notification.
        fixAt(locations, -23.5421, -46.6412);
        assertEquals(1, server.store.locations.size() - before);
        Store.Location visit = server.store.locations.get(server.store.locations.size() - 1);
        assertEquals(client.id, visit.client_id);
        assertEquals(1, visit.geo_push_id);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification near = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Intent.ACTION_VIEW, tapOf(near).getAction());
        // This area's notification opens the server's offers page in a viewer.
        assertEquals(server.getUrl() + "/paginas/ofertas", tapOf(near).getDataString());

        // A fix in another area posts a second visit and a notification that opens MainActivity.
        fixAt(locations, -23.633, -46.705);
        assertEquals(2, server.store.locations.size() - before);
        // The manager's list follows no posting order (the app's ids come from the clock).
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Removing the first notification leaves the one from the second area.
        posted.remove(near);
        Notification other = posted.get(0);
        assertEquals(MainActivity.class.getName(), tapOf(other).getComponent().getClassName());
    }
}

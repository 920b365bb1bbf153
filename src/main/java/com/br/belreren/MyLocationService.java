/*
 * Tracks the device's location through a Google Play Services client and turns location fixes into
 * geo-push notifications. Starting the service connects the client on a worker thread, and once
 * connected it requests fused updates about every 15 minutes. Each fix is tested against the
 * cached JSON list in the "geoPushes" preference, where an area can be a circle, polygon or
 * rectangle. For every area that contains the fix and whose id is not yet in "geoPushesNotifieds",
 * the service records the id, shows a notification and posts the location to the server. The
 * cached list is downloaded again in the background once "geopusheslastupdate" is older than the
 * configured number of hours.
 */
package com.br.belreren;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.br.belreren.narita.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocationService extends Service implements LocationListener {

    private static String LOG_TAG = "MYSERVICE";
    /**
     * Volatile because listenToLocation writes it on a worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Fixes are requested every 15 minutes (900000 ms). FASTEST_INTERVAL lets fixes obtained for
     * other clients arrive as often as every 14 minutes (840000 ms).
     */
    private long INTERVAL = 15 * 60 * 1000;
    private long FASTEST_INTERVAL = 14 * 60 * 1000;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(LOG_TAG, "In Service : onCreate()");
    }

    /**
     * Called only from onConnected, so the client is already connected. The request is built once
     * and reused after any reconnect, and fixes are delivered to onLocationChanged on this
     * instance.
     */
    private void startLocationUpdates() {
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Connecting is done off the main thread. A start command while a client is connected or
        // connecting keeps that client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.w(LOG_TAG, "On Start Service");
                listenToLocation();
            }
        }).start();
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent. Since the intent is never read, that
        // restart simply reconnects.
        return Service.START_STICKY;
    }

    /**
     * Synchronized so that two start commands arriving together cannot both find no live client
     * and each build one. A client that failed or disconnected is replaced with a new one rather
     * than reconnected.
     */
    private synchronized void listenToLocation() {
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            return;
        }
        mGoogleApiClient = new GoogleApiClient.Builder( this).addApi(LocationServices.API)
                .addConnectionCallbacks( new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected( Bundle bundle ) {
                        Log.d(LOG_TAG, "In Service :connected...");
                        startLocationUpdates();
                    }
                    @Override
                    public void onConnectionSuspended( int i ) {}
                })
                .addOnConnectionFailedListener( new GoogleApiClient.OnConnectionFailedListener(){
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult ) {
                        Log.d(LOG_TAG,"Connection failed: " + connectionResult.toString());
                    }
                } ).build();

        // connect() returns at once. startLocationUpdates runs later from onConnected, and a
        // failed connection is only logged.
        mGoogleApiClient.connect();
    }

    /**
     * The fix is turned into strings that each area test parses back to doubles. A push fires only
     * when its area contains the point and its id has not been recorded before.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());

            try {
                // The cached list is read before the refresh check. A refresh started by
                // hasToUpdateGeoPushes therefore only affects later fixes.
                String geoPushesString = Config.getPreferencesString("geoPushes", this);
                hasToUpdateGeoPushes();

                // An empty or malformed stored string makes this constructor throw, and the catch
                // below skips the whole fix. A missing key in any element likewise ends the loop
                // for the remaining elements.
                JSONArray jsonArray = new JSONArray(geoPushesString);


                for (int i = 0; i < jsonArray.length(); i++) {
                    boolean insideArea = false;

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject geoPush = jsonObject.getJSONObject("GeoPush");

                    // org.json's getString returns the text "null" for a JSON null. That text
                    // becomes empty here, which later means no picture and opening the main
                    // screen.
                    String bigPictureUrl = geoPush.getString("picture_url").equals("null") ? "" : geoPush.getString("picture_url");
                    String urlToopen = geoPush.getString("url_toopen").equals("null") ? "" : geoPush.getString("url_toopen");

                    // An area_type other than these three leaves insideArea false, so that push is
                    // never shown.
                    if (geoPush.getString("area_type").equals("circle")) {
                        JSONObject areaObj = geoPush.getJSONObject("area_json");
                        insideArea = isInsideCircle(areaObj, latitude, longitude);
                    } else if (geoPush.getString("area_type").equals("polygon")) {
                        JSONArray areaArray = geoPush.getJSONArray("area_json");
                        insideArea = isInsidePolygon(areaArray, latitude, longitude);
                    } else if (geoPush.getString("area_type").equals("rectangle")) {
                        JSONObject areaObj = geoPush.getJSONObject("area_json");
                        insideArea = isInsideRectangle(areaObj, latitude, longitude);
                    }


                    if (insideArea) {
                        // The id is recorded before the notification and the report start. Each id
                        // therefore fires at most once, even if the picture download or the post
                        // fails later.
                        if (!hasNotified(geoPush.getString("id"))) {
                            notifyPushed(geoPush.getString("id"));

                            ShowNotificationToUser taskNotification = new ShowNotificationToUser(geoPush.getString("push_message"), bigPictureUrl, urlToopen);
                            taskNotification.execute();

                            SendLocationTask task = new SendLocationTask(latitude, longitude, geoPush.getLong("id"));
                            task.execute();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Erro ao converter GeoPushes Array: " + ex.getMessage() );
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * distanceTo measures in metres, so radius is compared as metres, and a point exactly on the
     * edge counts as outside. For example, with radius 300, a point 299.5 m away returns true and
     * one 300 m away returns false. Bad JSON or coordinates also give false.
     */
    private boolean isInsideCircle(JSONObject area, String lat, String lng) {
        try {
            Location whereIam = new Location("whereIam");
            whereIam.setLatitude(Double.parseDouble(lat));
            whereIam.setLongitude(Double.parseDouble(lng));

            Location thePoint = new Location("thePoint");
            thePoint.setLatitude(area.getDouble("lat"));
            thePoint.setLongitude(area.getDouble("lng"));

            float distance = whereIam.distanceTo(thePoint);

            if (distance < area.getDouble("radius")) {
                return true;
            }

        } catch (Exception ex) {
            Log.e(LOG_TAG, "Erro ao calcular distancia do circulo: " + ex.getMessage() );
        }


        return false;
    }

    private boolean isInsidePolygon(JSONArray area, String lat, String lng) {
        ArrayList<Double> latList = new ArrayList<>();
        ArrayList<Double> lngList = new ArrayList<>();

        try {
            // o array alterna latitude e longitude
            for (int i = 0; i < area.length(); i++) {
                latList.add(area.getDouble(i++));
                lngList.add(area.getDouble(i));
            }

            if (coordinate_is_inside_polygon(Double.parseDouble(lat), Double.parseDouble(lng), latList, lngList)) {
                return true;
            }

        } catch (Exception ex) {
            Log.e(LOG_TAG, "Erro ao tratar JSON, Polygon: " + ex.getMessage());
        }

        return false;
    }

    /**
     * All four bounds are inclusive. sw supplies the minimum latitude and longitude and ne the
     * maximum, and a missing key or unparsable coordinate gives false.
     */
    private boolean isInsideRectangle(JSONObject area, String lat, String lng) {
        try {
            JSONObject ne = area.getJSONObject("ne");
            JSONObject sw = area.getJSONObject("sw");

            Double latDouble = Double.parseDouble(lat);
            Double lngDouble = Double.parseDouble(lng);

            if (
                (latDouble >= sw.getDouble("lat") && latDouble <= ne.getDouble("lat")) &&
                (lngDouble >= sw.getDouble("lng") && lngDouble <= ne.getDouble("lng"))
                ) {
                return true;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Erro ao tratar JSON Rectangle: " + ex.getMessage());
        }

        return false;
    }

    // soma dos angulos entre vertices consecutivos vistos a partir do ponto
    public static boolean coordinate_is_inside_polygon(double latitude, double longitude,
                                                       ArrayList<Double> lat_array, ArrayList<Double> long_array) {
        int i;
        double angle = 0;
        double point1_lat;
        double point1_long;
        double point2_lat;
        double point2_long;
        // Each vertex is shifted so the tested point becomes the origin, with latitude as y and
        // longitude as x. (i + 1) % n pairs the last vertex with the first. A point inside the
        // polygon sums to about ±2π and one outside to about 0, so π separates the two cases. For
        // example, corners (1,1), (1,-1), (-1,-1), (-1,1) around the origin give four turns of
        // π/2, which total 2π, so the point is inside. With no vertices the loop is skipped and
        // the result is false.
        int n = lat_array.size();

        for (i = 0; i < n; i++) {
            point1_lat = lat_array.get(i) - latitude;
            point1_long = long_array.get(i) - longitude;
            point2_lat = lat_array.get((i + 1) % n) - latitude;
            point2_long = long_array.get((i + 1) % n) - longitude;
            angle += Angle2D(point1_lat, point1_long, point2_lat, point2_long);
        }

        if (Math.abs(angle) < Math.PI)
            return false;
        else
            return true;
    }

    /**
     * atan2 gives each vector's direction, and the loops bring their difference into [-π, π], the
     * shorter turn between them. For example, going from 170° to -170° first gives -340°, which is
     * corrected to +20°.
     */
    public static double Angle2D(double y1, double x1, double y2, double x2) {
        double dtheta, theta1, theta2;

        theta1 = Math.atan2(y1, x1);
        theta2 = Math.atan2(y2, x2);
        dtheta = theta2 - theta1;
        while (dtheta > Math.PI)
            dtheta -= (Math.PI * 2);
        while (dtheta < -Math.PI)
            dtheta += (Math.PI * 2);

        return (dtheta);
    }

    public static boolean is_valid_gps_coordinate(final double latitude, final double longitude) {
        // Both ranges are open, so a latitude of exactly ±90 or a longitude of exactly ±180 is
        // rejected.
        if (latitude > -90.0 && latitude < 90.0) {
            if (longitude > -180.0 && longitude < 180.0)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * This check runs on every location fix. Once the hours since the stored date reach
     * Config.INTERVAL_TO_UPDATE_GEOPUSHES, a download starts in the background and the current fix
     * keeps using the old list.
     */
    public void hasToUpdateGeoPushes() {
        String geopusheslastupdate = Config.getPreferencesString("geopusheslastupdate", this);

        // Se ja passou o intervalo de atualizacao, vamos fazer Update
        if (Util.howManyHoursFromToday(geopusheslastupdate) >= Config.INTERVAL_TO_UPDATE_GEOPUSHES) {
            MyLocationService.GetCoordinatesTask task = new MyLocationService.GetCoordinatesTask();
            task.execute();
        }

    }

    /**
     * Downloads the geo-push list on a background thread. Its result goes only into preferences,
     * and onLocationChanged reads it on later fixes.
     */
    public class GetCoordinatesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // The cache is cleared before the download. If downloadUrl throws, neither
                // preference below is written, so the last-update date stays old and the next fix
                // tries again.
                Config.clearGeoPushes(MyLocationService.this);

                // The list is requested with GET for the company id last stored under
                // ULTIMA_COMPANYID_SELECIONADA.
                String retorno = Config.downloadUrl("/geo_pushes/listLocations/"+ Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, MyLocationService.this),  null, null, 10000, 15000, "GET");
                Config.savePreferencesString("geoPushes", retorno, MyLocationService.this );
                // The date is saved only after a successful download, which is what makes
                // hasToUpdateGeoPushes wait another full interval.
                Config.savePreferencesString("geopusheslastupdate", Config.hojeString(0, false, true ), MyLocationService.this);


            } catch (Exception ex) {
                Log.e("Erro Service", "Erro: " + ex.getMessage());
            }
            return null;
        }

    }

    private boolean hasNotified(String geo_push_id) {
        boolean notified = false;
        // The preference holds a JSON object whose keys are push ids, and only whether a key is
        // present matters. An empty or unreadable value counts as not notified.
        String notifiedsJSONString = Config.getPreferencesString("geoPushesNotifieds", this);

        if (!notifiedsJSONString.equals("")) {
            try {
                JSONObject pushes_json = new JSONObject(notifiedsJSONString);
                if (pushes_json.has(geo_push_id)) {
                    notified = true;
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Erro ao ler ID's Notificados: " + ex.getMessage() );
            }
        }

        return notified;
    }

    private void notifyPushed(String geo_push_id) {
        String notifiedsJSONString = Config.getPreferencesString("geoPushesNotifieds", this);

        JSONObject pushes_json = null;
        try {
            if (notifiedsJSONString.equals("")) {
                pushes_json = new JSONObject();
            } else {
                pushes_json = new JSONObject(notifiedsJSONString);
            }
            // The value "1" is never read, since hasNotified only checks for the key. put
            // overwrites an existing key, so a repeated id leaves the map as it was.
            pushes_json.put(geo_push_id, "1");

            // This is a read-modify-write of the whole map. If the stored text cannot be parsed,
            // the catch skips the save and the id goes unrecorded.
            Config.savePreferencesString("geoPushesNotifieds", pushes_json.toString(), this);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Erro ao gravar ID's Notificados: " + ex.getMessage() );
        }
    }

    /**
     * Posts one location report for the push that fired, using bracketed form field names and the
     * server user id from Config. The server's reply is ignored and failures are only logged.
     */
    private class SendLocationTask extends AsyncTask<Void, Void, String> {

        private String latitude;
        private String longitude;
        private long geo_push_id;

        public SendLocationTask(String latitude, String longitude, long geo_push_id) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.geo_push_id = geo_push_id;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {

                String[] keys = { "data[ClientsLocation][client_id]", "data[ClientsLocation][latitude]", "data[ClientsLocation][longitude]", "data[ClientsLocation][geo_push_id]" };
                String[] values = { Config.getServerUserId(MyLocationService.this), latitude, longitude,  String.valueOf(geo_push_id) };

                Config.downloadUrl("/clients_locations/add2/",  keys, values);
            } catch (Exception ex) {
                Log.e("Erro Service", "Erro: " + ex.getMessage());
            }
            return null;
        }
    }


    /**
     * Downloads the optional picture on a background thread, then builds and posts the
     * notification in onPostExecute on the main thread.
     */
    public class ShowNotificationToUser extends AsyncTask<Void, Void, Bitmap> {

        private String message;
        private String bigPictureUrl;
        private Bitmap bigPicture;
        private String urlToopen;

        public ShowNotificationToUser(String message, String bigPictureUrl, String urlToopen) {
            this.message = message;
            this.bigPictureUrl = bigPictureUrl;
            this.bigPicture = null;
            this.urlToopen = urlToopen;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Baixar imagem se tiver, e retorna depois no onPostExecute
            if (bigPictureUrl == null || bigPictureUrl.equals("")) {
                return bigPicture;
            } else {
                try {
                    bigPicture = Config.loadBitmapFromUrl(bigPictureUrl);
                } catch(Exception ex) {
                    Log.e(LOG_TAG, "Erro ao baixar imagem: "+ex.getMessage() );
                    // After a failed download bigPicture stays null, and the notification is
                    // posted without the large image.
                    return null;
                }
            }

            return bigPicture;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // The (int) cast applies before %, so the id is the low 32 bits of the millisecond
            // clock taken modulo Integer.MAX_VALUE. It can be negative, and it changes every
            // millisecond, so notifications do not replace each other.
            Integer idNotification = (int) System.currentTimeMillis() % Integer.MAX_VALUE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent intent;
            // urlToopen is never null here, because onLocationChanged passes either the URL or an
            // empty string.
            if (!urlToopen.equals("")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlToopen));
            } else {
                intent = new Intent(MyLocationService.this, MainActivity.class);
                intent.putExtra("Notification", "main");
            }

            // Intents for MainActivity compare equal because extras do not count toward equality.
            // Such notifications therefore share one PendingIntent, whose extras
            // FLAG_UPDATE_CURRENT replaces. ACTION_VIEW intents with different URIs stay separate.
            PendingIntent contentIntent = PendingIntent.getActivity(MyLocationService.this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri= RingtoneManager. getDefaultUri(RingtoneManager. TYPE_NOTIFICATION);

            // The vibration pattern is a 0 ms wait, 200 ms on, 200 ms off and 300 ms on.
            // setAutoCancel removes the notification once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyLocationService.this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle(MyLocationService.this.getString(R.string.app_name))
                    .setContentText(message)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{0, 200, 200, 300});

            // The expanded picture view is used only from Jelly Bean on and only when a bitmap was
            // downloaded. Its summary repeats the message, because the expanded view replaces the
            // normal text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigPicture != null) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                s.bigPicture(bigPicture);
                s.setSummaryText(message);
                mBuilder.setStyle(s);
            } // Fim Imagem Grande
            mNotificationManager.notify(idNotification, mBuilder.build());

        }

    }

}

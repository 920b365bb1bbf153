/*
 * Starts MyLocationService on any broadcast this receiver gets, but only when
 * Constants.LOCATION_SERVICE_ENABLED is set and fine-location permission is granted. Otherwise the
 * broadcast is ignored.
 */
package com.br.belreren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

public class MyLocationBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Constants.LOCATION_SERVICE_ENABLED &&
            (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED)
            ) {
            Intent myIntent = new Intent(context, MyLocationService.class);
            context.startService(myIntent);
        }


    }
}

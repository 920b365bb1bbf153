// Stand-in for Google Play services (not served from Maven Central): only the members this app
// calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

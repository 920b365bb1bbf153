// Stand-in for Google Play services (not served from Maven Central): only the members this app
// calls. Play services always report available here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

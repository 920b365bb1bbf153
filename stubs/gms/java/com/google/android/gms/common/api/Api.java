// Stand-in for Google Play services (not served from Maven Central): only the members this app
// calls.
package com.google.android.gms.common.api;

public class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
        }
    }
}

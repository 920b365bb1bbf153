/*
 * Keeps process-wide static references to the application context and to the connectivity and
 * input-method services, so other classes can reach them without a Context of their own. They are
 * filled in once in onCreate, and each getter returns null if called before onCreate has run.
 */
package com.br.belreren;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.InputMethodManager;

public class CRMApp extends Application {

    private static Context ctx;
    private static ConnectivityManager connectivityManager;
    private static InputMethodManager inputMethodManager;

    public static final String RELEASE_DATE = "31/03/2017";

    public void onCreate() {
        super.onCreate();
        CRMApp.ctx = this;

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static Context getContext() {
        return ctx;
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }


}

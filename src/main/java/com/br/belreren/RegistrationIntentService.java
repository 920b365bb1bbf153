package com.br.belreren;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Registers this installation for push messages with the server. With no push token provider on
 * the device, the token is an id made once per installation (kept in the default preferences).
 * Sets "sentTokenToServer" and then broadcasts "registrationComplete" for MainActivity.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    private static final String PUSH_TOKEN = "pushToken";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // An empty value means no id yet. The new id is stored before sending, so a failed
            // send retries with the same id.
            String token = sharedPreferences.getString(PUSH_TOKEN, "");
            if (token.equals("")) {
                token = UUID.randomUUID().toString();
                sharedPreferences.edit().putString(PUSH_TOKEN, token).apply();
            }

            sendRegistrationToServer(token);

            // This is set only after the server answered "ok".
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh: " + e.getMessage());
            // Any failure, including a reply that is not JSON, marks the token as not sent.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        // This is sent after success and after failure alike. Receivers read SENT_TOKEN_TO_SERVER
        // to tell which.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Throws when the server does not answer "ok", so the token counts as not sent.
     */
    private void sendRegistrationToServer(String token) throws Exception {
        String[] paramNames = {
                "data[ClientsInstallation][client_id]",
                "data[ClientsInstallation][token]",
                "data[ClientsInstallation][system_os]"
        };
        String[] paramValues = {
                Config.getServerUserId(this),
                token,
                "ANDROID"
        };

        String retorno = Config.downloadUrl("/ClientsInstallations/registerToken", paramNames, paramValues);

        JSONObject jsonObject = new JSONObject(retorno);
        // A reply without "message" throws JSONException here, which also counts as not sent.
        if (!jsonObject.getString("message").equals("ok")) {
            throw new Exception(retorno);
        }
    }
}

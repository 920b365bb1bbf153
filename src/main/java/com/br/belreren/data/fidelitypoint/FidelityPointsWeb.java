/*
 * Fetches the points statement for one id from the server and parses the reply as a JSON array.
 */
package com.br.belreren.data.fidelitypoint;

import android.util.Log;

import com.br.belreren.Config;

import org.json.JSONArray;

public class FidelityPointsWeb
{

    private final static String LIST_REQUEST = "/Fidelidades/getExtrato/";

    public static JSONArray getList(String id)
    {
        JSONArray array = null;
        try {
            // The id is appended after the trailing slash, so id 42 requests
            // /Fidelidades/getExtrato/42.
            String url = LIST_REQUEST + id;
            final String response = Config.sendGet(url);
            array = new JSONArray(response);
        } catch (Exception ex) {
            Log.e("ERRO", "FidelityPoints GetList: " + ex.getMessage());
        }
        // This is null whenever the request or the parsing throws, so callers must check it before
        // use.
        return array;
    }
}

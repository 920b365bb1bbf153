/*
 * Downloads the routine list from the server and converts each JSON entry into a Routine.
 */
package com.br.belreren.data.routine;

import android.util.Log;

import com.br.belreren.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutineWeb {

    private final static String LIST_REQUEST = "/rotinas/retornaLista/";

    public static List<Routine> getList()
    {
        // Never null: on a failed request or a bad reply, the catch leaves the list holding
        // whatever was parsed before the error.
        List<Routine> list = new ArrayList<>();
        try {

            final String response = Config.sendGet(LIST_REQUEST);
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {
                // Each element wraps its fields in a Rotina object, e.g.
                // [{"Rotina":{"id":1,"name":"Oil","dias":30}}].
                JSONObject resultJson = array.getJSONObject(i).getJSONObject("Rotina");

                Routine item = getItemFromJson(resultJson);

                list.add(item);
            }
        } catch (Exception ex) {
            Log.e("ERRO", "Routine GetList: " + ex.getMessage());
        }
        return list;
    }

    /**
     * id, name and dias are required and throw JSONException when missing; description is
     * optional.
     */
    public static Routine getItemFromJson(JSONObject resultJson) throws JSONException {
        Routine it = new Routine();
        it.setRoutineId(resultJson.getLong("id"));
        it.setName(resultJson.getString("name"));
        it.setDias(resultJson.getLong("dias"));
        // Without a description key the field is left unset, and RoutineSQLite then omits it from
        // the insert when it is null.
        if (resultJson.has("description")) {
            it.setDescription(resultJson.getString("description"));
        }
        return it;
    }
}

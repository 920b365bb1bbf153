/*
 * Downloads the group company list from the server, turns each JSON entry into a GroupCompany and
 * keeps only the first.
 */
package com.br.belreren.data.groupcompany;

import android.util.Log;

import com.br.belreren.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCompanyWeb {

    private static final String LIST_REQUEST = "/grupo_empresas/retornaLista/";

    /**
     * Null if the request fails, the reply cannot be read or the array is empty, because the catch
     * block leaves the list empty.
     */
    public static GroupCompany getGroupCompany()
    {
        List<GroupCompany> list = new ArrayList<>();
        try
        {
            final String response = Config.sendGet(LIST_REQUEST);
            JSONArray array = new JSONArray(response);

            // Each array element wraps its fields in a GrupoEmpresa object, e.g.
            // [{"GrupoEmpresa":{"id":3,"name":"A","car_use_plate":"true"}}].
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject resultJson = array.getJSONObject(i).getJSONObject("GrupoEmpresa");
                GroupCompany item = getItemFromJson(resultJson);
                list.add(item);
            }
        }
        catch (Exception ex)
        {
            Log.e("ERRO", "GroupCompany get: " + ex.getMessage());
        }
        // Items parsed before a later element throws stay in the list, so a bad second element
        // still lets the first one be returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Throws JSONException when car_use_plate, name or id is missing, or when id is not numeric.
     */
    public static GroupCompany getItemFromJson(JSONObject resultJson) throws JSONException {
        GroupCompany ret = new GroupCompany();
        // The flag is true only when its string form is exactly true; values such as 1 or TRUE
        // give false.
        ret.setUsePlate(resultJson.getString("car_use_plate").equals("true"));
        ret.setName(resultJson.getString("name"));
        ret.setGroupCompanyId(resultJson.getLong("id"));
        return ret;
    }
}

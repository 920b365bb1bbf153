/*
 * Fetches company WhatsApp contacts. getList parses the string returned by Config.sendGet for the
 * list path as a JSON array and builds one WhatsappContact per element through getItemFromJson.
 * Failures are logged and swallowed, so callers always get a non-null list, possibly empty or
 * partial.
 */
package com.br.belreren.data.whatsappContact;

import android.util.Log;

import com.br.belreren.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsappContactWeb {
    private static final String LIST_REQUEST = "/companies/getWhatsappList";

    public static List<WhatsappContact> getList() {
        List<WhatsappContact> list = new ArrayList<>();
        try {

            JSONArray json = new JSONArray(Config.sendGet(LIST_REQUEST));

            int i = 0;
            while (i < json.length()) {
                JSONObject itemJson = json.getJSONObject(i);
                list.add(WhatsappContactWeb.getItemFromJson(itemJson));
                i++;
            }

        } catch (Exception ex) {
            // A bad body, a non-array response or a missing key in one element all land here; the
            // loop stops at that point and elements already added are kept.
            Log.e("ERRO", "WhatsappContactWeb list: " + ex.getMessage());
        }
        return list;
    }

    /**
     * Each element must hold the objects "CompaniesWhatsapp" and "Company"; a missing object or
     * key throws JSONException, which getList catches.
     */
    public static WhatsappContact getItemFromJson(JSONObject item) throws JSONException {
        WhatsappContact itemObject = new WhatsappContact();

        JSONObject contact = item.getJSONObject("CompaniesWhatsapp");
        JSONObject company = item.getJSONObject("Company");

        itemObject.setContactId(contact.getLong("id"));
        itemObject.setName(contact.getString("name"));
        itemObject.setNumber(contact.getString("number"));
        itemObject.setCompanyName(company.getString("name"));

        return itemObject;
    }

}

/*
 * Gathers the setup data for a deal form from one server JSON response, plus the brands read
 * through ModelMarcas. The constructor fills the fields in one pass. The interface object and
 * three lists come from the keys "interface", "fields", "options" and "testdrive" through Gson.
 * Each is parsed in its own try block, so a broken or absent section leaves only that field null
 * while the others still load. The brand list does not depend on the JSON.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.util.Log;

import com.br.belreren.ModelMarcas;
import com.br.belreren.gson.Brand;
import com.br.belreren.gson.DealInterface;
import com.br.belreren.gson.DealInterfaceAlternative;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDeal;
import com.br.belreren.gson.TestDriveReason;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealRecordInfo implements Serializable {

    private DealInterface dealInterface;
    private ArrayList<DealInterfaceField> dealInterfaceFieldList;
    private ArrayList<DealInterfaceAlternative> dealInterfaceAlternativeList;
    private ArrayList<TestDriveReason> testDriveReasonList;
    private ArrayList<EventDeal> eventDealList;
    private ArrayList<Brand> brandList;


    /**
     * Callers should check each getter for null, since any single JSON section can fail on its own
     * without stopping the constructor.
     */
    public DealRecordInfo(JSONObject jsonObject,Context context) {
        dealInterface = getDealInterfaceFromJson(jsonObject);
        dealInterfaceFieldList = getDealInterfaceFieldFromJson(jsonObject);
        dealInterfaceAlternativeList = getDealInterfaceAlternativeFromJson(jsonObject);
        testDriveReasonList = getDealInterfaceTestDriveReasonFromJson(jsonObject);
        brandList = getBrandsFromDB(context);
    }

    public void loadEventDealList(String identifier){

    }

    public ArrayList<Brand> getBrandList() {
        return brandList;
    }

    public ArrayList<EventDeal> getEventDealList() {
        return eventDealList;
    }

    public DealInterface getDealInterface() {
        return dealInterface;
    }

    public ArrayList<DealInterfaceField> getDealInterfaceFieldList() {
        return dealInterfaceFieldList;
    }

    public ArrayList<DealInterfaceAlternative> getDealInterfaceAlternativeList() {
        return dealInterfaceAlternativeList;
    }

    public ArrayList<TestDriveReason> getTestDriveReasonList() {
        return testDriveReasonList;
    }

    /**
     * creates a DealInterface object based on a json
     * @param jsonObject json received on response
     * @return DealInterface object created, or null on failure
     */
    private DealInterface getDealInterfaceFromJson(JSONObject jsonObject) {
        DealInterface dealInterface;

        try {
            Gson gson = new Gson();
            // getJSONObject throws when the key is absent or not an object. The catch below then
            // logs the error and returns null instead of propagating it.
            JSONObject interfaceJson = jsonObject.getJSONObject("interface");
            // The object is turned back into a string because Gson parses text here rather than
            // org.json objects.
            dealInterface = gson.fromJson(interfaceJson.toString(), DealInterface.class);
        }catch (Exception e){
            Log.e("ERROR","Deal interface from json " + e.getMessage());
            dealInterface = null;
        }

        return dealInterface;
    }

    /**
     * creates a DealInterfaceField arrayList object based on a json
     * @param jsonObject json received on response
     * @return DealInterfaceField list created, or null on failure
     */
    private ArrayList<DealInterfaceField> getDealInterfaceFieldFromJson(JSONObject jsonObject) {
        ArrayList<DealInterfaceField> dealInterfaceFieldArrayList;

        try {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop, so Gson builds DealInterfaceField elements instead of generic maps.
            Type DealInterfaceFieldType = new TypeToken<List<DealInterfaceField>>() {}.getType();
            Gson gson = new Gson();
            JSONArray interfaceJsonArray = jsonObject.getJSONArray("fields");

            // For a List type Gson creates an ArrayList by default, which fits the declared
            // variable. An empty JSON array gives an empty list, not null.
            dealInterfaceFieldArrayList = gson.fromJson(interfaceJsonArray.toString(), DealInterfaceFieldType);
        }catch (Exception e){
            // All four parsers log under the tag "ERROR" with the same message prefix; only the
            // exception message differs.
            Log.e("ERROR","Deal interface from json " + e.getMessage());
            dealInterfaceFieldArrayList = null;
        }

        return dealInterfaceFieldArrayList;
    }
    /**
     * creates a DealInterfaceAlternative arrayList object based on a json
     * @param jsonObject json received on response
     * @return DealInterfaceAlternative list created, or null on failure
     */
    private ArrayList<DealInterfaceAlternative> getDealInterfaceAlternativeFromJson(JSONObject jsonObject) {
        ArrayList<DealInterfaceAlternative> dealInterfaceAlternativesArrayList;

        try {
            Type DealInterfaceAlternativeType = new TypeToken<List<DealInterfaceAlternative>>() {}.getType();
            Gson gson = new Gson();
            // A missing "options" key, or one whose value is not an array, throws and leaves the
            // alternatives list null.
            JSONArray interfaceJsonArray = jsonObject.getJSONArray("options");

            dealInterfaceAlternativesArrayList = gson.fromJson(interfaceJsonArray.toString(), DealInterfaceAlternativeType);
        }catch (Exception e){
            Log.e("ERROR","Deal interface from json " + e.getMessage());
            dealInterfaceAlternativesArrayList = null;
        }

        return dealInterfaceAlternativesArrayList;
    }
    /**
     * creates a TestDriveReason arrayList object based on a json
     * @param jsonObject json received on response
     */
    private ArrayList<TestDriveReason> getDealInterfaceTestDriveReasonFromJson(JSONObject jsonObject) {
        ArrayList<TestDriveReason> testDriveReasonArrayList;

        try {
            Type TestDriveReasonType = new TypeToken<List<TestDriveReason>>() {}.getType();
            Gson gson = new Gson();
            // Reasons are read from the "testdrive" array in the same way as the other lists.
            JSONArray interfaceJsonArray = jsonObject.getJSONArray("testdrive");

            testDriveReasonArrayList = gson.fromJson(interfaceJsonArray.toString(), TestDriveReasonType);
        }catch (Exception e){
            Log.e("ERROR","Deal interface from json " + e.getMessage());
            testDriveReasonArrayList = null;
        }

        return testDriveReasonArrayList;
    }


    /**
     * Builds one Brand per name from ModelMarcas and sets only its id to that name. Repeated names
     * become repeated brands, and an empty name array gives an empty list.
     */
    private ArrayList<Brand> getBrandsFromDB(Context context) {
        final ArrayList<Brand> brandList = new ArrayList<>();
        ModelMarcas modelMarcas = new ModelMarcas();
        modelMarcas.setContext(context);

        // There is no try block here, unlike the JSON parsers, so a failure inside ModelMarcas
        // propagates out of the constructor.
        for (String brandName: modelMarcas.getMarcasArray()) {
            Brand brand = new Brand();
            brand.setIdBrand(brandName);
            brandList.add(brand);
        }
        return brandList;
    }
}

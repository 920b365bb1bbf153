/*
 * Holds one deal record with its list of EventDealField entries, mapped by Gson through the
 * annotated keys, while idEvent is matched by its own name. copy() writes the object to JSON and
 * reads it back. The result is a deep copy that shares no list or field objects with the original.
 */
package com.br.belreren.gson;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDeal implements Serializable {

    @SerializedName("idRegistroInterface")
    private int idRegistryInterface;

    @SerializedName("idInterfaceNegociacao")
    private int idDealInterface;

    @SerializedName("ordem")
    private int order;

    @SerializedName("campos")
    private ArrayList<EventDealField> fields;

    private String idEvent;

    public int getIdRegistryInterface() {
        return idRegistryInterface;
    }

    public void setIdRegistryInterface(int idRegistryInterface) {
        this.idRegistryInterface = idRegistryInterface;
    }

    public int getIdDealInterface() {
        return idDealInterface;
    }

    public void setIdDealInterface(int idDealInterface) {
        this.idDealInterface = idDealInterface;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<EventDealField> getFields() {
        return fields;
    }

    public void setFields(ArrayList<EventDealField> fields) {
        this.fields = fields;
    }

    public String getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }

    /**
     * Each call builds a default Gson and serializes the whole field list, so the cost grows with
     * the list size. A null fields list stays null in the copy, and a non-null one comes back as a
     * new ArrayList of new EventDealField objects.
     */
    public EventDeal copy() {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(this, EventDeal.class);
        return gson.fromJson(jsonStr, EventDeal.class);
    }
}

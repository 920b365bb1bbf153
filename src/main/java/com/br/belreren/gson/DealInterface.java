/*
 * Mirrors one deal interface as read by Gson: its id and the list of DealInterfaceGroup objects
 * under the key "grupo".
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DealInterface implements Serializable {

    @SerializedName("idInterfaceNegociacao")
    private int idDealInterface;
    /**
     * Stays null, not empty, when the JSON has no "grupo" key, so callers must check before
     * iterating.
     */
    @SerializedName("grupo")
    private ArrayList<DealInterfaceGroup> groups;

    public int getIdDealInterface() {
        return idDealInterface;
    }

    public void setIdDealInterface(int idDealInterface) {
        this.idDealInterface = idDealInterface;
    }

    public ArrayList<DealInterfaceGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<DealInterfaceGroup> groups) {
        this.groups = groups;
    }
}

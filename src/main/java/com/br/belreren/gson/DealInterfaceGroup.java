/*
 * Gson model for one group, holding its id, name and order under the keys shown.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DealInterfaceGroup implements Serializable {

    @SerializedName("idGrupo")
    private int idGroup;
    @SerializedName("nomeGrupo")
    private String groupName;
    /**
     * Order is just a stored int; this class sorts nothing, and groups without the key all get 0.
     */
    @SerializedName("ordem")
    private int order;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

/*
 * Gson model for one alternative, carrying its own id, its text and an int under "idCampo".
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DealInterfaceAlternative implements Serializable {

    @SerializedName("idAlternativaInterfaceNegociacao")
    private int idAlternative;
    @SerializedName("alternativa")
    private String alternative;
    /**
     * As with the other int ids here, an absent key leaves 0, which can't be told apart from a
     * real id of 0.
     */
    @SerializedName("idCampo")
    private int idField;

    public int getIdAlternative() {
        return idAlternative;
    }

    public void setIdAlternative(int idAlternative) {
        this.idAlternative = idAlternative;
    }

    public int getIdField() {
        return idField;
    }

    public void setIdField(int idField) {
        this.idField = idField;
    }

    public String getAlternative() {
        return alternative;
    }

    public void setAlternative(String alternative) {
        this.alternative = alternative;
    }
}

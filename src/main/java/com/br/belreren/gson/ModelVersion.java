/*
 * A Serializable bean that Gson fills by reflection from the JSON keys named in each
 * @SerializedName, so the Java field names need not match the server's keys.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one model version of a brand, as returned by /companies/buscaModeloVersaoCrm.
 */
public class ModelVersion implements Serializable {

    @SerializedName("idModeloVersao")
    private int idModelVersion;
    @SerializedName("modeloversao")
    private String modelVersion;
    @SerializedName("ativo")
    private boolean active;

    public int getIdModelVersion() {
        return idModelVersion;
    }

    public void setIdModelVersion(int idModelVersion) {
        this.idModelVersion = idModelVersion;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

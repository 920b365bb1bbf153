/*
 * Holds one brand as mapped by Gson: each annotated field reads and writes the JSON key named in
 * its @SerializedName, so the Java names can change freely but the key strings must match the
 * incoming JSON. A field whose key is absent keeps its Java default, null for strings and 0 for
 * numbers.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Brand implements Serializable {

    @SerializedName("idMarca")
    private String idBrand;
    @SerializedName("descricao")
    private String description;
    @SerializedName("versao")
    private long version;
    @SerializedName("usuarioInc")
    private String userInc;
    @SerializedName("usuarioAlt")
    private String userAlt;
    @SerializedName("dataInc")
    private long dateInc;
    @SerializedName("dataAlt")
    private long dateAlt;
    /**
     * No annotation, so Gson maps this to a key named "modelVersionList". The getter returns this
     * same list, so changes made through it show in the Brand. Java serialization of a Brand with
     * a non-empty list needs the ModelVersion elements to be serializable.
     */
    private ArrayList<ModelVersion> modelVersionList;
    /**
     * Also unannotated, so it travels under the key "primaryKey".
     */
    private String primaryKey;

    public String getIdBrand() {
        return idBrand;
    }

    public void setIdBrand(String idBrand) {
        this.idBrand = idBrand;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getUserInc() {
        return userInc;
    }

    public void setUserInc(String userInc) {
        this.userInc = userInc;
    }

    public String getUserAlt() {
        return userAlt;
    }

    public void setUserAlt(String userAlt) {
        this.userAlt = userAlt;
    }

    public long getDateInc() {
        return dateInc;
    }

    public void setDateInc(long dateInc) {
        this.dateInc = dateInc;
    }

    public long getDateAlt() {
        return dateAlt;
    }

    public void setDateAlt(long dateAlt) {
        this.dateAlt = dateAlt;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ArrayList<ModelVersion> getModelVersionList() {
        return modelVersionList;
    }

    public void setModelVersionList(ArrayList<ModelVersion> modelVersionList) {
        this.modelVersionList = modelVersionList;
    }
}

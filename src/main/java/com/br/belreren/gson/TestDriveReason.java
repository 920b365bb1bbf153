package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one reason for not taking a test drive, read from the "testdrive" array of the
 * deal interface (/car_deals/getInterfaceFor).
 */
public class TestDriveReason implements Serializable {

    /**
     * Set only by Gson from "idMotivo". A missing key leaves 0; a missing "descricao" leaves null.
     */
    @SerializedName("idMotivo")
    private int idReason;
    @SerializedName("descricao")
    private String description;

    public int getIdReason() {
        return idReason;
    }

    public String getDescription() {
        return description;
    }
}

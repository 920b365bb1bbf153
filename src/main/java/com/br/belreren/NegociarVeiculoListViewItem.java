/*
 * Holds the data for one row of the deals list. The row texts are read by the adapter, and the
 * deal, company and CRM fields are put by the fragment into the intent that opens a deal. No field
 * has a default value, so every getter returns null until its setter has been called.
 */
package com.br.belreren;

import android.graphics.Bitmap;

public class NegociarVeiculoListViewItem {

    /**
     * Texts shown in the row; the adapter also compares profile_name_textView with the finality
     * strings to choose the row icon.
     */
    private String profile_name_textView, created_textView, content_textView;
    private Bitmap profileBitmap;
    private Bitmap mediaBitmap;
    /**
     * Deal id, sent as the dealId extra when the row is opened.
     */
    private Long id;
    private String crmId;
    private String empresaName;
    /**
     * Company id held as text; the fragment parses it with Integer.parseInt, so it must contain
     * only digits.
     */
    private String empresaId;
    private String marca;
    private String modelo;
    /**
     * The fragment removes its first newline after loading, so it must be non-null by then.
     */
    private String extraInfo;
    /**
     * Finality label text, matched against localized strings to build the deal type key.
     */
    private String finality;
    private String statusCrm;
    private String licensePlate;

    // Getters and Setters
    public String getProfile_name_textView() {
        return profile_name_textView;
    }

    public void setProfile_name_textView(String profile_name_textView) {
        this.profile_name_textView = profile_name_textView;
    }

    public String getCreated_textView() {
        return created_textView;
    }

    public void setCreated_textView(String created_textView) {
        this.created_textView = created_textView;
    }

    public String getContent_textView() {
        return content_textView;
    }

    public void setContent_textView(String content_textView) {
        this.content_textView = content_textView;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    public void setProfileBitmap(Bitmap profileBitmap) {
        this.profileBitmap = profileBitmap;
    }

    public Bitmap getMediaBitmap() {
        return mediaBitmap;
    }

    public void setMediaBitmap(Bitmap mediaBitmap) {
        this.mediaBitmap = mediaBitmap;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getEmpresaName() {
        return empresaName;
    }

    public void setEmpresaName(String empresaName) {
        this.empresaName = empresaName;
    }

    public String getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(String empresaId) {
        this.empresaId = empresaId;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getFinality() {
        return finality;
    }

    public void setFinality(String finality) {
        this.finality = finality;
    }

    public String getStatusCrm() {
        return statusCrm;
    }

    public void setStatusCrm(String statusCrm) {
        this.statusCrm = statusCrm;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}

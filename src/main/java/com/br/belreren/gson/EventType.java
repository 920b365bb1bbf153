/*
 * Holds one event type's configuration as Gson maps it from JSON, each field bound to a key by
 * @SerializedName, with getters and setters that store values unchecked. It uses the same keys
 * idEmpresa, idTipoEvento, idGrupoEvento and idInterfaceNegociacao as Event, so these ids arrive
 * under identical JSON names in both classes. Nothing here joins the two classes, and matching an
 * Event to its type is left to callers.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventType implements Serializable {

    @SerializedName("idEmpresa")
    private int idCompany;

    @SerializedName("idTipoEvento")
    private String idEventType;

    @SerializedName("idGrupoEvento")
    private String idEventGroup;

    /**
     * Both colors are plain strings with no format checked. Whatever text the JSON carries is
     * returned unchanged, or null if the key is absent.
     */
    @SerializedName("corTipoEvento")
    private String colorEventType;

    @SerializedName("corFonteTipoEvento")
    private String fontColorEventType;

    @SerializedName("oportunidadeRecepcao")
    private boolean receptionOpportunity;

    @SerializedName("retornoRecepcao")
    private boolean receptionReturn;

    /**
     * Gson fills each boolean here only from a JSON boolean or from a string passed to
     * Boolean.parseBoolean, where any text other than "true", in any case, gives false. A number
     * under the key makes parsing fail, and a missing key leaves false.
     */
    @SerializedName("permiteWS")
    private boolean allowWS;

    @SerializedName("mensagemApp")
    private String messageApp;

    /**
     * A missing key leaves 0, which cannot be told apart from an explicit 0.
     */
    @SerializedName("idMotivoResultadoSucesso")
    private int idReasonResultSuccess;

    @SerializedName("idInterfaceNegociacao")
    private int idDealInterface;

    /**
     * The time limit is split across two strings under separate keys, tempoLimite and periodo.
     * Nothing here parses or combines them, and each is null when its key is absent.
     */
    @SerializedName("tempoLimite")
    private String dateLimitTime;

    @SerializedName("periodo")
    private String dateLimitPeriod;

    /**
     * This field is declared last, but its accessors come first. Gson binds fields by key, not by
     * position, so this order has no effect on reading.
     */
    @SerializedName("idSequenciaTipoEvento")
    private int idSeqEventType;

    @SerializedName("tipoInteresse")
    private String interestType;

    public int getIdSeqEventType() {
        return idSeqEventType;
    }

    public void setIdSeqEventType(int idSeqEventType) {
        this.idSeqEventType = idSeqEventType;
    }

    public int getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(int idCompany) {
        this.idCompany = idCompany;
    }

    public String getIdEventType() {
        return idEventType;
    }

    public void setIdEventType(String idEventType) {
        this.idEventType = idEventType;
    }

    public String getIdEventGroup() {
        return idEventGroup;
    }

    public void setIdEventGroup(String idEventGroup) {
        this.idEventGroup = idEventGroup;
    }

    public String getColorEventType() {
        return colorEventType;
    }

    public void setColorEventType(String colorEventType) {
        this.colorEventType = colorEventType;
    }

    public String getFontColorEventType() {
        return fontColorEventType;
    }

    public void setFontColorEventType(String fontColorEventType) {
        this.fontColorEventType = fontColorEventType;
    }

    public boolean isReceptionOpportunity() {
        return receptionOpportunity;
    }

    public void setReceptionOpportunity(boolean receptionOpportunity) {
        this.receptionOpportunity = receptionOpportunity;
    }

    public boolean isReceptionReturn() {
        return receptionReturn;
    }

    public void setReceptionReturn(boolean receptionReturn) {
        this.receptionReturn = receptionReturn;
    }

    public boolean isAllowWS() {
        return allowWS;
    }

    public void setAllowWS(boolean allowWS) {
        this.allowWS = allowWS;
    }

    public String getMessageApp() {
        return messageApp;
    }

    public void setMessageApp(String messageApp) {
        this.messageApp = messageApp;
    }

    public int getIdReasonResultSuccess() {
        return idReasonResultSuccess;
    }

    public void setIdReasonResultSuccess(int idReasonResultSuccess) {
        this.idReasonResultSuccess = idReasonResultSuccess;
    }

    public int getIdDealInterface() {
        return idDealInterface;
    }

    public void setIdDealInterface(int idDealInterface) {
        this.idDealInterface = idDealInterface;
    }

    public String getDateLimitTime() {
        return dateLimitTime;
    }

    public void setDateLimitTime(String dateLimitTime) {
        this.dateLimitTime = dateLimitTime;
    }

    public String getDateLimitPeriod() {
        return dateLimitPeriod;
    }

    public void setDateLimitPeriod(String dateLimitPeriod) {
        this.dateLimitPeriod = dateLimitPeriod;
    }

    public String getInterestType() {
        return interestType;
    }

    public void setInterestType(String interestType) {
        this.interestType = interestType;
    }
}

/*
 * Holds one forwarding record as Gson maps it from JSON, either standalone or nested in Event
 * under its encaminhamentoAtivo key. Each field is bound to a key by @SerializedName, and the
 * getters and setters store values unchecked.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Forward implements Serializable {

    @SerializedName("idEncaminhamento")
    private int idForward;

    /**
     * The event id is a String, the same type as Event's idEvent. Compare the two with equals,
     * because each parse creates new String objects.
     */
    @SerializedName("idEvento")
    private String idEvent;

    @SerializedName("idUsuarioEncaminhador")
    private int idForwardingUser;

    @SerializedName("idUsuario")
    private int idUser;

    @SerializedName("motivo")
    private String reason;

    @SerializedName("idEmpresa")
    private int idCompany;

    /**
     * The key encaminhamentoAtivo holds a nested object in Event but a boolean here. Gson binds it
     * per class, so each class must receive the matching JSON type or parsing fails. Nothing here
     * ties this flag to whether the record sits under Event's key.
     */
    @SerializedName("encaminhamentoAtivo")
    private boolean forwardActive;

    /**
     * The date keys dataInclusao and dataAlteracao differ from Event's dataInc and dataAlt,
     * although usuarioInc and usuarioAlt match Event. JSON shaped for one class does not fill
     * these two dates in the other, and they stay 0.
     */
    @SerializedName("dataInclusao")
    private long dateInclude;

    @SerializedName("dataAlteracao")
    private long dateModification;

    @SerializedName("usuarioInc")
    private String userInc;

    @SerializedName("usuarioAlt")
    private String userAlt;

    public int getIdForward() {
        return idForward;
    }

    public void setIdForward(int idForward) {
        this.idForward = idForward;
    }

    public String getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }

    public int getIdForwardingUser() {
        return idForwardingUser;
    }

    public void setIdForwardingUser(int idForwardingUser) {
        this.idForwardingUser = idForwardingUser;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(int idCompany) {
        this.idCompany = idCompany;
    }

    public boolean isForwardActive() {
        return forwardActive;
    }

    public void setForwardActive(boolean forwardActive) {
        this.forwardActive = forwardActive;
    }

    public long getDateInclude() {
        return dateInclude;
    }

    public void setDateInclude(long dateInclude) {
        this.dateInclude = dateInclude;
    }

    public long getDateModification() {
        return dateModification;
    }

    public void setDateModification(long dateModification) {
        this.dateModification = dateModification;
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
}

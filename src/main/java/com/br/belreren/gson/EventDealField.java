/*
 * Holds one field of a deal as Gson maps it from JSON: a tag, two report-field names, a group, an
 * id, a value and two flags, each bound to a key by @SerializedName. EventDeal keeps these in its
 * list. EventDeal.copy() carries every field, including the unannotated one, into its copy.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventDealField implements Serializable {

    @SerializedName("etiqueta")
    private String tag;

    @SerializedName("tipoNegociacao")
    private boolean dealType;

    @SerializedName("pedidoCompra")
    private boolean purchaseOrder;

    @SerializedName("campoRelatorio")
    private String reportField;

    @SerializedName("campoRelatorioNegociacao")
    private String dealReportField;

    @SerializedName("grupo")
    private int group;

    /**
     * The value is kept as text whatever the field holds. Gson turns a JSON number or boolean here
     * into its text, so 12.5 becomes "12.5".
     */
    @SerializedName("valor")
    private String value;

    @SerializedName("idCampo")
    private int idField;

    /**
     * This field is unannotated, so Gson reads and writes it under the key historyValue. Because
     * of that, EventDeal.copy() keeps it in the copy.
     */
    private String historyValue;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isDealType() {
        return dealType;
    }

    public void setDealType(boolean dealType) {
        this.dealType = dealType;
    }

    public boolean isPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(boolean purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    public String getReportField() {
        return reportField;
    }

    public void setReportField(String reportField) {
        this.reportField = reportField;
    }

    public String getDealReportField() {
        return dealReportField;
    }

    public void setDealReportField(String dealReportField) {
        this.dealReportField = dealReportField;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIdField() {
        return idField;
    }

    public void setIdField(int idField) {
        this.idField = idField;
    }

    public String getHistoryValue() {
        return historyValue;
    }

    public void setHistoryValue(String historyValue) {
        this.historyValue = historyValue;
    }
}

/*
 * Describes one field of a deal interface as mapped by Gson, each annotated member bound to the
 * JSON key named in its @SerializedName. When a key is absent, booleans default to false, ints and
 * longs to 0 and strings to null, so flags such as the required ones read as off unless the JSON
 * sets them. Every member is a primitive or a String, which lets clone produce a fully independent
 * copy and lets Java serialization work without any further types.
 */
package com.br.belreren.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DealInterfaceField implements Serializable, Cloneable {

    /**
     * The two ids come from separate keys; idDealInterface uses the same key as
     * DealInterface.idDealInterface.
     */
    @SerializedName("idCampoInterfaceNegociacao")
    private int idDealFieldInterface;
    @SerializedName("idInterfaceNegociacao")
    private int idDealInterface;
    @SerializedName("etiqueta")
    private String tag;
    @SerializedName("nomePrefixoPesquisa")
    private String searchPrefixName;
    /**
     * Boolean flags follow Gson's usual rules: JSON true or false, and a missing key leaves false.
     */
    @SerializedName("valorReservado")
    private boolean reservedValue;
    @SerializedName("tipoCampo")
    private String fieldType;
    /**
     * Nothing in this class combines the three required flags or makes one imply another; each is
     * read and set on its own.
     */
    @SerializedName("obrigatorio")
    private boolean required;
    @SerializedName("obrigatorioSucesso")
    private boolean requiredOnSuccess;
    @SerializedName("obrigatorioInsucesso")
    private boolean requiredOnFailure;
    @SerializedName("textoAjuda")
    private String helpText;
    /**
     * Both parent references are plain ints; this class does not check them against any other
     * field or alternative, and 0 is what an absent key leaves.
     */
    @SerializedName("idCampoPai")
    private int idFieldFather;
    @SerializedName("idAlternativaPai")
    private int idAlternativeFather;
    /**
     * Order, size and line counts are raw ints from the JSON with no range check, so negative or
     * zero values pass through unchanged.
     */
    @SerializedName("ordem")
    private int order;
    @SerializedName("tamanho")
    private int size;
    @SerializedName("tamanhoLinhas")
    private int lineSize;
    /**
     * Version and the two date values are longs taken as sent; no conversion or clock logic
     * happens here.
     */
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
    @SerializedName("imprimeNaProposta")
    private boolean printInProposal;
    /**
     * The deal and purchase-order flags are independent booleans, both false when missing.
     */
    @SerializedName("negociacao")
    private boolean deal;
    @SerializedName("pedidoCompra")
    private boolean purchaseOrder;
    /**
     * The string mappings below are kept as given, null when absent, and are not checked here.
     */
    @SerializedName("campoRelatorio")
    private String reportField;
    @SerializedName("campoRelatorioNegociacao")
    private String dealReportField;
    @SerializedName("numeroLinha")
    private int lineNumber;
    @SerializedName("campoCliente")
    private String clientField;
    @SerializedName("campoVeiculo")
    private String vehicleField;
    /**
     * The mask is stored as text only; this class does not apply it.
     */
    @SerializedName("mascara")
    private String mask;
    @SerializedName("campoInteresse")
    private String interestField;
    /**
     * Reads the JSON key "idGrupo", the same key DealInterfaceGroup maps to its idGroup.
     */
    @SerializedName("idGrupo")
    private int idGroup;
    @SerializedName("tabela")
    private String table;
    /**
     * Only the annotation string ties this field to the JSON; changing that string changes which
     * key is read.
     */
    @SerializedName("chaveIntegracaoWebService")
    private String wsKey;
    @SerializedName("campoInformativo")
    private boolean informativeField;
    @SerializedName("campoCRMMail")
    private String crmMailField;
    /**
     * Carries no annotation, so Gson reads and writes it under the key "primaryKey"; it defaults
     * to 0.
     */
    private int primaryKey;

    public int getIdDealFieldInterface() {
        return idDealFieldInterface;
    }

    public void setIdDealFieldInterface(int idDealFieldInterface) {
        this.idDealFieldInterface = idDealFieldInterface;
    }

    public int getIdDealInterface() {
        return idDealInterface;
    }

    public void setIdDealInterface(int idDealInterface) {
        this.idDealInterface = idDealInterface;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSearchPrefixName() {
        return searchPrefixName;
    }

    public void setSearchPrefixName(String searchPrefixName) {
        this.searchPrefixName = searchPrefixName;
    }

    public boolean isReservedValue() {
        return reservedValue;
    }

    public void setReservedValue(boolean reservedValue) {
        this.reservedValue = reservedValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Returns only the general flag; the success and failure variants have separate getters.
     */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequiredOnSuccess() {
        return requiredOnSuccess;
    }

    public void setRequiredOnSuccess(boolean requiredOnSuccess) {
        this.requiredOnSuccess = requiredOnSuccess;
    }

    public boolean isRequiredOnFailure() {
        return requiredOnFailure;
    }

    public void setRequiredOnFailure(boolean requiredOnFailure) {
        this.requiredOnFailure = requiredOnFailure;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public int getIdFieldFather() {
        return idFieldFather;
    }

    public void setIdFieldFather(int idFieldFather) {
        this.idFieldFather = idFieldFather;
    }

    public int getIdAlternativeFather() {
        return idAlternativeFather;
    }

    public void setIdAlternativeFather(int idAlternativeFather) {
        this.idAlternativeFather = idAlternativeFather;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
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

    public boolean isPrintInProposal() {
        return printInProposal;
    }

    public void setPrintInProposal(boolean printInProposal) {
        this.printInProposal = printInProposal;
    }

    public boolean isDeal() {
        return deal;
    }

    public void setDeal(boolean deal) {
        this.deal = deal;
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

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getClientField() {
        return clientField;
    }

    public void setClientField(String clientField) {
        this.clientField = clientField;
    }

    public String getVehicleField() {
        return vehicleField;
    }

    public void setVehicleField(String vehicleField) {
        this.vehicleField = vehicleField;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getInterestField() {
        return interestField;
    }

    public void setInterestField(String interestField) {
        this.interestField = interestField;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(int idGroup) {
        this.idGroup = idGroup;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getWsKey() {
        return wsKey;
    }

    public void setWsKey(String wsKey) {
        this.wsKey = wsKey;
    }

    public boolean isInformativeField() {
        return informativeField;
    }

    public void setInformativeField(boolean informativeField) {
        this.informativeField = informativeField;
    }

    public String getCrmMailField() {
        return crmMailField;
    }

    public void setCrmMailField(String crmMailField) {
        this.crmMailField = crmMailField;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Object.clone copies every field as is, and it succeeds because the class implements
     * Cloneable; without that it would throw CloneNotSupportedException. With only primitives and
     * immutable Strings, the copy shares no mutable state, so setters on the copy leave the
     * original untouched. Callers get an Object and must cast it back to DealInterfaceField.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

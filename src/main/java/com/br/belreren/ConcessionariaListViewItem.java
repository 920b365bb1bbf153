/*
 * Plain holder for one dealer row. It carries name, phone, address, coordinates text, icon
 * resource id, working hours and several company and brand identifiers. Values are read through
 * getters and written through setters, with no checks or conversion.
 */
package com.br.belreren;

public class ConcessionariaListViewItem {

    private String nameDealer;
    private String phoneDealer;
    private String addressDealer;
    /**
     * Kept as one text value; nothing here parses it into coordinates.
     */
    private String latlngDealer;
    /**
     * Boxed, but both constructors store a value, so unboxing in getIconeRid never meets null.
     */
    private Integer iconeRid;
    private String workHours;
    private String empresaId;
    private String companyId;
    private String marcaBandeira;
    private String agendaonlineMarca;
    private String agendaonlineEmpresa;

    /**
     * Fills the six constructor fields with empty strings and -1 as the icon id.
     */
    public ConcessionariaListViewItem() {
        this("", "", "", "", -1, "");
    }

    /**
     * empresaId, companyId, marcaBandeira and both agendaonline fields are not set here and stay
     * null until their setters run.
     */
    public ConcessionariaListViewItem(String nameDealer, String phoneDealer, String addressDealer, String latlngDealer, int iconeRid, String workHours) {
        this.nameDealer = nameDealer;
        this.phoneDealer = phoneDealer;
        this.addressDealer = addressDealer;
        this.latlngDealer = latlngDealer;
        this.workHours = workHours;
        this.iconeRid = iconeRid;
    }

    public int getIconeRid() {
        return iconeRid;
    }

    public void setIconeRid(int iconeRid) {
        this.iconeRid = iconeRid;
    }

    public String getNameDealer() {
        return nameDealer;
    }

    public void setNameDealer(String texto) {
        nameDealer = texto;
    }

    public String getPhoneDealer() {
        return phoneDealer;
    }

    public void setPhoneDealer(String texto) {
        phoneDealer = texto;
    }

    public String getAddressDealer() {
        return addressDealer;
    }

    public void setAddressDealer(String texto) {
        addressDealer = texto;
    }

    public String getLatlngDealer() {
        return latlngDealer;
    }

    public void setLatlngDealer(String texto) {
        latlngDealer = texto;
    }

    public String getWorkHours() {
        return workHours;
    }

    public void setWorkHours(String workHours) {
        this.workHours = workHours;
    }

    public String getMarcaBandeira() {
        return marcaBandeira;
    }

    public void setMarcaBandeira(String marcaBandeira) {
        this.marcaBandeira = marcaBandeira;
    }

    public String getAgendaonlineMarca() {
        return agendaonlineMarca;
    }

    public void setAgendaonlineMarca(String agendaonlineMarca) {
        this.agendaonlineMarca = agendaonlineMarca;
    }

    public String getAgendaonlineEmpresa() {
        return agendaonlineEmpresa;
    }

    public void setAgendaonlineEmpresa(String agendaonlineEmpresa) {
        this.agendaonlineEmpresa = agendaonlineEmpresa;
    }

    public String getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(String empresaId) {
        this.empresaId = empresaId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}

/*
 * Serializable value object that holds one car service order as text: title, date, item and
 * service amounts, status, access URL, company and order identifiers, issue date, order number,
 * company name and summed amount. Every field is a String, so amounts and dates are kept exactly
 * as given, and any parsing or arithmetic happens in the code that reads them. Implementing
 * Serializable lets an instance pass whole through Java object serialization.
 */
package com.br.belreren.data.carexpenses;

import java.io.Serializable;

public class CarService implements Serializable {
    private String titleService;
    private String dateService;
    private String amountItens;
    private String amountServices;
    private String statusService;

    private String urlAccess;
    private String idEmpresa;
    private String idRelacionamentoOS;
    private String dataEmissao;

    private String numberOS;

    private String companyName;
    /**
     * amountSum is stored apart from amountItens and amountServices, and no setter recomputes it,
     * so whoever sets the amounts must keep all three consistent.
     */
    private String amountSum;

    /**
     * Only the title and date start as empty strings; every other field stays null until its
     * setter runs, so code reading the other getters must allow for null.
     */
    public CarService(){

        setDateService("");
        setTitleService("");
    }

    public String getTitleService() {
        return titleService;
    }

    public void setTitleService(String titleService) {
        this.titleService = titleService;
    }

    public String getDateService() {
        return dateService;
    }

    public void setDateService(String dateService) {
        this.dateService = dateService;
    }

    public String getAmountItens() {
        return amountItens;
    }

    public void setAmountItens(String amountItens) {
        this.amountItens = amountItens;
    }

    public String getAmountServices() {
        return amountServices;
    }

    public void setAmountServices(String amountServices) {
        this.amountServices = amountServices;
    }

    public String getStatusService() {
        return statusService;
    }

    public void setStatusService(String statusService) {
        this.statusService = statusService;
    }

    public String getUrlAccess() {
        return urlAccess;
    }

    public void setUrlAccess(String urlAccess) {
        this.urlAccess = urlAccess;
    }

    public String getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(String idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getIdRelacionamentoOS() {
        return idRelacionamentoOS;
    }

    public void setIdRelacionamentoOS(String idRelacionamentoOS) {
        this.idRelacionamentoOS = idRelacionamentoOS;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getNumberOS() {
        return numberOS;
    }

    public void setNumberOS(String numberOS) {
        this.numberOS = numberOS;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAmountSum() {
        return amountSum;
    }

    public void setAmountSum(String amountSum) {
        this.amountSum = amountSum;
    }
}

/*
 * A mutable holder for one row of a contact list: name, number and company name, plus a flag
 * marking header rows.
 */
package com.br.belreren.data.whatsappContact;

/**
 * One WhatsApp contact of a dealer, or a header row (isTitle true) that shows only the company
 * name.
 */
public class WhatsappContact {

    /**
     * Long rather than long, so the id can stay null.
     */
    private Long contactId;
    private String name;
    private String number;
    private String companyName;
    /**
     * Defaults to false, so a new object is an ordinary contact row until setTitle(true) is
     * called.
     */
    private boolean title;

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
}

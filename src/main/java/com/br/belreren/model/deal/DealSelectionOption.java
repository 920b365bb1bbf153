package com.br.belreren.model.deal;

/**
 * A fixed option of a deal select field: the id is the stored value, the value is the text shown.
 */
public class DealSelectionOption {

    private String id;
    private String value;

    /**
     * Neither argument is checked, so either may be null.
     */
    public DealSelectionOption(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

package com.br.belreren.data.carexpenses;

import java.io.Serializable;

/**
 * One row of a service order detail: a title row (isTitle true, only the title is shown) or a
 * label/value row. Serializable because the lists travel in a Bundle.
 */
public class CarServiceDetail implements Serializable {

    private String title;
    private String description;
    private boolean isTitle;

    /**
     * All fields stay null and isTitle false until set.
     */
    public CarServiceDetail() {
    }

    /**
     * Builds a label/value row. isTitle stays false unless setIsTitle(true) is called.
     */
    public CarServiceDetail(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}

/*
 * Serializable holder for a group company's id, its name and whether the plate is used.
 */
package com.br.belreren.data.groupcompany;

import java.io.Serializable;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class GroupCompany implements Serializable
{
    public GroupCompany()
    {
        // usePlate defaults to true, the same value the SQLite reader assumes when the column is
        // NULL.
        setUsePlate(true);
    }

    private Boolean usePlate;

    public Boolean getUsePlate() {
        return usePlate;
    }

    public void setUsePlate(Boolean usePlate) {
        this.usePlate = usePlate;
    }

    private String name;
    /**
     * Stays null until set; GroupCompanyProxy treats a null id as a sign that the local table is
     * empty.
     */
    private Long groupCompanyId;

    public Long getGroupCompanyId() {
        return groupCompanyId;
    }

    public void setGroupCompanyId(Long groupCompanyId) {
        this.groupCompanyId = groupCompanyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

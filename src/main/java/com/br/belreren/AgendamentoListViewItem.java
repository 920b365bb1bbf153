/*
 * Holds one row of the appointment list: plate, date and status texts, an icon value, an id and an
 * optional confirmed date, each behind a getter and setter. The adapter reads the three texts, the
 * id and the confirmed date when binding a row. The confirmed date is left null by both
 * constructors and is set only through its setter.
 */
package com.br.belreren;

public class AgendamentoListViewItem {

    private String agendamento_placa_listviewItem;
    private String agendamento_data_listviewItem;
    private String agendamento_status_listviewItem;

    /**
     * Boxed, so setIcon can store null, while the constructor takes a plain int.
     */
    private Integer icon;
    private long id;
    private String date_confirmed;

    public AgendamentoListViewItem() {
        // Empty strings rather than null let the adapter's contains and equals checks on the
        // status run on a default item without a NullPointerException.
        this("","", "", -1, 0);
    }

    public AgendamentoListViewItem( String agendamento_placa_listViewItem
                                    ,String agendamento_data_listViewItem
                                    ,String agendamento_status_listViewItem
                                    ,int agendamento_statusIcon
                                    ,long id) {

        this.agendamento_placa_listviewItem = agendamento_placa_listViewItem;
        this.agendamento_data_listviewItem = agendamento_data_listViewItem;
        this.agendamento_status_listviewItem = agendamento_status_listViewItem;
        this.icon = agendamento_statusIcon;
        this.id = id;
    }

    public void setAgendamento_placa_listviewItem(String value) {
        this.agendamento_placa_listviewItem = value;
    }
    public String getAgendamento_placa_listviewItem() {
        return agendamento_placa_listviewItem;
    }

    public void setAgendamento_data_listviewItem(String value) {
        this.agendamento_data_listviewItem = value;
    }
    public String getAgendamento_data_listviewItem() {
        return agendamento_data_listviewItem;
    }

    public void setAgendamento_status_listviewItem(String value) {
        this.agendamento_status_listviewItem = value;
    }
    public String getAgendamento_status_listviewItem() {
        return agendamento_status_listviewItem;
    }

    public void setIcon(Integer value) {
        this.icon = value;
    }
    public Integer getIcon() {
        return icon;
    }

    public long getId() { return id; }
    /**
     * Takes an int although the field is a long, so ids outside int range can only be set through
     * the constructor.
     */
    public void setId(int value) {
        this.id = value;
    }

    public String getDate_confirmed() {
        return date_confirmed;
    }

    public void setDate_confirmed(String date_confirmed) {
        this.date_confirmed = date_confirmed;
    }
}

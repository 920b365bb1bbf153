/*
 * EventDeal that also carries a list of interface groups. It is built by copying the registry
 * interface id, order, event id and fields from an existing deal.
 */
package com.br.belreren.model.deal;

import com.br.belreren.gson.DealInterfaceGroup;
import com.br.belreren.gson.EventDeal;

import java.util.ArrayList;

public class EventDealHistory extends EventDeal {

    public EventDealHistory(EventDeal eventDeal, ArrayList<DealInterfaceGroup> dealInterfaceGroupArrayList) {
        setIdRegistryInterface(eventDeal.getIdRegistryInterface());
        setOrder(eventDeal.getOrder());
        setIdEvent(eventDeal.getIdEvent());
        setFields(eventDeal.getFields());
        this.groups = dealInterfaceGroupArrayList;
    }

    /**
     * Assigned only by the constructor; this class offers no setter for it.
     */
    private ArrayList<DealInterfaceGroup> groups;

    public ArrayList<DealInterfaceGroup> getGroups() {
        return groups;
    }


}

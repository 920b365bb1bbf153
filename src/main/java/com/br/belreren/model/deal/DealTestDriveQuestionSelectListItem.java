/*
 * Spinner cell for a test drive question answered from DealSelectionOption entries. Rows display
 * the value text and the saved value is the option id. Because shouldCallCallback returns true,
 * each new choice is passed on to the deal item callback.
 */
package com.br.belreren.model.deal;

import android.content.Context;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;

import java.util.ArrayList;

public class DealTestDriveQuestionSelectListItem extends DealSelectListItem<DealSelectionOption> {

    public DealTestDriveQuestionSelectListItem(DealInterfaceField field, EventDealField eventField, ArrayList<DealSelectionOption> itemList, Context ctx, DealItemCallback dealItemCallback) {
        super(field, eventField, itemList, ctx, dealItemCallback);
    }

    @Override
    protected String getItemValue(DealSelectionOption item) {
        return item.getValue();
    }

    @Override
    protected String getItemId(DealSelectionOption item) {
        return item.getId();
    }

    @Override
    protected boolean useIdAsValue() {
        return true;
    }

    @Override
    public boolean shouldCallCallback() {
        return true;
    }

}

/*
 * Spinner cell over TestDriveReason entries, the type DealRecordInfo parses from the "testdrive"
 * key. Rows show the description, while the stored value is the numeric reason id as a string.
 * Changes stay in the cell without calling the deal item callback.
 */
package com.br.belreren.model.deal;

import android.content.Context;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.gson.TestDriveReason;

import java.util.ArrayList;

public class DealTestDriveReasonSelectListItem extends DealSelectListItem<TestDriveReason> {

    public DealTestDriveReasonSelectListItem(DealInterfaceField field, EventDealField eventField, ArrayList<TestDriveReason> itemList, Context ctx, DealItemCallback dealItemCallback) {
        super(field, eventField, itemList, ctx, dealItemCallback);
    }

    @Override
    protected String getItemValue(TestDriveReason item) {
        return item.getDescription();
    }

    @Override
    protected String getItemId(TestDriveReason item) {
        return String.valueOf(item.getIdReason());
    }

    @Override
    protected boolean useIdAsValue() {
        return true;
    }

    @Override
    public boolean shouldCallCallback() {
        return false;
    }
}

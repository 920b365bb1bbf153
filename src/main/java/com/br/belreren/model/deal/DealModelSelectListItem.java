/*
 * Spinner cell over ModelVersion entries. Each row shows the model version text, but the stored
 * and compared value is the numeric id as a string, and a new pick never calls the deal item
 * callback.
 */
package com.br.belreren.model.deal;

import android.content.Context;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.gson.ModelVersion;

import java.util.ArrayList;

public class DealModelSelectListItem extends DealSelectListItem<ModelVersion> {

    public DealModelSelectListItem(DealInterfaceField field, EventDealField eventField, ArrayList<ModelVersion> itemList, Context ctx, DealItemCallback dealItemCallback) {
        super(field, eventField, itemList, ctx, dealItemCallback);
    }

    @Override
    protected String getItemValue(ModelVersion item) {
        return item.getModelVersion();
    }

    @Override
    protected String getItemId(ModelVersion item) {
        return String.valueOf(item.getIdModelVersion());
    }

    @Override
    protected boolean useIdAsValue() {
        return true;
    }

    @Override
    public boolean shouldCallCallback() {
        return false;
    }

    /**
     * Swaps the backing list. The spinner shows the new rows only after the cell is bound again,
     * because the adapter is built from getItemList while binding.
     */
    public void setModelVersionList(ArrayList<ModelVersion> modelVersionList) {
        itemList = modelVersionList;
    }

}

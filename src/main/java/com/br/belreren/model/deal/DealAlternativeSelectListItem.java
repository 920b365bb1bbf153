/*
 * A select field whose options are deal alternatives; it stores the chosen alternative's id as the
 * field value.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.text.TextUtils;

import com.br.belreren.gson.DealInterfaceAlternative;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;

import java.util.ArrayList;

public class DealAlternativeSelectListItem extends DealSelectListItem<DealInterfaceAlternative>
{
    public DealAlternativeSelectListItem(DealInterfaceField field, EventDealField eventField, ArrayList<DealInterfaceAlternative> itemList, Context ctx, DealListItem.DealItemCallback dealItemCallback)
    {
        super(field, eventField, itemList, ctx, dealItemCallback);
        changeEventFieldValueToId();
    }

    /**
     * A stored value may hold the alternative's text, so this swaps it for the matching id to
     * agree with useIdAsValue. Example: value "Blue" with an alternative "Blue" of id 7 becomes
     * "7". A value matching no alternative text stays as it is.
     */
    private void changeEventFieldValueToId()
    {
        String value = eventField.getValue();
        if(!TextUtils.isEmpty(value)) {
            for(DealInterfaceAlternative alternative : getItemList()) {
                if(value.equals(alternative.getAlternative())) {
                    eventField.setValue(String.valueOf(alternative.getIdAlternative()));
                    break;
                }
            }
        }
    }

    @Override
    protected String getItemValue(DealInterfaceAlternative dealAlternative)
    {
        return dealAlternative.getAlternative();
    }

    @Override
    protected String getItemId(DealInterfaceAlternative dealAlternative)
    {
        return String.valueOf(dealAlternative.getIdAlternative());
    }

    @Override
    protected boolean useIdAsValue()
    {
        return true;
    }

    @Override
    public boolean shouldCallCallback() { return true; }
}

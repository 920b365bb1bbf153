/*
 * Text cell for a money amount. The field accepts numeric input only and is formatted as the user
 * types by a NumberTextWatcherCrm set with a currency prefix, a grouping pattern and two decimal
 * places.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.helper.NumberTextWatcherCrm;

public class DealNegotiatedValueTextListItem extends DealTextListItem {

    public DealNegotiatedValueTextListItem(DealInterfaceField field, EventDealField eventField,DealItemCallback dealItemCallback, Context ctx) {
        super(field, eventField,dealItemCallback, ctx);
    }

    @Override
    protected TextWatcher getCustomTextWatcher(EditText editText) {
        return new NumberTextWatcherCrm(editText, "R$ ", "###,###,###.##", 2);
    }

    @Override
    protected void customizeEditText(EditText editText) {
        super.customizeEditText(editText);
        // The base call runs first, so this numeric input type replaces the plain text type that
        // the base method sets.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

}

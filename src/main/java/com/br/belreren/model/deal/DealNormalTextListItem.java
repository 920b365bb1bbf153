/*
 * Plain single-line text cell with no formatting watcher, so only the base value watcher reacts to
 * typing and reports changes.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;

public class DealNormalTextListItem extends DealTextListItem {

    public DealNormalTextListItem(DealInterfaceField field, EventDealField eventField, DealItemCallback dealItemCallback, Context ctx) {
        super(field, eventField, dealItemCallback, ctx);
    }

    @Override
    protected TextWatcher getCustomTextWatcher(EditText editText) {
        // no custom text watcher required
        return null;
    }

}

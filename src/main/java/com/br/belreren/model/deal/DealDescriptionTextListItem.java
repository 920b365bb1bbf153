/*
 * A text field for longer descriptions. It adds no custom text watcher and shows a multi-line box
 * of at least three and at most fifteen lines.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;

public class DealDescriptionTextListItem extends DealTextListItem {
    public DealDescriptionTextListItem(DealInterfaceField field, EventDealField eventField, DealListItem.DealItemCallback dealItemCallback, Context ctx) {
        super(field, eventField, dealItemCallback, ctx);
    }

    @Override
    protected TextWatcher getCustomTextWatcher(EditText editText) {
        return null;
    }

    @Override
    protected void customizeEditText(EditText editText) {
        super.customizeEditText(editText);
        // Runs after the base customization, so these line settings override any it applies.
        editText.setSingleLine(false);
        editText.setLines(3);
        editText.setMaxLines(15);
    }
}

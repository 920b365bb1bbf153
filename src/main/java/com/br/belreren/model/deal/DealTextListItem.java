package com.br.belreren.model.deal;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.br.belreren.Util;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.narita.R;

/**
 * EditText-backed deal field. Every edit is stored, but the callback fires only when the field
 * switches between empty and non-empty.
 */
public abstract class DealTextListItem extends DealListItem<DealTextListItem.TextViewHolder> {

    // set when this item has called the callback, so the next refresh
    // keeps the focus on the field instead of resetting it

    private boolean hasCalledCallback = false;

    public DealTextListItem(DealInterfaceField field, EventDealField eventField, DealItemCallback dealItemCallback, Context ctx) {
        super(field, eventField, dealItemCallback, ctx);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_deal_text;
    }

    @Override
    protected TextViewHolder createViewHolder(View view) {
        TextViewHolder viewHolder = new TextViewHolder();
        viewHolder.edInfo = (EditText) view.findViewById(R.id.ed_info);
        viewHolder.txtInputLayoutInfo = (TextInputLayout) view.findViewById(R.id.txt_input_layout_info);
        return viewHolder;
    }

    @Override
    protected void setViewHolderInfos(TextViewHolder viewHolder) {

        // The bind right after a callback skips the whole setup, so the text, watchers and cursor
        // the user is editing stay untouched.
        if (hasCalledCallback) {
            if (!viewHolder.edInfo.hasFocus()) {
                viewHolder.edInfo.requestFocus();
            }
            hasCalledCallback = false;

            return;
        }

        // In a normal rebind, the recycled view may still hold focus from another item, so the
        // focus and keyboard are dropped.
        if (viewHolder.edInfo.hasFocus()) {
            viewHolder.edInfo.clearFocus();
            Util.hideSoftKeyboard(viewHolder.edInfo.getWindowToken());
        }

        // Old watchers must be removed before new ones are added, or a recycled view would write
        // edits into the previous item.
        if (viewHolder.valueTextWatcher != null) {
            viewHolder.edInfo.removeTextChangedListener(viewHolder.valueTextWatcher);
        }

        viewHolder.valueTextWatcher = createValueTextWatcher();
        viewHolder.edInfo.addTextChangedListener(viewHolder.valueTextWatcher);

        if (viewHolder.customTextWatcher != null) {
            viewHolder.edInfo.removeTextChangedListener(viewHolder.customTextWatcher);
        }

        viewHolder.customTextWatcher = getCustomTextWatcher(viewHolder.edInfo);
        if (viewHolder.customTextWatcher != null) {
            viewHolder.edInfo.addTextChangedListener(viewHolder.customTextWatcher);
        }

        String text = (currentValue != null ? currentValue : eventField.getValue());
        // setText runs after the watchers are attached, so it also passes through textChanged; the
        // shown value is made current first, so it is ignored there as unchanged.
        currentValue = text;
        viewHolder.edInfo.setText(text);

        viewHolder.txtInputLayoutInfo.setHint(Util.capitalizeFirstCharOnly(field.getTag()));

        customizeEditText(viewHolder.edInfo);

        // Puts the cursor at the end of the possibly reformatted text.
        viewHolder.edInfo.setSelection(viewHolder.edInfo.getText().toString().length());

        viewHolder.edInfo.setEnabled(isItemVisible() && !isHistory());
        viewHolder.edInfo.setVisibility(isItemVisible() ? View.VISIBLE : View.GONE);

        viewHolder.edInfo.setError(errorMsg);

        hasCalledCallback = false;
    }

    private TextWatcher createValueTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                DealTextListItem.this.textChanged(editable.toString());
            }
        };
    }

    protected abstract TextWatcher getCustomTextWatcher(EditText editText);

    /**
     * Called while setting up the ViewHolder infos
     * Can be overwritten to customize  - in this
     * base class, it is configured as a normal
     * single line text view, without any kind of
     * validation
     * @param editText EditText to be customized
     */
    protected void customizeEditText(EditText editText) {
        // Subclasses that override this call super first, then replace the input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        editText.setLines(1);
    }

    private void textChanged(String newValue) {
        // Example: "" to "a" fires the callback, "a" to "ab" only stores the value, and "ab" to ""
        // fires it again.
        if (currentValue == null || !currentValue.equals(newValue)) {

            // only call event if the main infos have changed (from is empty to not empty or vice versa)
            if ((!TextUtils.isEmpty(newValue) && TextUtils.isEmpty(currentValue)) ||
                    (TextUtils.isEmpty(newValue) && !TextUtils.isEmpty(currentValue))) {
                // Set before the call, because the callback may rebind this item synchronously.
                hasCalledCallback = true;
                dealItemCallback.onInfoChanged(field, newValue, isItemVisible());
            }
            changeCurrentValue(newValue);
        }
    }

    @Override
    public boolean shouldCallCallback() {
        return true;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return !super.isHistory();
    }

    class TextViewHolder {
        EditText edInfo;
        TextInputLayout txtInputLayoutInfo;
        TextWatcher valueTextWatcher;
        TextWatcher customTextWatcher;
    }

}

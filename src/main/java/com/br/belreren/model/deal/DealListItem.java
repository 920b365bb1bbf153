/*
 * Backs one editable deal field row in a details list. It pairs an interface field definition with
 * the stored event value and tracks the user's pending value. Subclasses supply the layout, the
 * view holder and the binding, which getView combines with view recycling. A row is visible only
 * while its single parent is visible and the parent's value matches. Both checkParentDependency
 * overloads push these changes in, and a flip in visibility is reported back through
 * DealItemCallback so the update can cascade. Validation and getEventDealField read the pending
 * value first and fall back to the stored one.
 */
package com.br.belreren.model.deal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.helper.DetailsListItem;
import com.br.belreren.narita.R;

/**
 * ViewHolder is a type parameter, not a class; each subclass picks the holder type cached in the
 * row's view tag.
 */
public abstract class DealListItem<ViewHolder> implements DetailsListItem {

    protected DealInterfaceField field;
    protected EventDealField eventField;
    /**
     * Null means the user has not touched the field, so readers fall back to eventField's value.
     */
    protected String currentValue;
    protected DealItemCallback dealItemCallback;
    protected boolean isParentVisible;
    protected boolean isParentValueOK;
    protected String errorMsg;
    protected Context ctx;
    private boolean history;


    public DealListItem(DealInterfaceField field, EventDealField eventField, DealItemCallback callback, Context ctx) {
        this.field = field;
        this.eventField = eventField;
        this.dealItemCallback = callback;
        this.ctx = ctx;
        // Fields with no father (id 0) start visible; dependent fields start hidden until their
        // parent reports in.
        this.isParentVisible = field.getIdFieldFather() == 0;
        this.isParentValueOK = this.isParentVisible;
        this.currentValue = null;
        this.errorMsg = null;
        this.history = false;
    }


    protected abstract int getLayoutId();

    protected abstract ViewHolder createViewHolder(View baseView);

    protected abstract void setViewHolderInfos(ViewHolder viewHolder);

    public abstract boolean shouldCallCallback();


    @Override
    public View getView(View baseView, LayoutInflater layoutInflater, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means nothing to recycle, so a new row is inflated and its holder is stored
        // in the tag for later calls.
        if (baseView == null) {
            baseView = layoutInflater.inflate(getLayoutId(), null);
            viewHolder = createViewHolder(baseView);
            baseView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) baseView.getTag();
        }

        setViewHolderInfos(viewHolder);

        return baseView;
    }


    /**
     * Ignored unless parentField is this item's father. Parent types other than TEXTO and SELECT
     * leave isParentValueOK as it was.
     */
    public void checkParentDependency(DealInterfaceField parentField, String parentValue, boolean isParentVisible) {
        if (field.getIdFieldFather() == parentField.getIdDealFieldInterface()) {
            boolean itemWasVisible = isItemVisible();
            this.isParentVisible = isParentVisible;

            // For test-drive items the parent answer arrives as "true"/"false" and becomes
            // "1"/"0", while "-1" passes through. This lets the SELECT branch compare it with the
            // father alternative id, so "false" becomes "0" and matches an alternative father of
            // 0.
            if (field.getInterestField() != null && field.getInterestField().equals("FezTestDrive") && !parentValue.equals("-1")) {
                if (Boolean.parseBoolean(parentValue)) {
                    parentValue = "1";
                } else {
                    parentValue = "0";
                }
            }

            if (parentField.getFieldType().equals("TEXTO")) {
                isParentValueOK = !TextUtils.isEmpty(parentValue);

            } else if (parentField.getFieldType().equals("SELECT")) {

                int parentValueInt = 0;

                // Only one leading minus is stripped, and only for the digit check. The parse uses
                // the full string, so "-1" gives -1, and non-numeric values leave 0.
                String aux = parentValue;
                if (aux.startsWith("-")) {
                    aux = aux.substring(1);
                }
                if (TextUtils.isDigitsOnly(aux)) {
                    parentValueInt = Integer.parseInt(parentValue);
                }

                isParentValueOK = field.getIdAlternativeFather() == parentValueInt;
            }

            // Only a flip is reported, so the cascade stops once nothing changes.
            if (isItemVisible() != itemWasVisible) {
                dealItemCallback.onItemVisibilityChanged(field, isItemVisible());
            }
        }
    }

    public boolean isItemVisible() {
        return isParentVisible && isParentValueOK;
    }

    /**
     * Visibility-only update from the father: the value match is kept and only the parent-visible
     * half changes.
     */
    public void checkParentDependency(DealInterfaceField parentField, boolean isParentVisible) {
        if (field.getIdFieldFather() == parentField.getIdDealFieldInterface()) {
            boolean itemWasVisible = isItemVisible();
            this.isParentVisible = isParentVisible;

            if (isItemVisible() != itemWasVisible) {
                dealItemCallback.onItemVisibilityChanged(field, isItemVisible());
            }
        }
    }


    public boolean validateOnSave() {
        // Only save validation clears the previous error; success and failure checks keep it
        // unless they fail again.
        errorMsg = null;
        return validateField(field.isRequired());
    }


    public boolean validateOnSuccess() {
        return validateField(field.isRequiredOnSuccess());
    }


    public boolean validateOnFailure() {
        return validateField(field.isRequiredOnFailure());
    }


    /**
     * Hidden rows and non-required rows are always valid. Otherwise the pending value wins over
     * the stored one.
     */
    private boolean validateField(boolean isRequired) {
        boolean valid = true;

        if (isItemVisible()) {
            if (isRequired) {
                String text = (eventField.getValue() != null ? eventField.getValue() : "");
                if (currentValue != null) {
                    text = currentValue;
                }
                valid = !isValueEmpty(text);
            }
        }

        if (!valid) {
            errorMsg = ctx.getString(R.string.required_field);
        }

        return valid;
    }


    /**
     * Whitespace-only text counts as empty, and for ValorNegociado the zero amount "R$ 0,00" does
     * too.
     */
    private boolean isValueEmpty(String text) {
        boolean isEmpty = true;

        if (text != null && !TextUtils.isEmpty(text.trim())) {
            isEmpty = false;

            if (field.getInterestField() != null && field.getInterestField().equals("ValorNegociado") && text.equals("R$ 0,00")) {
                isEmpty = true;
            }

        }

        return isEmpty;
    }


    public EventDealField getOriginalEventDealField() {
        return eventField;
    }


    /**
     * Writes the chosen value, trimmed, back into eventField and returns that same object. Returns
     * null when the row is hidden or empty, so the field is left out of the save.
     */
    @Nullable
    public EventDealField getEventDealField() {
        String originalValue = (eventField.getValue() != null ? eventField.getValue() : "");
        String currentValueAux = (currentValue != null ? currentValue : originalValue);

        EventDealField result = null;

        if (isItemVisible() && !isValueEmpty(currentValueAux)) {
            eventField.setValue(currentValueAux.trim());

            String historyValue = currentValueAux;
            // Select rows record their displayed text as history, falling back to the raw value
            // when that text is empty.
            if (this instanceof DealSelectListItem) {
                historyValue = ((DealSelectListItem) this).getValueForSelectedItem();
                if (TextUtils.isEmpty(historyValue)) {
                    historyValue = currentValueAux;
                }
            }

            eventField.setHistoryValue(historyValue);

            result = eventField;
        }

        return result;
    }


    public boolean hasValueChanged() {
        String originalValue = (eventField.getValue() != null ? eventField.getValue() : "");
        // A hidden row counts as blank, so a stored "5" on a hidden row reports a change ("5"
        // against "").
        String currentValueAux = (isItemVisible() ? (currentValue != null ? currentValue : originalValue) : "");
        return !originalValue.equals(currentValueAux);
    }


    protected void changeCurrentValue(String newValue) {
        // The error clears only when an earlier pending value is replaced, so the first edit after
        // a failed check keeps the message.
        if (currentValue != null) {
            errorMsg = null;
        }
        currentValue = newValue;
    }


    public DealInterfaceField getField() {
        return field;
    }


    public boolean isHistory() {
        return history;
    }


    public void setHistory(boolean history) {
        this.history = history;
    }


    /**
     * Implemented by DealManager, which passes each event on to every row.
     */
    public interface DealItemCallback {
        void onInfoChanged(DealInterfaceField field, String newValue, boolean isVisible);

        void onItemVisibilityChanged(DealInterfaceField field, boolean isVisible);
    }

}

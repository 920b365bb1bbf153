package com.br.belreren.model.deal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.br.belreren.Util;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.helper.FloatingTextSpinner;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner-backed deal field. Subclasses decide the display text, the id, and whether the id or the
 * text is the stored value.
 */
public abstract class DealSelectListItem<ItemClass> extends DealListItem<DealSelectListItem.SelectViewHolder> implements AdapterView.OnItemSelectedListener {

    protected ArrayList<ItemClass> itemList;
    private int selectedPos;

    public DealSelectListItem(DealInterfaceField field, EventDealField eventField, ArrayList<ItemClass> itemList, Context ctx, DealItemCallback dealItemCallback) {
        super(field, eventField, dealItemCallback, ctx);

        this.itemList = itemList;
        super.setHistory(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_deal_select;
    }

    @Override
    protected SelectViewHolder createViewHolder(View view) {
        SelectViewHolder viewHolder = new SelectViewHolder();
        viewHolder.spinInfo = (FloatingTextSpinner) view.findViewById(R.id.spin_info);
        return viewHolder;
    }

    @Override
    protected void setViewHolderInfos(SelectViewHolder viewHolder) {
        // Detach the listener while the spinner is filled; the selection set during bind is
        // reported later to the listener attached below.
        viewHolder.spinInfo.setOnItemSelectedListener(null);
        viewHolder.spinInfo.setHint(Util.capitalizeFirstCharOnly(getHint()));

        // An edited value takes precedence over the saved event value.
        String selectedValue = (currentValue != null ? currentValue : eventField.getValue());

        List<String> optionsList = new ArrayList<>();
        selectedPos = 0;
        for (ItemClass item : getItemList()) {
            String value = getItemValue(item);
            optionsList.add(value);

            String compareValue = getItemValue(item);
            if (useIdAsValue()) {
                compareValue = getItemId(item);
            }
            // size() is taken after the add, so the match gets the index of the item plus one: a
            // match on the first item (index 0) sets selectedPos to 1.
            if (compareValue.equals(selectedValue)) selectedPos = optionsList.size();
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, optionsList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        viewHolder.spinInfo.setAdapter(spinnerArrayAdapter);

        // The listener is attached only in these cases: the user has edited, there is no saved
        // value, or the saved value matched an option. If a saved value matches nothing, the
        // listener stays off and the saved value is not replaced.
        if (currentValue != null || TextUtils.isEmpty(selectedValue) || selectedPos != 0) {
            // The spinner reports this selection once laid out, to the listener attached below;
            // onItemSelected acts only when the value differs (e.g. a saved brand loads its models).
            viewHolder.spinInfo.setSelection(selectedPos, false);
            viewHolder.spinInfo.setOnItemSelectedListener(this);
        }

        viewHolder.spinInfo.setEnabled(isItemVisible() && !isHistory());
        viewHolder.spinInfo.setVisibility(isItemVisible() ? View.VISIBLE : View.GONE);
        viewHolder.spinInfo.setError(errorMsg);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public boolean isEnabled() {
        return !super.isHistory();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPos = position;
        String newValue;
        // -1 is the spinner's "no position"; it is stored as an empty value.
        if (position == -1) {
            newValue = "";
        } else {
            if (useIdAsValue()) {
                newValue = getItemId(getItemList().get(position));
            } else {
                newValue = getItemValue(getItemList().get(position));
            }
        }
        // if choice changed
        if (currentValue == null || !currentValue.equals(newValue)) {
            changeCurrentValue(newValue);
            itemSelectionChanged((position == -1) ? null : getItemList().get(position));
        }
    }

    /**
     * Executed when the value is changed
     * on this base class, call the callback if required
     * Can be overwritten on subclasses or select options
     * with extra requirements
     * @param item the item changed, null if "-1" is selected
     */
    protected void itemSelectionChanged(ItemClass item) {
        if (shouldCallCallback()) {
            // When nothing is selected, the callback receives the string "-1" as the id.
            String id = item != null ? getItemId(item) : "-1";
            dealItemCallback.onInfoChanged(field, id, isItemVisible());
        }
    }

    protected String getValueForSelectedItem() {
        String itemValue = "";

        // assumes list will not be changed when spinner is being clicked
        // in this context, using this method should be OK

        if (selectedPos < getItemList().size()) {
            itemValue = getItemValue(getItemList().get(selectedPos));
        }

        return itemValue;
    }

    protected String getHint() {
        // override if required
        return field.getTag();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public ArrayList<ItemClass> getItemList() {
        return itemList;
    }

    protected abstract String getItemValue(ItemClass item);
    protected abstract String getItemId(ItemClass item);
    protected abstract boolean useIdAsValue();

    static class SelectViewHolder {
        FloatingTextSpinner spinInfo;
    }

}

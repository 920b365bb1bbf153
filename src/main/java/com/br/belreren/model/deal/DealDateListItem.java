/*
 * A date field for the deal form: a text box that opens a date picker and reports when the value
 * becomes filled or empty. createViewHolder wires the listeners once per view, and they act
 * through viewHolder.item. setViewHolderInfos points viewHolder.item at the item being bound and
 * builds a fresh picker listener. A picked date is written into the text box, whose watcher then
 * passes it to dateChanged.
 */
package com.br.belreren.model.deal;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;

import com.br.belreren.Util;
import com.br.belreren.gson.DealInterfaceField;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.narita.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DealDateListItem extends DealListItem<DealDateListItem.DateViewHolder>
{
    public DealDateListItem(DealInterfaceField field, EventDealField eventField, DealListItem.DealItemCallback dealItemCallback, Context ctx)
    {
        super(field, eventField, dealItemCallback, ctx);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.cell_deal_date;
    }

    @Override
    protected DateViewHolder createViewHolder(View view)
    {
        // The listeners act for the item the view shows now, which changes when the list reuses it.
        final DateViewHolder viewHolder = new DateViewHolder();
        viewHolder.tvDate = (AutoCompleteTextView)view.findViewById(R.id.tv_date);
        viewHolder.txtInputLayoutDate = (TextInputLayout)view.findViewById(R.id.txt_input_layout_date);

        viewHolder.tvDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(final Editable editable) {
                // Also fires for the setText calls in setViewHolderInfos and onDateSet, so every
                // displayed value passes through dateChanged.
                viewHolder.item.dateChanged(editable.toString());
            }
        });

        viewHolder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog datePicker = new DatePickerDialog(ctx,R.style.AlertDialogTheme,
                        viewHolder.item.datePickerListener,
                        mYear, mMonth, mDay);
                datePicker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePicker.show();
            }
        });

        return viewHolder;
    }

    /**
     * Rebuilt on every bind, so it writes into the view holder this item was last bound to.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener;
    
    @Override
    protected void setViewHolderInfos(final DateViewHolder viewHolder)
    {
        // Must be set before the setText below, because that setText triggers the watcher, which
        // calls dateChanged on viewHolder.item.
        viewHolder.item = this;
        datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Builds dd/MM/yyyy with a two-digit day and month. The picker's month index
                // starts at 0, hence the + 1. Example: day 5 and month 0 give "05/01/" followed by
                // the year.
                DecimalFormat digitFormat = new DecimalFormat("00");
                viewHolder.tvDate.setText(digitFormat.format(selectedDay) + "/" + (digitFormat.format((selectedMonth + 1))) + "/" + selectedYear);
            }
        };
        
        // An edited value takes precedence over the saved one.
        viewHolder.tvDate.setText(currentValue != null ? currentValue : eventField.getValue());
        viewHolder.txtInputLayoutDate.setHint(Util.capitalizeFirstCharOnly(field.getTag()));
        viewHolder.tvDate.setEnabled(isItemVisible() && !isHistory());
        viewHolder.tvDate.setVisibility(isItemVisible() ? View.VISIBLE : View.GONE);
        viewHolder.tvDate.setError(errorMsg);
    }

    @Override
    public int getViewType()
    {
        return 3;
    }

    @Override
    public boolean isEnabled()
    {
        return !super.isHistory();
    }

    /**
     * Stores any changed value, but notifies the callback only when the field switches between
     * empty and filled. Example: going from "" to a date notifies, while changing one date to
     * another only updates currentValue.
     */
    private void dateChanged(String newValue)
    {
        if(currentValue == null || !(currentValue.equals(newValue))) {
            if((!TextUtils.isEmpty(newValue) && TextUtils.isEmpty(currentValue)) ||
                (TextUtils.isEmpty(newValue) && !TextUtils.isEmpty(currentValue))) {
                dealItemCallback.onInfoChanged(field, newValue, isItemVisible());
            }

            changeCurrentValue(newValue);
        }
    }

    @Override
    public boolean shouldCallCallback() { return true; }

    class DateViewHolder
    {
        AutoCompleteTextView tvDate;
        TextInputLayout txtInputLayoutDate;
        DealDateListItem item;
    }
}

/*
 * A read-only row that shows one deal field's history value in a disabled text box, with the
 * field's tag as the hint.
 */
package com.br.belreren.model.deal;

import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.br.belreren.Util;
import com.br.belreren.gson.EventDealField;
import com.br.belreren.helper.DetailsListItem;
import com.br.belreren.narita.R;

public class DealHistoryListItem implements DetailsListItem
{
    private EventDealField eventDealField;

    public DealHistoryListItem(EventDealField eventDealField) {
        this.eventDealField = eventDealField;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Inflates cell_deal_text only when no view is passed in, and keeps the holder in the view's
     * tag so a reused view skips the lookups. The text and hint are reset on every call, since a
     * reused view still shows the previous row.
     */
    @Override
    public View getView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.cell_deal_text, null);

            viewHolder = new ViewHolder();
            viewHolder.edInfo = (EditText) view.findViewById(R.id.ed_info);
            viewHolder.txtInputLayoutInfo = (TextInputLayout) view.findViewById(R.id.txt_input_layout_info);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.txtInputLayoutInfo.setHint(Util.capitalizeFirstCharOnly(eventDealField.getTag()));
        viewHolder.edInfo.setText(eventDealField.getHistoryValue());
        viewHolder.edInfo.setEnabled(false);
        return view;
    }

    /**
     * Always false, so the row is reported as not selectable.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    class ViewHolder
    {
        EditText edInfo;
        TextInputLayout txtInputLayoutInfo;
    }
}

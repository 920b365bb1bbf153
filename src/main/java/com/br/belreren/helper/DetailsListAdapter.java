/*
 * Adapts a list of DetailsListItem rows to a ListView by passing each per-position question to the
 * row itself. View building, view type and enabled state are all read from items.get(position).
 * The list is stored, not copied, so a caller that changes it must call notifyDataSetChanged.
 */
package com.br.belreren.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over DetailsListItem rows; the view, view type and enabled state come from
 * each row. viewTypeCount must be greater than every row's view type.
 */
public class DetailsListAdapter extends BaseAdapter {

    private List<DetailsListItem> items;
    private LayoutInflater inflater;
    /**
     * ListView needs every getItemViewType result to lie in 0..viewTypeCount-1; for example, rows
     * of types 0 and 1 need a count of 2.
     */
    private int viewTypeCount;

    public DetailsListAdapter(Context context, List<DetailsListItem> items, int viewTypeCount) {
        this.items = items;
        this.viewTypeCount = viewTypeCount;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, so disabled rows cannot be
        // clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes a convertView only from a row of the same view type, which is why rows
        // sharing a type must accept each other's views.
        return items.get(position).getView(convertView, inflater, parent);
    }
}

package com.br.belreren.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a DetailsListAdapter. Each row builds its own view; rows with the same view type must
 * accept each other's recycled views.
 */
public interface DetailsListItem {

    /**
     * Must lie in 0 to viewTypeCount - 1 of the adapter.
     */
    int getViewType();

    boolean isEnabled();

    /**
     * convertView may be null. A new view is inflated against parent but not attached to it.
     */
    View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent);
}

/*
 * Renders each String[] of a shared list as one row, with index 0 as the month label and index 1
 * as the total. The adapter keeps the list it is given by reference, so the owner changes that
 * list and calls notifyDataSetChanged to refresh. Rows are inflated from the history item layout,
 * and each holder looks up its two labels once.
 */
package com.br.belreren;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

public class AbastecimentoHistoryRecyclerViewAdapter extends RecyclerView.Adapter<AbastecimentoHistoryRecyclerViewAdapter.ItemRowHolder> {

    Context mContext;
    private List<String[]> itens;

    public class ItemRowHolder extends RecyclerView.ViewHolder{

        protected TextView lblMonthYear;

        protected TextView lblTotalMonthYear;

        public ItemRowHolder(View view) {
            super(view);

            lblMonthYear = (TextView) view.findViewById(R.id.lblMonthYear);
            lblTotalMonthYear = (TextView) view.findViewById(R.id.lblTotalMonthYear);
        }

    }

    public AbastecimentoHistoryRecyclerViewAdapter(Context context, List<String[]> itens){
        this.itens = itens;
        mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.abastecimento_history_item, viewGroup, false);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        // Each entry needs at least two elements; a shorter array throws here.
        String[] item = itens.get(i);

        itemRowHolder.lblMonthYear.setText(item[0]);
        itemRowHolder.lblTotalMonthYear.setText(item[1]);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != itens ? itens.size() : 0);
    }

}

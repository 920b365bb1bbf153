/*
 * Binds fuel-up records to card rows by holding the caller's list by reference, so in-place
 * changes followed by notifyDataSetChanged show up directly. Each bind formats the numeric fields
 * with Util.numberFormat, derives litres from total paid and unit price, and shows a full-tank
 * icon.
 */
package com.br.belreren;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

public class AbastecimentoDetailRecyclerViewAdapter extends RecyclerView.Adapter<AbastecimentoDetailRecyclerViewAdapter.ItemRowHolder> {
    /**
     * The list is shared with the activity and never copied. When it is null, getItemCount reports
     * zero rows.
     */
    private List<ModelAbastecimento> itens;
    Context mContext;

    public AbastecimentoDetailRecyclerViewAdapter(Context context, List<ModelAbastecimento> itens) {
        this.itens = itens;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.abastecimento_detail_cardview, viewGroup, false);
        ItemRowHolder mh = new ItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        ModelAbastecimento item = itens.get(i);

        itemRowHolder.lblDate.setText(item.getDate());
        // Every field uses the same pattern, while the third argument differs: 1 for efficiency, 0
        // for odometer, 3 for unit price and 2 for total paid.
        itemRowHolder.lblEfficiency.setText(Util.numberFormat(item.getEfficiency(), "###,###.##", 1, false));
        itemRowHolder.lblOdometer.setText(Util.numberFormat(item.getOdometer(), "###,###.##", 0, false));
        itemRowHolder.lblUnitPrice.setText(Util.numberFormat(item.getUnitPrice(), "###,###.##", 3, false));
        itemRowHolder.lblTotalPaid.setText(Util.numberFormat(item.getTotalPaid(), "###,###.##", 2, false));

        //Litros
        Double litres = (item.getTotalPaid() / item.getUnitPrice());
        itemRowHolder.lblLitres.setText(Util.numberFormat(litres, "###,###.##", 2, false));

        //Posto
        itemRowHolder.lblGasStation.setText(item.getGasStation());

        //Tipo de combustível
        itemRowHolder.lblFuelType.setText(item.getFuelType());

        // Both branches must set visibility because holders are recycled. INVISIBLE rather than
        // GONE keeps the icon's space, so the row layout does not shift.
        if (item.getTankFilled()) {
            itemRowHolder.imgTankFilled.setVisibility(View.VISIBLE);
        }
        else {
            itemRowHolder.imgTankFilled.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (itens != null ? itens.size() : 0);
    }

    /**
     * Looks up each row's views once, when the holder is created, so that binding only sets text
     * and visibility.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView lblDate;
        protected TextView lblEfficiency;
        protected TextView lblOdometer;
        protected TextView lblTotalPaid;
        protected TextView lblUnitPrice;
        protected TextView lblGasStation;
        protected TextView lblLitres;
        protected TextView lblFuelType;
        protected ImageView imgTankFilled;

        public ItemRowHolder(View view) {
            super(view);
            this.lblDate = (TextView) view.findViewById(R.id.lblDate);
            this.lblEfficiency = (TextView) view.findViewById(R.id.lblEfficiency);
            this.lblOdometer = (TextView) view.findViewById(R.id.lblOdometer);
            this.lblUnitPrice = (TextView) view.findViewById(R.id.lblUnitPrice);
            this.lblTotalPaid = (TextView) view.findViewById(R.id.lblTotalPaid);
            this.lblGasStation = (TextView) view.findViewById(R.id.lblGasStation);
            this.lblLitres = (TextView) view.findViewById(R.id.lblLitres);
            this.lblFuelType = (TextView) view.findViewById(R.id.lblFuelType);
            this.imgTankFilled = (ImageView) view.findViewById(R.id.imgTankFilled);
        }
    }
}

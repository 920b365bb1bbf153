/*
 * Adapts a ModelRoutine list to two card layouts, chosen by position alone. Row 0 uses the
 * odometer card and the other rows use routine cards. Both holders forward clicks to notifyClick
 * with the clicked view and the holder's adapter position. notifyClick passes them to a listener
 * set through setmRecyclerViewOnClickListenerHack.
 */
package com.br.belreren;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

/**
 * Dashboard rows. Row 0 is the odometer/efficiency cell (last_verified holds the km/l text,
 * next_verification the odometer) with its three buttons; the other rows are routines.
 */
public class RoutinesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and used in onCreateViewHolder and onBindViewHolder to pick the
     * layout and holder class.
     */
    private final static int VIEW_TYPE_KM = 0;
    private final static int VIEW_TYPE_ROUTINE = 1;

    private List<ModelRoutine> itens;
    /**
     * Used to format the routine date labels from string resources.
     */
    Context mContext;

    /**
     * Stays null until the setter is called; clicks made before that are dropped.
     */
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public RoutinesRecyclerViewAdapter(Context context, List<ModelRoutine> itens) {
        this.itens = itens;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == VIEW_TYPE_KM) {
            View v = inflater.inflate(R.layout.routines_km_cardview, viewGroup, false);
            return new KmRowHolder(v);
        } else {
            View v = inflater.inflate(R.layout.routines_cardview, viewGroup, false);
            return new ItemRowHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Row 0 is also a ModelRoutine, whose two text fields are reused for efficiency and
        // odometer.
        ModelRoutine item = itens.get(i);

        if (viewHolder.getItemViewType() == VIEW_TYPE_KM) {
            KmRowHolder kmRowHolder = (KmRowHolder) viewHolder;
            kmRowHolder.lblEfficiency.setText(item.getLast_verified());
            // The odometer reading is shown as the button's label, so tapping the reading itself
            // updates it.
            kmRowHolder.btnUpdateKm2.setText(item.getNext_verification());
        } else {
            ItemRowHolder itemRowHolder = (ItemRowHolder) viewHolder;
            itemRowHolder.lblName.setText(item.getName());
            // getString with a format argument puts the date text into the resource string.
            itemRowHolder.lblLastVerified.setText(mContext.getString(R.string.rotina_ultima_verificacao, item.getLast_verified()));
            itemRowHolder.lblNextVerification.setText(mContext.getString(R.string.rotina_proxima_verificacao, item.getNext_verification()));

            // Both branches set visibility because holders are recycled; a reused row would
            // otherwise keep the previous row's icon.
            if (item.getShowErrorIcon()) {
                itemRowHolder.imgErrorIcon.setVisibility(View.VISIBLE);
            } else {
                itemRowHolder.imgErrorIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For a list of four routines the types are 0, 1, 1, 1; only position 0 gets the odometer
        // card.
        return position == 0 ? VIEW_TYPE_KM : VIEW_TYPE_ROUTINE;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing.
        return (itens != null ? itens.size() : 0);
    }

    /**
     * The clicked view goes to the listener, so the fragment tells the three buttons apart by id.
     */
    private void notifyClick(View v, int position) {
        if (mRecyclerViewOnClickListenerHack != null) {
            mRecyclerViewOnClickListenerHack.onClickListener(v, position);
        }
    }

    public class KmRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView lblEfficiency;
        protected Button btnUpdateKm2;
        protected Button btnAddFuel;
        protected Button btnShowHistory;

        public KmRowHolder(View view) {
            super(view);
            lblEfficiency = (TextView) view.findViewById(R.id.lblEfficiency);
            btnUpdateKm2 = (Button) view.findViewById(R.id.btnUpdateKm2);
            btnAddFuel = (Button) view.findViewById(R.id.btnAddFuel);
            btnShowHistory = (Button) view.findViewById(R.id.btnShowHistory);

            btnUpdateKm2.setOnClickListener(this);
            btnAddFuel.setOnClickListener(this);
            btnShowHistory.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener sees which of the three buttons was pressed; the position is 0 for this
            // row. It may be RecyclerView.NO_POSITION while a layout is pending.
            notifyClick(v, getAdapterPosition());
        }
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView lblName;
        protected TextView lblLastVerified;
        protected TextView lblNextVerification;
        protected ImageView imgErrorIcon;

        public ItemRowHolder(View view) {
            super(view);
            lblName = (TextView) view.findViewById(R.id.lblName);
            lblLastVerified = (TextView) view.findViewById(R.id.lblLastVerified);
            lblNextVerification = (TextView) view.findViewById(R.id.lblNextVerification);
            imgErrorIcon = (ImageView) view.findViewById(R.id.imgErrorIcon);
            // The whole card is clickable, so the view passed on is the card root.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            notifyClick(v, getAdapterPosition());
        }
    }

    /**
     * Set by the screen that receives row and button clicks.
     */
    public void setmRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }
}

/*
 * Displays a contact list that mixes company header rows and contact rows in one RecyclerView.
 * getItemViewType picks the type from each item's isTitle flag, and onCreateViewHolder inflates
 * the header or contact layout for that type. onBindViewHolder then fills the header with the
 * company name, or the contact row with the name and number. Only contact rows report taps, giving
 * their adapter position in the whole mixed list.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.data.whatsappContact.WhatsappContact;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class WhatsappContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and received by onCreateViewHolder; the two
     * values must stay distinct.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private List<WhatsappContact> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public WhatsappContactAdapter(Context c, List<WhatsappContact> l) {
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        // Any type other than VIEW_TYPE_CONTENT gets the header layout.
        if (i == VIEW_TYPE_CONTENT) {
            View v = mLayoutInflater.inflate(R.layout.cell_whatsapp, viewGroup, false);
            MyViewHolder mvh = new MyViewHolder(v);
            holder = mvh;
        }else{
            View v = mLayoutInflater.inflate(R.layout.header_list_cell, viewGroup, false);
            HeaderHolder hh = new HeaderHolder(v);
            holder = hh;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position indexes the full list, headers included, so header and contact items share one
        // index space.
        WhatsappContact c = mList.get(position);

        // Switching on the holder's type keeps each cast matching the holder that
        // onCreateViewHolder built for that type.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_CONTENT:
                MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
                itemRowHolder.txtTitle.setText(c.getName());
                itemRowHolder.txtNumber.setText(c.getNumber());
                break;
            case VIEW_TYPE_HEADER:
                HeaderHolder headerHolder = (HeaderHolder) viewHolder;
                headerHolder.txtTitle.setText(c.getCompanyName());
                break;
        }
    }

    @Override public int getItemViewType(int position) {
        // An item with isTitle true becomes a header showing only its company name; its name and
        // number are not shown.
        return mList.get(position).isTitle() ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Sets no click listener, so taps on a header are not reported.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;

        public HeaderHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private TextView txtNumber;
        private ImageView imgWhatsapp;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            imgWhatsapp = (ImageView) itemView.findViewById(R.id.whatsapp_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                // The position counts headers too, e.g. with one header before it the first
                // contact is at position 1.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}

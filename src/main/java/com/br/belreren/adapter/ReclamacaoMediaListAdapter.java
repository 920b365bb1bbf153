/*
 * Shows rows of text from index 0 of each String array, each with a play icon and a trash icon, in
 * a RecyclerView. Taps on the play icon, the trash icon or the rest of the row all reach one
 * listener with the tapped view and the row's adapter position. The listener tells the actions
 * apart by comparing that view. The play and pause images live only in the view: onClick sets
 * pause and each bind resets play.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class ReclamacaoMediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only index 0 of each array is read, as the row's text.
     */
    private List<String[]> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context mContext;

    public ReclamacaoMediaListAdapter(Context c, List<String[]> l) {
        mContext = c;
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.reclamacao_media_item, viewGroup, false);

        MyViewHolder mvh = new MyViewHolder(v);

        return mvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;

        String[] c = mList.get(position);

        itemRowHolder.txtValue.setText(c[0]);
        // A recycled row may still show the pause image of the row it showed before.
        itemRowHolder.imgIcon.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtValue;
        private ImageView imgIcon;
        private ImageView imgTrash;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtValue = (TextView) itemView.findViewById(R.id.txtValue);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            imgTrash = (ImageView) itemView.findViewById(R.id.imgTrash);
            // One handler serves both icons and the row; the view passed on lets the listener tell
            // which one was tapped.
            imgIcon.setOnClickListener(this);
            imgTrash.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing, not even the switch to the pause image.
            if (mRecyclerViewOnClickListenerHack != null) {
                // The icon switches to the pause image on click; binding the row again puts
                // the play image back.
                if(v == imgIcon) {
                    ((ImageView)v).setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                }
                // getAdapterPosition gives the row's current position, which can differ from the
                // one at bind time after items move.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}

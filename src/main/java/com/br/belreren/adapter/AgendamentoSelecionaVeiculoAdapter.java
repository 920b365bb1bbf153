/*
 * Shows two-line rows in a RecyclerView from String arrays, with the title from index 0 and the
 * description from index 1, inflated from simple_list_item2. One onClick handles taps on the row
 * and on its left and right icons. It passes the tapped view and the row's adapter position to the
 * listener set through setRecyclerViewOnClickListenerHack.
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

public class AgendamentoSelecionaVeiculoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  /**
   * Each array needs at least two elements; anything past index 1 is ignored.
   */
  private List<String[]> mList;
  private LayoutInflater mLayoutInflater;

  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

  public AgendamentoSelecionaVeiculoAdapter(Context c, List<String[]> l) {
    mContext = c;
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.simple_list_item2, viewGroup, false);
    MyViewHolder mvh = new MyViewHolder(v);
    return mvh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
    String[] c = mList.get(position);
    // Only the text is rebound here. The icons are never changed in code, so every row shows
    // whatever drawables the inflated layout gives them.
    itemRowHolder.txtTitle.setText(c[0]);
    itemRowHolder.txtDescription.setText(c[1]);
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView txtTitle;
    private TextView txtDescription;
    private ImageView imgLeftIcon, imgRightIcon;

    public MyViewHolder(View itemView) {
      super(itemView);
      txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
      txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
      imgLeftIcon = (ImageView) itemView.findViewById(R.id.imgLeftIcon);
      imgRightIcon = (ImageView) itemView.findViewById(R.id.imgRightIcon);

      // All three views share this holder as their listener, so the listener receives imgLeftIcon,
      // imgRightIcon or itemView as v and must branch on it. A tap on an icon is handled by the
      // icon alone, so it is reported once, with the icon as v.
      imgLeftIcon.setOnClickListener(this);
      imgRightIcon.setOnClickListener(this);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (mRecyclerViewOnClickListenerHack != null) {
        mRecyclerViewOnClickListenerHack.onClickListener(v,
            getAdapterPosition());
      }
    }
  }

  public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
    mRecyclerViewOnClickListenerHack = r;
  }
}

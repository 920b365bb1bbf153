/*
 * Shows a RecyclerView list that mixes section headers and detail rows from one list of
 * CarServiceDetail. getItemViewType marks each element by isTitle, and onCreateViewHolder inflates
 * header_list_cell or cell_car_service_detail for that type. onBindViewHolder binds only the title
 * for a header, and the title plus the description for a detail row. Only detail rows report taps,
 * to the listener set through setRecyclerViewOnClickListenerHack.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.belreren.data.carexpenses.CarServiceDetail;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class CarServiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * The two values only need to differ: onCreateViewHolder builds a header for any type other than
   * VIEW_TYPE_CONTENT.
   */
  private final static int VIEW_TYPE_CONTENT = 0;
  private final static int VIEW_TYPE_HEADER = 1;

  private List<CarServiceDetail> mList;
  private LayoutInflater mLayoutInflater;

  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

  public CarServiceDetailAdapter(Context c, List<CarServiceDetail> l) {
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder holder;

    if (viewType == VIEW_TYPE_CONTENT) {
      View v = mLayoutInflater.inflate(R.layout.cell_car_service_detail, viewGroup, false);
      holder = new MyViewHolder(v);
    } else {
      View v = mLayoutInflater.inflate(R.layout.header_list_cell, viewGroup, false);
      holder = new HeaderHolder(v);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Headers and details share one index space, so position indexes mList directly. For [title A,
    // item 1, item 2], position 0 binds a header and positions 1 and 2 bind detail rows.
    CarServiceDetail c = mList.get(position);

    // Switches on the holder's own type instead of calling isTitle again, so each cast matches the
    // holder that onCreateViewHolder built for that type.
    switch (viewHolder.getItemViewType()) {
      case VIEW_TYPE_CONTENT:
        MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
        itemRowHolder.txtTitle.setText(c.getTitle());
        itemRowHolder.txtDescription.setText(c.getDescription());
        break;
      case VIEW_TYPE_HEADER:
        HeaderHolder headerHolder = (HeaderHolder) viewHolder;
        headerHolder.txtTitle.setText(c.getTitle());
        break;
    }
  }

  @Override
  public int getItemViewType(int position){
    return mList.get(position).isTitle() ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView txtTitle;
    private TextView txtDescription;

    public MyViewHolder(View itemView) {
      super(itemView);
      txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
      txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);

      // The reported position counts headers. In the example above, tapping item 2 reports 2,
      // which indexes mList with no offset.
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

  /**
   * Sets no click listener, so a tap on a header never reaches mRecyclerViewOnClickListenerHack.
   */
  public class HeaderHolder extends RecyclerView.ViewHolder {
    private TextView txtTitle;

    public HeaderHolder(View itemView) {
      super(itemView);
      txtTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }
  }

  public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
    mRecyclerViewOnClickListenerHack = r;
  }
}

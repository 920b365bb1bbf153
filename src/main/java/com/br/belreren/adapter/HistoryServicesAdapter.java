/*
 * Shows one row per ModelCar with the model, an identifier and a repair total prefixed with "R$ ",
 * inflated from cell_car_expenses. The GroupCompany given through setGroupCompany picks the
 * identifier: getUsePlate true shows the license plate, false shows the chassis. A tap on a row
 * goes to the listener set through setRecyclerViewOnClickListenerHack with the row's adapter
 * position.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.belreren.ModelCar;
import com.br.belreren.Util;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class HistoryServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  /**
   * Must be set through setGroupCompany before the first bind, because onBindViewHolder calls
   * getUsePlate on it without a null check.
   */
  private GroupCompany groupCompany;
  private List<ModelCar> mList;
  private LayoutInflater mLayoutInflater;

  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

  public HistoryServicesAdapter(Context c, List<ModelCar> l) {
    mContext = c;
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.cell_car_expenses, viewGroup, false);
    MyViewHolder mvh = new MyViewHolder(v);
    return mvh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
    ModelCar c = mList.get(position);
    // Read again on every bind, so a GroupCompany set later applies to rows bound after it. Rows
    // already on screen change only when they are rebound, for example after notifyDataSetChanged.
    if (groupCompany.getUsePlate()) {
      itemRowHolder.lblLicensePlate.setText(c.getLicense_plate());
    } else {
      itemRowHolder.lblLicensePlate.setText(c.getChassi());
    }
    itemRowHolder.lblModel.setText(c.getModel());
    // The "R$ " prefix is added outside Util.numberFormat, so the label reads "R$ " followed by
    // whatever that call returns for getTotalRepairs.
    String totalRepairs = "R$ " + Util.numberFormat(c.getTotalRepairs(), "###,###.##", 2, false);
    itemRowHolder.lblAmount.setText(totalRepairs);
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView lblModel;

    private TextView lblLicensePlate;

    private TextView lblAmount;

    public MyViewHolder(View itemView) {
      super(itemView);
      lblModel = (TextView) itemView.findViewById(R.id.lblModel);
      lblLicensePlate = (TextView) itemView.findViewById(R.id.lblLicensePlate);
      lblAmount = (TextView) itemView.findViewById(R.id.lblAmount);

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

  public GroupCompany getGroupCompany() {
    return groupCompany;
  }

  public void setGroupCompany(GroupCompany groupCompany) {
    this.groupCompany = groupCompany;
  }
}

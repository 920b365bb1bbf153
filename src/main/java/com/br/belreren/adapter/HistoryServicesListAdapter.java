/*
 * Shows service history entries in a RecyclerView from a list of CarService, one cell_car_service
 * row each. Each row holds the title, date, item and service amounts, status, order number,
 * company name and sum, all taken straight from the getters. Taps on the row and on its details
 * button both go through one onClick. That onClick passes the tapped view and the adapter position
 * to the listener set through setRecyclerViewOnClickListenerHack.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.br.belreren.data.carexpenses.CarService;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class HistoryServicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Held by reference, so changes to the caller's list show only after the adapter is notified.
   */
  private List<CarService> mList;
  private LayoutInflater mLayoutInflater;

  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

  public HistoryServicesListAdapter(Context c, List<CarService> l) {
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.cell_car_service, viewGroup, false);
    MyViewHolder mvh = new MyViewHolder(v);
    return mvh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
    CarService c = mList.get(position);
    // All eight labels are set on each bind, so a recycled holder carries no text from its
    // previous row. Values are passed to setText with no formatting in this adapter.
    itemRowHolder.lblTitle.setText(c.getTitleService());
    itemRowHolder.lblDate.setText(c.getDateService());
    itemRowHolder.lblAmountItens.setText(c.getAmountItens());
    itemRowHolder.lblAmountServices.setText(c.getAmountServices());
    itemRowHolder.lblStatus.setText(c.getStatusService());
    itemRowHolder.lblNumberOS.setText(c.getNumberOS());
    itemRowHolder.lblCompanyName.setText(c.getCompanyName());
    itemRowHolder.lblSum.setText(c.getAmountSum());
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView lblTitle;

    private TextView lblDate;

    private TextView lblAmountItens;

    private TextView lblAmountServices;

    private TextView lblStatus;

    private TextView lblNumberOS;

    private TextView lblCompanyName;

    private TextView lblSum;

    private Button btnDetails;

    public MyViewHolder(View itemView) {
      super(itemView);
      lblTitle = (TextView) itemView.findViewById(R.id.lblTitle);
      lblDate = (TextView) itemView.findViewById(R.id.lblDate);
      lblAmountItens = (TextView) itemView.findViewById(R.id.lblAmountItens);
      lblAmountServices = (TextView) itemView.findViewById(R.id.lblAmountServices);
      lblStatus = (TextView) itemView.findViewById(R.id.lblStatus);
      lblNumberOS = (TextView) itemView.findViewById(R.id.lblNumberOS);
      lblCompanyName = (TextView) itemView.findViewById(R.id.lblCompanyName);
      lblSum = (TextView) itemView.findViewById(R.id.lblSum);

      // The button sits inside itemView and handles its own taps. The listener therefore gets
      // btnDetails as v for a button tap and itemView for any other tap on the row, and can branch
      // on that.
      btnDetails = (Button) itemView.findViewById(R.id.btnDetails);
      btnDetails.setOnClickListener(this);

      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition returns RecyclerView.NO_POSITION while a row is being removed or before
      // a pending layout, so the listener should check for it before indexing the list.
      if (mRecyclerViewOnClickListenerHack != null) {
        mRecyclerViewOnClickListenerHack.onClickListener(v,
            getAdapterPosition());
      }
    }
  }

  public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
    mRecyclerViewOnClickListenerHack = r;
  }
}

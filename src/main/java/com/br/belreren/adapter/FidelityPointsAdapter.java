/*
 * Shows rows in a RecyclerView from JSON objects, inflated from cell_point_program. Each row has a
 * balance, taken from "saldoPontos" and passed through Util.numberFormat, and a name taken from
 * "nomePrograma". Only the details button reports taps: it passes the button and the row's adapter
 * position to the listener set through setRecyclerViewOnClickListenerHack.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.br.belreren.Util;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

import org.json.JSONObject;

public class FidelityPointsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private List<JSONObject> mList;
  private LayoutInflater mLayoutInflater;

  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

  public FidelityPointsAdapter(Context c, List<JSONObject> l) {
    mContext = c;
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.cell_point_program, viewGroup, false);
    MyViewHolder mvh = new MyViewHolder(v);
    return mvh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
    // getString throws JSONException when a key is missing, and the empty catch ends the bind at
    // that point. A missing "nomePrograma" still leaves the balance set, while a missing
    // "saldoPontos" sets neither label on this bind.
    try {
      JSONObject c = mList.get(position);
      String points = Util.numberFormat(c.getString("saldoPontos"), "###,###.##", 2, false);
      itemRowHolder.lblBalance.setText(points);
      itemRowHolder.lblName.setText(c.getString("nomePrograma"));
    } catch (Exception e) {
    }
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView lblBalance;

    private TextView lblName;

    private Button btnDetails;

    public MyViewHolder(View itemView) {
      super(itemView);
      lblBalance = (TextView) itemView.findViewById(R.id.lblBalance);
      lblName = (TextView) itemView.findViewById(R.id.lblName);

      btnDetails = (Button) itemView.findViewById(R.id.btnDetails);
      // Only the button is wired, not itemView, so a tap elsewhere on the row is not reported and
      // v is always btnDetails.
      btnDetails.setOnClickListener(this);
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

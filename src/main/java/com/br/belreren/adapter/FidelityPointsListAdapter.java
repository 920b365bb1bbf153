/*
 * Shows a points statement in a RecyclerView from JSON objects, inflated from cell_point_list.
 * Each row has a date, a description and a signed, colored amount. onBindViewHolder first clears
 * the row, then formats "pontos" through Util.numberFormat, then fills the labels. Rows take no
 * clicks and no listener is held.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.belreren.Util;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

import org.json.JSONObject;

public class FidelityPointsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private List<JSONObject> mList;
  private LayoutInflater mLayoutInflater;

  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
  /**
   * Compared with "tipo" by equals, so only an exact, case-sensitive match counts as a debit.
   */
  private String DEBIT = "DEBITO";
  private String CREDIT = "CREDITO";

  public FidelityPointsListAdapter(Context c, List<JSONObject> l) {
    mContext = c;
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.cell_point_list, viewGroup, false);
    MyViewHolder mvh = new MyViewHolder(v);
    return mvh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
    // An error in any field leaves the rest of the row empty; a reused holder is cleared first.
    itemRowHolder.lblDate.setText("");
    itemRowHolder.lblDescription.setText("");
    itemRowHolder.lblAmount.setText("");
    try {
      JSONObject c = mList.get(position);
      // Formatted before any label is filled, so a missing or unreadable "pontos" leaves all three
      // labels empty.
      String points = Util.numberFormat(c.getString("pontos"), "###,###.##", 2, false);
      // Keeps the first five characters of "data". A shorter value throws
      // StringIndexOutOfBoundsException, which is caught below and leaves the description and
      // amount empty as well.
      itemRowHolder.lblDate.setText(c.getString("data").substring(0,5));
      itemRowHolder.lblDescription.setText(c.getString("descricao"));
      // Any other "tipo" value gets green and no sign. For example, with tipo "DEBITO" and
      // Util.numberFormat returning 150, the label shows -150 in red.
      if (c.getString("tipo").equals(DEBIT)) {
        // The color is set in both branches on every bind, so a recycled holder never keeps the
        // color of its previous row.
        itemRowHolder.lblAmount.setTextColor(mContext.getResources().getColor(R.color.red_700));
        points = "-" + points;
      } else {
        itemRowHolder.lblAmount.setTextColor(mContext.getResources().getColor(R.color.green_700));
      }
      itemRowHolder.lblAmount.setText(points);
    } catch (Exception e) {
    }
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    private TextView lblDate;

    private TextView lblDescription;

    private TextView lblAmount;

    public MyViewHolder(View itemView) {
      super(itemView);
      lblDate = (TextView) itemView.findViewById(R.id.lblDate);
      lblDescription = (TextView) itemView.findViewById(R.id.lblDescription);
      lblAmount = (TextView) itemView.findViewById(R.id.lblAmount);
    }
  }
}

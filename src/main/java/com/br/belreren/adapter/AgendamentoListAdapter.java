/*
 * Shows scheduling cards in a RecyclerView, one String array per card. Indexes 0 to 3 fill four
 * labels. The array's length then picks one of two forms of the same card: a consultant line with
 * no status icon, or a status icon with a derived status text. A tap on a whole card goes to the
 * listener set through setRecyclerViewOnClickListenerHack, along with the card's adapter position.
 */
package com.br.belreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.ModelEvents;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class AgendamentoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  /**
   * Each array needs at least four elements, because indexes 0 to 3 are read on every bind; index
   * 4 is never read. The list is held by reference, so changes show only after the adapter is
   * notified.
   */
  private List<String[]> mList;
  private LayoutInflater mLayoutInflater;

  /**
   * Stays null until the setter is called; until then onClick drops every tap.
   */
  private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

  public AgendamentoListAdapter(Context c, List<String[]> l) {
    mContext = c;
    mList = l;
    mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.agendamento_cardview_item, viewGroup, false);
    MyViewHolder mvh = new MyViewHolder(v);
    return mvh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;
    String[] c = mList.get(position);
    itemRowHolder.txtModelo.setText(c[0]);
    itemRowHolder.txtLicensePlate.setText(c[1]);
    itemRowHolder.txtDate.setText(c[2]);
    itemRowHolder.txtEmpresa.setText(c[3]);

    // Length picks the branch: a six-element array shows the consultant from index 5 with the icon
    // hidden, while a four- or five-element array takes the status branch. Both branches set the
    // consultant text and the icon visibility, so a recycled holder never keeps the other branch's
    // state.
    if (c.length > 5) {
      itemRowHolder.txtConsultor.setText(mContext.getResources().getString(R.string.consultor, c[5]));
      itemRowHolder.imgStatusIcon.setVisibility(View.INVISIBLE);
    } else {
      itemRowHolder.txtConsultor.setText("");
      itemRowHolder.imgStatusIcon.setVisibility(View.VISIBLE);
      String eventStatus = ModelEvents.getStatus(c[3], mContext);
      // Replaces the raw index 3 text set above, so only cards in the status branch show what
      // ModelEvents.getStatus returns.
      itemRowHolder.txtEmpresa.setText(eventStatus);
      // The green icon is only set when the raw value is "AGENDAMENTO CONFIRMADO"; otherwise a
      // recycled holder gets the layout's yellow icon back.
      if (c[3].equals("AGENDAMENTO CONFIRMADO"))
        itemRowHolder.imgStatusIcon.setImageResource(R.drawable.ic_ball_button_green24dp);
      else
        itemRowHolder.imgStatusIcon.setImageResource(R.drawable.ic_ball_button_yellow24dp);
    }
  }

  @Override
  public int getItemCount() {
    return mList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView txtModelo;

    private TextView txtLicensePlate;

    private TextView txtDate;

    private TextView txtEmpresa;

    private TextView txtConsultor;

    private ImageView imgStatusIcon;

    public MyViewHolder(View itemView) {
      super(itemView);
      txtModelo = (TextView) itemView.findViewById(R.id.txtModelo);
      txtLicensePlate = (TextView) itemView.findViewById(R.id.txtLicensePlate);
      txtDate = (TextView) itemView.findViewById(R.id.txtDate);
      txtEmpresa = (TextView) itemView.findViewById(R.id.txtEmpresa);
      txtConsultor = (TextView) itemView.findViewById(R.id.txtConsultor);
      imgStatusIcon = (ImageView) itemView.findViewById(R.id.imgStatusIcon);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition can return RecyclerView.NO_POSITION while a card is being removed or
      // before a pending layout, so the listener should check for it.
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

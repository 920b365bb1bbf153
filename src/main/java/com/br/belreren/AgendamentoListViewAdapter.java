/*
 * Adapts a list of AgendamentoListViewItem objects to ListView rows showing plate, date, status
 * and a colored status icon. getView inflates a row only when no recycled view is passed in. It
 * keeps the row's child views in an ItemSuporte holder stored as the view's tag, then rebinds that
 * holder from the item at the position on every call. getCount, getItem and getItemId all read the
 * same list, which is held by reference.
 */
package com.br.belreren;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

public class AgendamentoListViewAdapter extends BaseAdapter {

    private List<AgendamentoListViewItem> itens;
    private LayoutInflater mInflater;
    Context context;
    Fragment mFragment;

    public AgendamentoListViewAdapter (Context context
                                , List<AgendamentoListViewItem> itens
                                , Fragment fragment){

        this.itens = itens;
        this.mFragment = fragment;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ItemSuporte itemHolder;

        if (view == null) {
            // Inflated with a null parent, so the root's layout_* attributes are not applied
            // against the list.
            view = mInflater.inflate(R.layout.agendamento_listview_item, null);
            itemHolder = new ItemSuporte();
            itemHolder.txtPlaca = (TextView)view.findViewById(R.id.agendamento_placa_listviewItem);
            itemHolder.txtData = (TextView)view.findViewById(R.id.agendamento_data_listviewItem);
            itemHolder.txtStatus = (TextView)view.findViewById(R.id.agendamento_status_listviewItem);
            itemHolder.icon = (ImageView)view.findViewById(R.id.agendamento_statusIcon);
            view.setTag(itemHolder);
        } else {
            // A recycled row already carries its holder in the tag, so the findViewById lookups
            // are skipped.
            itemHolder = (ItemSuporte) view.getTag();
        }

        AgendamentoListViewItem item = itens.get(position);
        itemHolder.id = item.getId();
        itemHolder.txtPlaca.setText(item.getAgendamento_placa_listviewItem());
        itemHolder.txtData.setText(item.getAgendamento_data_listviewItem());
        itemHolder.txtStatus.setText(item.getAgendamento_status_listviewItem());

        // A confirmed date that is neither null nor empty overrides the scheduled date. Because
        // the scheduled date is rebound just above, a recycled row never keeps an older item's
        // confirmed date.
        if(item.getDate_confirmed() != null && !item.getDate_confirmed().equals("")) { //condição para caso agendamento tenha data alterada
            itemHolder.txtData.setText(item.getDate_confirmed());
        }

        // A status matching none of the checks below keeps the layout's yellow icon, not the one
        // of the item this recycled row showed before.
        itemHolder.icon.setImageResource(R.drawable.ic_ball_button_yellow24dp);

        //Aguardando confirmacão
        if(item.getAgendamento_status_listviewItem().contains("AGUARDANDO")){
            itemHolder.icon.setImageResource(R.drawable.ic_ball_button_yellow24dp);
        }

        //Agendamento confirmado
        if(item.getAgendamento_status_listviewItem().equals("AGENDAMENTO CONFIRMADO")){
            itemHolder.icon.setImageResource(R.drawable.ic_ball_button_green24dp);
        }

        //nao confirmado ou cancelado
        if(item.getAgendamento_status_listviewItem().contains("AGENDAMENTO NAO CONFIRMADO") ||
                item.getAgendamento_status_listviewItem().equals("CANCELADO")){
            // These are separate ifs, so the last match wins: a status containing both AGUARDANDO
            // and AGENDAMENTO NAO CONFIRMADO ends up red.
            itemHolder.icon.setImageResource(R.drawable.ic_ball_button_red24dp);
        }

        return view;
    }

    /**
     * Cached child views of one row plus the id of the item last bound to it.
     */
    private class ItemSuporte{
        long id;
        TextView txtPlaca;
        TextView txtData;
        TextView txtStatus;
        ImageView icon;
    }

}

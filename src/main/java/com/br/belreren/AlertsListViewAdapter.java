/*
 * Binds alert items to ListView rows, reusing inflated rows through a holder kept in each view's
 * tag. getView fills the text fields and picks the action button's label from the item type. In
 * every row the media image is hidden and the button is shown.
 */
package com.br.belreren;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

public class AlertsListViewAdapter extends BaseAdapter {
    private List<AlertsListViewItem> itens;
    private LayoutInflater mInflater;
    Fragment mFragment;
    Context context;

    public AlertsListViewAdapter(Context context, List<com.br.belreren.AlertsListViewItem> itens) {
        this.itens = itens;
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
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        com.br.belreren.AlertsListViewAdapter.ItemSuporte itemHolder;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // looked up once and stored in the holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.home_feed_listview_item, null);
            itemHolder = new com.br.belreren.AlertsListViewAdapter.ItemSuporte();

            itemHolder.profile_picture = (ImageView) view.findViewById(R.id.home_feed_profile_imageView);
            itemHolder.profile_name = (TextView) view.findViewById(R.id.home_feed_profile_name_textView);
            itemHolder.created_at = (TextView) view.findViewById(R.id.home_feed_created_textView);
            itemHolder.content_at = (TextView) view.findViewById(R.id.home_feed_content_textView);
            itemHolder.media = (ImageView) view.findViewById(R.id.home_feed_media_imageView);
            itemHolder.btnDone = (Button) view.findViewById(R.id.alerta_done_Button);

            view.setTag(itemHolder);

        } else {
            itemHolder = (com.br.belreren.AlertsListViewAdapter.ItemSuporte) view.getTag();
        }
        com.br.belreren.AlertsListViewItem item = itens.get(position);

        // The type decides the button label: campanha and simple_message get action_ok,
        // agendamento gets visualizar, revisao gets agendar, pesquisa gets responder, and any
        // other type, including "alerts", gets feito.
        if(item.getType().equals("campanha") || item.getType().equals("simple_message")) {
            itemHolder.btnDone.setText(R.string.action_ok);
        } else if(item.getType().equals("agendamento")){
            itemHolder.btnDone.setText(R.string.visualizar);
        } else if(item.getType().equals("revisao")){
            itemHolder.btnDone.setText(R.string.agendar);
        } else if(item.getType().equals("pesquisa")){
            itemHolder.btnDone.setText(R.string.responder);
        } else {
            itemHolder.btnDone.setText(R.string.feito);
        }
        itemHolder.id = item.getId();
        // The extra text is appended only when there is one.
        itemHolder.content_at.setText(item.getDescription() + (item.getUltima_verificacao() == null ? "" : " " + item.getUltima_verificacao()));
        itemHolder.media.setVisibility(View.GONE);
        itemHolder.btnDone.setVisibility(View.VISIBLE);

        itemHolder.created_at.setText(item.getCreated());

        return view;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ItemSuporte {
        Long id;
        ImageView profile_picture;
        TextView created_at;
        TextView profile_name;
        TextView content_at;
        ImageView media;
        Button btnDone;
    }
}

/*
 * Binds question items to list rows: each row shows the question text and the current selection
 * text, shows an answered label once that text differs from the "select" placeholder, and gives
 * disabled questions a translucent background. Rows are reused through a holder kept in the view's
 * tag.
 */
package com.br.belreren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

public class PesquisasDetailListViewAdapter extends BaseAdapter {

    private List<PesquisasDetailListViewItem> itens;
    private LayoutInflater mInflater;
    Context context;

    public PesquisasDetailListViewAdapter(Context context, List<PesquisasDetailListViewItem> itens) {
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemSuporte itemHolder;
        // A recycled view already carries its holder, so the child views are looked up only when a
        // row is inflated.
        if (view == null) {
            view = mInflater.inflate(R.layout.pesquisas_detail_listview_item, null);
            itemHolder = new ItemSuporte();
            itemHolder.txtPergunta = (TextView) view.findViewById(R.id.txtPergunta);
            itemHolder.cell = (LinearLayout) view.findViewById(R.id.perguntaCell);
            itemHolder.txtSelecione = (TextView) view.findViewById(R.id.txtSelecione);
            itemHolder.labelRespondida = (TextView) view.findViewById(R.id.labelRespondida);

            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemSuporte) view.getTag();
        }

        PesquisasDetailListViewItem item = itens.get(position);
        itemHolder.id = item.getId();
        itemHolder.txtPergunta.setText(item.getPergunta());
        itemHolder.alternativas = item.getAlternativas();
        itemHolder.txtSelecione.setText(item.getSelecionado());
        // The label and background are reset on every bind because a reused row may still show the
        // previous item's state.
        itemHolder.labelRespondida.setVisibility(View.GONE);
        if(!item.getSelecionado().equals(context.getString(R.string.selecione))) {
            itemHolder.labelRespondida.setVisibility(View.VISIBLE);
        }
        itemHolder.cell.setBackgroundColor(context.getResources().getColor(R.color.white));

        if(item.isDisabled()) {
            // Replaces the white background set above with a translucent drawable for disabled
            // questions.
            itemHolder.cell.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background_49));
        }
        return view;
    }

    private class ItemSuporte {
        long id;
        TextView txtPergunta, txtSelecione;
        LinearLayout cell;
        TextView labelRespondida;
        List alternativas;
    }
}

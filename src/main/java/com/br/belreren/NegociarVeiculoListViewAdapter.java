/*
 * Renders each deal item as a feed-style row, reusing row views through an ItemSuporte holder
 * stored in the view tag. It reads the list it was given on every call, so the owner changes that
 * list and calls notifyDataSetChanged to refresh. The row icon is chosen by comparing the item's
 * label with three localized finality strings.
 */
package com.br.belreren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.ArrayList;

public class NegociarVeiculoListViewAdapter extends BaseAdapter {

    private ArrayList<NegociarVeiculoListViewItem> itens;
    private LayoutInflater mInflater;
    private Context context;

    public NegociarVeiculoListViewAdapter(Context context, ArrayList<NegociarVeiculoListViewItem> itens) {
        // Keeps the caller's list instance rather than a copy, so the caller's changes show after
        // notifyDataSetChanged.
        this.itens = itens;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return itens.size();
    }

    public Object getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        // The position serves as the id; the deal id is read from the item instead.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSuporte holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters of the row layout are not
            // applied.
            convertView = mInflater.inflate(R.layout.home_feed_listview_item, null);
            holder = new ItemSuporte();
            holder.profile_picture = (ImageView) convertView.findViewById(R.id.home_feed_profile_imageView);
            holder.profile_name = (TextView) convertView.findViewById(R.id.home_feed_profile_name_textView);
            holder.created_at = (TextView) convertView.findViewById(R.id.home_feed_created_textView);
            holder.content_at = (TextView) convertView.findViewById(R.id.home_feed_content_textView);
            holder.media = (ImageView) convertView.findViewById(R.id.home_feed_media_imageView);

            convertView.setTag(holder);
        } else {
            holder = (ItemSuporte) convertView.getTag();
        }

        // Tags each image view with the position plus m or p, for example 3m and 3p for row 3.
        holder.media.setTag(position+"m");
        holder.profile_picture.setTag(position+"p");

        NegociarVeiculoListViewItem item = itens.get(position);

        // The icon is set only when the label matches one of the three finalities; other labels
        // show none, whatever icon the reused row last showed.
        holder.profile_picture.setImageDrawable(null);
        if(item.getProfile_name_textView().equals(context.getResources().getString(R.string.comprar_veiculo_novo)))
            holder.profile_picture.setImageResource(R.drawable.ic_car_new);

        if(item.getProfile_name_textView().equals(context.getResources().getString(R.string.comprar_veiculo_seminovo)))
            holder.profile_picture.setImageResource(R.drawable.ic_car_used);

        if(item.getProfile_name_textView().equals(context.getResources().getString(R.string.vender_meu_veiculo)))
            holder.profile_picture.setImageResource(R.drawable.ic_car_sell);

        // The media image is hidden on every row of this list.
        holder.media.setVisibility(View.GONE);
        holder.profile_name.setText(item.getProfile_name_textView());
        holder.created_at.setText(item.getCreated_textView());
        holder.content_at.setText(item.getContent_textView());
        // Records the deal id of the item last bound to this row view.
        holder.id = item.getId();

        return convertView;
    }

    /**
     * Caches the child views of one row, so findViewById runs only when a row is first inflated.
     */
    private class ItemSuporte {
        ImageView profile_picture;
        TextView profile_name;
        TextView created_at;
        TextView content_at;
        ImageView media;
        Long id;
    }
}

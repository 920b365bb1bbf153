/*
 * Binds a list of dealer items to list rows and reuses inflated rows through a holder kept as each
 * row's tag. getView fills the four texts and hides each action button when its data is empty. It
 * then attaches new click listeners that start a map or dialer intent for that row's own item.
 * When no app can handle the intent, the error is only logged and nothing else happens.
 */
package com.br.belreren;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

/**
 * Dealer rows: name, address, phone and hours, with a map button (the dealer's "lat,lng") and a
 * call button (the dialer). The list is the caller's own, refilled before notifyDataSetChanged.
 */
public class ConcessionariaListViewAdapter extends BaseAdapter {

    /**
     * getCount, getItem and getView index this list directly, so a position past its end throws.
     */
    private List<ConcessionariaListViewItem> itens;
    private LayoutInflater mInflater;
    /**
     * Kept for the click listeners, which start activities after getView has returned.
     */
    private Context context;

    public ConcessionariaListViewAdapter(Context context, List<ConcessionariaListViewItem> itens) {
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

    /**
     * The position doubles as the id, so after the list is refilled an id may point to another
     * dealer.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSuporte holder;
        // Only a fresh row is inflated and searched with findViewById; a recycled row brings its
        // filled holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.concessionaria_listview_item, null);
            holder = new ItemSuporte();
            holder.nameDealer = (TextView) convertView.findViewById(R.id.nameDealer);
            holder.addressDealer = (TextView) convertView.findViewById(R.id.addressDealer);
            holder.phoneDealer = (TextView) convertView.findViewById(R.id.phoneDealer);
            holder.workHours = (TextView) convertView.findViewById(R.id.workHours);
            holder.btnMap = (Button) convertView.findViewById(R.id.google_maps_icon_dealerlistview);
            holder.btnCall = (Button) convertView.findViewById(R.id.phone_icon_dealerlistview);

            convertView.setTag(holder);
        } else {
            holder = (ItemSuporte) convertView.getTag();
        }

        // Final so the listeners below capture this row's item; every call replaces the listeners,
        // so a recycled row's click acts on the dealer it now shows.
        final ConcessionariaListViewItem item = itens.get(position);

        holder.nameDealer.setText(Util.capitalizer(item.getNameDealer()));
        holder.addressDealer.setText(item.getAddressDealer());
        holder.phoneDealer.setText(item.getPhoneDealer());
        holder.workHours.setText(item.getWorkHours());

        // INVISIBLE keeps the button's space in the row; an invisible button gets no clicks, so
        // the map listener never runs without a position.
        holder.btnMap.setVisibility(TextUtils.isEmpty(item.getLatlngDealer()) ? View.INVISIBLE : View.VISIBLE);
        holder.btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "lat,lng" with the dealer name as the pin label
                Uri uri = Uri.parse("geo:0,0?q=" + item.getLatlngDealer() + "(" + Uri.encode(item.getNameDealer()) + ")");
                // Example: latlng "-23.5,-46.6" and name "Loja A" give
                // "geo:0,0?q=-23.5,-46.6(Loja%20A)".
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException ex) {
                    Log.e("Mapa", "Erro ao abrir o mapa", ex);
                }
            }
        });

        // Hidden when the phone is empty, so the listener below only strips a non-empty number.
        holder.btnCall.setVisibility(TextUtils.isEmpty(item.getPhoneDealer()) ? View.INVISIBLE : View.VISIBLE);
        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialing form as AgendamentoOnlineActivity: digits only, prefixed "0".
                String phoneClear = item.getPhoneDealer().replace("(", "");
                phoneClear = phoneClear.replace(")", "");
                phoneClear = phoneClear.replace(" ", "");
                phoneClear = phoneClear.replace("-", "");
                // Example: "(11) 3333-4444" becomes "1133334444" and is dialed as
                // "tel:01133334444"; other characters, such as "+" or ".", are kept.
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + "0" + phoneClear));
                    context.startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("Calling a Phone Number", "Call failed", activityException);
                }
            }
        });

        return convertView;
    }

    /**
     * The child views of one row, found once and then stored as the row's tag.
     */
    private class ItemSuporte {
        TextView nameDealer;
        TextView addressDealer;
        TextView phoneDealer;
        TextView workHours;
        Button btnMap;
        Button btnCall;
    }
}

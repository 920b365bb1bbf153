package com.br.belreren;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.model.Menu;
import com.br.belreren.narita.R;

import java.util.List;

/**
 * This adapter has one header followed by the menu rows. Position 0 is the header, and position n
 * shows menuItens entry n-1.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    Context context;

    private List<Menu> menuItens;
    private String name;
    private int profile;
    private String email;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private String profilePicture;

    // The MyAdapter Constructer
    MyAdapter(List<Menu> menuItens, String Name, String Email, int Profile, Context passedContext, String profileString) {
        this.menuItens = menuItens;
        this.name = Config.getUserName(passedContext);
        this.email = Config.getUserEmail(passedContext);
        this.profile = Config.getProfile(passedContext);
        this.profilePicture = Config.getProfileString(passedContext);
        context = passedContext;
    }

    //Here we have two ViewHolders one for the Header one for the Row elements;
    //Matching header as index Zero || The Header is the the first element in the recycler

    // Create a class for Viewholder;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView,profile;
        TextView Name;
        TextView email;
        int Holderid;
        TextView txtBadge;
        Context contxt;

        public ViewHolder(View itemView, int ViewType, Context c) {   // Creating Constructor ViewHolder with parameter View and int type.

            // ********* Please note that "Super(ItemView)" is must and should be the first thing that ViewHolder Constructor does. ****
            super(itemView);

            contxt = c;

            // Here we set the appropriate view in accordance with the the view type as passed when the holder object is created.
            itemView.setClickable(true);

            // Any view type other than TYPE_ITEM is treated as the header, so only the fields for
            // that kind are looked up and the others stay null.
            if(ViewType == TYPE_ITEM) {
                // This view is Row
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                txtBadge = (TextView)itemView.findViewById(R.id.textOne);
                // Row icons are drawn at 54% opacity.
                imageView.setAlpha(.54f);
                Holderid = 1;
            } else {
                //This view is Header
                //We are setting header items in this else statement
                Name = (TextView) itemView.findViewById(R.id.name);
                email = (TextView) itemView.findViewById(R.id.email);
                profile = (ImageView) itemView.findViewById(R.id.circleView);
                // Holderid is what onBindViewHolder checks, not the adapter view type.
                Holderid = 0;
            }
        }

    }


    //Below first we ovecride the method onCreateViewHolder which is called when the ViewHolder is
    //Created, In this method we inflate the item_row.xml layout if the viewType is Type_ITEM or else we inflate header.xml
    //if the viewType is TYPE_HEADER
    //and pass it to the view holder

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            //Inflating my item_row layout to the view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false); //Inflating the layout
            ViewHolder vhRow = new ViewHolder(v,viewType,context); //Creating ViewHolder and passing the object of type view

            return vhRow; // Returning the created object

        } else if (viewType == TYPE_HEADER) {
            //Inflating my header layout to the view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header,parent,false); //Inflating the layout

            ViewHolder vhHeader = new ViewHolder(v,viewType,context); //Creating ViewHolder and passing the object of type view

            return vhHeader; // returning created header

        }
        // This is reached only for types getItemViewType never returns.
        return null;
    }

    //Next we override a method which is called when the item in a row is needed to be displayed, here the int position
    //Tells us item at which position is being constructed to be displayed and the holder id of the holder object tell us
    //which view type is being created 1 for item row
    @Override
    public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {

        if(holder.Holderid ==1) { // as the list view starts from position 0 and  item
                                // 0 ; so i - 1
            Menu menu = menuItens.get(position-1);
            // Seteando os valores dos menus

            holder.textView.setText(menu.getDisplayName());
            holder.imageView.setImageBitmap(Config.getPic(menu.getIcon()));
            // The badge is hidden first because holders are reused. Otherwise a badge from an
            // earlier menu would stay visible on a row without one.
            holder.txtBadge.setVisibility(View.GONE);
            if(menu.getBagde() !=null) {
                holder.txtBadge.setVisibility(View.VISIBLE);
                holder.txtBadge.setText(menu.getBagde());
            }

        } else {

            // Verificando se existe foto. Caso não exista exibe drawable default.
            profilePicture = Config.getProfileString(context);
            // An empty picture string falls back to the default drawable.
            if (!profilePicture.isEmpty()) {
                holder.profile.setImageBitmap(Config.getPic(profilePicture));
            }
            else {
                holder.profile.setImageResource(R.drawable.profile_icon);
            }
            holder.Name.setText(Config.getUserName(context));
            holder.email.setText(Config.getUserEmail(context));

            // Sobrescrevendo cor para fipal.
            if ("narita".equals("fipal")) {
                holder.Name.setTextColor(Color.BLACK);
                holder.email.setTextColor(Color.BLACK);
            }

        }

    }

    @Override
    public int getItemCount() {
        // The +1 is for the header, so an empty menu list still shows one row.
        return menuItens.size()+1; // the number of items in the list will be +1 the titles including the header view.
    }


    // Witht the following method we check what type of view is being passed
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        // Only position 0 is the header.
        return position == 0;
    }
}

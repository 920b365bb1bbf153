/*
 * Binds alert items to RecyclerView rows, highlights unviewed ones and loads each item's picture
 * from its media URL in a background task. onCreateViewHolder inflates a row and ItemRowHolder
 * finds its views; onBindViewHolder fills them and starts a DownloadImageTask for each bound item
 * with media. Downloaded bitmaps go into the LruCache that the activity passes in through
 * setmMemoryCache, which must happen before any image loads. The image view's tag ties each
 * download to the row it was started for.
 */
package com.br.belreren;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class AlertsRecyclerViewAdapter extends RecyclerView.Adapter<AlertsRecyclerViewAdapter.ItemRowHolder> {

    /**
     * Shared cache supplied by the owner; it stays null until setmMemoryCache is called.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private String LOG_TAG = "ALERT ADAPTER";
    Context mContext;
    /**
     * The same list instance the activity clears and refills, so notifyDataSetChanged reflects its
     * current contents.
     */
    private List<AlertsListViewItem> itens;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public AlertsRecyclerViewAdapter(Context context, List<AlertsListViewItem> itens) {
        this.itens = itens;
        mContext = context;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView home_feed_created_textView;
        protected TextView home_feed_content_textView;
        protected TextView txtUrlToOpen;
        protected ImageView home_feed_media_imageView;
        protected LinearLayout linearLayoutItem;
        protected LinearLayout linearLayoutUrl;

        public ItemRowHolder(View view) {
            super(view);

            home_feed_created_textView = (TextView) view.findViewById(R.id.home_feed_created_textView);
            home_feed_content_textView = (TextView) view.findViewById(R.id.home_feed_content_textView);
            txtUrlToOpen = (TextView) view.findViewById(R.id.txtUrlToOpen);
            home_feed_media_imageView = (ImageView) view.findViewById(R.id.home_feed_media_imageView);
            linearLayoutItem = (LinearLayout) view.findViewById(R.id.linearLayoutItem);
            linearLayoutUrl = (LinearLayout) view.findViewById(R.id.linearLayoutUrl);
            view.setOnClickListener(this);
        }

        /**
         * Forwards the click with the holder's position, and only when a listener has been set.
         */
        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getPosition());
            }
        }
    }

    /**
     * Downloads one bitmap off the UI thread and shows it only if its ImageView is still bound to
     * the same row.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        private Context context;
        String tag;

        public DownloadImageTask(ImageView bmImage, Context context) {
            this.bmImage = bmImage;
            // Captures the row tag at creation, because by the time the download ends the view may
            // have been recycled to another row with a new tag.
            this.tag = bmImage.getTag().toString();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            bmImage.setImageResource(R.color.grey_300);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;

            try {
                // Without a network the task returns null, so the grey placeholder stays.
                if (Util.isNetworkAvailable()) {
                    mIcon11 = Config.loadBitmapFromUrl(urldisplay);
                    addBitmapToMemoryCache(urldisplay, mIcon11);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Erro: " + e.getMessage());
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                // Example: a view bound to row 3 has the tag "3m"; if it is rebound to row 10
                // before the download ends, its tag is "10m" and the row-3 picture is dropped.
                if (bmImage.getTag().toString().equals(tag)) {
                    bmImage.setImageBitmap(result);
                }
            }
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alertas_listview_item, viewGroup, false);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        AlertsListViewItem item = itens.get(i);

        itemRowHolder.home_feed_created_textView.setText(item.getCreated());
        itemRowHolder.home_feed_content_textView.setText(item.getDescription());
        // Reset first because views are recycled, so an earlier unviewed row's blue background
        // would otherwise stay on a viewed one.
        itemRowHolder.linearLayoutItem.setBackgroundResource(android.R.color.transparent);
        // Row tag that DownloadImageTask compares before setting its bitmap.
        itemRowHolder.home_feed_media_imageView.setTag(i + "m");

        if (!item.isViewed()) {
            itemRowHolder.linearLayoutItem.setBackgroundColor(mContext.getResources().getColor(R.color.blue_50));
        }

        // With media present, the image shows a grey placeholder, the link text is shown when
        // there is one, and a download starts; each bind starts a new task.
        if (item.getMedia_url() != null && !item.getMedia_url().equals("")) {
            itemRowHolder.linearLayoutUrl.setVisibility(View.VISIBLE);
            itemRowHolder.home_feed_media_imageView.setVisibility(View.VISIBLE);
            itemRowHolder.home_feed_media_imageView.setImageResource(R.color.grey_300);

            if (item.getUrl_to_open() != null && !item.getUrl_to_open().equals(""))
                itemRowHolder.txtUrlToOpen.setText(item.getUrl_to_open());
            else
                itemRowHolder.linearLayoutUrl.setVisibility(View.INVISIBLE);


            DownloadImageTask taskMedia = new DownloadImageTask(itemRowHolder.home_feed_media_imageView, mContext);
            String[] url = {item.getMedia_url()};
            taskMedia.execute(url);

        } else {
            // INVISIBLE keeps the link area's space in the layout, unlike GONE.
            itemRowHolder.linearLayoutUrl.setVisibility(View.INVISIBLE);
            itemRowHolder.home_feed_media_imageView.setVisibility(View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itens ? itens.size() : 0);
    }

    public LruCache<String, Bitmap> getmMemoryCache() {
        return mMemoryCache;
    }

    public void setmMemoryCache(LruCache<String, Bitmap> mMemoryCache) {
        this.mMemoryCache = mMemoryCache;
    }

    /**
     * Keeps the first bitmap stored for a URL; later downloads of the same URL don't replace it.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}

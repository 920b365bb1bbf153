/*
 * Binds a list of two-string rows to image cards in a RecyclerView, taking each picture from a
 * shared in-memory bitmap cache or downloading it on a background task. onBindViewHolder tags the
 * card's ImageView with its position and looks up the cache by picture URL. On a miss it starts a
 * DownloadImageTask, which loads the bitmap, stores it in the cache and shows it only if the view
 * still carries the same tag. The cache is supplied from outside and is used both by binding and
 * by the download tasks.
 */
package com.br.belreren.adapter;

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

import com.br.belreren.Config;
import com.br.belreren.Util;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.List;

public class ImageCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each row holds the picture URL at index 0 and the URL to open at index 1.
     */
    private List<String[]> mList;
    private LayoutInflater mLayoutInflater;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private Context mContext;
    /**
     * Not created here: setmMemoryCache must be called before the first row is bound, because
     * getBitmapFromMemCache uses it directly.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageCardAdapter(Context c, List<String[]> l) {
        mContext = c;
        mList = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.image_cardview, viewGroup, false);

        MyViewHolder mvh = new MyViewHolder(v);

        return mvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder itemRowHolder = (MyViewHolder) viewHolder;

        String[] c = mList.get(position);

        itemRowHolder.urlPicture = c[0];
        itemRowHolder.urlToOpen = c[1];
        // The tag marks which row this view currently shows, e.g. position 3 gives "3m"; a
        // download started for that row compares against it when it finishes.
        itemRowHolder.imgPicture.setTag(position + "m");
        Bitmap profileMedia = getBitmapFromMemCache(c[0]);
        if(profileMedia != null) {
            itemRowHolder.imgPicture.setImageBitmap(profileMedia);
        }else {
            // On a cache miss a new task starts on every bind, so scrolling back to a row that is
            // still uncached starts another download.
            DownloadImageTask taskMedia = new DownloadImageTask(itemRowHolder.imgPicture, mContext);
            String[] url = {c[0]};
            taskMedia.execute(url);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    public LruCache<String, Bitmap> getmMemoryCache() {
        return mMemoryCache;
    }

    public void setmMemoryCache(LruCache<String, Bitmap> mMemoryCache) {
        this.mMemoryCache = mMemoryCache;
    }

    /**
     * Keeps the first bitmap stored under a key; a later one for the same URL is dropped.
     */
    public  void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public  Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgPicture;
        private String urlPicture;
        private String urlToOpen;
        //urlPicture guarda a URL de baixar a imagem

        public MyViewHolder(View itemView) {
            super(itemView);
            imgPicture = (ImageView) itemView.findViewById(R.id.imgPicture);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String tag;
        private Context context;

        public DownloadImageTask(ImageView bmImage, Context context) {
            this.bmImage = bmImage;
            // Captured at creation so onPostExecute can tell whether the view was rebound to
            // another row during the download.
            this.tag = bmImage.getTag().toString();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shows a grey placeholder so a recycled view does not keep the previous row's picture
            // while loading.
            bmImage.setImageResource(R.color.grey_300);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                // Without a network nothing is tried and null is returned, leaving the placeholder
                // in place.
                if (Util.isNetworkAvailable()) {
                    mIcon11 = Config.loadBitmapFromUrl(urldisplay);
                    addBitmapToMemoryCache(urldisplay, mIcon11);
                }
            } catch (Exception e) {
                Log.e("Download Image", "Erro: " + e.getMessage());
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // If the view now shows another row, e.g. the tag changed from "3m" to "11m", the
                // bitmap is not shown here but stays cached for when row 3 is bound again.
                if (bmImage.getTag().toString().equals(tag)) {
                    bmImage.setImageBitmap(result);
                }
            }
        }
    }
}

/*
 * Adapter that fills home feed ListView rows using a view holder. Each row shows a profile
 * picture, a name, a creation text, content text and an optional media image. Images are looked up
 * by URL in an LruCache supplied through setmMemoryCache; on a miss, a DownloadImageTask fetches
 * the image in the background and stores it in that cache. The task applies the bitmap only if the
 * ImageView still carries the position tag it had when the task was created, so recycled rows do
 * not show another row's image. The cache must be set before the first getView call, since lookups
 * use it without a null check.
 */
package com.br.belreren;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class HomeFeedListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<HomeFeedListViewItem> itens;
    /**
     * Keys are image URL strings, and the cache stays null until setmMemoryCache is called.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    Fragment mFragment;
    Context context;

    public HomeFeedListViewAdapter(Context context, List<HomeFeedListViewItem> itens, Fragment mFragment) {
        //Itens que preencheram o listview
        this.itens = itens;

        //Objeto responsável por pegar o Layout do item.
        mInflater = LayoutInflater.from(context);
        this.mFragment = mFragment;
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
        //Pega o ID do Item
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //Cria o ItemSuporte
        ItemSuporte itemHolder;

        //Se a view estiver nula (nunca criada), inflamos o layout nela.
        if (view == null) {
            //Infla o layout para podermos pegar as views.
            view = mInflater.inflate(R.layout.home_feed_listview_item, null);

            //Cria um item de suporte para não precisarmos sempre
            //inflar as mesmas informações.
            itemHolder = new ItemSuporte();
            itemHolder.profile_picture = (ImageView) view.findViewById(R.id.home_feed_profile_imageView);
            itemHolder.profile_name = (TextView) view.findViewById(R.id.home_feed_profile_name_textView);
            itemHolder.created_at = (TextView) view.findViewById(R.id.home_feed_created_textView);
            itemHolder.content_at = (TextView) view.findViewById(R.id.home_feed_content_textView);
            itemHolder.media = (ImageView) view.findViewById(R.id.home_feed_media_imageView);

            //Define os suportes na view para um futuro reuso.
            view.setTag(itemHolder);
        } else {
            //Se a view já existe, recuperamos os suportes dela.
            itemHolder = (ItemSuporte) view.getTag();
        }

        // The position plus a suffix, such as "3m" and "3p", gives the media and profile views of
        // one row different tags. This must be set before any DownloadImageTask is constructed,
        // because the task copies the tag at that moment.
        itemHolder.media.setTag(position+"m");
        itemHolder.profile_picture.setTag(position + "p");

        //Pegamos os dados do HomeFeedListViewItem referente a posição.
        HomeFeedListViewItem item = itens.get(position);

        //Definimos a imagem padrão do imageView da mídia
        itemHolder.profile_picture.setImageResource(R.color.grey_300);
        // Both images are reset on every bind, otherwise a recycled view keeps the previous row's
        // bitmap until its own download finishes.
        itemHolder.media.setImageResource(R.color.grey_300);

        //Carregando a imagem com DownloadImageTask

        if(!item.getHome_feed_media_imageView().equals("")) {
            // An empty media URL hides the image view; equals is called on the URL, so it must not
            // be null.
            itemHolder.media.setVisibility(View.VISIBLE);

            // The URL is the cache key, which is the same key DownloadImageTask uses when it
            // stores the bitmap.
            Bitmap imageMedia = getBitmapFromMemCache(item.getHome_feed_media_imageView());
            if (imageMedia != null) {
                itemHolder.media.setImageBitmap(imageMedia);
            } else {
                // A miss starts a download each time the row is bound, so scrolling back before a
                // task finishes starts another download for the same URL.
                DownloadImageTask taskMedia = new DownloadImageTask(itemHolder.media, context);
                String[] url = {item.getHome_feed_media_imageView()};
                taskMedia.execute(url);
            }

        }else{
            itemHolder.media.setVisibility(View.GONE);
        }

        // The profile picture has no empty check, so it is always looked up and, on a miss,
        // downloaded.
        Bitmap profileMedia = getBitmapFromMemCache(item.getHome_feed_profile_imageView());
        if (profileMedia != null) {
            itemHolder.profile_picture.setImageBitmap(profileMedia);
        }else {
            DownloadImageTask task = new DownloadImageTask(itemHolder.profile_picture, context);
            String[] url = {item.getHome_feed_profile_imageView()};
            task.execute(url);
        }

        itemHolder.profile_name.setText(item.getHome_feed_profile_name_textView());
        itemHolder.created_at.setText(item.getHome_feed_created_textView());
        itemHolder.content_at.setText(item.getHome_feed_content_textView());
        itemHolder.id = item.getId();

        return view;
    }

    public LruCache<String, Bitmap> getmMemoryCache() {
        return mMemoryCache;
    }

    public void setmMemoryCache(LruCache<String, Bitmap> mMemoryCache) {
        this.mMemoryCache = mMemoryCache;
    }

    /**
     * Stores only when the key is absent, so the first bitmap cached for a URL is the one kept.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    //Classe de suporte para as views contidas no layout.
    private class ItemSuporte {
        ImageView profile_picture;
        TextView profile_name;
        TextView created_at;
        TextView content_at;
        ImageView media;
        Long id;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String tag;
        private Context context;

        public DownloadImageTask(ImageView bmImage, Context context) {
            this.bmImage = bmImage;
            // Captures the view's current tag, for example "5p", for comparison in onPostExecute.
            tag = bmImage.getTag().toString();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            bmImage.setImageResource(R.color.grey_400);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                // With no network, no request is made and the result stays null, which leaves the
                // grey_400 placeholder in place.
                if(Util.isNetworkAvailable()) {
                    URL url = new URL(urldisplay);
                    URLConnection con = url.openConnection();
                    // Allows 100 ms to connect and 1000 ms to read; a timeout throws, is logged by
                    // the catch, and null is returned.
                    con.setConnectTimeout(100);
                    con.setReadTimeout(1000);
                    InputStream in = con.getInputStream();
                    mIcon11 = BitmapFactory.decodeStream(in);
                    in.close();
                    // Runs on the background thread, so the bitmap is cached even when
                    // onPostExecute later discards it.
                    addBitmapToMemoryCache(urldisplay, mIcon11);
                }
            } catch (Exception ex) {
                Log.e("Error", "Erro: " + ex.getMessage());
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // If the view was rebound while downloading, for example from "2m" to "7m", the tags
            // differ and the bitmap is not shown.
            if (result != null && bmImage.getTag().toString().equals(tag)) {
                bmImage.setImageBitmap(result);
            }

        }
    }

}

/*
 * Shows a feed of tweets for the accounts of the user's selected company. The screen has a
 * swipe-to-refresh list, an alert counter in the action bar and a first-run guided tour. On
 * creation, a background task first makes sure a company is stored, opening a selection screen
 * whose result restarts the task if none is. It then fills the account names, and its completion
 * starts the feed download and the tour check. The download fetches each account's timeline with a
 * bearer token, inserts the tweets into a local SQLite table and rebuilds the visible list from
 * that table. The fragment and its tasks share the destroyed flag, the progress dialog, since_id
 * and the alert count.
 */
package com.br.belreren;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the tour button listener and the tour ViewPager's page listener, so a button tap
 * and a swipe drive the same tour steps.
 */
public class DetailFragment extends Fragment implements TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener {

    private static String LOG_TAG = "DETAIL";
    /**
     * Holds the newest tweet id seen. readTwitterFromDb sets it from the first row it reads, and
     * getTwitterStream overwrites it with each account's stored value before that account's
     * request.
     */
    private Long since_id;
    private ListView homeFeedListView;
    private HomeFeedListViewAdapter feedAdapter;
    /**
     * Static and parsed in onCreate, so a non-numeric stored value makes Long.parseLong throw
     * there. It is passed to the alerts screen, the company screen and the tour and alert
     * requests.
     */
    public static Long server_user_id;
    private ProgressBar progressBar;
    private TextView lblNenhumaNoticia;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<HomeFeedListViewItem> feedlist;
    /**
     * Bitmap cache handed to the feed adapter; its capacity and entry sizes are both counted in
     * kilobytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Request code for the company selection screen, checked again in onActivityResult.
     */
    static final int SELECT_EMPRESA = 3;
    private TextView notifCountTextView;
    /**
     * Set in onDestroy; the download task checks it before opening the dialog, before requesting
     * and before touching views.
     */
    private Boolean destroyed = false;
    /**
     * Written by AlertsNotificationCountTask's background work and read when the menu is built and
     * when that task finishes. It stays 0 if the request fails.
     */
    int mNotifCount = 0;
    private ToolTipView myToolTipView;
    private TextView txtInvisible;
    private ViewPager viewPager;
    private TourPagerAdapter tourPagerAdapter;
    /**
     * Tour step counter: 0 is the first page, 1 is the second page with the feed tooltip, 2 is the
     * notification tooltip, and anything above 2 ends the tour.
     */
    private int currentTourIndex;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        destroyed = false;
        server_user_id = Long.parseLong(Config.getServerUserId(getActivity()));

        // The company check and account name loading must finish first; that task's onPostExecute
        // then starts the download and the tour check.
        PopulateTwitterScreenNamesTask task = new PopulateTwitterScreenNamesTask();
        task.execute();

        // Example: a 256 MB heap gives 262144 KB here and a 32768 KB cache below. sizeOf also
        // reports kilobytes, so a 1000x1000 ARGB_8888 bitmap of 4,000,000 bytes counts as 3906.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

  @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the cleanup so any task finishing afterwards sees the fragment as gone.
        destroyed = true;
        // A feed download still running skips its onPostExecute, so its dialog is closed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ModelTwitter tw = new ModelTwitter();
        tw.setContext(getActivity());
        tw.shrink();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The alert count is fetched on every resume, so returning from the alerts screen
        // refreshes the badge.
        AlertsNotificationCountTask taskAlerts = new AlertsNotificationCountTask();
        taskAlerts.execute();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_detail, menu);

        // Get the notifications MenuItem and
        // its action view with the alerts counter
        MenuItem item = menu.findItem(R.id.action_detail_new);
        // Replaces the item's action view with the counter layout; the badge TextView lives inside
        // it.
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);

        View view = MenuItemCompat.getActionView(item);

        // Looked up only once; later menu creations reuse the first reference.
        if (notifCountTextView == null) {
            notifCountTextView = (TextView) view.findViewById(R.id.textOne);

        }

        notifCountTextView.setText(String.valueOf(mNotifCount));
        // A zero count hides the badge. AlertsNotificationCountTask shows it again when a non-zero
        // count arrives.
        if (mNotifCount == 0) {
            notifCountTextView.setVisibility(View.GONE);
        }
        //Ao clicar no botão de alertas, abre tela de Alertas
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the alerts screen only when the clicked view carries the menu item's id;
                // the slide animation is applied right after starting it.
                if (v.getId() == R.id.action_detail_new) {
                    Intent intent = new Intent(getActivity(), AlertsActivity.class);
                    intent.putExtra("server_user_id", server_user_id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in,  R.anim.left_slide_out);
                }
            }
        });

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection reports as handled without doing anything else.
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.menu_detail_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Starts at 0, meaning no newest tweet is known until the table is read.
        since_id = Long.parseLong("0");

        homeFeedListView = (ListView) view.findViewById(R.id.homeFeedListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        // The adapter keeps this list. Tasks refill it in place and call notifyDataSetChanged
        // rather than replacing it.
        feedlist = new ArrayList<HomeFeedListViewItem>();
        feedAdapter = new HomeFeedListViewAdapter(getActivity(), feedlist, this);

        feedAdapter.setmMemoryCache(mMemoryCache);
        homeFeedListView.setAdapter(feedAdapter);

        //Quando o user 'arrastar para cima' (tipo um swipe down), executa a task de baixar a string do Twitter.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh task is created on each refresh because an AsyncTask instance can be
                // executed only once.
                DownloadTwitterTask task = new DownloadTwitterTask();
                task.execute();
            }
        });

        //Ao clicar em uma linha do feed, verifica se tem link dentro do texto e
        //abre o primeiro link encontrado.
        homeFeedListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Only the first link found in the tweet text is opened; a tweet without
                        // links ignores the click.
                        HomeFeedListViewItem item = feedlist.get(position);
                        String[] urls = Util.extractLinks(item.getHome_feed_content_textView());
                        if (urls.length!=0) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(urls[0]));
                            startActivity(i);
                        }
                    }
                }
        );


        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lblNenhumaNoticia = (TextView) view.findViewById(R.id.lblNenhumaNoticia);
        // Empty view used as the anchor for the first tour tooltip.
        txtInvisible = (TextView) view.findViewById(R.id.txtInvisible);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //     Callback função auto chamada ao fechar(finish) a Activity EmpresasActivity utilizada para a seleção da propriedade do Twitter que deseja visualizar
        if (requestCode == SELECT_EMPRESA) {
            PopulateTwitterScreenNamesTask task = new PopulateTwitterScreenNamesTask();
            task.execute();
        }
    }

    /**
     * Fills the given list with up to 300 stored tweets, highest tweet_id first, and records the
     * highest id in since_id. An exception is logged and leaves whatever was already added to the
     * list. The database is closed in finally.
     */
    private void readTwitterFromDb(List<HomeFeedListViewItem> loaded) {

        MyAppDbHelper mDbHelper = null;
        SQLiteDatabase db = null;
        try {
            mDbHelper = new MyAppDbHelper(getActivity());
            db = mDbHelper.getReadableDatabase();


            String[] projection = {
                    "_id",
                    "tweet_id",
                    "screen_name",
                    "user_name",
                    "created_at",
                    "content",
                    "profile_image_url",
                    "media_url"
            };

            String sortOrder =
                    "tweet_id DESC";

            Cursor cursor =
                    db.query(
                            "tweets",  // The table to query
                            projection,           // The array of columns to return (pass null to get all)
                            null, // The columns for the WHERE clause
                            null,// The values for the WHERE clause
                            null,                // don't group the rows
                            null,                 // don't filter by row groups
                            sortOrder,          // The sort order
                            "300"             // The limit of rows
            );

            // Positions the cursor on the first row so the do-while below can read it before
            // advancing.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // The given list is cleared only when rows exist. With an empty table, its
                // previous items stay.
                loaded.clear();
                Boolean first = true;
                do {
                    HomeFeedListViewItem item = new HomeFeedListViewItem();

                    Long tweet_id = cursor
                            .getLong(cursor
                                    .getColumnIndex("tweet_id"));

                    // Because of the descending sort, the first row holds the largest id; rows
                    // 1005, 1003 and 990 set since_id to 1005.
                    if (first) {
                        since_id = tweet_id;
                        first = false;
                    }

                    String user_name = cursor
                            .getString(cursor
                                    .getColumnIndex("user_name"));

                    String created_at = cursor
                            .getString(cursor
                                    .getColumnIndex("created_at"));

                    String content = cursor
                            .getString(cursor
                                    .getColumnIndex("content"));

                    String profile_image_url = cursor
                            .getString(cursor
                                    .getColumnIndex("profile_image_url"));

                    // A NULL media_url becomes an empty string, so every item gets a non-null
                    // media value.
                    String mediaUrl = "";
                    if (cursor.isNull(cursor
                            .getColumnIndex("media_url"))) {

                    } else {
                        mediaUrl = cursor
                                .getString(cursor
                                        .getColumnIndex("media_url"));
                    }

                    item.setId(tweet_id);
                    item.setHome_feed_profile_imageView(profile_image_url);
                    item.setHome_feed_profile_name_textView(user_name);
                    item.setHome_feed_created_textView(created_at);
                    item.setHome_feed_content_textView(content);
                    item.setHome_feed_media_imageView(mediaUrl);

                    loaded.add(item);

                } while (cursor.moveToNext());
            } else {
                // With no rows, nothing is added and since_id keeps its previous value.
                Log.e("Nenhum registro ?:", "nada");
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Erro", "Erro ao ler Twitter from DB: " + ex.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }



    /**
     * Parses a timeline JSON array and inserts one row per tweet. There is no transaction, so if a
     * tweet fails to parse, the rows inserted before it remain and the rest are skipped.
     */
    private void processTwitterJSONArray(String twitterJSONString) {

        MyAppDbHelper mDbHelper = new MyAppDbHelper(getActivity());
        SQLiteDatabase db = null;

        try {
            db = mDbHelper.getWritableDatabase();

            //Cria o JSONArray contendo todos os tweets retornados pela chamada de API no Twitter.
            JSONArray tweets = new JSONArray(twitterJSONString);

            // One ContentValues is reused for every tweet; clearing it first keeps keys from an
            // earlier tweet out of the next row.
            ContentValues values = new ContentValues();

            for (int i = 0; i < tweets.length(); i++) {

                JSONObject tweet = tweets.getJSONObject(i);
                JSONObject user = tweet.getJSONObject("user");

                String mediaUrl = "";
                // Only the first media entry is kept; a tweet without entities.media stores an
                // empty string.
                if (tweet.has("entities") && tweet.getJSONObject("entities").has("media")) {
                    mediaUrl = tweet.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getString("media_url");
                }

                values.clear();
                values.put("tweet_id", tweet.getLong("id"));
                // Stored in lowercase to match the lowercase lookups made in getTwitterStream.
                values.put("screen_name", user.getString("screen_name").toLowerCase());
                values.put("user_name", user.getString("name"));

                Date twitterDate = Config.getTwitterDate(tweet.getString("created_at"));
                // Formats a date as display text such as "05 Mar, 14:30". The column is therefore
                // not time-sortable, and the list order relies on tweet_id.
                String twitterDateString = DateFormat.format("dd MMM, HH:mm", twitterDate).toString();

                values.put("created_at", twitterDateString);
                values.put("content", tweet.getString("full_text"));
                values.put("profile_image_url", user.getString("profile_image_url"));
                values.put("media_url", mediaUrl);

                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so one
                // rejected row does not stop the loop.
                db.insert("tweets", "NULL", values);

            }
        } catch (Exception ex) {
            Log.e("Erro", "Erro ao converter twitterString: " + ex.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    //Verifica se há uma empresa selecionada para então popular os nomes das propriedades do Twitter.
    //Retorna false se nenhuma empresa foi selecionada.
    private boolean verificaEmpresaArmazenada() {
        // Returns true when a company id is stored. Otherwise it launches the selection screen for
        // a result and returns false.
        boolean retorno = true;
        //Verifica se o user já selecionou uma empresa.
        if (Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, getActivity()).equals("")) {
            //Se não selecionou ainda abre a tela de listagem + seleção das empresas.
            Intent intent = new Intent(getActivity(), EmpresasActivity.class);
            intent.putExtra("server_user_id", server_user_id);
            intent.putExtra("title", getString(R.string.qual_sua_empresa_preferida));
            startActivityForResult(intent, SELECT_EMPRESA);
            retorno = false;
        }
        return retorno;
    }



    //Inicia o tour
    private void iniciaTour() {

        // Builds two tour pages: a welcome page with the app and user names, and an empty second
        // page whose content comes from the tooltips.
        String userName = Config.getUserFirstName(getActivity());


        List<String[]> messages = new ArrayList<>();

        String[] message01 = new String[]{
                getString(R.string.este_e_o_app_tour, getString(R.string.app_name)),
                getString(R.string.bem_vindo_username, userName)};

        messages.add(message01);

        String[] message02 = new String[]{"", ""};
        messages.add(message02);

        // Initializing the adapter and adding all the views representing the pages of introduction

        tourPagerAdapter = new TourPagerAdapter(getActivity(), messages);
        tourPagerAdapter.setmListener(this);

        // Initializing the view pager
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        // Binding the adapter
        viewPager.setAdapter(tourPagerAdapter);
        // Resets the step so the first button press moves to step 1.
        currentTourIndex = 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Swiping back to the first page removes any tooltip and resets the step, so moving
        // forward again replays step 1.
        if (position == 0) {
            if (myToolTipView != null) {
                myToolTipView.remove();
            }
            TourHelper.changeViewPagerButtonText(viewPager, 0, getString(R.string.proximo));
            currentTourIndex = 0;
        } else if (position == 1) {
            // A swipe reaches page 1 with the step still 0, so step 1 runs without scrolling
            // again. A button press has already set the step to 1 before the scroll, so this
            // branch is skipped.
            if (position != currentTourIndex) {
                onNextClick(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // navigates to next tutorial slide

    @Override
    public void onNextClick(Boolean scrolled) {
        // Trace: the first press moves to step 1, scrolls to page 1 and shows the feed tooltip.
        // The second press moves to step 2, relabels the button and points at the alert badge. The
        // third press moves to step 3, removes the tooltip, empties the pager and reports the tour
        // as seen.
        currentTourIndex += 1;

        if (currentTourIndex == 1) {
            if (!scrolled) {
                viewPager.setCurrentItem(1, true);
            }
            if (myToolTipView != null) {
                myToolTipView.remove();
            }

            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.proximo));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.acompanhe_aqui_as_ultimas_noticias_da_concessionaria), txtInvisible);
        }

        if (currentTourIndex == 2) {
            // The tooltip created in step 1 is removed before the next one is shown.
            myToolTipView.remove();
            TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.ok_entendi));
            myToolTipView = TourHelper.showPopupDialogForItem(getActivity(), getString(R.string.veja_aqui_suas_notificacoes), notifCountTextView);
        }

        if (currentTourIndex > 2) {
            myToolTipView.remove();
            // A null adapter removes the pages, which makes the tour disappear.
            viewPager.setAdapter(null);
            TourViewedTask tourViewedTask = new TourViewedTask();
            tourViewedTask.execute();
        }
    }

    /**
     * Reports the tour as seen in the background. The result is "ok" or null on failure, and
     * onPostExecute does not use it.
     */
    private class TourViewedTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String retorno = null;
            try {
                ModelClient.telaTourVista(server_user_id, "main_feed");
                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Asks whether to show the tour. A failed request returns null, and Boolean.TRUE.equals treats
     * null as false, so no tour starts.
     */
    private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean retorno = null;
            try {
                retorno = ModelClient.exibeTelaTour(server_user_id, "main_feed");
            } catch (Exception ex) {
                Log.e("Erro", "Erro: " + ex.getMessage());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if (Boolean.TRUE.equals(s)) {
                iniciaTour();
            }
        }
    }


    //Obtem quantidade de alertas
    private class AlertsNotificationCountTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                ModelAlerts alerts = new ModelAlerts();
                alerts.setClient_id(server_user_id);
                String responseString = alerts.getAlertsQuantity();
                JSONArray responseArray = new JSONArray(responseString);
                JSONArray arrayTmp = responseArray.getJSONArray(0);
                JSONObject responseObj = arrayTmp.getJSONObject(0);
                mNotifCount = responseObj.getInt("alert");

            } catch (Exception ex) {
                Log.e("Erro Alerts", "Erro: " + ex.getMessage());
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a non-zero count updates and shows the badge; a zero leaves the badge as it
            // was.
            if (mNotifCount != 0 && notifCountTextView != null) {
                notifCountTextView.setText(String.valueOf(mNotifCount));
                notifCountTextView.setVisibility(View.VISIBLE);
            }

        }
    }



    //Popula os nomes das contas do Twitter da empresa selecionada e em seguida baixa o feed.
    private class PopulateTwitterScreenNamesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            //Entra aqui se a empresa já foi verificada e possui valor válido.
            if (verificaEmpresaArmazenada()) {
                //Preenche o screenName na tabela de twitterAccount.
                ModelTwitter tw = new ModelTwitter();
                tw.setContext(getActivity());
                String empresaIdSelecionada = Config.getPreferencesString(Config.ULTIMA_COMPANYID_SELECIONADA, getActivity());
                tw.ultimaEmpresaIdSelecionada = empresaIdSelecionada;
                tw.getTwitterScreenNames(true);

                //Verifica se a empresa possui marcas.
                ModelMarcas modelMarcas = new ModelMarcas();
                modelMarcas.setContext(getActivity());
                modelMarcas.hasMarcas();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            // The download runs even when no company is stored, using whatever account names the
            // configuration holds.
            DownloadTwitterTask downloadTask = new DownloadTwitterTask();
            downloadTask.execute();
            //Executa o procedimento de verificar se irá exibir a tela com os tours para este usuário.
            VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
            verificaExibeTourTask.execute();
        }
    }



    //DownLoadTwitterTask
    private class DownloadTwitterTask extends AsyncTask<String, Void, String> {
        final static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
        final static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
        final static String TwitterTokenURL = "https://api.twitter.com/oauth2/token";
        final static String TwitterStreamURL = "https://api.twitter.com/1.1/statuses/user_timeline.json?tweet_mode=extended&";
        /**
         * Account names split on ';' in onPreExecute; "a;b;c" gives three requests.
         */
        private String[] screenNames;
        /**
         * Tweets requested per account, so roughly 100 are shared across all accounts.
         */
        private int countTweets;
        private String bearer = "YOUR_BEARER_TOKEN";
        Boolean updateAdapter = false;
        /**
         * Filled on the background thread and copied into feedlist on the UI thread in
         * onPostExecute.
         */
        private List<HomeFeedListViewItem> loaded = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            // A swipe refresh shows its own spinner, so the blocking dialog is opened only for
            // other starts, and only while the fragment is alive.
            if (!mSwipeRefreshLayout.isRefreshing() && !destroyed) {
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.carregando_aguarde), true);
            }
            screenNames = Config.getTwitterScreenNames(getActivity()).split(";");
            lblNenhumaNoticia.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            if (destroyed) {
                return null;
            }

            String resultTemp = null;
            // Integer division runs before rounding: 3 accounts give 100/3 = 33 each, and 7
            // accounts give 14 each.
            countTweets = Math.round(100 / this.screenNames.length);

            for (int i = 0; i < this.screenNames.length; i++) {
                resultTemp = getTwitterStream(this.screenNames[i]);
                // An empty array means no new tweets, and "nada" is the value getTwitterStream
                // returns when its request fails; both are skipped.
                if (!resultTemp.trim().equals("[]") && !resultTemp.equals("nada")) {
                    updateAdapter = true;
                    processTwitterJSONArray(resultTemp);
                }
            }

            // The list is always rebuilt from the database, capped at 300 rows, whether or not
            // anything new came in, so the screen shows stored tweets even when every request
            // failed. onPostExecute puts it in the adapter's list on the UI thread.
            readTwitterFromDb(loaded);
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            if (!destroyed) {

                // Stops whichever indicator onPreExecute chose: the swipe spinner or the dialog.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    progressDialog.dismiss();
                }

                feedlist.clear();
                feedlist.addAll(loaded);
                feedAdapter.notifyDataSetChanged();
                // onPreExecute hid this label, so it reappears only when the rebuilt list is
                // empty.
                if (feedlist.size() == 0) {
                    lblNenhumaNoticia.setVisibility(View.VISIBLE);
                }
            }
        }

        // get the user timeline of a screen name as a JSON string
        private String getTwitterStream(String screenName) {
            // Returned unchanged when any step below throws.
            String results = "nada";

            try {
                String param = "count=" + String.valueOf(countTweets) + "&screen_name=";

                // Needs the network only when no token is stored; otherwise it reads preferences.
                bearer = getBearer();
                //Pega o since_id já armazenado para este screen name
                ModelTwitter tw = new ModelTwitter();
                tw.setContext(getActivity());
                // With a stored id, the name becomes "acme&since_id=990", so only tweets newer
                // than 990 are requested. With 0, the full latest count is requested.
                since_id = tw.getSinceId(screenName.toLowerCase());
                if (since_id != 0) {
                    screenName += "&since_id=" + String.valueOf(since_id);
                }

                URL url = new URL(TwitterStreamURL + param + screenName.toLowerCase());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + bearer);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("GET");
                Scanner inStream = new Scanner(conn.getInputStream());
                String response = "";

                // Lines are joined without separators, which leaves JSON content intact.
                while (inStream.hasNextLine())
                    response += inStream.nextLine();
                inStream.close();
                results = response;

            } catch (Exception ex) {
                Log.e("ERRO:", "Erro: " + ex.getMessage());
            }


            return results;
        }

        // returns the stored bearer token, requesting a new one if none is stored
        private String getBearer() {
            // Reads the stored token; an empty value triggers a client-credentials request whose
            // token is saved for later calls.
            String retorno = Config.getBearer(getActivity());

            //Se não tem token válido, obtém o token, armazena e retorna para uso.
            if (retorno.isEmpty()) {
                try {
                    String response = "";
                    // The key and secret are URL-encoded, joined with a colon and Base64-encoded
                    // without line wraps to form the Basic credentials.
                    String urlApiKey = URLEncoder.encode(CONSUMER_KEY, "UTF-8");
                    String urlApiSecret = URLEncoder.encode(CONSUMER_SECRET, "UTF-8");
                    String combined = urlApiKey + ":" + urlApiSecret;
                    String base64Encoded = Base64.encodeToString(combined.getBytes(), Base64.NO_WRAP);

                    URL url = new URL(TwitterTokenURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Authorization", "Basic " + base64Encoded);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    String param = "grant_type=client_credentials";
                    PrintWriter out = new PrintWriter(conn.getOutputStream());
                    out.print(param);
                    out.close();
                    Scanner inStream = new Scanner(conn.getInputStream());

                    while (inStream.hasNextLine())
                        response += inStream.nextLine();
                    JSONObject jsonObj = new JSONObject(response);
                    // The token is kept and saved only when token_type is "bearer". Otherwise the
                    // empty value is returned, and the next call requests again.
                    if (jsonObj.getString("token_type").equals("bearer")) {
                        retorno = jsonObj.getString("access_token");

                        //Armazena o token nas preferences.
                        HashMap<String, String> twitter = new HashMap<>();
                        twitter.put("bearer", retorno);
                        Config.savePreferences(twitter, getActivity());
                    }
                } catch (Exception ex) {
                    Log.e("ERRO:", ex.getMessage());
                }
            }

            return retorno;
        }

    }


    /**
     * Shows the progress bar and fills feedlist from the database on the UI thread. It falls back
     * to a download when the list is still empty.
     */
    private class PopulateTwitterFeedTask extends AsyncTask<Void, Void, String> {


        public PopulateTwitterFeedTask() {
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // When the table is empty, readTwitterFromDb leaves feedlist untouched, so the size
            // check below sees its previous contents.
            readTwitterFromDb(feedlist);
            feedAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            if (feedlist.size() == 0) {
                DownloadTwitterTask task = new DownloadTwitterTask();
                task.execute();
            }
        }
    }

}

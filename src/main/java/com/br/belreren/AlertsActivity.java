/*
 * Shows the client's push notifications and alerts in a vertical RecyclerView and marks an entry
 * as viewed when it is tapped. onCreate reads the user id, builds the toolbar, an image cache
 * sized from the heap, and an adapter over a shared list, then starts AlertsNotificationListTask.
 * That task parses the server reply off the UI thread and swaps the list contents on the UI
 * thread. Taps reach onClickListener through RecyclerViewTouchListener, which opens the item's
 * link and, for an unviewed item, runs AlertsNotificationDoneTask. That task then either closes
 * the screen or reloads the list.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsActivity extends ActionBarActivity implements RecyclerViewOnClickListenerHack {

    /**
     * Client id sent with the list request; the launching intent must carry it as a Long extra
     * under "server_user_id", otherwise the getExtras() call or the cast in onCreate throws.
     */
    private Long server_user_id;
    private String LOG_TAG = "ALERTS";
    private ProgressBar progressBar;
    private Toolbar toolbar;
    /**
     * Bitmap cache handed to the adapter, which fills it with downloaded media keyed by URL.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Backing list shared by reference with the adapter; it is only changed in place (clear and
     * addAll) on the UI thread, so the adapter sees the new rows.
     */
    private List<com.br.belreren.AlertsListViewItem> list;
    private RecyclerView mRecyclerView;
    private com.br.belreren.AlertsRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        //Buscar parâmetros passados para a activity
        this.server_user_id = (Long) getIntent().getExtras().get("server_user_id");

        //Indicador de carregamento
        progressBar = (ProgressBar) findViewById(R.id.progress);

        //Montar toolbar e configurar título
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.alertas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Cache das imagens
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is an eighth of the heap limit in kilobytes, matching sizeOf below, which
        // also counts kilobytes: a 64 MB heap gives 65536 / 8 = 8192 KB, and a 400x300 ARGB_8888
        // bitmap (480000 bytes) costs 468 of them.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        mRecyclerView = (RecyclerView) findViewById(R.id.alertas_recyclerView);
        // A fixed size lets the RecyclerView skip re-measuring itself when item content changes.
        mRecyclerView.setHasFixedSize(true);

        // Taps are detected by this listener rather than in the adapter; this activity is both the
        // context and the callback that receives the tapped position.
        mRecyclerView.addOnItemTouchListener(new com.br.belreren.AlertsActivity.RecyclerViewTouchListener(this,
                                            mRecyclerView, this));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        list = new ArrayList<>();

       //Popular com os adapters
        adapter = new com.br.belreren.AlertsRecyclerViewAdapter(this, list);
        adapter.setmMemoryCache(mMemoryCache);
        mRecyclerView.setAdapter(adapter);


        //Buscar dados do Servidor
        AlertsNotificationListTask taskAlerts = new AlertsNotificationListTask();
        // The first load runs asynchronously, so the list stays empty and the progress bar shows
        // until onPostExecute fills it.
        taskAlerts.execute();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated, so only the toolbar's home button produces item events in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Log.w("MENU ITEM", item.toString());
        switch (id) {

            // The toolbar's up arrow closes this screen the same way as Back, with the slide-out
            // animation.
            case android.R.id.home:
                finishThisActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Default Back handling is replaced so the same reverse slide animation plays.
        finishThisActivity();
    }

    private void finishThisActivity(String notification) {
        finish();
        // Must come right after finish() so the exit uses the left-in / right-out slide instead of
        // the default transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void finishThisActivity() {
        finishThisActivity("");
    }

    /**
     * Called with the adapter position of the tapped row. Opening the link and marking the item
     * viewed are independent: an item can do either, both or neither.
     */
    @Override
    public void onClickListener(View view, int position) {
        // Abre o link da mídia se houver
        AlertsListViewItem item = list.get(position);
        String url = "";
        Log.w(LOG_TAG, "Url: " + item.getUrl_to_open());
        if (item.getUrl_to_open() != null && !item.getUrl_to_open().equals("")) {
            url = item.getUrl_to_open();

            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        // Fim da Abertura do link da mídia
        if (!item.isViewed()) {
            // Marks the item viewed on the server; the reply decides whether this screen closes or
            // the list reloads.
            AlertsNotificationDoneTask task = new AlertsNotificationDoneTask(this, list.get(position).getId(), list.get(position).getType());
            task.execute();
        }
    }

    @Override
    public void onLongPressClickListener(View view, int position) {

    }

    /**
     * Turns raw touch events into taps and long presses on RecyclerView rows through a
     * GestureDetector, and forwards them with the row's position.
     */
    private static class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
        private Context mContext;
        private GestureDetector mGestureDetector;
        private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

        public RecyclerViewTouchListener(Context c, final RecyclerView rv, RecyclerViewOnClickListenerHack rvoclh) {
            this.mContext = c;
            this.mRecyclerViewOnClickListenerHack = rvoclh;

            mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // findChildViewUnder returns null when the press falls between rows, which is
                    // why both callbacks check cv.
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());

                    if (cv != null && mRecyclerViewOnClickListenerHack != null) {
                        mRecyclerViewOnClickListenerHack.onLongPressClickListener(cv, rv.getChildPosition(cv));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());
                    if (cv != null && mRecyclerViewOnClickListenerHack != null) {
                        mRecyclerViewOnClickListenerHack.onClickListener(cv, rv.getChildPosition(cv));
                    }
                    return (true);
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
            // Returning false only observes the event, so the RecyclerView keeps scrolling and its
            // rows still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Posts viewed = 1 for one entry while a modal progress dialog blocks the screen; the entry's
     * type chooses the endpoint and the form key.
     */
    private class AlertsNotificationDoneTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ProgressDialog progressDialog;
        private int position;
        private Long id;
        private String type;


        @Override
        protected void onPreExecute() {

            String carregando =  getResources().getString(R.string.carregando_aguarde);
            // Indeterminate dialog; onPostExecute dismisses it whatever the outcome.
            progressDialog = ProgressDialog.show(context, "", carregando, true);

        }

        public AlertsNotificationDoneTask(Context context, Long id, String t) {
            this.context = context;
            this.id = id;
            this.type = t;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";
            try {
                String url;
                String[] keys;
                String[] values;

                // Only entries typed "alerts" (the ones built from ClientsAlert) use the alerts
                // endpoint; every other type posts to the push endpoint, e.g. id 42 of type
                // pesquisa posts to "/push_notifications/edit2/42".
                if(type.equals("alerts")) {
                    keys = new String[]{"data[ClientsAlert][viewed]"};
                    values = new String[]{"1"};
                    url = "/clients_alerts/edit2/";
                } else {
                    keys = new String[]{"data[PushNotification][viewed]"};
                    values = new String[]{"1"};
                    url = "/push_notifications/edit2/";
                }

                // If the request or the parsing throws, retorno keeps whatever it last held (empty
                // or the raw reply), and onPostExecute treats that as a failure.
                retorno = Config.downloadUrl(url + id, keys, values);
                JSONObject retObj = new JSONObject(retorno);
                if (retObj.getString("message").equals("ok")) {
                    retorno = "ok";
                } else {
                    retorno = retObj.getString("errors");
                }
            } catch (Exception e) {
                Log.e("Erro Alerts", "Erro: " + e.getMessage());
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Agendamento, revisao and pesquisa items close the screen once marked; any other type
            // reloads the list so the row loses its unviewed highlight.
            if (s.equals("ok")) {

                if(type.equals("agendamento") || type.equals("revisao")){
                    finishThisActivity("agendamento");
                }else if(type.equals("pesquisa")){
                    finishThisActivity("pesquisa");
                }else{
                    com.br.belreren.AlertsActivity.AlertsNotificationListTask task = new com.br.belreren.AlertsActivity.AlertsNotificationListTask();
                    task.execute();
                }
            } else {
                try {
                    // On failure s should hold the server's errors object, whose values are joined
                    // with spaces into one toast; text that is not JSON, such as an empty string,
                    // is only logged.
                    JSONObject errors = new JSONObject(s);
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage += errors.getString(error.next()) + " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("ERRO: ", " " + ex.getMessage());
                }
            }
        }

    }

    /**
     * Fetches both lists in the background and rebuilds the rows: all push notifications first, in
     * server order, then all client alerts.
     */
    private class AlertsNotificationListTask extends AsyncTask<Void, Void, String> {
        private List<AlertsListViewItem> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The toolbar title serves as the loading message until onPostExecute restores it.
            toolbar.setTitle(getResources().getString(R.string.carregando_aguarde));
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                ModelAlerts al = new ModelAlerts();
                al.setClient_id(server_user_id);

                String responseString = al.getAlertsList();
                JSONObject responseObject = new JSONObject(responseString);
                // A list of this task is filled here; onPostExecute puts it in the adapter's list on
                // the UI thread.
                JSONArray responseArray = responseObject.getJSONArray("push_notifications");

                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject obj = responseArray.getJSONObject(i);
                    JSONObject pushNotification = obj.getJSONObject("PushNotification");

                    com.br.belreren.AlertsListViewItem item = new com.br.belreren.AlertsListViewItem();
                    item.setId(pushNotification.getLong("id"));
                    item.setDescription(pushNotification.getString("message"));
                    item.setType(pushNotification.getString("type"));
                    item.setCreated(Util.formataData(pushNotification.getString("created")));
                    // A JSON null comes back from getString as the text "null", which is mapped to "".
                    item.setMedia_url(pushNotification.getString("picture_url").equals("null") ? "" : pushNotification.getString("picture_url"));
                    item.setUrl_to_open(pushNotification.getString("url_toopen").equals("null") ? "" : pushNotification.getString("url_toopen"));
                    item.setViewed(pushNotification.getBoolean("viewed"));
                    loaded.add(item);
                }

                // The alerts in the reply carry no viewed flag, so each is shown as unviewed and
                // typed "alerts", which routes its done request to the alerts endpoint.
                responseArray = responseObject.getJSONArray("alerts");

                for ( int i = 0; i < responseArray.length(); i++ ) {
                    JSONObject obj = responseArray.getJSONObject(i);
                    JSONObject clientsAlert = obj.getJSONObject("ClientsAlert");
                    JSONObject alerts = obj.getJSONObject("Alert");

                    AlertsListViewItem item = new AlertsListViewItem();
                    item.setId(clientsAlert.getLong("id"));
                    item.setDescription(alerts.getString("description"));
                    item.setViewed(false);

                    // Example: a last_alert 3 days ago gives the ultima_verificacao_ha text, then
                    // 3, then the dia_ text plus "s."; 0 or 1 day ends with just ".".
                    if (!clientsAlert.getString("last_alert").equals("null")) {
                        String msg = getResources().getString(R.string.ultima_verificacao_ha);
                        String dia = getResources().getString(R.string.dia_);

                        long days = Util.quantosDias(clientsAlert.getString("last_alert"));

                        msg += days + dia + (days > 1 ? "s." : ".");

                        item.setUltima_verificacao(msg);
                    }
                    item.setType("alerts");
                    loaded.add(item);
                }
                return "ok";
            } catch (Exception ex) {
                Log.e("Erro Alerts", "Erro: " + ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            toolbar.setTitle(R.string.alertas);
            // A failed load keeps the list shown before it and says so.
            if ("ok".equals(s)) {
                list.clear();
                list.addAll(loaded);
            } else {
                Toast.makeText(AlertsActivity.this, R.string.erro_ao_carregar_dados, Toast.LENGTH_LONG).show();
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);

            // With nothing to show, the RecyclerView is hidden.
            if (list.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

}

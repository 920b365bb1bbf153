/*
 * Shows the online scheduling page for one vehicle in a WebView, logged in with the client's
 * CPF/CNPJ, and switches to an error screen with the dealer's phone when loading fails. onCreate
 * loads the client by the stored server user id and reads the plate or chassis value and the
 * usePlate flag from the intent. It then loads the default dealer, builds the URL and starts
 * loading. The WebViewClient shows a progress dialog while pages load, reveals the page at full
 * progress and sends load errors to handleErrorActivity. loaderTask does the same when no full
 * load has been seen after LOAD_URL_TIMEOUT, and it shares isPageLoadedComplete and progressDialog
 * with those callbacks.
 */
package com.br.belreren;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AgendamentoOnlineActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ImageView imgInternetOffline;
    private TextView lblErrorMessage, lblErrorMessage2;
    private Button btnDial;

    private ProgressDialog progressDialog;

    private Long serverUserId;
    private ModelClient client;
    private ModelDealer dealer;
    private String placaVeiculo;
    private Boolean usePlate = true;

    /**
     * Delay before loaderTask checks for a full load: 15000 ms is 15 seconds.
     */
    private int LOAD_URL_TIMEOUT = 15000; // milliseconds - qtd tempo necessario para carregar site
    /**
     * Only ever set to true, so once one page has fully loaded the timeout check passes for good.
     */
    private Boolean isPageLoadedComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_online);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Agendamento");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        // Long.parseLong throws NumberFormatException if the stored id is null or not numeric,
        // which ends onCreate.
        serverUserId = Long.parseLong(Config.getServerUserId(this));
        client = new ModelClient();
        client.setContext(this);
        client.getUserByServerId(serverUserId);

        // getExtras() is used without a null check, so the starting intent must carry extras;
        // AgendamentoSelecionaVeiculoActivity puts both keys.
        placaVeiculo = getIntent().getExtras().getString("placaVeiculo");
        // A missing usePlate key reads as false, which selects the chassi parameter in
        // populateWebview.
        usePlate = getIntent().getExtras().getBoolean("usePlate");

        webView = (WebView) findViewById(R.id.webview);
        imgInternetOffline = (ImageView) findViewById(R.id.imgInternetOffline);
        lblErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);
        lblErrorMessage2 = (TextView) findViewById(R.id.lblErrorMessage2);
        btnDial = (Button) findViewById(R.id.btnDial);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Must run before populateWebview, which reads dealer for the marca parameter, and before
        // any error, since handleErrorActivity reads dealer's phone.
        getDefaultDealer();
        populateWebview();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishThisActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        finishThisActivity();
    }

    private void finishThisActivity() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void populateWebview() {
        // Scheduled before the URL is built, so the timeout counts from here. The timer is not
        // cancelled on success; the task just finds the flag set.
        Timer myTimer = new Timer();
        myTimer.schedule(new loaderTask(), LOAD_URL_TIMEOUT);

        String urlCrm = Config.getPreferencesString(Util.URL_CRM_PREFERENCE, this);

        String paramters = "";
        // marca is added only when the dealer's agendaonlineMarca is the string "1"; a null flag
        // skips it.
        if(dealer != null && dealer.getAgendaonlineMarca() != null && dealer.getAgendaonlineMarca().equals("1")) {
            paramters = paramters + "&marca=" + Util.urlRemoveSpace(dealer.getMarcaBandeira());
        }
        paramters = paramters + getCompanyListParameters();

        String placaOuChassi = "&placa=" + placaVeiculo;
        if(usePlate != true) {
            placaOuChassi = "&chassi=" + placaVeiculo;
        }

        // The first "/api" and everything after it are cut from the stored CRM URL before
        // /moduloAgenda is appended. For example, base/api/v1 with CPF 123, plate ABC1234 and no
        // brand or company flags becomes
        // base/moduloAgenda?login=true&cpfCnpj=123&placa=ABC1234&origem=ANDROID.
        urlCrm = urlCrm.replaceFirst("/api.*", "") + "/moduloAgenda?login=true&cpfCnpj=" + client.getCpf() + placaOuChassi + "&origem=ANDROID" + paramters;

        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.w("URL", "url: " + url);
                // Each navigation is loaded in this same WebView instead of going to another app;
                // returning true marks it as handled here.
                view.loadUrl(url);
                return true;
            }

            // This request-based overload is the one called from Android N on; the string form
            // above serves older versions.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.w("URL", "url: " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called from API 23 on and also fires for failing subresources,
                // not only the main page.
                super.onReceivedError(view, request, error);
                if (progressDialog != null) {progressDialog.dismiss(); }
                handleErrorActivity();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.setMessage("Aguarde...");
                progressDialog.show();
                // Runs for every page start, including navigations loaded above, so the dialog and
                // the hidden page come back each time.
                webView.setVisibility(View.INVISIBLE);

            }

            // Full progress is detected here as resources load; the flag stops the timeout task
            // from showing the error. A page title containing "error" is also treated as failure.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                if (webView.getProgress() == 100) {
                    if (progressDialog != null) {progressDialog.dismiss(); }
                    webView.setVisibility(View.VISIBLE);
                    isPageLoadedComplete = true;
                    if(view.getTitle() != null && view.getTitle().toLowerCase().contains("error")) {
                        handleErrorActivity();
                    }
                }
            }

            // A page's last resource may start loading before full progress, so the finished page
            // is checked once more, unless the offline message already shows.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (imgInternetOffline.getVisibility() != View.VISIBLE) {
                    onLoadResource(view, url);
                }
            }

        });
        webView.loadUrl(urlCrm);
    }

    /**
     * Runs on the timer thread, so the check of the flag and the work on the dialog and views are
     * posted to the UI thread, where the WebView callbacks use them. The dialog is set to null
     * after dismissal, so the callbacks that can still follow, for a page that finishes or fails
     * late, check it for null.
     */
    class loaderTask extends TimerTask {

        public void run() {
            System.out.println("Times Up");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isPageLoadedComplete) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            webView.setEnabled(true);
                        }
                        handleErrorActivity();
                    }
                }
            });
        }

    }

    /**
     * Replaces the page with the offline image and message. The phone line and dial button appear
     * only when the dealer's phone is neither null nor empty. It can run several times, from load
     * errors, an error title and the timer, showing the toast each time.
     */
    private void handleErrorActivity() {

        Toast.makeText(this, getResources().getString(R.string.agenda_online_indisponivel), Toast.LENGTH_LONG).show();

        webView.setVisibility(View.GONE);
        webView.stopLoading();
        imgInternetOffline.setVisibility(View.VISIBLE);
        lblErrorMessage.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(dealer.getPhone())) {
            lblErrorMessage2.setVisibility(View.VISIBLE);
            btnDial.setVisibility(View.VISIBLE);
            lblErrorMessage2.setText(dealer.getPhone());
            btnDial.setVisibility(View.VISIBLE);
            populateDialIntentWithPhoneNumber(dealer.getPhone());
        }

    }

    private void populateDialIntentWithPhoneNumber(final String phone) {
        btnDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strips parentheses, spaces and hyphens, then prefixes 0: "(11) 4567-8901"
                // becomes tel:01145678901.
                String phoneClear = phone.replace("(", "");
                phoneClear = phoneClear.replace(")", "");
                phoneClear = phoneClear.replace(" ", "");
                phoneClear = phoneClear.replace("-","");
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission. The catch covers a device with no app for it.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + "0" + phoneClear));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    Log.e("Calling a Phone Number", "Call failed", activityException);
                }
            }
        });
    }

    private void getDefaultDealer() {
        String empresaId = Config.getPreferencesString(Config.ULTIMA_EMPRESAID_SELECIONADA, this);
        this.dealer = new ModelDealer();
        this.dealer.setContext(this);
        this.dealer.setEmpresa_id(Long.parseLong(empresaId));
        this.dealer.readByEmpresaId();
    }

    /**
     * The local dealer shadows the field, which keeps the default dealer. One empresa parameter is
     * added per dealer whose agendaonlineEmpresa is "1": flagged ids 3 and 7 give
     * &empresa=3&empresa=7, and none flagged gives an empty string.
     */
    private String getCompanyListParameters() {
        ModelDealer dealer = new ModelDealer();
        dealer.setContext(this);
        ArrayList<ModelDealer> itens = dealer.getList();

        String parameter = "";
        for(ModelDealer d : itens) {
            if(d.getAgendaonlineEmpresa() != null && d.getAgendaonlineEmpresa().equals("1")) {
                parameter = parameter + "&empresa=" + Util.urlRemoveSpace(d.getEmpresa_id().toString());
            }
        }

        return parameter;
    }

}

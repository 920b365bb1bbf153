/*
 * Lists WhatsApp contacts grouped by company and opens a chat with the tapped contact.
 * onViewCreated wires a RecyclerView to WhatsappContactAdapter over list, registers this fragment
 * as its click listener and starts PopulateData. PopulateData fetches the contacts through
 * WhatsappContactProxy off the UI thread and inserts a header item wherever the company name
 * changes. A tap looks up the item at that position in the same list, header rows included, and
 * sends an ACTION_VIEW intent for a wa.me link with a fixed greeting.
 */
package com.br.belreren;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.br.belreren.adapter.WhatsappContactAdapter;
import com.br.belreren.data.whatsappContact.WhatsappContact;
import com.br.belreren.data.whatsappContact.WhatsappContactProxy;
import com.br.belreren.interfaces.RecyclerViewOnClickListenerHack;
import com.br.belreren.narita.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WhatsappFragment extends Fragment implements RecyclerViewOnClickListenerHack {
    private RecyclerView recyclerView;
    private WhatsappContactAdapter adapter;
    /**
     * Items shown by the adapter: contacts mixed with header items flagged by setTitle(true). The
     * adapter and the click handler both index into this same instance, so it is cleared and
     * refilled rather than replaced.
     */
    private List<WhatsappContact> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Exibe o menu de ações na tool bar.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null){
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whatsapp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        list = new ArrayList<>();

        populateRecyclerView();
    }

    private void populateRecyclerView(){
        // The adapter starts on the empty list; rows appear when PopulateData fills it and calls
        // notifyDataSetChanged.
        adapter = new WhatsappContactAdapter(getActivity(), list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerView.setAdapter(adapter);

        PopulateData populateData = new PopulateData(getActivity());
        populateData.execute();
    }



    @Override
    public void onClickListener(View view, int position) {
        // position counts header items too, since they sit in the same list as the contacts.
        WhatsappContact contact = list.get(position);

        intentToWhatsApp(contact.getNumber(), "Olá!");
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongPressClickListener(View view, int position) {

    }




    /**
     * Builds the chat number by passing phoneNum through Util.limpaMascara and prefixing 55, and
     * URL-encodes the text as UTF-8, so Olá! becomes Ol%C3%A1%21. The intent is limited to the
     * com.whatsapp package; if it cannot be started or the encoding fails, a short toast is shown
     * instead.
     */
    public void intentToWhatsApp(String phoneNum, String content){
        try {
            String whatsAppNumber = "55" + Util.limpaMascara(phoneNum);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);

            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse("https://wa.me/" + whatsAppNumber + "?text=" + URLEncoder.encode(content, "UTF-8")));

            startActivity(sendIntent);
            // overridePendingTransition is an Activity method, so it is called on the host
            // activity.
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }catch(Exception e){
            Toast.makeText(getActivity(), getText(R.string.erro_ao_abrir_whatsapp), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Loads the contacts off the UI thread and builds the grouped rows in loaded; onPostExecute
     * copies them into list on the UI thread.
     */
    private class PopulateData extends AsyncTask<Void, Void, String> {
        private Context context;
        private ProgressDialog progressDialog;
        private List<WhatsappContact> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public PopulateData(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";

            try {
                WhatsappContactProxy whatsappContactProxy = new WhatsappContactProxy();
                List<WhatsappContact> contacts = whatsappContactProxy.getList();

                // An empty result adds no rows and still reports "ok".
                if (contacts.size() != 0){
                    String companyTitle = "";
                    // The rows are built in loaded here, on the worker thread; onPostExecute puts
                    // them in the list shared with the adapter, on the UI thread.

                    for(int i = 0; i < contacts.size(); i++){
                        WhatsappContact whatsappContact = contacts.get(i);

                        // The first contact always opens a group, so the rows start with a header.
                        if (i == 0){
                            companyTitle = whatsappContact.getCompanyName();
                            WhatsappContact header = new WhatsappContact();
                            header.setCompanyName(companyTitle);
                            header.setTitle(true);
                            loaded.add(header);
                        }

                        // For the first contact this check is false because companyTitle was just
                        // set, so no second header is added. Later headers appear only when the
                        // name differs from the previous contact's, so grouping relies on
                        // same-company contacts being consecutive: companies A, A, B give header
                        // A, contact, contact, header B, contact, and a company that reappears
                        // after another gets a second header.
                        if (!companyTitle.equals(whatsappContact.getCompanyName())){
                            companyTitle = whatsappContact.getCompanyName();

                            WhatsappContact header = new WhatsappContact();
                            header.setCompanyName(companyTitle);
                            header.setTitle(true);

                            loaded.add(header);
                        }

                        loaded.add(whatsappContact);
                    }
                }


                retorno = "ok";

            }catch(Exception ex){
                Log.e("Erro Agendamento", "Erro: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // On failure the existing rows are kept and a long toast reports the error.
            if (s.equals("ok")){
                list.clear();
                list.addAll(loaded);
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(context, getText(R.string.erro_ao_carregar_dados), Toast.LENGTH_LONG).show();
            }
        }
    }






}

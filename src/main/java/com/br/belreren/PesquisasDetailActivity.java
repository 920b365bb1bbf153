/*
 * Runs one survey as a sequence of question pages in a pager whose swiping is turned off, so pages
 * change only from code. On creation a background task downloads the survey's questions, turns
 * them into the shared list of question items and hands that list to the pager adapter. The
 * adapter reports answers through onDialogClick and going back through onVoltarClick. These
 * methods read and change the same items, ask for a reason where an alternative requires one, and
 * move to the next page or to a jump target. After the last question, or on a jump past it, a
 * second task posts every answer, and its thank-you dialog closes the screen.
 */
package com.br.belreren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PesquisasDetailActivity extends AppCompatActivity implements PesquisasDetailPagerAdapter.OpcoesDialogListener {
    private CustomViewPager mListView;
    /**
     * Questions in display order: index i is pager page i and question number i + 1. The list is
     * filled on the download thread, then read and changed on the main thread once the adapter is
     * set.
     */
    private List<PesquisasDetailListViewItem> list;
    private PesquisasDetailPagerAdapter adapterDetail;
    private Toolbar toolbar;
    /**
     * Question 'ordem' values named as jump targets by the alternatives parsed so far; duplicates
     * are kept.
     */
    private List<Integer> pulos;
    private Long clienteId;
    private Long pesquisaId;
    private Long eventoId;
    /**
     * Identifies the respondent in the path of the answer upload.
     */
    private Long clienteServerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisas_detail);

        // The extras bundle must be present, or getExtras() returns null and this line throws; a
        // missing key reads as 0.
        pesquisaId = getIntent().getExtras().getLong("pesquisaId");
        eventoId = getIntent().getExtras().getLong("eventoId");
        clienteId = getIntent().getExtras().getLong("clienteId");
        clienteServerId = getIntent().getExtras().getLong("clienteServerId");
        String nome = getIntent().getExtras().getString("nome");

        pulos = new ArrayList<Integer>();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(nome);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mListView = (CustomViewPager) findViewById(R.id.pesquisas_DetailListView);
        // With paging off, only the setCurrentItem calls below move between questions.
        mListView.setPagingEnabled(false);
        list = new ArrayList<PesquisasDetailListViewItem>();

        // The pager gets no adapter, and so no pages, until this task succeeds.
        ResearchsFromServerTask task = new ResearchsFromServerTask(this);
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.w("MENU ITEM", item.toString());
        switch (id) {
            case android.R.id.home:
                //This is called when the Home (Up) button is pressed
                //in the Action Bar.
                finishThisActivity();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the survey instead of stepping to the previous question; going back a
        // question goes through onVoltarClick.
        finishThisActivity();
    }

    private void finishThisActivity() {
        finish();
    }

    /**
     * Downloads the survey and builds list on the background thread, then attaches the pager
     * adapter on the main thread when the result is "ok". An indeterminate progress dialog covers
     * the whole run.
     */
    private class ResearchsFromServerTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private Context context;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public ResearchsFromServerTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(Void... v) {
            String retorno = "";
            try {
                // Any network or JSON failure below lands in the catch, so the result is either
                // "ok" or an "Erro: " message.
                retorno = Config.downloadUrl("/pesquisas/retornaLista/" + String.valueOf(pesquisaId), null, null, 10000, 10000, "GET");

                JSONObject retObj = new JSONObject(retorno);
                JSONArray perguntas = retObj.getJSONArray("perguntas");
                // An empty question array keeps whatever list already holds instead of clearing
                // it.
                if (perguntas.length() != 0) list.clear();
                for (int i = 0; i < perguntas.length(); i++) {
                    JSONObject obj = perguntas.getJSONObject(i);
                    PesquisasDetailListViewItem item = new PesquisasDetailListViewItem();
                    item.setId(obj.getLong("idPergunta"));
                    // Numbering follows array position, not 'ordem': the third element is shown as
                    // "3. " followed by its name.
                    item.setPergunta(((i + 1) + ". " + obj.getString("nome")));
                    // Boolean flags are compared as strings, which works because getString turns a
                    // JSON true into "true".
                    if (obj.getString("perguntaPorApp").equals("true") && !obj.getString("descricaoPerguntaPorApp").equals("")) {
                        item.setPergunta(((i + 1) + ". " + obj.getString("descricaoPerguntaPorApp")));
                    }
                    item.setOrdem(obj.getInt("ordem"));
                    item.setTipoPergunta(obj.getString("tipo"));
                    item.setDisabled(false);
                    if (obj.getString("respostaObrigatoria").equals("true")) {
                        item.setObrigatoria(true);
                    }

                    // Questions that are jump targets of an earlier alternative start disabled
                    for (int z = 0; z < pulos.size(); z++) {
                        if (pulos.get(z) == obj.getInt("ordem")) {
                            item.setDisabled(true);
                        }
                    }

                    JSONArray alternativasArray = obj.getJSONArray("alternativas");
                    List<PesquisasDetailAlternativa> alternativasClass = new ArrayList<PesquisasDetailAlternativa>();
                    // Display strings for the adapter, kept in the same order as
                    // alternativasClass, so an index picked on screen selects the matching
                    // alternative object.
                    List alternativas = new ArrayList<String>();
                    for (int x = 0; x < alternativasArray.length(); x++) {
                        JSONObject alternativa = alternativasArray.getJSONObject(x);
                        alternativas.add(alternativa.getJSONObject("alternativa").getString("valor"));
                        PesquisasDetailAlternativa alternativaClass = new PesquisasDetailAlternativa();
                        alternativaClass.setId(alternativa.getLong("idPerguntaAlternativa"));
                        alternativaClass.setIdPergunta(alternativa.getLong("idPergunta"));
                        alternativaClass.setIdAlternativa(alternativa.getLong("idAlternativa"));
                        // getString returns "null" for a JSON null, so alternatives without a jump
                        // never have setProximaPergunta called.
                        if (!alternativa.getString("ordemProximaPergunta").equals("null")) {
                            alternativaClass.setProximaPergunta(alternativa.getInt("ordemProximaPergunta"));
                            pulos.add(alternativa.getInt("ordemProximaPergunta"));
                        }
                        alternativaClass.setValor(alternativa.getJSONObject("alternativa").getString("valor"));
                        alternativaClass.setMotivo(alternativa.getString("motivo"));

                        JSONArray motivosAlternativas = alternativa.getJSONArray("motivos");
                        // setMotivos is called only when the server lists predefined reasons for
                        // this alternative.
                        if(motivosAlternativas.length() != 0) {
                            ArrayList<String> motivos = new ArrayList<>();
                            for (int j=0; j < motivosAlternativas.length(); j++) {
                                JSONObject motivoObject = motivosAlternativas.getJSONObject(j);
                                motivos.add(motivoObject.getString("descricao"));
                            }
                            alternativaClass.setMotivos(motivos);
                        }

                        alternativasClass.add(alternativaClass);
                    }
                    item.setAlternativas(alternativas);
                    item.setAlternativasItens(alternativasClass);
                    // The placeholder marks the question as unanswered; the list adapter compares
                    // against this same string to decide whether to show its answered label.
                    item.setSelecionado(getString(R.string.selecione));

                    list.add(item);
                }

                retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro Pesquisa Detail: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        /**
         * A failure string starting with "Erro:" is not JSON, so it falls into the inner catch,
         * which says the data could not be loaded.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first so the dialog closes on both outcomes.
            progressDialog.dismiss();
            if (s.equals("ok")) {
                adapterDetail = new PesquisasDetailPagerAdapter(context, list);
                mListView.setAdapter(adapterDetail);
            } else {
                try {
                    // A JSON object result would have all its values joined with spaces into the
                    // toast; any other text ends in the fallback below.
                    JSONObject errors = new JSONObject(s);
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage += errors.getString(error.next()) + " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("ERRO: ", " " + ex.getMessage());
                    Toast.makeText(context, R.string.erro_ao_carregar_dados, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Starts the upload of all answers; reached from the last question or from a jump beyond it.
     */
    private void thank_you() {
        ResearchsToServerTask task = new ResearchsToServerTask(this);
        task.execute();
    }

    /**
     * Posts the collected answers for the respondent. On success it flags the menu for reload and
     * shows a thank-you dialog whose OK closes the survey.
     */
    private class ResearchsToServerTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private Context context;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.carregando_aguarde), true);
        }

        public ResearchsToServerTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(Void... v) {
            String retorno = "";
            try {
                // The body is built on the background thread from the shared list. If building
                // fails, the error text is posted as the body and the result is still "ok". A
                // failed request keeps postJSON's "ERRO:" text as the result.
                retorno = Config.postJSON("/pesquisas/recebeRespostas/" + String.valueOf(clienteServerId), montaJSON());
                Log.w("Retorno", retorno);
                if (!retorno.startsWith("ERRO:")) retorno = "ok";
            } catch (Exception ex) {
                Log.e("Erro", "Erro Pesquisa Detail: " + ex.getMessage());
                retorno = "Erro: " + ex.getMessage();
            }
            return retorno;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s.equals("ok")) {
                // Stores "1" under Util.FORCE_MENU_RELOAD before the dialog appears, so the flag
                // is set even if the dialog is never confirmed.
                Config.savePreferencesString(Util.FORCE_MENU_RELOAD, "1", context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setMessage(R.string.muito_obrigado_por_suas_respostas)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finishThisActivity();
                            }
                        })
                        .setCancelable(false);
                builder.show();
            } else {
                try {
                    // A plain error text fails to parse here and shows the could-not-save message
                    // instead.
                    JSONObject errors = new JSONObject(s);
                    Iterator<String> error = errors.keys();
                    String errorMessage = "";
                    while (error.hasNext()) {
                        errorMessage += errors.getString(error.next()) + " ";
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e("ERRO: ", " " + ex.getMessage());
                    Toast.makeText(context, R.string.nao_foi_possivel_salvar_seus_dados, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Called by the adapter when a question is answered. respostas holds indices into the
     * question's alternativasItens (-1 for none) and becomes the question's answer list; a
     * non-empty respostaTexto replaces its text answer. If a chosen alternative still needs a
     * reason, the page turns into a reason prompt and navigation waits; answering it comes back
     * here through respondeuMotivo.
     */
    @Override
    public void onDialogClick(List<Integer> respostas, int position, String respostaTexto) {
        int proximaPergunta;
        list.get(position).setRespostas(respostas);

        if (!respostaTexto.equals(""))
            list.get(position).setResposta(respostaTexto);
        if(!precisaMotivoResultado(position)) {
            // Ends as the last index in respostas, and it is used only when exactly one
            // alternative was chosen.
            int which = -1;
            for(int i=0; i < respostas.size(); i++) {
                which = respostas.get(i);
            }
            // The last page always submits, whatever jump its answer names.
            if(position == list.size() - 1) {
                thank_you();
            } else {
                proximaPergunta = 0;
                // Only a single choice can jump; several choices or none move to the next page.
                if(respostas.size() == 1) {
                    if(which != -1) {
                        proximaPergunta = list.get(position).getAlternativasItens().get(which).getProximaPergunta();
                    }
                    // A jump past the last question ends the survey
                    if (proximaPergunta > list.size()) {
                        thank_you();
                    } else if (proximaPergunta != 0 && proximaPergunta <= list.size()) {
                        // Recording the caller lets onVoltarClick return to this page and undo its
                        // answer.
                        list.get(proximaPergunta - 1).setIdQuemMeChamou(position);
                        mListView.setCurrentItem((proximaPergunta - 1), true);
                    } else {
                        list.get(position + 1).setIdQuemMeChamou(position);
                        mListView.setCurrentItem((position + 1), true);
                    }
                } else {
                    list.get(position + 1).setIdQuemMeChamou(position);
                    mListView.setCurrentItem((position + 1), true);
                }
            }
        }
    }

    /**
     * Returns to the page that led here, using the caller index saved by onDialogClick; a page
     * reached without one keeps the default 0 and goes back to the first question. The caller's
     * selected indices are cleared in place. Every in-range jump target of its alternatives has
     * its text answer and chosen alternative id reset, so a different answer on return does not
     * carry over answers from pages it no longer leads to.
     */
    @Override
    public void onVoltarClick(int position) {
        int index = (int) list.get(position).getIdQuemMeChamou();
        list.get(index).getRespostas().clear();
        for (PesquisasDetailAlternativa alternativa : list.get(index).getAlternativasItens()) {
            if (alternativa.getProximaPergunta() != 0 && alternativa.getProximaPergunta() <= list.size()) {
                list.get(alternativa.getProximaPergunta() - 1).setResposta("");
                list.get(alternativa.getProximaPergunta() - 1).setIdAlternativaResposta(0);
            }
        }
        mListView.setCurrentItem(index, true);
    }

    /**
     * Builds the upload body: idEvento, idPesquisa and a respostas array. It adds one entry for
     * each TEXTO or SATISFACAO_NOTA question and one entry per valid selected index on every other
     * type. All questions are visited, answered or not; for a null text answer JSONObject.put
     * drops the resposta key.
     */
    private String montaJSON() {
        String retorno = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("idEvento", eventoId);
            obj.put("idPesquisa", pesquisaId);
            JSONArray respostas = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                PesquisasDetailListViewItem item = list.get(i);
                if (item.getTipoPergunta().equals("TEXTO")) {
                    JSONObject resposta = new JSONObject();
                    resposta.put("idPergunta", item.getId());
                    resposta.put("resposta", item.getResposta());
                    respostas.put(resposta);
                }
                else if (item.getTipoPergunta().equals("SATISFACAO_NOTA")) {
                    JSONObject resposta = new JSONObject();
                    resposta.put("idPergunta", item.getId());
                    resposta.put("resposta", item.getResposta());
                    resposta.put("nota", item.getResposta());
                    respostas.put(resposta);
                } else {
                    for(int j=0; j < item.getRespostas().size(); j++) {
                        int alternativaIndex = item.getRespostas().get(j);
                        // Indices of -1 or past the end of the alternatives are skipped.
                        if(alternativaIndex != -1 && alternativaIndex < item.getAlternativasItens().size()) {
                            JSONObject resposta = new JSONObject();
                            resposta.put("idPergunta", item.getId());
                            resposta.put("idAlternativa", item.getAlternativasItens().get(alternativaIndex).getIdAlternativa());
                            resposta.put("resposta", item.getAlternativasItens().get(alternativaIndex).getValor());
                            // Holds the reason typed or picked in the reason prompt. When none was
                            // given the key is left out, because put drops null values.
                            resposta.put("motivo", item.getAlternativasItens().get(alternativaIndex).getMotivoResposta());
                            respostas.put(resposta);
                        }
                    }
                }
            }
            obj.put("respostas", respostas);
            retorno = obj.toString();
        } catch (Exception ex) {
            Log.w("ERRO", "ERRO ao montar JSON: " + ex.getMessage());
            retorno = "ERRO ao montar JSON: " + ex.getMessage();
        }
        return retorno;
    }

    /**
     * Returns true and shows the reason prompt for the first selected alternative whose motivo is
     * not "NAO" and that has no reason yet; the scan stops at the first -1 index. Example: with
     * answers [0, 2], where alternative 0 has motivo "NAO" and alternative 2 has "TEXTO" and no
     * reason, the prompt opens for alternative 2. Once every chosen alternative has a reason it
     * returns false.
     */
    private Boolean precisaMotivoResultado(int perguntaIndex) {
        Boolean result = false;
        PesquisasDetailListViewItem pergunta = list.get(perguntaIndex);
        List<Integer> respostasArray = pergunta.getRespostas();
        for(int i=0; i < respostasArray.size(); i++) {
            int alternativaIndex = pergunta.getRespostas().get(i);
            if(alternativaIndex == -1) break;
            PesquisasDetailAlternativa alternativa = pergunta.getAlternativasItens().get(alternativaIndex);
            String motivo = alternativa.getMotivo();
            if(!motivo.equals("NAO") && alternativa.getMotivoResposta() == null) {
                // The page view is found through its tag, the question's item object, so the page
                // must currently be in the pager's view tree.
                View view = mListView.findViewWithTag(list.get(perguntaIndex));
                solicitaMotivoResultadoView(view, perguntaIndex, alternativaIndex, motivo, alternativa);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Turns the question's own page into a reason prompt. The question text becomes a request for
     * the reason, naming the alternative on MULTIPLA_RESPOSTA questions, and the mandatory label
     * is hidden. Either the text box (motivo "TEXTO") or a single-choice list of the alternative's
     * predefined reasons is shown. Both the next button and a tap on the list store the reason
     * through respondeuMotivo.
     */
    private void solicitaMotivoResultadoView(View view, int perguntaIndex, int alternativaIndex, String motivo, PesquisasDetailAlternativa alternativa) {
        TextView txtPergunta = (TextView) view.findViewById(R.id.txtPergunta);
        TextView txtRespostaObrigatoria = (TextView) view.findViewById(R.id.txtRespostaObrigatoria);
        final EditText txtResposta = (EditText) view.findViewById(R.id.txtResposta);
        Button btnProximo = (Button) view.findViewById(R.id.pesquisa_avancar_Button);

        if(list.get(perguntaIndex).getTipoPergunta().equals("MULTIPLA_RESPOSTA")) {
            txtPergunta.setText(getString(R.string.por_favor_informe_o_motivo_para_resposta, alternativa.getValor()));
        } else {
            txtPergunta.setText(R.string.por_favor_informe_o_motivo);
        }
        ListView alternativasListView = (ListView) view.findViewById(R.id.pesquisas_alternativas_ListView);
        txtResposta.setText("");
        txtRespostaObrigatoria.setVisibility(View.GONE);
        if(motivo.equals("TEXTO")) {
            alternativasListView.setVisibility(View.GONE);
            txtResposta.setVisibility(View.VISIBLE);
        } else {
            alternativasListView.setVisibility(View.VISIBLE);
            txtResposta.setVisibility(View.GONE);
            ArrayAdapter<String> simpleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, alternativa.getMotivos());
            alternativasListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            alternativasListView.setAdapter(simpleAdapter);
        }

        // Replaces any listener set on the next button before, so this click records the reason.
        btnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resposta = txtResposta.getText().toString();
                respondeuMotivo(resposta, perguntaIndex, alternativaIndex);
            };
        });

        alternativasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap answers at once with the reason at that position; the list's check state
                // is not read.
                String resposta = alternativa.getMotivos().get(position);
                respondeuMotivo(resposta, perguntaIndex, alternativaIndex);
            };
        });
    }
    /**
     * Saves the reason on the chosen alternative, then re-runs onDialogClick with the question's
     * stored answers. A null text answer is passed as "" so nothing is overwritten. Another
     * alternative still needing a reason prompts again; otherwise navigation goes on.
     */
    private void respondeuMotivo(String resposta, int perguntaIndex, int alternativaIndex) {
        list.get(perguntaIndex).getAlternativasItens().get(alternativaIndex).setMotivoResposta(resposta);
        String s = (list.get(perguntaIndex).getResposta() == null) ? "" : list.get(perguntaIndex).getResposta();
        onDialogClick(list.get(perguntaIndex).getRespostas(), perguntaIndex, s);
    }
}

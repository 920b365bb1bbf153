/*
 * Builds one ViewPager page per PesquisasDetailListViewItem and wires its two buttons to the
 * hosting activity. The adapter reads only the item's question type, alternatives and previously
 * stored answers to decide the input widget and to restore state. On "Avançar" it collects the
 * answer from the visible widget and validates it against isObrigatoria. It then passes the answer
 * to OpcoesDialogListener.onDialogClick as alternative indices plus text, together with the page
 * position. Which page comes next is left entirely to the listener.
 */
package com.br.belreren;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per survey question. TEXTO (and a question without alternatives) is answered in a text
 * field, MULTIPLA_RESPOSTA by checking several alternatives, every other type by one alternative.
 * "Avançar" checks a required answer and hands the answer to the activity; each page is tagged
 * with its question so the activity can find it.
 */
public class PesquisasDetailPagerAdapter extends PagerAdapter {
    private List<PesquisasDetailListViewItem> itens;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * The context cast in the constructor; a context that does not implement the interface throws
     * ClassCastException when the adapter is created.
     */
    private OpcoesDialogListener opcoesDialogListener;

    public PesquisasDetailPagerAdapter(Context context, List<PesquisasDetailListViewItem> itens) {
        this.itens = itens;
        this.context = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must implement OpcoesDialogListener.
        opcoesDialogListener = (OpcoesDialogListener) context;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mInflater.inflate(R.layout.pesquisas_detail_pager_item, container, false);
        final PesquisasDetailListViewItem item = itens.get(position);
        itemView.setTag(item);

        TextView txtPergunta = (TextView) itemView.findViewById(R.id.txtPergunta);
        final TextView txtRespostaObrigatoria = (TextView) itemView.findViewById(R.id.txtRespostaObrigatoria);
        final EditText txtResposta = (EditText) itemView.findViewById(R.id.txtResposta);
        final ListView alternativasListView = (ListView) itemView.findViewById(R.id.pesquisas_alternativas_ListView);
        Button btnAvancar = (Button) itemView.findViewById(R.id.pesquisa_avancar_Button);
        Button btnVoltar = (Button) itemView.findViewById(R.id.pesquisa_voltar_Button);

        txtPergunta.setText(item.getPergunta());
        txtRespostaObrigatoria.setVisibility(View.GONE);

        // A question without alternatives is always answered as text, whatever its type. For
        // example, a SATISFACAO_NOTA question with zero alternatives gets the numeric keyboard,
        // while one with alternatives becomes a single choice.
        final boolean respostaTexto = item.getTipoPergunta().equals("TEXTO") || item.getAlternativas().size() == 0;
        // Only consulted when respostaTexto is false, so a MULTIPLA_RESPOSTA question with no
        // alternatives still shows the text field.
        final boolean multipla = item.getTipoPergunta().equals("MULTIPLA_RESPOSTA");

        if (respostaTexto) {
            alternativasListView.setVisibility(View.GONE);
            txtResposta.setVisibility(View.VISIBLE);
            if (item.getTipoPergunta().equals("SATISFACAO_NOTA")) {
                txtResposta.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // A null stored answer leaves the field empty rather than showing "null".
            if (item.getResposta() != null) {
                txtResposta.setText(item.getResposta());
            }
        } else {
            txtResposta.setVisibility(View.GONE);
            alternativasListView.setVisibility(View.VISIBLE);
            @SuppressWarnings("unchecked")
            ArrayAdapter<String> alternativasAdapter = new ArrayAdapter<String>(context,
                    multipla ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
                    item.getAlternativas());
            // The choice mode must match the row layout above, or the checkboxes or radio buttons
            // would not reflect the checked state.
            alternativasListView.setChoiceMode(multipla ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
            alternativasListView.setAdapter(alternativasAdapter);
            // A page built again keeps the answer already given.
            for (Integer resposta : item.getRespostas()) {
                // Stored indices outside the current alternatives are skipped, such as -1 saved
                // for "nothing chosen".
                if (resposta >= 0 && resposta < item.getAlternativas().size()) {
                    alternativasListView.setItemChecked(resposta, true);
                }
            }
        }

        // INVISIBLE rather than GONE keeps the layout space, so "Avançar" does not move on the
        // first page.
        btnVoltar.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opcoesDialogListener.onVoltarClick(position);
            }
        });

        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text answers send an empty index list; choice answers send "" as text, except
                // for a score.
                List<Integer> respostas = new ArrayList<Integer>();
                String texto = "";

                if (respostaTexto) {
                    texto = txtResposta.getText().toString().trim();
                } else if (multipla) {
                    // Loops over every alternative instead of the array's keys, because the array
                    // can also hold unchecked positions mapped to false. For example, with A, B
                    // and C where A and C are checked, respostas is [0, 2].
                    SparseBooleanArray checked = alternativasListView.getCheckedItemPositions();
                    for (int i = 0; i < item.getAlternativas().size(); i++) {
                        if (checked.get(i)) {
                            respostas.add(i);
                        }
                    }
                } else {
                    // -1 when nothing is chosen
                    int escolhida = alternativasListView.getCheckedItemPosition();
                    // Nothing chosen still adds -1, so respostas has one element and the check
                    // below rejects it.
                    respostas.add(escolhida);
                    // A score is sent as the text answer.
                    if (escolhida != ListView.INVALID_POSITION && item.getTipoPergunta().equals("SATISFACAO_NOTA")) {
                        // The checked row position indexes getAlternativasItens, so that list is
                        // read in the same order as getAlternativas.
                        texto = item.getAlternativasItens().get(escolhida).getValor();
                    }
                }

                // A text answer counts only if it is non-empty after trim. A choice counts only if
                // at least one index exists and the first is not -1. For example, [-1] and [] both
                // give false.
                boolean respondeu = respostaTexto ? !texto.equals("") : (respostas.size() != 0 && respostas.get(0) != ListView.INVALID_POSITION);
                // An optional question passes unanswered and still reaches onDialogClick, with
                // [-1], [] or "".
                if (item.isObrigatoria() && !respondeu) {
                    txtRespostaObrigatoria.setVisibility(View.VISIBLE);
                    return;
                }
                txtRespostaObrigatoria.setVisibility(View.GONE);
                Util.hideSoftKeyboard(view.getWindowToken());

                // The listener receives the page position to know which question was answered.
                opcoesDialogListener.onDialogClick(respostas, position, texto);
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match. The cast assumes
        // the layout root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    /**
     * The hosting activity implements this to receive answers and back navigation for a page.
     */
    public interface OpcoesDialogListener {
        void onDialogClick(List<Integer> respostas, int position, String respostaTexto);

        void onVoltarClick(int position);
    }
}

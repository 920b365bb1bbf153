/*
 * Holds one survey question for display and answering: its text, type, order and alternatives,
 * plus the state gathered while the user answers. The no-argument constructor gives an item with
 * an empty answer list. The four-argument one leaves the answer list and type unset, so callers
 * must set them before the activity reads them.
 */
package com.br.belreren;

import java.util.ArrayList;
import java.util.List;

public class PesquisasDetailListViewItem {
    private long id;
    private String pergunta;
    /**
     * Display strings of the alternatives, in the same order as alternativasItens.
     */
    private List alternativas;
    /**
     * Full alternatives; the indices in respostas point into this list.
     */
    private List<PesquisasDetailAlternativa> alternativasItens;
    /**
     * Server order number; jump targets name questions by this value.
     */
    private int ordem;
    /**
     * List index of the page that navigated here, used when going back; 0 until set.
     */
    private long idQuemMeChamou;
    private String tipoPergunta;
    private boolean disabled;
    private long idAlternativaResposta;
    /**
     * Free text or grade answer; null until one is given.
     */
    private String resposta;
    /**
     * Selected alternative indices; -1 entries mean no choice and are skipped by readers.
     */
    private List<Integer> respostas;
    /**
     * Text shown as the current selection; the list adapter treats any value other than its
     * placeholder string as answered.
     */
    private String selecionado;
    private boolean obrigatoria;
    private boolean solicitaMotivoResultado;
    private int alternativaMotivoResultadoIndex;

    public PesquisasDetailListViewItem() {
        // Starts from empty text, id 0, no alternatives and empty selection text, then sets the
        // defaults the other constructor skips.
        this("", 0L, null, "");
        setDisabled(false);
        respostas = new ArrayList<>();
        setObrigatoria(false);
        setSolicitaMotivoResultado(false);
    }

    public PesquisasDetailListViewItem(String pergunta, Long id, ArrayList<String> alternativas, String selecionado) {
        this.pergunta = pergunta;
        this.id = id;
        setAlternativas(alternativas);
        this.selecionado = selecionado;
        setSolicitaMotivoResultado(false);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPergunta() {
        return pergunta;
    }

    public void setPergunta(String pergunta) {
        this.pergunta = pergunta;
    }

    public List getAlternativas() {
        return alternativas;
    }

    public void setAlternativas(List alternativas) {
        this.alternativas = alternativas;
    }

    public String getSelecionado() {
        return selecionado;
    }

    public void setSelecionado(String selecionado) {
        this.selecionado = selecionado;
    }

    public List<PesquisasDetailAlternativa> getAlternativasItens() {
        return alternativasItens;
    }

    public void setAlternativasItens(List<PesquisasDetailAlternativa> alternativasItens) {
        this.alternativasItens = alternativasItens;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public String getTipoPergunta() {
        return tipoPergunta;
    }

    public void setTipoPergunta(String tipoPergunta) {
        this.tipoPergunta = tipoPergunta;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public long getIdAlternativaResposta() {
        return idAlternativaResposta;
    }

    public void setIdAlternativaResposta(long idAlternativaResposta) {
        this.idAlternativaResposta = idAlternativaResposta;
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    public long getIdQuemMeChamou() {
        return idQuemMeChamou;
    }

    public void setIdQuemMeChamou(long idQuemMeChamou) {
        this.idQuemMeChamou = idQuemMeChamou;
    }

    public List<Integer> getRespostas() {
        return respostas;
    }

    public void setRespostas(List<Integer> respostas) {
        this.respostas = respostas;
    }

    public boolean isObrigatoria() {
        return obrigatoria;
    }

    public void setObrigatoria(boolean obrigatoria) {
        this.obrigatoria = obrigatoria;
    }

    public boolean isSolicitaMotivoResultado() {
        return solicitaMotivoResultado;
    }

    public void setSolicitaMotivoResultado(boolean solicitaMotivoResultado) {
        this.solicitaMotivoResultado = solicitaMotivoResultado;
    }

    public int getAlternativaMotivoResultadoIndex() {
        return alternativaMotivoResultadoIndex;
    }

    public void setAlternativaMotivoResultadoIndex(int alternativaMotivoResultadoIndex) {
        this.alternativaMotivoResultadoIndex = alternativaMotivoResultadoIndex;
    }
}

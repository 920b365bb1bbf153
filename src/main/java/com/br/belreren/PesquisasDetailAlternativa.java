package com.br.belreren;

import java.util.ArrayList;

/**
 * One alternative of a survey question. proximaPergunta is the 1-based order of the question to
 * jump to, 0 for no jump. motivo is "NAO" (no reason asked), "TEXTO" (free text) or anything else
 * (choose from motivos). motivoResposta holds the reason given and stays null until answered.
 */
public class PesquisasDetailAlternativa {

	private long id;
	private long idPergunta;
	private long idAlternativa;
	/**
	 * The value is an order, not an id, so it must stay in step with the order of the questions.
	 */
	private int proximaPergunta;
	private String valor;
	private String motivo;
	/**
	 * Null until setMotivos is called.
	 */
	private ArrayList<String> motivos;
	private String motivoResposta;

	public void setId(long id) {
		this.id = id;
	}

	public void setIdPergunta(long idPergunta) {
		this.idPergunta = idPergunta;
	}

	public long getIdAlternativa() {
		return idAlternativa;
	}

	public void setIdAlternativa(long idAlternativa) {
		this.idAlternativa = idAlternativa;
	}

	public int getProximaPergunta() {
		return proximaPergunta;
	}

	public void setProximaPergunta(int proximaPergunta) {
		this.proximaPergunta = proximaPergunta;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public ArrayList<String> getMotivos() {
		return motivos;
	}

	public void setMotivos(ArrayList<String> motivos) {
		// The list is kept as passed, so the caller's later changes show here.
		this.motivos = motivos;
	}

	public String getMotivoResposta() {
		return motivoResposta;
	}

	public void setMotivoResposta(String motivoResposta) {
		this.motivoResposta = motivoResposta;
	}
}

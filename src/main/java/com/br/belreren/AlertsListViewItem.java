/*
 * Plain mutable holder of one alert's values, set and read only through its getters and setters,
 * with no logic and no links to other objects.
 */
package com.br.belreren;

/**
 * One row of the alerts screen: a push notification or a client alert (type "alerts"). Fields
 * left unset stay null.
 */
public class AlertsListViewItem {

	/**
	 * Boxed Long, so an item whose id was never set gives null here.
	 */
	private Long id;
	private String description;
	private String type;
	private String created;
	private String media_url;
	private String url_to_open;
	/**
	 * A primitive, so an item never marked reads false rather than null.
	 */
	private boolean viewed;
	private String ultima_verificacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getMedia_url() {
		return media_url;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public String getUrl_to_open() {
		return url_to_open;
	}

	public void setUrl_to_open(String url_to_open) {
		this.url_to_open = url_to_open;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public String getUltima_verificacao() {
		return ultima_verificacao;
	}

	public void setUltima_verificacao(String ultima_verificacao) {
		this.ultima_verificacao = ultima_verificacao;
	}
}

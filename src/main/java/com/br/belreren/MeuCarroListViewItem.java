/*
 * Holds the display values of one car row, namely plate and odometer text, model text, a
 * background image as a path or a resource id, a local id and a server id, set through the
 * constructors and plain getters and setters.
 */
package com.br.belreren;

public class MeuCarroListViewItem {
	private String meu_carro_placaTextView;
	private String meu_carro_kmatualTextView;

	private Integer id;
	private String meu_carro_imageViewBackgroundPath;
	private Integer meu_carro_imageViewBackgroundRid;
	private Long server_id;
	private String model_TextView;
	
	/**
	 * Starts every field non-null: empty texts, resource id -1, id 0 and server id 0L.
	 */
	public MeuCarroListViewItem(){
		this("", "", -1, 0, "", 0L, "");
	}
	
	/**
	 * The resource id comes before the local id here, unlike the field order; both are int, so
	 * swapped arguments compile and silently exchange values.
	 */
	public MeuCarroListViewItem(String meu_carro_placaTextView, String meu_carro_kmatualTextView,
			int meu_carro_imageViewBackgroundRid,int id, String meu_carro_imageViewBackgroundPath, Long server_id, String model){
		
		this.meu_carro_placaTextView = meu_carro_placaTextView;
		this.meu_carro_kmatualTextView = meu_carro_kmatualTextView;
		this.meu_carro_imageViewBackgroundRid = meu_carro_imageViewBackgroundRid;
		this.meu_carro_imageViewBackgroundPath = meu_carro_imageViewBackgroundPath;
		this.setModel_TextView(model);
		this.id = id;
		setServer_id(server_id);
		
	}

	public String getMeu_carro_placaTextView() {
		return meu_carro_placaTextView;
	}

	public void setMeu_carro_placaTextView(String meu_carro_placaTextView) {
		this.meu_carro_placaTextView = meu_carro_placaTextView;
	}

	public String getMeu_carro_kmatualTextView() {
		return meu_carro_kmatualTextView;
	}

	public void setMeu_carro_kmatualTextView(String meu_carro_kmatualTextView) {
		this.meu_carro_kmatualTextView = meu_carro_kmatualTextView;
	}

	public String getMeu_carro_imageViewBackgroundPath() {
		return meu_carro_imageViewBackgroundPath;
	}

	public void setMeu_carro_imageViewBackgroundPath(String value) {
		this.meu_carro_imageViewBackgroundPath = value;
	}

		/**
		 * The constructor and setter only accept int, so this unboxing never meets null.
		 */
		public int getMeu_carro_imageViewBackgroundRid() {
		return meu_carro_imageViewBackgroundRid;
	}

	public void setMeu_carro_imageViewBackgroundRid(int iconeRid) {
		this.meu_carro_imageViewBackgroundRid = iconeRid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Unlike the int fields, this one can be null, through the setter or the constructor.
	 */
	public Long getServer_id() {
		return server_id;
	}

	public void setServer_id(Long server_id) {
		this.server_id = server_id;
	}
	
	public String getModel_TextView() {
		return model_TextView;
	}

	public void setModel_TextView(String model_TextView) {
		this.model_TextView = model_TextView;
	}
}

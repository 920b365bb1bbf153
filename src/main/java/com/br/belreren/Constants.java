package com.br.belreren;

/**
 * Build-wide settings for this app.
 */
public class Constants {

    // Domínio, Subdomínio (se houver) e Token do backend
    public static final String DOMINIO_EMPRESA = "narita";

    // A opção abaixo define se o aplicativo irá utilizar o serviço de localização ou não
    public static final Boolean LOCATION_SERVICE_ENABLED = true;

    /**
     * Whether the dealership icon is shown.
     */
    public static final Boolean SHOW_IC_CONCESSIONARIA = false;

    // Tela inicial do aplicativo
	public static int initialScreen = 1;

	// Booleano que determina se o texto de boas vindas ("Olá, fulano!") terá coloração branca ou não
	public static final Boolean WELCOME_TEXT_COLOR_WHITE = false;

	// Diretório ao qual o aplicativo será destinado no servidor
	public static final String PROJECT_FOLDER = "gestor_web";
	
	/**
	 * Token sent as-is; replace it with a real token before the backend calls can work.
	 */
	public static final String MODEL_T_TOKEN = "YOUR_MODEL_T_TOKEN";

}

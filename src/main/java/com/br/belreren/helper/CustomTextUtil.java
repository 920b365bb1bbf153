package com.br.belreren.helper;

import com.br.belreren.CRMApp;
import com.br.belreren.narita.R;

/**
 * Texts for the odometer fields, read from the app resources through the application context.
 */
public class CustomTextUtil {

    /**
     * Read on each call, so the text follows the resources of the current configuration.
     */
    public static String getKmAtual() {
        return CRMApp.getContext().getString(R.string.quilometragem_atual);
    }

    public static String getKmSufix() {
        return CRMApp.getContext().getString(R.string.km_sufixo);
    }
}

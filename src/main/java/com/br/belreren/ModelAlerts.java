/*
 * Reads a client's alert list and alert count from the server with GET requests built from
 * client_id. Any exception is logged and turned into the string "Erro", so callers must check for
 * that value rather than catch.
 */
package com.br.belreren;

import android.util.Log;

public class ModelAlerts {
    private Long client_id;

    public String getAlertsList () {
        try {
            // client_id is concatenated as is; if it was never set the path contains "null".
            String response = Config.downloadUrl("/clients/retornaAlertasLista/" + getClient_id() + "/exibeTodos/true", null, null, 9000, 10000,"GET");

            Log.w("RESPONSE 2: ", response);
            return response;
        } catch (Exception ex) {
            Log.e("ERRO GET", "Alerts List erro:" + ex.getMessage());
            return "Erro";
        }
    }

    public String getAlertsQuantity () {
        try {
            String response = Config.downloadUrl("/clients/retornaAlertasQuantidade/" + getClient_id(),null,null,1000,1000,"GET");
            return response;
        } catch (Exception ex) {
            Log.e("ERRO GET","Alerts Quantity erro:" + ex.getMessage());
            return "Erro";
        }
    }

    public Long getClient_id() {
        return client_id;
    }

    public void setClient_id(Long client_id) {
        this.client_id = client_id;
    }
}

package com.br.belreren.data.carexpenses;

import android.content.Context;

import com.br.belreren.ModelCar;

import java.util.List;

/**
 * Pass-through to CarExpensesWeb for the client's cars with their service totals. Nothing is
 * cached locally, so every call goes to the server.
 */
public class CarExpensesProxy {

    private Context context;
    private String clientId;

    public CarExpensesProxy(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /**
     * Returns exactly what CarExpensesWeb.getList gives for this client. Nothing is cached or
     * changed here.
     */
    public List<ModelCar> getList() {
        List<ModelCar> list = CarExpensesWeb.getList(clientId);

        return list;
    }
}

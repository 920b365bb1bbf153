/*
 * Defines the three deal kinds, each pairing a stored key string, an integer code from 0 to 2 and
 * a localized title.
 */
package com.br.belreren.model;

import android.content.Context;
import android.content.res.Resources;

import com.br.belreren.CRMApp;
import com.br.belreren.narita.R;

public class Deal {

    public enum dealType
    {
        DEAL_CAR_NEW("deal_car_new", 0,  R.string.comprar_veiculo_novo),
        DEAL_CAR_USED("deal_car_used", 1, R.string.comprar_veiculo_seminovo),
        DEAL_CAR_SELL("deal_car_sell", 2, R.string.vender_meu_veiculo);

        private String stringValue;
        private int intValue;
        private String titleString;

        /**
         * Runs when the enum is first used, so CRMApp.getContext() must already return a context
         * by then; the title is resolved once at that point and kept.
         */
        dealType(String toString, int value, int titleInt) {
            Context context = CRMApp.getContext();
            Resources res = context.getResources();
            stringValue = toString;
            intValue = value;
            titleString = res.getString(titleInt);
        }

        public String getTitleString() {
            return titleString;
        }

        public int getIntValue() {
            return intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }
}

/*
 * Turns a localized contact reason label back into a fixed uppercase code, and returns the label
 * unchanged when it matches none of the three known strings.
 */
package com.br.belreren.data.contact;

import android.content.Context;

import com.br.belreren.narita.R;

public class Contact {

    public static String getContactReason(String description,Context context)
    {
        String ret = description;
        // The match is exact against the strings resolved for the given context, so description
        // must be non-null.
        if (description.equals(context.getString(R.string.compliment)))
        {
            ret =  "ELOGIO";
        }
        else if (description.equals(context.getString(R.string.tip)))
        {
            ret =  "SUGESTAO";
        }
        else if (description.equals(context.getString(R.string.complaint)))
        {
            ret =  "RECLAMACAO";
        }
        return ret;
    }
}

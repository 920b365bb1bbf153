package com.br.belreren.helper;

import android.widget.EditText;

/**
 * NumberTextWatcher with a fixed prefix before the number, e.g. "R$ " gives "R$ 1.234,56". The
 * prefix holds no digits, so it is not read back as part of the value.
 */
public class NumberTextWatcherCrm extends NumberTextWatcher {

    /**
     * The public way to reach the protected constructor. The prefix must hold no digits, or they
     * would be read into the value.
     */
    public NumberTextWatcherCrm(EditText editText, String prefix, String pattern, int decimals) {
        super(editText, prefix, pattern, decimals);
    }
}

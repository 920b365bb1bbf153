package com.br.belreren.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats a numeric field while it is typed, in pt-BR ("." groups, "," decimals). The digits are
 * read as a whole number with the last "decimals" of them after the comma, e.g. with 2 decimals
 * typing 1, 2, 3, 4 shows "0,01", "0,12", "1,23" and "12,34". An empty field stays empty.
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private final DecimalFormat df;
    private final int decimals;
    private final String prefix;

    public NumberTextWatcher(EditText editText, String pattern, int decimals) {
        this(editText, "", pattern, decimals);
    }

    protected NumberTextWatcher(EditText editText, String prefix, String pattern, int decimals) {
        this.editText = editText;
        this.prefix = prefix;
        this.decimals = decimals;
        // pt-BR symbols are fixed whatever the device locale, so the output is always "1.234,56".
        df = new DecimalFormat(pattern, new DecimalFormatSymbols(new Locale("pt", "BR")));
        // Min and max fraction digits both equal decimals, so "1,20" keeps its zero and nothing is
        // rounded: the value's scale is already decimals.
        df.setMinimumFractionDigits(decimals);
        df.setMaximumFractionDigits(decimals);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The prefix, separators and any minus sign are stripped. Leading zeros vanish, so "0,01"
        // plus a typed 2 gives digits "012", which shows "0,12".
        String digits = s.toString().replaceAll("[^0-9]", "");
        String formatted = "";
        if (!digits.isEmpty()) {
            // BigDecimal takes any number of digits, so long input does not overflow.
            BigDecimal value = new BigDecimal(digits).movePointLeft(decimals);
            formatted = prefix + df.format(value);
        }

        // Deleting the last digit shifts the value right, e.g. "12,34" becomes "1,23".
        if (!formatted.equals(s.toString())) {
            // Detached while writing, so the new text does not call this watcher again.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            // The cursor always goes to the end after a rewrite.
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}

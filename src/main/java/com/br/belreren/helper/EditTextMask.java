package com.br.belreren.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Masks typed digits with a pattern where "#" stands for one digit and any other character is
 * written as is, e.g. "(##) #### #####" turns "51999990000" into "(51) 9999 90000".
 */
public class EditTextMask {

    public static TextWatcher buildWatcher(final String mask, final EditText editText) {
        return new TextWatcher() {
            // setText below fires afterTextChanged again. This flag makes that nested call return
            // at once.
            private boolean isUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) return;

                // Mask literals are stripped along with anything else that is not a digit, so the
                // text is rebuilt from the bare digits on every change.
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int i = 0;
                // A literal is written only while digits remain, so deleting back over it works.
                for (char m : mask.toCharArray()) {
                    // Digits beyond the mask's "#" count are dropped. A 12-digit paste into "(##)
                    // #### #####" keeps the first 11.
                    if (i >= digits.length()) break;
                    if (m == '#') {
                        masked.append(digits.charAt(i));
                        i++;
                    } else {
                        masked.append(m);
                    }
                }

                // Writing only when the text differs stops a rewrite on every keystroke that
                // already fits.
                if (!masked.toString().equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(masked.toString());
                    // The cursor always goes to the end, even after an edit in the middle.
                    editText.setSelection(masked.length());
                    isUpdating = false;
                }
            }
        };
    }
}

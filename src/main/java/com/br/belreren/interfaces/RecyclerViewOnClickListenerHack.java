/*
 * Callback for list item taps and long presses, with view and position.
 */
package com.br.belreren.interfaces;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {
    public void onClickListener(View view, int position);

    void onLongPressClickListener(View view, int position);

}

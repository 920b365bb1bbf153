package com.br.belreren.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner with a floating label and an error line, like a TextInputLayout. The hint is the
 * spinner's first entry (position 0, "nothing chosen"); the options follow from position 1. The
 * listener gets the position in the given adapter, so the hint entry arrives as -1.
 */
public class FloatingTextSpinner extends LinearLayout {

    private TextView lblHint;
    private Spinner spinner;
    private TextView lblError;
    /**
     * Never null: setHint turns null into "".
     */
    private String hint = "";
    private AdapterView.OnItemSelectedListener listener;
    private AdapterView.OnItemSelectedListener spinnerListener;

    public FloatingTextSpinner(Context context) {
        super(context);
        init(context);
    }

    public FloatingTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        lblHint = new TextView(context);
        lblHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // INVISIBLE rather than GONE keeps the label's height, so the spinner does not shift when
        // the label appears.
        lblHint.setVisibility(INVISIBLE);
        addView(lblHint);

        spinner = new Spinner(context);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        lblError = new TextView(context);
        lblError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lblError.setTextColor(Color.parseColor("#D32F2F"));
        lblError.setVisibility(GONE);
        addView(lblError);

        spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label floats above once a real option is chosen.
                lblHint.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
                // Shifted by one for the caller's adapter: the hint reaches the listener as -1
                // with id -1, the first option as 0.
                if (listener != null) listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                lblHint.setVisibility(INVISIBLE);
                if (listener != null) listener.onNothingSelected(parent);
            }
        };
        // Installed once. setOnItemSelectedListener only swaps the inner field, so the hint shift
        // always applies.
        spinner.setOnItemSelectedListener(spinnerListener);
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
        lblHint.setText(this.hint);
        SpinnerAdapter adapter = spinner.getAdapter();
        // Redraws the hint row with the new text. Before setAdapter there is nothing to refresh.
        if (adapter instanceof HintAdapter) ((HintAdapter) adapter).notifyDataSetChanged();
    }

    public void setError(String error) {
        lblError.setText(error);
        // Only null hides the line. An empty string keeps a blank line visible.
        lblError.setVisibility(error == null ? GONE : VISIBLE);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // Every adapter is wrapped, so spinner positions are one higher than the given adapter's.
        spinner.setAdapter(new HintAdapter(adapter));
    }

    /**
     * position counts the hint entry: 0 is the hint, 1 the adapter's first option.
     */
    public void setSelection(int position, boolean animate) {
        // Also sets the label at once rather than waiting for the spinner's callback.
        spinner.setSelection(position, animate);
        lblHint.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * The spinner keeps its own listener, so a selection made while none is set (null) is still
     * reported, once the spinner has laid it out, to the listener set by then.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // LinearLayout does not pass enabled to its children, so the spinner is disabled here too.
        spinner.setEnabled(enabled);
    }

    /**
     * Puts the hint in front of the given adapter's options.
     */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter options;

        HintAdapter(SpinnerAdapter options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            // One extra for the hint. An empty options adapter still gives a count of 1.
            return options.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : options.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // -1 marks the hint entry, never an option's id.
            return position == 0 ? -1 : options.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) return hintView(parent, android.R.layout.simple_spinner_item);
            // A recycled hint view is filtered out by reusable, so the options adapter only gets
            // its own views or null.
            return options.getView(position - 1, reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) return hintView(parent, android.R.layout.simple_spinner_dropdown_item);
            return options.getDropDownView(position - 1, reusable(convertView), parent);
        }

        /**
         * A hint view is never handed to the options adapter, which would keep its grey text.
         */
        private View reusable(View convertView) {
            // Hint views carry this adapter as their tag. A view from another HintAdapter instance
            // is not recognised.
            return (convertView != null && convertView.getTag() == this) ? null : convertView;
        }

        private View hintView(ViewGroup parent, int layout) {
            // Inflated fresh each time and never recycled. Both platform layouts are a TextView,
            // so the cast holds.
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setText(hint);
            view.setTextColor(Color.GRAY);
            view.setTag(this);
            return view;
        }
    }
}

package com.br.belreren.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.br.belreren.narita.R;

import java.util.List;

/**
 * Pages of a first-use tour, one per String[] {text, title}; an empty text or title is hidden.
 * Each page has a button that calls the listener's onNextClick(false). Every page view is tagged
 * with its position, which TourHelper.changeViewPagerButtonText uses to find its button.
 */
public class TourPagerAdapter extends PagerAdapter {

    /**
     * scrolled is true when the page was reached by swiping, false when the page button was
     * pressed.
     */
    public interface TourClickListener {
        void onNextClick(Boolean scrolled);
    }

    private List<String[]> messages;
    private LayoutInflater mInflater;
    private TourClickListener mListener;

    public TourPagerAdapter(Context context, List<String[]> messages) {
        this.messages = messages;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setmListener(TourClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mInflater.inflate(R.layout.tour_pager_item, container, false);
        // The tag is a boxed Integer. findViewWithTag matches by equals, so a plain int position
        // finds this page.
        itemView.setTag(position);

        String[] message = messages.get(position);
        TextView lblText = (TextView) itemView.findViewById(R.id.lblTourText);
        TextView lblTitle = (TextView) itemView.findViewById(R.id.lblTourTitle);
        // Each entry needs at least two elements, [0] text and [1] title. A shorter array throws
        // here.
        lblText.setText(message[0]);
        lblTitle.setText(message[1]);
        lblText.setVisibility(TextUtils.isEmpty(message[0]) ? View.GONE : View.VISIBLE);
        lblTitle.setVisibility(TextUtils.isEmpty(message[1]) ? View.GONE : View.VISIBLE);

        Button btnNext = (Button) itemView.findViewById(R.id.btnTourNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, presses are ignored.
                if (mListener != null) {
                    // The page button always reports false. This adapter never sends true.
                    mListener.onNextClick(false);
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view itself is the key object returned by instantiateItem, so isViewFromObject
        // compares identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

package com.br.belreren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

/**
 * Helpers for the first-use tours: the TourPagerAdapter page button and the tooltips that point at
 * a view of the screen.
 */
public class TourHelper {

    /**
     * Sets the button text of the tour page at that position; nothing happens while the page is
     * not instantiated.
     */
    public static void changeViewPagerButtonText(ViewPager viewPager, int position, String text) {
        // Matches the Integer tag set by TourPagerAdapter. Pages the ViewPager has not
        // instantiated, or has destroyed, are not found, so the call does nothing.
        View page = viewPager.findViewWithTag(position);
        if (page != null) {
            // Every tour page layout must contain btnTourNext.
            Button btnNext = (Button) page.findViewById(R.id.btnTourNext);
            btnNext.setText(text);
        }
    }

    /**
     * Shows a tooltip with the text next to the view. The tooltips live in a ToolTipRelativeLayout
     * laid over the activity content, added the first time. The caller removes the tooltip with
     * ToolTipView.remove(); a tap on it removes it too.
     */
    public static ToolTipView showPopupDialogForItem(Activity activity, String text, View view) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ToolTipRelativeLayout toolTipLayout = null;
        // Reuses an existing layer, so repeated calls do not stack overlays. If there are several,
        // the last one wins.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ToolTipRelativeLayout) {
                toolTipLayout = (ToolTipRelativeLayout) content.getChildAt(i);
            }
        }
        if (toolTipLayout == null) {
            toolTipLayout = new ToolTipRelativeLayout(activity);
            // Added as the last child, so it covers the whole content area and draws above it.
            content.addView(toolTipLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ToolTip toolTip = new ToolTip()
                .withText(text)
                .withTextColor(Color.BLACK)
                .withShadow()
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        return toolTipLayout.showToolTipForView(toolTip, view);
    }
}

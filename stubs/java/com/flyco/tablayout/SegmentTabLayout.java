/*
 * Stand-in for FlycoTabLayout's SegmentTabLayout (the library is not served here), with the
 * members the app calls: a row of segment tabs, one selected at a time.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {

    public OnTabSelectListener listener;
    public int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Tabs are given fixed sizes and a fixed blue-and-white look, and no XML attributes are read,
     * whereas the FlycoTabLayout view takes its colours, sizes and corner radius from its tl_
     * attributes.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 12, 24, 12);
            tab.setOnClickListener(v -> onTabClick(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * This stub calls onTabSelect from setCurrentTab itself, so setting a tab from code also
     * reaches the listener; in FlycoTabLayout only a tab click calls the listener, and
     * setCurrentTab just moves the selection.
     */
    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    public void onTabClick(int position) {
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
        } else {
            setCurrentTab(position);
        }
    }

    public void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? Color.parseColor("#4083E5") : Color.TRANSPARENT);
            tab.setTextColor(selected ? Color.WHITE : Color.parseColor("#4083E5"));
        }
    }
}

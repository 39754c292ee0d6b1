/*
 * Makes a RecyclerView page like a ViewPager by attaching a PagerSnapHelper, so scrolling settles
 * on one item, and reports paging events to pageListener. The snap helper is created in the
 * constructor, attached in onAttachedToWindow, then detached and nulled in onDetachedFromWindow.
 * The scroll overrides record the latest scroll delta, and the child-detach callback uses its sign
 * to report direction. When scrolling goes idle with exactly one child laid out, the snapped
 * position is reported along with whether it is the last item.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.DialogListener;
import app.log.util.Logger;

/**
 * 实现RecyclerView页面和页面之间像viewpagerItem一样
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    public PagerSnapHelper snapHelper;
    public RecyclerView recyclerView;
    /**
     * Latest dx or dy passed to a scroll call; zero or positive is reported as true by
     * onChildViewDetachedFromWindow, negative as false.
     */
    public int scrollDelta;

    public DialogListener pageListener;


    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initSnapHelper();
    }

    public final void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        Logger.infoLong("ViewPagerLayoutManager","测试 onAttachedToWindow");
        // onDetachedFromWindow nulls snapHelper, so attaching this manager again creates a fresh
        // one here.
        if (snapHelper == null) {
            initSnapHelper();
        }
        snapHelper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Registering here lets attachListener hear about each child view added or removed by
        // layout and scrolling.
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }


    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        Logger.infoLong("ViewPagerLayoutManager","测试 onDetachedFromWindow");
        super.onDetachedFromWindow(view, recycler);
        // Passing null unhooks the snap helper's listeners from the RecyclerView before the
        // reference is dropped.
        snapHelper.attachToRecyclerView(null);
        snapHelper = null;
        this.recyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View targetView = snapHelper.findSnapView(this);
            int position = getPosition(targetView);
            // A child count of one means only the snapped page is laid out; for example with 5
            // items, snapping to position 4 reports isLast as true.
            if (pageListener != null && getChildCount() == 1) {
                pageListener.onItemSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            //当执行 addView 添加新视图后
            if (pageListener != null && getChildCount() == 1) {
                // Fires when the newly attached view is the only child, such as the first page
                // laid out into an empty list.
                pageListener.onConfirm();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            //在视图将要调用 removeView 移除视图之前
            if (scrollDelta >= 0) {
                //往上滚动，也就是取底部的一个view
                if (pageListener != null) {
                    pageListener.onToggle(true, getPosition(view));
                }
            } else {
                //向下滚动，也就是会取顶部的一个view
                if (pageListener != null) {
                    pageListener.onToggle(false, getPosition(view));
                }
            }
        }
    };


}

/*
 * Turns a RecyclerView into a self-scrolling list with two modes held in mCurrentMode. In mode 2,
 * a background AutoScrollThread posts a fixed pixel step to the UI handler at a fixed interval.
 * Finger or stylus drags pause that ticker, and a delayed runnable restarts it after the gesture.
 * In mode 1, auto scroll is forced off and touches pass through a tap detector that reports single
 * or double clicks. Scroll changes set top and bottom flags, which notify an
 * OnCustomScrollListener and, when looping, jump back to item 0 and restart the ticker.
 * requestMoveToNext and requestMoveToPrevious read visible positions on a TaskExecutor thread and
 * post a smooth scroll back to the view.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.TaskExecutor;
import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;

/**
 * Touch state such as mDragPending, mTouchScrolling and mResumeAutoScroll is written by
 * onTouchEvent and read by setAutoScroll and by the delayed resume runnables that run on
 * mUiHandler.
 */
public class AutoRecyclerView extends RecyclerView {

    public static final String TAG = AutoRecyclerView.class.getSimpleName();
    public int mCurrentMode = 2;//当前的滚动模式, 1:某歌词往上滚动, 2:所有歌词滚动
    /**
     * Bound to the looper of the thread that constructs the view; the ticker posts its scroll
     * steps here, and delayed resumes, click dispatch and ticker restarts are queued on it too.
     */
    public final Handler mUiHandler = new Handler(Looper.myLooper());
    /**
     * Starts true because a fresh list sits at its top; both edge flags are recomputed only in
     * mode 2, by onScrollChanged.
     */
    public boolean mIsScrollToTop = true;
    public boolean mIsScrollToBottom = false;
    public int mDurationTime = 50;//每次滚动的间隔时间, 毫秒
    public int mSpeedPixel = 2;//速度设置:每次滚动的距离, 像素
    /**
     * Replaced by a new instance on each start because a Java Thread can run only once; null while
     * stopped.
     */
    public AutoScrollThread mAutoScrollThread;
    /**
     * True from a finger ACTION_DOWN until the finger moves 20 px on either axis or lifts; while
     * it is true, small moves are not passed to RecyclerView.
     */
    public boolean mDragPending;
    public float mTouchDownX;
    public float mTouchDownY;
    /**
     * Raised around the smooth scrolls started by requestMoveToNext and requestMoveToPrevious; in
     * mode 1 it sends touches straight to RecyclerView, skipping the tap detector.
     */
    public boolean mAutoMove;
    public boolean mManualScrollAble = false;//是否可手动滑动
    public boolean mAutoScroll = false;
    /**
     * When true, reaching the bottom during auto scroll jumps to item 0 and restarts the ticker.
     */
    public boolean mLoopAutoScroll = true;
    /**
     * Set when a drag has paused auto scroll, so the gesture's tap branch or a delayed resume
     * runnable turns it back on; cleared once that has happened.
     */
    public boolean mResumeAutoScroll = false;
    /**
     * True while a finger drag or a stylus step scroll is under way; the delayed resume runnables
     * do nothing while it is set, so a new drag started before the delay ends keeps auto scroll
     * paused.
     */
    public boolean mTouchScrolling = false;
    public float mClickDownRawX, mClickDownRawY;
    /**
     * Taps counted by handleClickEvent within a 300 ms window: 1 gives onClick, 2 gives
     * onDoubleClick, and the count is then reset to 0.
     */
    public int mClickCount;
    /**
     * Raw Y of the view's lower edge, taken once by registerLayoutListener; taps below it set
     * mClickBelowBorder.
     */
    public int mBorderY;
    public boolean mClickBelowBorder;
    public OnCustomClickListener mClickListener;
    public OnCustomScrollListener mScrollListener;


    public float mStylusScrollSpan;//手写笔执行上下滚动时的间隔距离
    public float mStylusDownX;
    public float mStylusDownY;
    /**
     * Step scrolls taken in the current stylus gesture; capped at 8 and reset on ACTION_DOWN.
     */
    public int mStylusScrollCount;


    public AutoRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers the one-shot layout listener that fills mBorderY once the view has a height.
        registerLayoutListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.d(TAG, "onTouchEvent = " + ev);
        if (mCurrentMode == 1) {//需要独立处理
            Logger.d(TAG, "mAutoMove = " + mAutoMove);
            if (mAutoMove) {
                // During a programmatic next or previous move, the event skips the tap detector.
                return super.onTouchEvent(ev);
            } else {
                // handleClickEvent always returns false, so after recording the tap the event
                // still reaches RecyclerView and normal dragging keeps working in mode 1.
                boolean clickEvent = handleClickEvent(ev);
                if (!clickEvent) {//没处理就传递
                    return super.onTouchEvent(ev);
                } else {
                    return clickEvent;
                }
            }
        } else {//参与自动滚动
            //多指事件
            if (ev.getPointerCount() > 1) {
                // Events with more than one pointer are neither handled nor passed on, so
                // multi-touch cannot drag the list or pause auto scroll.
                return false;
            }

            int toolType = ev.getToolType(0);
            //手写笔
            if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                // In overlay display the stylus neither scrolls nor clicks; returning false leaves
                // the event unhandled.
                if (isOverlay()) {
                    return false;
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStylusDownX = ev.getX();
                        mStylusDownY = ev.getY();
                        mTouchScrolling = false;
                        mStylusScrollCount = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is measured from the stylus down point, not from the previous
                        // event, so once past 10 px every further move event adds another step
                        // until the 8-step cap is reached.
                        float moveDiffY = ev.getY() - mStylusDownY;
                        // Span in whole pixels; for example, a span of 15 px lets one gesture move
                        // the list at most 8 × 15 = 120 px, and a negative span reverses the
                        // direction.
                        int moveSpan = (int) getStylusScrollSpan();//滑动的间隔距离
                        Logger.d(TAG, "moveDiffY = " + moveDiffY + " | moveSpan = " + moveSpan);
                        if (moveDiffY > 10f) {
                            if (mStylusScrollCount < 8) {
                                Logger.d(TAG, "mStylusScrollCount1 = " + mStylusScrollCount);
                                if (mStylusScrollCount == 0) {
                                    smoothScrollBy(0, 0);
                                }
                                mStylusScrollCount++;
                                smoothScrollBy(0, moveSpan);//往上滚动歌词
                            }
                        } else if (moveDiffY < -10f) {
                            if (mStylusScrollCount < 8) {
                                Logger.d(TAG, "mStylusScrollCount2 = " + mStylusScrollCount);
                                if (mStylusScrollCount == 0) {
                                    smoothScrollBy(0, 0);
                                }
                                mStylusScrollCount++;
                                smoothScrollBy(0, -moveSpan);//往下滚动歌词
                            }
                        } else {
                            // Moves within ±10 px are consumed without scrolling and without
                            // pausing auto scroll.
                            return true;
                        }
                        //标记触摸滚动
                        mTouchScrolling = true;
                        // Pauses auto scroll, since setAutoScroll(!true) is setAutoScroll(false);
                        // mResumeAutoScroll lets ACTION_UP or the delayed runnable restart it.
                        if (isAutoScrollEnabled()) {
                            setAutoScroll(!isAutoScrollEnabled());
                            mResumeAutoScroll = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        long stylusDownTime = ev.getDownTime();
                        long stylusUpTime = ev.getEventTime();
                        float stylusUpX = ev.getX();
                        float stylusUpY = ev.getY();
                        float stylusDiffX = stylusUpX - mStylusDownX;
                        //点击
                        if (Math.abs(stylusUpY - mStylusDownY) <= 5 && Math.abs(stylusDiffX) <= 5 && (stylusUpTime - stylusDownTime < 500)) {
                            // Auto scroll is off whenever a resume is pending, so the toggle turns
                            // it back on at once instead of waiting.
                            if (mResumeAutoScroll) {
                                setAutoScroll(!isAutoScrollEnabled());
                                mResumeAutoScroll = false;
                            }
                            performClick();
                        } else if (mResumeAutoScroll) {
                            // After a stylus drag, auto scroll restarts 800 ms later unless
                            // another drag has begun by then.
                            mUiHandler.postDelayed(() -> resumeAutoScrollAfterStylus(), 800);
                        }
                        mTouchScrolling = false;
                        break;
                }
                // Outside overlay mode, every single-pointer stylus event is consumed here, so
                // stylus input never reaches RecyclerView's own drag handling.
                return true;
            }

            //手指
            Logger.d(TAG, "onTouchEvent = 1");
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDragPending = true;
                    mTouchDownX = ev.getX();
                    mTouchDownY = ev.getY();
                    mTouchScrolling = false;
                    Logger.d(TAG, "onTouchEvent = 2");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.d(TAG, "onTouchEvent = 3");
                    // With manual scrolling disabled, finger moves are dropped and the list moves
                    // only by auto scroll or by programmatic calls.
                    if (mManualScrollAble) {
                        Logger.d(TAG, "onTouchEvent = 4");
                        ev.getDownTime();
                        ev.getEventTime();
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        if (mDragPending) {
                            Logger.d(TAG, "onTouchEvent = 5");
                            float dragDiffX = moveX - mTouchDownX;
                            //移动距离不足时不当作拖动
                            if (Math.abs(moveY - mTouchDownY) < 20 && Math.abs(dragDiffX) < 20) {
                                Logger.d(TAG, "onTouchEvent = 7");
                                return false;
                            }
                            Logger.d(TAG, "onTouchEvent = 6");
                            mDragPending = false;
                            mTouchScrolling = true;
                            // On the first real drag move, auto scroll is paused and marked for
                            // resumption, then RecyclerView starts its drag with this same event.
                            if (isAutoScrollEnabled()) {
                                setAutoScroll(!isAutoScrollEnabled());
                                mResumeAutoScroll = true;
                            }
                            return super.onTouchEvent(ev);
                        }
                        Logger.d(TAG, "onTouchEvent = 8");
                        return super.onTouchEvent(ev);
                    }
                    Logger.d(TAG, "onTouchEvent = 9");
                    return false;
                case MotionEvent.ACTION_UP:
                    Logger.d(TAG, "onTouchEvent = 10");
                    mDragPending = false;
                    Logger.d(TAG, "ACTION_UP1");
                    long upDownTime = ev.getDownTime();
                    long upEventTime = ev.getEventTime();
                    float upX = ev.getX();
                    float upY = ev.getY();
                    float upDiffX = upX - mTouchDownX;
                    //点击
                    if (Math.abs(upY - mTouchDownY) <= 3 && Math.abs(upDiffX) <= 3 && (upEventTime - upDownTime < 500)) {
                        if (mResumeAutoScroll) {
                            setAutoScroll(!isAutoScrollEnabled());
                            mResumeAutoScroll = false;
                        }
                        performClick();
                    } else if (mResumeAutoScroll) {
                        // The resume waits 500 ms after a finger drag, shorter than the 800 ms
                        // used after a stylus drag.
                        mUiHandler.postDelayed(() -> resumeAutoScrollAfterTouch(), 500);
                    }
                    mTouchScrolling = false;
                    break;
                default:
                    break;
            }
            Logger.d(TAG, "onTouchEvent = 11");
        }
        // Finger down, up and other actions fall through to RecyclerView, so it still sees the
        // start and end of each gesture.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int toolType = ev.getToolType(0);
        Logger.d(TAG, "onInterceptTouchEvent:TOOL_TYPE = " + toolType);
        // Stylus events are always intercepted, so child item views never receive them and
        // onTouchEvent runs the stylus path.
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tap detector for mode 1; raw coordinates are used both for the 5 px tap test and for the
     * comparison with mBorderY.
     */
    public final boolean handleClickEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mClickDownRawX = event.getRawX();
                mClickDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                long downTime = event.getDownTime();
                long upTime = event.getEventTime();
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                float diffRawX = upRawX - mClickDownRawX;
                float diffRawY = upRawY - mClickDownRawY;
                if (Math.abs(diffRawY) <= 5 && Math.abs(diffRawX) <= 5 && (upTime - downTime < 500)) {
                    // For example, with mBorderY at 800, a tap at raw Y 850 is below the border
                    // and a tap at 800 is not.
                    if (mBorderY < upRawY) {
                        mClickBelowBorder = true;
                    } else {
                        mClickBelowBorder = false;
                    }
                    //点击事件
                    mClickCount++;
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mClickCount == 1) {
                                if (mClickListener != null) {
                                    mClickListener.onClick(AutoRecyclerView.this);
                                }
                            } else if (mClickCount == 2) {
                                if (mClickListener != null) {
                                    mClickListener.onDoubleClick(AutoRecyclerView.this);
                                }
                            }
                            // Removes only pending posts of this same Runnable object; runnables
                            // posted by other taps stay queued.
                            mUiHandler.removeCallbacks(this);
                            mClickCount = 0;
                        }
                    }, 300);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        Logger.d(TAG, "fling  velocityX = " + velocityX + " | velocityY = " + velocityY);
        if (mCurrentMode == 2) {
            // In mode 2 the vertical fling velocity is halved, so 4000 px/s is passed on as 2000
            // px/s.
            return super.fling(velocityX, velocityY / 2);
        } else {
            return super.fling(velocityX, velocityY);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Logger.d(TAG, "onScrolled dx = " + dx + " | dy = " + dy);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //只处理所有歌词滚动的模式
        if (mCurrentMode != 2) {
            return;
        }
        //true:可以向下滚动
        boolean canScrollDown = canScrollVertically(1);
        //true:可以向上滚动
        boolean canScrollUp = canScrollVertically(-1);
        // Scrollable only down means the list is at the top, and scrollable only up means it is at
        // the bottom; scrollable both ways, or neither (content shorter than the view), clears
        // both flags.
        if (canScrollDown && !canScrollUp) {
            mIsScrollToTop = true;
            mIsScrollToBottom = false;
        } else if (!canScrollDown && canScrollUp) {
            mIsScrollToBottom = true;
            mIsScrollToTop = false;
        } else {
            mIsScrollToTop = false;
            mIsScrollToBottom = false;
        }
        Logger.d(TAG, "onScrollChanged mIsScrollToTop = " + mIsScrollToTop + " | mIsScrollToBottom = " + mIsScrollToBottom);
        // Called on each scroll change rather than only when an edge is first reached, so
        // listeners can receive repeated callbacks.
        notifyScrollState();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        Logger.d(TAG, "onScrollStateChanged STATE = " + state);//0:滚动停止 ; 1:拖动中 ; 2:惯性滑动
        // Mode 1 clears mAutoMove once scrolling comes to rest (state 0).
        if (mCurrentMode == 1 && state == 0) {
            mAutoMove = false;
        }
    }


    public final void notifyScrollState() {
        // Top takes precedence here, although onScrollChanged never sets both flags at once.
        if (mIsScrollToTop) {
            if (mScrollListener != null) {
                mScrollListener.onScrollToTop();
            }
        } else if (mIsScrollToBottom) {
            if (isAutoScrollEnabled()) {
                Logger.d(TAG, "isLoopAutoScroll() = " + isLoopAutoScroll());
                // When looping, the list jumps to item 0 and the ticker is replaced with a fresh
                // thread; onScrollToBottom is still called afterwards.
                if (isLoopAutoScroll()) {
                    scrollToPosition(0);
                    stopAutoScrollThread();
                    startAutoScrollThread();
                }
            }
            if (mScrollListener != null) {
                mScrollListener.onScrollToBottom();
            }
        }
    }

    /**
     * Only stores the mode; it does not start or stop the ticker.
     */
    public void setCurrentMode(int currentMode) {
        this.mCurrentMode = currentMode;
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Mode 1 always reports false, whatever mAutoScroll holds.
     */
    public boolean isAutoScrollEnabled() {
        boolean result = mAutoScroll;
        //针对点击单句的处理逻辑
        if (mCurrentMode == 1) {
            return false;
        }
        return result;
    }

    public void setAutoScroll(boolean autoScroll) {
        // In mode 1 any request is treated as off, and the ticker is stopped.
        if (mCurrentMode == 1) {//针对点击单句的处理逻辑
            this.mAutoScroll = false;
            stopAutoScrollThread();
            return;
        }
        this.mAutoScroll = autoScroll;
        if (mAutoScroll) {
            // Turning auto scroll on while at the bottom first jumps to item 0, so the ticker has
            // content to scroll through.
            if (mIsScrollToBottom) {
                scrollToPosition(0);
            }
            startAutoScrollThread();
        } else {
            stopAutoScrollThread();
        }
        //触摸滚动中先暂停, 标记稍后恢复
        if (mAutoScroll && mTouchScrolling && !mResumeAutoScroll) {
            // The nested call sees mAutoScroll as false, so it only stops the thread and does not
            // recurse again; mResumeAutoScroll is set after it returns.
            setAutoScroll(false);
            mResumeAutoScroll = true;
        }
    }

    public boolean isLoopAutoScroll() {
        return mLoopAutoScroll;
    }

    public void setLoopAutoScroll(boolean loopAutoScroll) {
        this.mLoopAutoScroll = loopAutoScroll;
    }

    public void setDurationTime(int durationTime) {
        this.mDurationTime = durationTime;
    }

    public int getDurationTime() {
        return mDurationTime;
    }

    public void setSpeedPixel(int speedPixel) {
        this.mSpeedPixel = speedPixel;
    }

    /**
     * 手写笔在不同的分辨率的屏幕上所能滑动控制歌词滚动的间隔距离,可参考手机像素精准微调
     */
    public void setStylusScrollSpan(float stylusScrollSpan) {
        // Positive spans are passed through DecimalUtils.divideDouble together with 8.0 before being
        // stored. Zero and negative values are stored as given.
        if (stylusScrollSpan > 0) {
            mStylusScrollSpan = DecimalUtils.divideDouble(stylusScrollSpan, 8.0, 0, 4).floatValue();
        } else {
            mStylusScrollSpan = stylusScrollSpan;
        }
    }

    public float getStylusScrollSpan() {
        // Zero means unset and is replaced by 5 dp on first read; negative spans are returned
        // unchanged.
        if (mStylusScrollSpan == 0) {
            mStylusScrollSpan = DensityUtil.dp2px(getContext(), 5f);
        }
        return mStylusScrollSpan;
    }

    public int getSpeedPixel() {
        return mSpeedPixel;
    }

    public void resetScrollPosition() {
        scrollTo(0, 0);
    }

    public void requestMoveToNext() {
        // The lookup runs on a TaskExecutor thread; only the final scroll is posted back to the
        // view's thread.
        TaskExecutor.getInstance().execute(this::moveToNextItem);
    }

    private void moveToNextItem() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int itemCount = layoutManager.getItemCount();
            Logger.d(TAG, "firstVisibleItemPosition = " + firstVisibleItemPosition);
            Logger.d(TAG, "lastVisibleItemPosition = " + lastVisibleItemPosition);
            Logger.d(TAG, "itemCount = " + itemCount);

            int nextCount = firstVisibleItemPosition;
            // The next position stops at the last item: with 10 items, a first position of 3 gives
            // 4, and a first position of 9 stays 9.
            if (firstVisibleItemPosition < itemCount - 1) {
                nextCount = firstVisibleItemPosition + 1;
            }
            Logger.d(TAG, "nextCount = " + nextCount);
            // Acts only when exactly one item is visible (first equals last position); otherwise
            // the call does nothing.
            if (firstVisibleItemPosition == lastVisibleItemPosition) {
                if (lastVisibleItemPosition < itemCount) {
                    int finalNextCount = nextCount;
                    post(() -> smoothScrollNext(finalNextCount));
                }
            }
        } catch (Exception e) {
            // A missing or non-linear layout manager throws above, and the exception is only
            // printed.
            e.printStackTrace();
        }
    }

    private void smoothScrollNext(int next) {
        mAutoMove = true;
        smoothScrollToPosition(next);
        mAutoMove = false;
    }

    public void requestMoveToPrevious() {
        TaskExecutor.getInstance().execute(this::moveToPreviousItem);
    }

    private void moveToPreviousItem() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int itemCount = layoutManager.getItemCount();
            Logger.d(TAG, "firstVisibleItemPosition = " + firstVisibleItemPosition);
            Logger.d(TAG, "lastVisibleItemPosition = " + lastVisibleItemPosition);
            Logger.d(TAG, "itemCount = " + itemCount);

            int preCount = 0;
            // The previous position for a first position of 3 is 2; at a first position of 0,
            // nothing is posted because of the check below.
            if (firstVisibleItemPosition > 0) {
                preCount = firstVisibleItemPosition - 1;
            }
            Logger.d(TAG, "preCount = " + preCount);
            if (firstVisibleItemPosition == lastVisibleItemPosition) {
                if (firstVisibleItemPosition > 0) {
                    int finalPreCount = preCount;
                    post(() -> smoothScrollPrevious(finalPreCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void smoothScrollPrevious(int pre) {
        mAutoMove = true;
        smoothScrollToPosition(pre);
        mAutoMove = false;
    }

    private void resumeAutoScrollAfterStylus() {
        // Skipped if a new drag began during the delay or a tap already resumed auto scroll; auto
        // scroll is off here, so the toggle turns it back on.
        if (!mTouchScrolling && mResumeAutoScroll) {
            setAutoScroll(!isAutoScrollEnabled());
            mResumeAutoScroll = false;
        }
    }

    private void resumeAutoScrollAfterTouch() {
        // Same as the stylus resume, but scheduled 500 ms after a finger drag.
        if (!mTouchScrolling && mResumeAutoScroll) {
            setAutoScroll(!isAutoScrollEnabled());
            mResumeAutoScroll = false;
        }
    }

    public final void startAutoScrollThread() {
        // Stopping first keeps at most one ticker running, and because stop clears the field, a
        // new thread is created on every start.
        stopAutoScrollThread();
        if (mAutoScrollThread == null) {
            mAutoScrollThread = new AutoScrollThread();
        }
        // If the ticker dies with an uncaught exception, it is dropped and a fresh one is started
        // 1500 ms later through the UI handler.
        mAutoScrollThread.setUncaughtExceptionHandler((t, e) -> onScrollThreadError(t, e));
        mAutoScrollThread.start();
        Logger.d(TAG, "开始线程");
    }

    private void onScrollThreadError(Thread thread, Throwable throwable) {
        stopAutoScrollThread();
        mUiHandler.postDelayed(this::startAutoScrollThread, 1500);
    }

    public final void stopAutoScrollThread() {
        if (mAutoScrollThread != null) {
            Logger.d(TAG, "停止线程");
            // The interrupt wakes the ticker from its sleep and the flag ends its loop; steps
            // already posted to mUiHandler can still run once.
            mAutoScrollThread.interrupt();
            mAutoScrollThread.requestStop();
            mAutoScrollThread = null;
        }
    }

    public class AutoScrollThread extends Thread {
        public boolean mStopRequested = false;

        @Override
        public void run() {
            // Each pass posts one scrollByStep to the UI thread and then sleeps mDurationTime; for
            // example, 50 ms with 2 px gives 20 steps and about 40 px per second.
            while (!mStopRequested && !Thread.currentThread().isInterrupted()) {
                try {
                    mUiHandler.post(() -> scrollByStep());
                    Thread.sleep(mDurationTime);
                } catch (InterruptedException e) {
                    // 恢复中断标记, 使循环退出
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Other exceptions are printed, and the loop keeps going.
                    e.printStackTrace();
                }
            }
        }

        private void scrollByStep() {
            // Reads mSpeedPixel at each step, so setSpeedPixel applies from the next step;
            // mDurationTime is likewise read before each sleep.
            scrollBy(0, mSpeedPixel);
        }

        public void requestStop() {
            mStopRequested = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker and drops the pending resumes and restarts, so nothing posts scroll
        // steps to a detached view.
        stopAutoScrollThread();
        // Passing null clears every callback on the handler, including any pending click or
        // double-click dispatch.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    public void setManualScrollAble(boolean manualScrollAble) {
        mManualScrollAble = manualScrollAble;
    }

    public boolean isAutoMoving() {
        return mAutoMove;
    }

    /**
     * 注册Layout监听
     */
    public final void registerLayoutListener() {
        //监听View的变化, 在监听器方法内获取View的可见区域
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 跳过可见区域的获取, 该区域为不可见区域
                if (getHeight() == 0) {
                    return;
                }
                // 防止多次获取可见区域, 当获取到屏幕可见区域后, 移除监听器
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //局部变量
                int[] location = new int[2];
                getLocationOnScreen(location);
                Logger.e(TAG, "Location " + location[0] + "," + location[1] + " | 控件高度 = " + getHeight());

                Rect rect = new Rect();  //Rect(left, top, right, bottom)
                getGlobalVisibleRect(rect);  //该方法获取到控件的可见区域的四个点坐标
                // The border is the visible top plus the full height, so a top of 200 and a height
                // of 600 give 800; it is measured once and not updated on later layouts.
                mBorderY = rect.top + getHeight();
                Logger.e(TAG, "rect = " + rect + " | borderY = " + mBorderY);
            }
        });
    }

    public OnCustomClickListener getOnCustomClickListener() {
        return mClickListener;
    }

    public void setOnCustomClickListener(OnCustomClickListener onCustomClickListener) {
        this.mClickListener = onCustomClickListener;
    }

    public OnCustomScrollListener getOnCustomScrollListener() {
        return mScrollListener;
    }

    public void setOnCustomScrollListener(OnCustomScrollListener onScrollListener) {
        this.mScrollListener = onScrollListener;
    }

    public boolean isClickBelowBorder() {
        return mClickBelowBorder;
    }


    /**
     * Set through setOverlay; when true, stylus events are left unhandled in onTouchEvent.
     */
    public boolean overlay;

    /**
     * 悬浮显示模式(上一句 下一句)则手写笔不上下滚动歌词
     */
    public boolean isOverlay() {
        return this.overlay;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    /**
     * Called by the mode 1 tap detector once its 300 ms window has passed.
     */
    public interface OnCustomClickListener {
        void onClick(View v);

        void onDoubleClick(View v);
    }

    /**
     * Called from notifyScrollState on mode 2 scroll changes; onScrollToBottom comes after any
     * loop jump back to item 0.
     */
    public interface OnCustomScrollListener {
        void onScrollToTop();

        void onScrollToBottom();
    }
}

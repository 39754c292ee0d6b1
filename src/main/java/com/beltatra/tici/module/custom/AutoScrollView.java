/*
 * Implements a ScrollView that can scroll its content downward on its own, restart from the top
 * when it reaches the bottom, and pause while the user drags it. Auto scroll is driven by a
 * background ScrollThread that posts one smoothScrollBy step to uiHandler every durationTime ms. A
 * weak-referenced ScrollHandler offers a message-driven step loop and carries the delayed resume
 * callbacks. onScrollChanged and onOverScrolled keep atTop and atBottom current, and
 * notifyScrollPosition reports them to the listener and loops auto scroll. Stylus input moves the
 * content in fixed steps, finger input can be blocked by manualScrollAble, and a drag with either
 * pauses auto scroll until lift or a tap.
 */
package com.beltatra.tici.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 自动滚动Scroller
 */
public class AutoScrollView extends ScrollView {

    private final static String TAG = AutoScrollView.class.getSimpleName();
    /**
     * 是否滚动到顶部
     */
    private boolean atTop = true;
    /**
     * 是否滚动到底部
     */
    private boolean atBottom = false;
    /**
     * 手动触摸事件
     */
    private boolean touchDown;
    /**
     * 按下 X坐标
     */
    private float downX;
    /**
     * 按下 Y坐标
     */
    private float downY;
    /**
     * 每次循环滚动时间
     */
    private int durationTime = 50;
    /**
     * 每次滚动的像素
     */
    private int speedPixel = 2;
    /**
     * 是否可以手动滑动
     */
    private boolean manualScrollAble = false;
    /**
     * 是否自动滚动
     */
    private boolean autoScroll = false;
    /**
     * 自动滚动完成是否循环
     */
    private boolean loopAutoScroll = true;
    /**
     * 因触摸暂停自动滚动 完成后自动恢复
     */
    private boolean autoScrollPaused = false;
    /**
     * 触摸到发生滚动
     */
    private boolean touchScrolling = false;
    /**
     * 滚动线程
     */
    private ScrollHandler scrollHandler;
    /**
     * The running step thread, or null while auto scroll is stopped.
     */
    private ScrollThread scrollThread;

    /**
     * 是否有遮罩应阻止ScrollView的响应
     */
    private boolean overlay;
    /**
     * 按下 x坐标
     */
    private float stylusDownX;
    /**
     * 按下 y坐标
     */
    private float stylusDownY;
    /**
     * 触控笔单次按下后已滚动的次数
     */
    private int stylusScrollCount;
    /**
     * 设置单次滚动距离时的换算除数
     */
    private static final float STYLUS_SCROLL_SPAN_DP = 8F;
    /**
     * 单次滚动的距离
     */
    private float stylusScrollSpan;

    /**
     * Bound to the Looper of the thread that builds the view, normally the UI thread; the scroll
     * thread posts each step here so smoothScrollBy runs on that thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * May be null; notifyScrollPosition checks before each call.
     */
    private OnCustomScrollListener onCustomScrollListener;

    /**
     * Called on every scroll change or overscroll while at an edge, so a listener can be called
     * many times for the same edge.
     */
    public interface OnCustomScrollListener {
        /**
         * 最顶部
         */
        void onScrollTop();

        /**
         * 最底部
         */
        void onScrollBottom();
    }

    /*************************************** 构造函数 **********************************************/
    public AutoScrollView(Context context) {
        super(context);
        // The handler holds the view only through a WeakReference, so queued messages do not keep
        // a detached view alive.
        scrollHandler = new ScrollHandler(this);
    }

    public AutoScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scrollHandler = new ScrollHandler(this);
    }
    /*************************************** 构造函数 **********************************************/


    /*************************************** 滚动相关函数 **********************************************/
    /**
     * 向上滚动
     */
    public void scrollUp() {
        scrollUpBy(20);
    }
    public void scrollUpBy(int scrollY) {
        // Negates the amount, so a negative argument scrolls down instead.
        smoothScrollBy(0, -scrollY);
    }
    /**
     * 向下滚动
     */
    public void scrollDown() {
        scrollDownBy(20);
    }
    public void scrollDownBy(int scrollY) {
        smoothScrollBy(0, scrollY);
    }
    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // Jumps without animation; the resulting onScrollChanged sets atTop and fires onScrollTop.
        scrollTo(0, 0);
    }

    /**
     * 重新启动滚动线程
     */
    private void restartThread() {
        startThread();
    }
    /**
     * 是否可以手动滑动
     */
    public void setManualScrollAble(boolean manualScrollAble) {
        this.manualScrollAble = manualScrollAble;
    }
    /**
     * 设置自动滚动
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (this.autoScroll) {
            startThread();
        } else {
            Logger.debugLong(TAG, "删除所有消息");
            stopThread();
        }
        //手势触摸时关闭自动滚动
        if (this.autoScroll && touchScrolling && !autoScrollPaused) {
            setAutoScroll(false);
            autoScrollPaused = true;
        }
    }
    public void setSpeedPixel(int speedPixel) {
        // Pixels per step; with the defaults, 2 px every 50 ms is about 40 px per second.
        this.speedPixel = speedPixel;
    }
    public void setDurationTime(int durationTime) {
        // Milliseconds between steps, used both as the thread's sleep and as the MSG_SCROLL delay.
        this.durationTime = durationTime;
    }
    public boolean isAutoScroll() {
        return autoScroll;
    }
    private void startThread() {
        // Stopping first keeps at most one step thread alive; stopThread always leaves the field
        // null, so every start creates a fresh Thread, as a started Thread cannot be started
        // again.
        stopThread();
        if (scrollThread == null) {
            scrollThread = new ScrollThread();
        }
        // Any throwable escaping run reaches onThreadException, which schedules a restart.
        scrollThread.setUncaughtExceptionHandler((t, e) -> onThreadException(t, e));
        scrollThread.start();
    }
    /**
     * 滚动到底部后是否重新开始循环
     */
    public void setLoopAutoScroll(boolean loopAutoScroll) {
        // Read only when the bottom edge is reached while auto scroll is on.
        this.loopAutoScroll = loopAutoScroll;
    }
    public boolean isLoopAutoScroll() {
        return loopAutoScroll;
    }
    /**
     * 停止滚动
     */
    private void stopThread() {
        if (scrollThread != null) {
            // interrupt wakes the thread from its sleep at once; requestStop sets the flag checked
            // at the top of each pass as a second way out.
            scrollThread.interrupt();
            scrollThread.requestStop();
            scrollThread = null;
        }
    }
    /**
     * 监听Thread
     */
    private void onThreadException(Thread thread, Throwable e) {
        // Runs on the failing thread; the restart is posted to uiHandler and happens 1500 ms later
        // through startThread.
        stopThread();
        uiHandler.postDelayed(() -> restartThread(), 1500);
    }
    /*************************************** 滚动相关函数 **********************************************/

    @Override public void fling(int velocityY) {
        // Quarters the fling speed, e.g. a 4000 px/s fling starts at 1000 px/s, so released drags
        // travel a shorter distance.
        super.fling(velocityY/4);
    }

    /*************************************** 线程 **********************************************/
    class ScrollThread extends Thread {
        private boolean stopped = false;
        @Override
        public void run() {
            while (true) {
                // stopThread sets both conditions, so no further step is posted once the current
                // sleep ends.
                if (stopped || Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    Logger.debugLong(TAG, "ScrollThread-Run : " + System.currentTimeMillis());
                    // The scroll itself runs on uiHandler's thread; this thread only paces the
                    // steps.
                    uiHandler.post(() -> scrollOnce());
                    Thread.sleep(durationTime);
                }catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the check at the top of the loop exit on
                    // the next pass; other exceptions are printed and the loop keeps running.
                    Thread.currentThread().interrupt();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        private void scrollOnce() {
            // Reads speedPixel at each step, so setSpeedPixel takes effect without a restart.
            smoothScrollBy(0, speedPixel);
        }
        public void requestStop() {
            stopped = true;
        }
    }
    /*************************************** 线程 **********************************************/

    /**
     *  使用Handler驱动滚动事件
     */
    private final static int MSG_SCROLL = 10121;
    private final static int MSG_RE_SCROLL = 10221;
    /**
     * Dispatches the two message codes to static helpers, calling them only while the view is
     * still reachable.
     */
    private static class ScrollHandler extends Handler {
        WeakReference<AutoScrollView> viewRef;
        ScrollHandler(AutoScrollView view){
            viewRef = new WeakReference<>(view);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL:
                    Logger.debugLong(TAG, "MSG_SCROLL : " + System.currentTimeMillis());
                    if (viewRef.get() != null) {
                        onScrollMessage(viewRef.get());
                    }
                    break;
                case MSG_RE_SCROLL:
                    Logger.debugLong(TAG, "MSG_RE_SCROLL");
                    if (viewRef.get() != null) {
                        onReScrollMessage(viewRef.get());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private static void onScrollMessage(AutoScrollView view) {
        view.scrollByStep();
    }
    private static void onReScrollMessage(AutoScrollView view) {
        view.restartScroll();
    }

    private void restartScroll() {

        scrollToTop();

        scrollHandler.removeMessages(MSG_RE_SCROLL);

        // The step loop starts again only if auto scroll is still on when the restart message
        // arrives.
        if (autoScroll) {
            // 延迟消息
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, durationTime);
        }
    }

    /**
     * 逐步滚动 延时发送自循环滚动消息
     */
    private void scrollByStep() {
        Logger.debugLong(TAG, "MSG_SCROLL_START : " + System.currentTimeMillis());
        smoothScrollBy(0, speedPixel);
        // Any queued step is removed before reposting, so at most one MSG_SCROLL is pending; the
        // loop ends by itself once autoScroll is false.
        scrollHandler.removeMessages(MSG_SCROLL);
        if (autoScroll) {
            Logger.debugLong(TAG, "MSG_SCROLL_SEND : " + System.currentTimeMillis());
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, durationTime);
        }
    }

    // 该方法的功能类似监听了view的滑动事件，可以获取相应的滑动位置
    // 参数中的 scrollX，scrollY 是移动的数值你可以使用这个来判断上下左右。
    // 参数 clampedX 您可以使用该参数和父类的 maxOverScrollX 比较，即可获得 是否滑动到最边上。
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // clampedY is true only when the position was held at the limit, so atTop becomes true
        // only when pushed past the top; any nonzero scrollY is treated as the bottom edge.
        if (scrollY == 0) { // 滑到最顶部
            // 最顶部
            atTop = clampedY;
            atBottom = false;
        } else { // 滑到最底部
            // 最底部
            atTop = false;
            atBottom = clampedY;
        }
        notifyScrollPosition();
    }

    /**
     * 滚动监听
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (getScrollY()==0) { // 滑到最顶部
            // 最顶部
            atTop = true;
            atBottom = false;
        } else if(getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()) { // 滑到最底部
            // 最底部
            atBottom = true;
            atTop = false;
        }else {
            atBottom = false;
            atTop = false;
        }
        notifyScrollPosition();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued step and restart messages and pending resume callbacks, then ends the step
        // thread.
        scrollHandler.removeCallbacksAndMessages(null);
        stopThread();
    }

    /**
     * 通知滚动位置监听
     */
    private void notifyScrollPosition() {
        if (atTop) {
            if (onCustomScrollListener != null) {
                onCustomScrollListener.onScrollTop();
            }
        } else if (atBottom) {
            if (isAutoScroll()) {
                Logger.debugLong(TAG, "isLoopAutoScroll() = " + isLoopAutoScroll());
                // Looping jumps to the top and restarts the step thread; the jump runs
                // onScrollChanged again, so the listener gets onScrollTop before the
                // onScrollBottom below.
                if (isLoopAutoScroll()) {
                    // 手动滚动到顶部
                    scrollToTop();
                    stopThread();
                    startThread();
                }
            }
            if (onCustomScrollListener != null) {
                onCustomScrollListener.onScrollBottom();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent ev) {
        Logger.debugLong(TAG, "onTouchEvent = " + ev);
        // Multi-pointer events are refused, so ScrollView does not see them either.
        if (ev.getPointerCount() > 1) {
            return false;
        }
        int toolType = ev.getToolType(0);
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            // While an overlay is set, stylus events are refused and the content does not move.
            if (isOverlay()) {
                return false;
           }
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    stylusDownX = ev.getX();
                    stylusDownY = ev.getY();
                    touchScrolling = false;
                    // Each new press allows up to 8 steps again.
                    stylusScrollCount = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = ev.getY();
                    // Distance is measured from the press point, and each MOVE past the 10 px dead
                    // zone is one step of moveSpan pixels; with a 10 px span a press moves at most
                    // 80 px. Moving the pen down increases scrollY.
                    float moveDiffY = moveY - stylusDownY;
                    int moveSpan = (int) getStylusScrollSpan();
                    Logger.debugLong(TAG, "moveDiffY = " + moveDiffY + " | moveSpan = " + moveSpan);
                    if (moveDiffY > 10) {
                        if (stylusScrollCount < 8) {
                            Logger.debugLong(TAG, "mStylusScrollCount1 = " + stylusScrollCount);
                            // 如果是第一次滚 强行置于当前位置
                            if (stylusScrollCount == 0) {
                                smoothScrollBy(0, 0);
                            }
                            stylusScrollCount += 1;
                            smoothScrollBy(0, moveSpan);
                        }
                    } else if (moveDiffY < -10) {
                        if (stylusScrollCount < 8) {
                            Logger.debugLong(TAG, "mStylusScrollCount2 = " + stylusScrollCount);
                            // 如果是第一次滚 强行置于当前位置
                            if (stylusScrollCount == 0) {
                                smoothScrollBy(0, 0);
                            }
                            stylusScrollCount += 1;
                            smoothScrollBy(0, -moveSpan);
                        }
                    } else {
                        // Inside the dead zone the event is consumed without pausing auto scroll.
                        return true;
                    }
                    // Reached by any move past the dead zone, even after the 8-step cap, so such a
                    // move still pauses auto scroll.
                    touchScrolling = true;
                    if (isAutoScroll()) {
                        setAutoScroll(!isAutoScroll());
                        autoScrollPaused = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    long stylusDownTime = ev.getDownTime();
                    long stylusUpTime = ev.getEventTime();
                    float stylusLiftX = ev.getX();
                    float stylusLifeY = ev.getY();
                    float stylusDiffX = stylusLiftX - stylusDownX;
                    float stylusDiffY = stylusLifeY - stylusDownY;
                    // A tap is a lift within 5 px of the press on both axes and under 500 ms; it
                    // resumes a paused auto scroll at once, then clicks.
                    if (Math.abs(stylusDiffY) <= 5 && Math.abs(stylusDiffX) <= 5 && (stylusUpTime - stylusDownTime) < 500) {
                        if (autoScrollPaused) {
                            setAutoScroll(!isAutoScroll());
                            autoScrollPaused = false;
                        }
                        performClick();
                    } else {
                        // 延时恢复自动滚动
                        if (autoScrollPaused) {
                            // After a drag, resumption waits 800 ms and is skipped if a new drag
                            // has begun by then.
                            scrollHandler.postDelayed(() -> resumeAfterScrollEnd(), 800);
                        }
                    }
                    touchScrolling = false;
                    break;
            }
            // Every stylus event is consumed here and never reaches ScrollView's own dragging.
            return true;
        } else {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // touchDown stays true only until the finger passes the drag threshold, which
                    // decides whether ScrollView is given the moves.
                    touchDown = true;
                    downX = ev.getX();
                    downY = ev.getY();
                    touchScrolling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With manual scrolling off, moves are withheld from ScrollView, so the
                    // content does not follow the finger.
                    if (manualScrollAble) {
                        long moveDownTime = ev.getDownTime();
                        long moveUpTime = ev.getEventTime();
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        if (touchDown) {
                            float diffX = moveX - downX;
                            float diffY = moveY - downY;
                            // A drag starts once the finger is 20 px from the press on either
                            // axis; smaller moves are dropped.
                            if (Math.abs(diffY) >= 20 || Math.abs(diffX) >= 20) {
                                touchDown = false;
                                touchScrolling = true;
                                if (isAutoScroll()) {
                                    setAutoScroll(!isAutoScroll());
                                    autoScrollPaused = true;
                                }
                                return super.onTouchEvent(ev);
                            } else {
                                return false;
                            }
                        } else {
                            return super.onTouchEvent(ev);
                        }
                    } else {
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                    Logger.debugLong(TAG, "ACTION_UP1");
                    touchDown = false;
                    long downTime = ev.getDownTime();
                    long upTime = ev.getEventTime();
                    float x = ev.getX();
                    float y = ev.getY();
                    float diffX = x - downX;
                    float diffY = y - downY;
                    // Finger taps use a tighter 3 px limit than stylus taps, and a drag resumes
                    // after 500 ms instead of 800 ms.
                    if (Math.abs(diffY) <= 3 && Math.abs(diffX) <= 3 && (upTime - downTime) < 500) {
                        if (autoScrollPaused) {
                            setAutoScroll(!isAutoScroll());
                            autoScrollPaused = false;
                        }
                        performClick();
                    } else {
                        // 延时恢复自动滚动
                        if (autoScrollPaused) {
                            scrollHandler.postDelayed(() ->  resumeAfterTouchUp(), 500);
                        }
                    }
                    touchScrolling = false;
                    break;
            }
        }
        // Finger DOWN, UP and other actions reach ScrollView here, so it can finish a drag and
        // fling on lift.
        return super.onTouchEvent(ev);
    }

    private void resumeAfterScrollEnd() {
        // autoScroll is false while paused, so the toggle turns it back on; the checks skip the
        // resume if a new drag is under way or a tap already ended the pause.
        if (!touchScrolling && autoScrollPaused) {
            setAutoScroll(!isAutoScroll());
            autoScrollPaused = false;
        }
    }
    private void resumeAfterTouchUp() {
        if (!touchScrolling && autoScrollPaused) {
            setAutoScroll(!isAutoScroll());
            autoScrollPaused = false;
        }
    }

    public void setOnCustomScrollListener(
        OnCustomScrollListener onCustomScrollListener) {
        this.onCustomScrollListener = onCustomScrollListener;
    }

    public OnCustomScrollListener getOnCustomScrollListener() {
        return onCustomScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stylus gestures are always taken from child views and sent to onTouchEvent; other tools
        // keep ScrollView's own intercept rules.
        int toolType = event.getToolType(0);
        Logger.debugLong(TAG, "onInterceptTouchEvent:TOOL_TYPE = " + toolType);
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public boolean isOverlay() {
        return overlay;
    }

    public void setOverlay(boolean overlay) {
        // Only the stylus path reads this flag; finger input is unaffected.
        this.overlay = overlay;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getSpeedPixel() {
        return speedPixel;
    }

    public float getStylusScrollSpan() {
        // Zero means unset: the span defaults to 5 dp in pixels and is cached.
        if (stylusScrollSpan == 0f) {
            stylusScrollSpan = DensityUtil.dpToPx(getContext(), 5F);
        }
        return stylusScrollSpan;
    }

    public void setStylusScrollSpan(float stylusScrollSpan) {
        // Positive values are divided by STYLUS_SCROLL_SPAN_DP (8) through DecimalUtils, e.g. 40
        // gives 5; onTouchEvent truncates to whole pixels, so 20 gives 2.5 and 2 px steps. Zero or
        // negative values are stored as given: zero restores the default on the next read, and a
        // negative span reverses the step direction.
        if (stylusScrollSpan > 0f) {
            this.stylusScrollSpan = DecimalUtils.divideDouble(stylusScrollSpan, STYLUS_SCROLL_SPAN_DP, 0, 4).floatValue();
        } else {
            this.stylusScrollSpan = stylusScrollSpan;
        }
    }
}

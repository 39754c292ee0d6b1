/*
 * Shows text in a scrolling area inside a rotatable container, with a numeric countdown, a play
 * icon and buttons for step scrolling, play/pause and rotation. startCountDown queues one-second
 * ticks on CountDownHandler, and when the count runs out onCountDownFinished sets started and
 * starts auto scrolling; the buttons do nothing until started is true. Text size, view size,
 * rotation and new content each go through updateLineMetrics and then reset the content padding,
 * so the first line starts near the middle of the visible area. With gestureEnabled a one-finger
 * drag moves the whole view by changing its margins; pinches feed a ScaleGestureDetector that
 * rewrites a cached font size and posts a refresh event. The view registers with EventBus while it
 * is being built and unregisters on detach, and overlay close events start a second countdown that
 * ends by posting another close event.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.util.EventBusHelper;
import app.cache.CacheManager;
import app.event.OverlayCloseEvent;
import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;
import com.beltatra.tici.module.event.OverlayRefreshEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomIdiotBoardView extends FrameLayout {

    public static final String TAG = CustomIdiotBoardView.class.getSimpleName();
    /**
     * Starting value for the countdown; startCountDown resets it to 3 before showing it.
     */
    public int countDownTime = 3;
    public ImageButton actionButton;
    public ImageButton rotationButton;
    public ImageButton dragButton;
    public ImageButton fastBackwardButton;
    public ImageButton fastForwardButton;
    public RelativeLayout rotationContainer;
    public AutoScrollView scrollView;
    public StrokeTextView contentView;
    public ImageView playIcon;
    public TextView countDownText;
    public LinearLayout playControl;
    public int contentPadding;
    /**
     * Gate for toggleAutoScroll, scrollBackward and scrollForward; only onCountDownFinished sets
     * it to true.
     */
    public boolean started = false;
    /**
     * Angle that the next rotateContent call applies; that call then moves it on in the cycle 90 →
     * 270 → 0 → 90.
     */
    public float rotation = 90;
    /**
     * Inner bounds of this view minus its own padding, refreshed in onSizeChanged.
     */
    public Rect contentRect = new Rect();
    /**
     * When true, single-finger touches drag the view and multi-finger touches are intercepted;
     * when false, touches go to the default handling and only the scale detector sees them.
     */
    public boolean gestureEnabled = false;
    /**
     * Screen coordinates of the previous drag event; onTouchEvent adds the difference to the
     * layout margins and then updates them.
     */
    public float lastRawX;
    public float lastRawY;
    /**
     * Local coordinates of the touch-down, used by onInterceptTouchEvent to measure how far the
     * finger has moved.
     */
    public float touchDownX;
    public float touchDownY;
    public boolean overlay;
    public OnCustomActionListener actionListener;
    public CountDownHandler countDownHandler;
    public String content;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public ScaleGestureDetector mScaleDetector;
    /**
     * Set on the first global layout; it stays 0 until then, and applyPinchFontSize uses 900 in
     * its place.
     */
    public int diagonal;
    /**
     * Font-size base for the current pinch; 0 means not yet read from the cache, and an ACTION_UP
     * or ACTION_POINTER_UP resets it to 0.
     */
    public int srcFontSize;
    /**
     * 0 stops auto scrolling; any other value is halved, with a floor of 1, in
     * applySpeedPixelAndDuration.
     */
    public int scrollSpeed = 4;
    /**
     * Holds ceil(descent − ascent) plus half the extra line spacing, written by updateLineMetrics.
     * The padding code subtracts it from half the available height to get the top padding.
     */
    public int lineHeightHalf = 0;
    /**
     * Span at the first onScale of a pinch; the font-size change is computed from the span minus
     * this value.
     */
    private float pinchStartSpan;

    public CustomIdiotBoardView(@NonNull Context context) {
        this(context, null);
    }

    public CustomIdiotBoardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the layout must be inflated before findViews, and initState and
     * bindListeners both use the views that findViews stores.
     */
    public CustomIdiotBoardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_custom_idiot_board_layout, this, true);

        findViews();

        initState();

        bindListeners();

    }

    public final void findViews() {
        rotationContainer = findViewById(R.id.rl_container);
        scrollView = findViewById(R.id.asv_content);
        contentView = findViewById(R.id.tv_content);
        findViewById(R.id.v_line);
        countDownText = findViewById(R.id.tv_count_down);
        playIcon = findViewById(R.id.iv_play);
        playControl = findViewById(R.id.ll_play_control);
        fastBackwardButton = findViewById(R.id.ibt_fast_backward);
        actionButton = findViewById(R.id.ibt_action);
        fastForwardButton = findViewById(R.id.ibt_fast_forward);
        rotationButton = findViewById(R.id.ibt_rotation);
        dragButton = findViewById(R.id.ibt_drag_inside);
        // An UNSPECIFIED spec with size 0 lets both buttons measure at their natural size, so
        // their measured sizes exist before the first layout pass.
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rotationButton.measure(makeMeasureSpec, makeMeasureSpec);
        dragButton.measure(makeMeasureSpec, makeMeasureSpec);

        contentView.setStrokeColor(R.color.black);
        contentView.setStrokeEnable(true);
        // A radius of 0 clears any shadow layer, leaving only the stroke outline.
        contentView.setShadowLayer(0, 0, 0, 0);
    }

    public final void bindListeners() {
        fastBackwardButton.setOnClickListener(this::onBackwardClick);
        actionButton.setOnClickListener(this::onActionClick);
        fastForwardButton.setOnClickListener(this::onForwardClick);
        rotationButton.setOnClickListener(this::onRotationClick);
        // The detector is fed from both touch handlers: always when gestures are off, and for
        // multi-pointer events when they are on.
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                Logger.debugLong(TAG, "mCurrentSpan measuredWidth = " + measuredWidth);
                Logger.debugLong(TAG, "mCurrentSpan measuredHeight = " + measuredHeight);
                Logger.debugLong(TAG, "mCurrentSpan 1 = " + detector.getCurrentSpan());
                Logger.debugLong(TAG, "mCurrentSpan 2 = " + detector.getPreviousSpan());
                Logger.debugLong(TAG, "mCurrentSpan 3 = " + detector.getCurrentSpanX());
                Logger.debugLong(TAG, "mCurrentSpan 4 = " + detector.getPreviousSpanX());
                Logger.debugLong(TAG, "mCurrentSpan 5 = " + detector.getCurrentSpanY());
                Logger.debugLong(TAG, "mCurrentSpan 6 = " + detector.getPreviousSpanY());
                Logger.debugLong(TAG, "mCurrentSpan 7 = " + detector.isInProgress());


                applyPinchFontSize(detector);
                Logger.debugLong(TAG, "mCurrentSpan ======================================================================\n\n");
                // The base listener returns false, so the detector does not take this event as
                // consumed. getPreviousSpan keeps its earlier value, which is the value
                // applyPinchFontSize captures at the start of a pinch.
                return super.onScale(detector);
            }
        });
        // One-shot listener that fixes this view's layout size at its first laid-out pixel size
        // and records the diagonal that pinch scaling uses.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, because setLayoutParams below triggers another layout pass that
                // would otherwise run this again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = getWidth();
                layoutParams.height = getHeight();
                diagonal = calcDiagonal(getWidth(), getHeight());
                setLayoutParams(layoutParams);
            }
        });
        scrollView.setOnCustomScrollListener(new AutoScrollView.OnCustomScrollListener() {
            @Override
            public void onScrollTop() {

            }

            @Override
            public void onScrollBottom() {

                final boolean loopAutoScroll3 = scrollView.isLoopAutoScroll();
                final boolean autoScroll = scrollView.isAutoScroll();
                // At the bottom of a single, non-looping pass the view rewinds to the top and
                // toggles, which pauses scrolling because auto scroll is still on at that point.
                if (!loopAutoScroll3 && autoScroll) {
                    scrollView.scrollToTop();
                    toggleAutoScroll();
                }
            }
        });
        scrollView.setOnClickListener(this::onContentClicked);

        // Once the text view is laid out, the stored content is applied again, so text passed to
        // setContent before layout still appears.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.debugLong(TAG, "内容控件加载完毕");
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Empty or null content is skipped, so any text already in the view stays.
                if (!TextUtils.isEmpty(content))
                    contentView.setText(content);
                contentView.requestLayout();
                contentView.postInvalidate();
            }
        });
    }

    public final void initState() {
        countDownHandler = new CountDownHandler(this);

        Context context = getContext();
        DensityUtil.init(context);
        DensityUtil.dpToPx(context, 20F);
        // Default horizontal padding for the text is 6 dp; setContentPaddingHorizontal can replace
        // it.
        int padding = DensityUtil.dpToPx(context, 6F);
        contentPadding = padding;
        // This runs inside the constructor, where the text view's width is still 0, so the speed
        // is computed on its first layout.
        updateScrollSpeed();
        // Registration is needed for onOverlayCloseEvent to receive events; onDetachedFromWindow
        // is the only place that undoes it.
        EventBusHelper.registerIfNeeded(this);
        scrollView.setManualScrollAble(true);
    }

    private void onBackwardClick(View view) {
        scrollBackward();
    }

    private void onActionClick(View view) {
        toggleAutoScroll();
    }

    /**
     * Does nothing until the countdown has finished and set started.
     */
    public void toggleAutoScroll() {
        if (!started) {
            return;
        }

        final boolean autoScroll = scrollView.isAutoScroll();
        Logger.debugLong(TAG, "AUTO_SCROLL = " + autoScroll);
        // Pausing switches the button to the play image and animates the large play icon in;
        // resuming hides that icon and switches the button to pause.
        if (autoScroll) {
            scrollView.setAutoScroll(false);
            actionButton.setImageResource(R.drawable.ic_red_play);

            playPlayIconAnimation();
        } else {
            actionButton.setImageResource(R.drawable.ic_red_pause);
            playIcon.setVisibility(View.INVISIBLE);
            scrollView.setAutoScroll(true);
        }

        // The listener gets the state read back from the scroll view after the change.
        if (actionListener != null) {
            actionListener.onAutoScrollChanged(scrollView.isAutoScroll());
        }
    }

    private void onForwardClick(View view) {
        scrollForward();
    }

    private void onRotationClick(View view) {
        rotateContent();
    }

    private void onContentClicked(View view) {
        Logger.debugLong(TAG, "悬浮窗滚动内容点击事件");
        if (actionListener != null) {
            actionListener.onContentClick(view);
        }
    }

    public void setGestureEnable(boolean enable) {
        gestureEnabled = enable;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public boolean isAutoScrolling() {
        return scrollView.isAutoScroll();
    }

    public final void scrollBackward() {
        if (!started) {
            return;
        }

        scrollView.scrollUp();
    }

    public final void scrollForward() {
        if (!started) {
            return;
        }
        scrollView.scrollDown();
    }

    /**
     * Shows "3" at once; the ticks then show 2 after 1 s and 1 after 2 s, and at 3 s the count
     * reaches 0 and scrolling starts.
     */
    public void startCountDown() {
        countDownText.setVisibility(VISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
        countDownTime = 3;
        setCountDownText(countDownTime + "");


        // Clears any pending tick, including a running close countdown, so repeated calls never
        // leave two chains of messages running.
        countDownHandler.removeCallbacksAndMessages(null);
        countDownHandler.setCount(countDownTime);
        countDownHandler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
    }

    /**
     * Delivered on the main thread; it is ignored unless this view is in overlay mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayCloseEvent(OverlayCloseEvent event) {
        Logger.debugLong(TAG, "onOverlayCloseEvent：event = " + event);
        if (!isOverlay()) {
            return;
        }

        // A delayed close reuses the handler with the event's count. With count 3, the first
        // character shows at once, the second after 1 s and the third after 2 s, and at 3 s
        // hideCountDownAndNotify runs. With a larger count the first character stays until the
        // count drops to 2.
        if (event != null && event.isDelayed()) {
            int count = event.getCount();
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler.setCount(count);
            countDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_RECHARGE, 1000);
            countDownText.setVisibility(View.VISIBLE);
            setCountDownText("请");
        }
    }

    private static final int COUNT_DOWN = 10;
    private static final int COUNT_DOWN_RECHARGE = 11;

    /**
     * Static, and it holds the view only through a WeakReference, so queued messages do not keep
     * the view alive. It is built with the no-argument Handler constructor and therefore uses the
     * Looper of the thread that built the view.
     */
    public static class CountDownHandler extends Handler {
        public WeakReference<CustomIdiotBoardView> viewRef;
        public int count;

        public CountDownHandler(CustomIdiotBoardView view) {
            viewRef = new WeakReference<>(view);
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    // The count is decremented before the check. If the view has been collected,
                    // nothing is re-sent and the chain stops.
                    count--;
                    if (viewRef.get() != null) {
                        if (count < 1) {
                            viewRef.get().onCountDownFinished();
                        } else {
                            viewRef.get().setCountDownText(count + "");
                            sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                        }
                    }
                    break;
                case COUNT_DOWN_RECHARGE:
                    count--;
                    if (viewRef.get() != null) {
                        if (count < 1) {
                            viewRef.get().hideCountDownAndNotify();
                        } else {
                            if (count == 2) {
                                viewRef.get().setCountDownText("续");
                            } else if (count == 1) {
                                viewRef.get().setCountDownText("费");
                            }

                            sendEmptyMessageDelayed(COUNT_DOWN_RECHARGE, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the count at once and posts a close event marked for recharge one second later.
     */
    public final void hideCountDownAndNotify() {
        countDownText.setVisibility(GONE);

        countDownText.postDelayed(new Runnable() {
            @Override
            public void run() {
                OverlayCloseEvent closeEvent = new OverlayCloseEvent();
                closeEvent.setToRecharge(true);
                EventBusHelper.postEvent(closeEvent);
            }
        }, 1000L);
    }

    /**
     * started must be set before toggleAutoScroll, which returns early otherwise.
     */
    public final void onCountDownFinished() {
        countDownText.setVisibility(GONE);
        started = true;
        toggleAutoScroll();
    }

    /**
     * Each text change replays the pop-in animation, so every tick is animated.
     */
    private void setCountDownText(String text) {
        countDownText.setText(text);
        playCountDownAnimation();
    }


    /**
     * The text is stored in content so that the layout listener in bindListeners can apply it
     * again later.
     */
    public void setContent(String text) {
        this.content = text;
        contentView.setText(text);
        scrollView.scrollToTop();

        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(makeMeasureSpec, makeMeasureSpec);
        int containerHeight = getHeight();
        int contentHeight = contentView.getHeight();
        Logger.debugLong(TAG, "contentHeight = " + contentHeight);
        Logger.debugLong(TAG, "containerHeight = " + containerHeight);
        // getHeight reflects the last layout, not the measure call above, so it is 0 before the
        // first layout, and the padding step waits for the next global layout.
        if (containerHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateLineMetrics();
                    scrollView.setStylusScrollSpan(getContentLineHeight());
                    contentView.setPadding(contentPadding, getHeight() / 2 - lineHeightHalf, contentPadding, getHeight());
                    Logger.debugLong(TAG, "contentHeight1 = " + contentView.getHeight());
                    Logger.debugLong(TAG, "containerHeight1 = " + getHeight());
                }
            });
            return;
        }

        updateLineMetrics();
        scrollView.setStylusScrollSpan(getContentLineHeight());
        // The top padding is half the height minus lineHeightHalf, so the first line starts near
        // the middle; the bottom padding of a full height lets the last line scroll up to the top.
        // For example, height 1000 with lineHeightHalf 60 gives top 440 and bottom 1000.
        contentView.setPadding(contentPadding, containerHeight / 2 - lineHeightHalf, contentPadding, containerHeight);
    }

    /**
     * Line step given to the scroll view: ceil(descent − ascent) plus the extra line spacing.
     * Ascent −38.2 and descent 9.6 give ceil(47.8) = 48, and an extra spacing of 4 makes 52.
     */
    private float getContentLineHeight() {
        Paint paint = contentView.getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        double contentHeightDouble = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        Logger.debugLong(TAG, "getContentLineHeight ceil = " + contentHeightDouble);
        Logger.debugLong(TAG, "getContentLineHeight ceil2 = " + Math.ceil(fontMetrics.bottom - fontMetrics.top));
        float lineSpacingExtra = contentView.getLineSpacingExtra();
        Logger.debugLong(TAG, "getContentLineHeight lineHeight = " + contentView.getLineHeight());
        contentHeightDouble = contentHeightDouble + lineSpacingExtra;
        return (float) contentHeightDouble;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public void setScrollSpeed(int speed) {
        this.scrollSpeed = speed;

        updateScrollSpeed();
    }

    /**
     * The value is converted from dp and stored only; it takes effect the next time one of the
     * padding steps runs.
     */
    public void setContentPaddingHorizontal(int paddingHorizontal) {
        int padding = DensityUtil.dpToPx(getContext(), paddingHorizontal);
        this.contentPadding = padding;
    }

    public void setRootBorder(int rootBorder) {
        DensityUtil.dpToPx(getContext(), rootBorder);
    }

    /**
     * Maps a level to scaled pixels as 8 + 5 × level, so level 1 gives 13 and level 5 gives 33.
     */
    public void setContentTextSize(float textSize) {
        float textReal = 8 + textSize * 5;
        contentView.setTextSize(textReal);

        // The metrics must be recomputed after the size change, because the padding below and the
        // scroll span both depend on the new font.
        updateLineMetrics();
        scrollView.setStylusScrollSpan(getContentLineHeight());

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        Logger.debugLong(TAG, "setContentTextSize : width = " + measuredWidth + " | height = " + measuredHeight);
        if (measuredHeight != 0 && measuredWidth != 0) {
            float rotation = rotationContainer.getRotation();
            // At rotation 0 the height is the scroll axis; at any other angle the container is
            // turned, so the view's width is used.
            if (rotation == 0) {
                contentView.setPadding(contentPadding, measuredHeight / 2 - lineHeightHalf, contentPadding, measuredHeight);
            } else {
                contentView.setPadding(contentPadding, measuredWidth / 2 - lineHeightHalf, contentPadding, measuredWidth);
            }
        }

        scrollView.scrollToTop();
        updateScrollSpeed();
    }

    /**
     * Before layout the text view's width is 0, so the computation waits for one global layout of
     * that view.
     */
    public void updateScrollSpeed() {
        Logger.debugLong(TAG, "doChangeScrollSpeed");
        int width = contentView.getWidth();
        if (width > 0) {
            computeFinalSpeed(width);
        } else {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = contentView.getWidth();
                    computeFinalSpeed(width);
                }
            });
        }
    }

    /**
     * A speed of 0 sets a zero step with a 200 ms duration. Otherwise the step is set only when
     * the text area has positive width inside its padding.
     */
    public final void computeFinalSpeed(int width) {
        Logger.debugLong(TAG, "doComputeFinalSpeed = " + width);
        if (scrollSpeed == 0) {
            scrollView.setSpeedPixel(0);
            scrollView.setDurationTime(200);
        } else {
            if (width - contentView.getPaddingLeft() - contentView.getPaddingRight() > 0) {
                applySpeedPixelAndDuration();
            }
        }
    }

    public final void applySpeedPixelAndDuration() {
        // At least 1: the default speed of 1 takes the slowest step.
        int realSpeed = Math.max(1, scrollSpeed / 2);

        // time1, time2 and time3 together give a duration of (1 / realSpeed / 50) × 1000 ms. For
        // scrollSpeed 4, realSpeed is 2, giving 0.5, then 0.01, then 10.
        float time1 = DecimalUtils.divideDouble(1, realSpeed, 4, 4).floatValue();
        Logger.debugLong(TAG, "time1 = " + time1);

        float time2 = DecimalUtils.divideDouble(time1, 50, 4, 4).floatValue();
        Logger.debugLong(TAG, "time2 = " + time2);

        float time3 = DecimalUtils.multiplyDouble(time2, 1000).floatValue();
        Logger.debugLong(TAG, "time3 = " + time3);

        // The base step is 0.2 dp expressed in pixels.
        float pixel = DensityUtil.getDensity(getContext()) * 0.2F;
        Logger.debugLong(TAG, "pixel = " + pixel);

        int mul = 1;

        // 找到最小的倍数，使步进像素接近整数
        for (int i = 1; i < 10; i++) {
            float currentPixel = i * pixel;
            double curPixelDiv = currentPixel % 1;

            if ((curPixelDiv > 0.2 && curPixelDiv < 0.8) || (currentPixel < 0.8)) {
                continue;
            } else {
                mul = i;
                pixel = currentPixel + 0.22F;

                break;
            }
        }

        // The duration grows by the same multiple as the step, so the rate stays about the same;
        // 10 ms × 2 gives 20 ms.
        float time4 = time3 * mul;

        Logger.debugLong(TAG, "mul = " + mul);
        Logger.debugLong(TAG, "pixel2 = " + pixel);
        Logger.debugLong(TAG, "time4 = " + time4);
        // realSpeed 18, 19 and 20 come from scrollSpeed 36–37, 38–39 and 40–41, and each uses a
        // fixed step and duration pair in place of the computed one.
        if (realSpeed == 18) {
            pixel = 2;
            time4 = 3;
        } else if (realSpeed == 19) {
            pixel = 3;
            time4 = 4;
        } else if (realSpeed == 20) {
            pixel = 1;
            time4 = 1;
        }

        // Both values are truncated, so a step of 1.32 becomes 1.
        scrollView.setSpeedPixel((int) pixel);
        scrollView.setDurationTime((int) time4);
    }

    public void mirrorContent() {
        // A scale of −1 flips the text horizontally about the view's pivot, which defaults to its
        // centre.
        contentView.setScaleX(-1);
    }

    public void unmirrorContent() {
        contentView.setScaleX(1);
    }

    public void setLoopAutoScroll(boolean loop) {
        scrollView.setLoopAutoScroll(loop);
    }

    public void setCountDownTime(int time) {
        this.countDownTime = time;
    }

    public void setManualScrollEnable(boolean enable) {
        scrollView.setManualScrollAble(enable);
    }

    public void setCustomBackground(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    public void setCustomRotation(int rotation) {
        // Sets the angle for the next rotateContent call without rotating anything now.
        this.rotation = rotation;
    }

    public void setPlayControlVisibility(int visibility) {
        playControl.setVisibility(visibility);
    }

    public void setRotationVisibility(int visibility) {
        rotationButton.setVisibility(visibility);
    }

    public void setDragVisibility(int visibility) {
        dragButton.setVisibility(visibility);
    }

    /**
     * onOverlayCloseEvent ignores events unless this flag is true.
     */
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
        scrollView.setOverlay(overlay);
    }

    public void setOnCustomActionListener(OnCustomActionListener listener) {
        this.actionListener = listener;
    }

    public void setDragOnTouchListener(OnTouchListener listener) {
        dragButton.setOnTouchListener(listener);
    }

    /**
     * Applies the pending angle, tells the listener that angle, swaps the container's layout size
     * for 90 and 270, and then picks the next angle.
     */
    public void rotateContent() {
        rotationContainer.setRotation(rotation);

        if (actionListener != null) {
            actionListener.onRotationChanged(rotation);
        }

        FrameLayout.LayoutParams layoutParams = (LayoutParams) rotationContainer.getLayoutParams();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        Logger.debugLong(TAG, "WIDTH = " + layoutParams.width + "|HEIGHT = " + layoutParams.height);
        Logger.debugLong(TAG, "WIDTH2 = " + measuredWidth + " | HEIGHT2 = " + measuredHeight);

        int diff;

        // Half the difference between the container's sides. onLayout recomputes the translation
        // for 90 and 270 from the view's own bounds on the next layout pass.
        diff = (Math.abs(rotationContainer.getWidth() - rotationContainer.getHeight())) / 2;

        Logger.debugLong(TAG, "WIDTH3 = " + rotationContainer.getWidth() + " | HEIGHT3 = " + rotationContainer.getHeight() + " | diff = " + diff);

        updateLineMetrics();

        scrollView.setStylusScrollSpan(lineHeightHalf);

        if (rotation == 90) {
            rotationContainer.setTranslationX(-diff);
            rotationContainer.setTranslationY(diff);

            // For a quarter turn the container takes the view's height as its width and the view's
            // width as its height, so once turned it covers the view.
            layoutParams.height = measuredWidth;
            layoutParams.width = measuredHeight;

            Logger.debugLong(TAG, "padding = " + measuredWidth);

            // After the swap, the container's height (the view's width) is the axis the text
            // scrolls along.
            contentView.setPadding(contentPadding, layoutParams.height / 2 - lineHeightHalf, contentPadding, measuredWidth);

            rotation = 270;
        } else if (rotation == 270) {
            rotationContainer.setTranslationX(-diff);
            rotationContainer.setTranslationY(diff);

            layoutParams.height = measuredWidth;
            layoutParams.width = measuredHeight;

            Logger.debugLong(TAG, "padding = " + measuredWidth);

            contentView.setPadding(contentPadding, layoutParams.height / 2 - lineHeightHalf, contentPadding, measuredWidth);
            rotation = 0;
        } else {
            rotationContainer.setTranslationX(0);
            rotationContainer.setTranslationY(0);


            layoutParams.height = measuredHeight;
            layoutParams.width = measuredWidth;

            Logger.debugLong(TAG, "padding2 = " + measuredHeight);

            contentView.setPadding(contentPadding, layoutParams.height / 2 - lineHeightHalf, contentPadding, measuredHeight);

            rotation = 90;
        }

        // Applying the params requests a layout, which runs onMeasure and onLayout with the
        // rotation already set.
        rotationContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending ticks are dropped so no callback reaches a detached view. Registration happens
        // only while the view is built, so a re-attached view no longer receives close events.
        countDownHandler.removeCallbacksAndMessages(null);
        EventBusHelper.unregisterEvent(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        Logger.debugLong(TAG, "onSizeChanged：mContentRect = " + contentRect);

        updateLineMetrics();
        float currentRotation = rotationContainer.getRotation();

        Logger.debugLong(TAG, "getWidth = " + getWidth());

        if (currentRotation > 0) {
            contentView.setPadding(contentPadding, getWidth() / 2 - lineHeightHalf, contentPadding, getWidth());
        } else {
            contentView.setPadding(contentPadding, getHeight() / 2 - lineHeightHalf, contentPadding, getHeight());
        }
    }

    /**
     * Ascent and descent spanning 48 px with an extra line spacing of 10 give 48 + 5 = 53. The int
     * cast drops any fraction.
     */
    public final void updateLineMetrics() {
        Paint paint = contentView.getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        double contentHeightDouble = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        Logger.debugLong(TAG, "字体高度 = " + contentHeightDouble);
        float lineSpacingExtra = contentView.getLineSpacingExtra();
        Logger.debugLong(TAG, "文本行间隔 = " + lineSpacingExtra);
        lineHeightHalf = (int) (contentHeightDouble + lineSpacingExtra / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        Logger.debugLong(TAG, "onInterceptTouchEvent = " + event);
        Logger.debugLong(TAG, "onInterceptTouchEvent1 = " + action);

        // Resetting srcFontSize at each lift makes the next pinch read the cached size again.
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            srcFontSize = 0;
        }

        if (!gestureEnabled) {
            mScaleDetector.onTouchEvent(event);

            return super.onInterceptTouchEvent(event);
        }

        // With gestures on, any multi-finger event is taken from the children so that onTouchEvent
        // can feed it to the scale detector.
        if (event.getPointerCount() > 1) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                Logger.debugLong(TAG, "执行Move判断");
                long downTime = event.getDownTime();
                long evenTime = event.getEventTime();
                float x = event.getX();
                float y = event.getY();

                // 按下500毫秒内位移达到20px交给子控件滚动；长按超过500毫秒后拦截用于拖动
                long intervalTime = evenTime - downTime;
                float distanceX = x - touchDownX;
                float distanceY = y - touchDownY;

                // The second branch needs only one axis to have moved 20 px or less. A move at
                // exactly 500 ms matches neither branch and stays with the child.
                if ((Math.abs(distanceY) >= 20 || Math.abs(distanceX) >= 20) && intervalTime < 500) {
                    return false;
                } else if (intervalTime > 500 && (Math.abs(distanceY) <= 20 || Math.abs(distanceX) <= 20)) {
                    return true;
                } else {
                    return false;
                }

            // The down position is recorded and false is returned, so the child still receives the
            // stream unless a later move is intercepted.
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                activePointerId = event.getPointerId(0);
                Logger.debugLong(TAG, "ActivePointerId = " + activePointerId);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debugLong(TAG, "onTouchEvent = " + event);
        if (!gestureEnabled) {
            mScaleDetector.onTouchEvent(event);

            return super.onTouchEvent(event);
        }

        final int pointerCount = event.getPointerCount();
        final int action = event.getActionMasked();

        if (pointerCount > 1) {
            // 缩放手势检测器
            mScaleDetector.onTouchEvent(event);

            // When the tracked pointer lifts, positions are rebased on the other of the first two
            // indices so the next move delta does not jump; activePointerId itself is left
            // unchanged.
            switch (action) {
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        touchDownX = event.getX(newIndex);
                        touchDownY = event.getY(newIndex);
                        // From API 29 the raw position of the remaining pointer can be read
                        // directly. Earlier versions add an offset between raw and local
                        // coordinates to that pointer's local position.
                        if (Build.VERSION.SDK_INT >= 29) {
                            lastRawX = event.getRawX(newIndex);
                            lastRawY = event.getRawY(newIndex);
                        } else {
                            float x = event.getX(pointerId);
                            float y = event.getY(pointerId);
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            lastRawX = touchDownX + (rawX - x);
                            lastRawY = touchDownY + (rawY - y);
                        }
                    } else {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.debugLong(TAG, "MotionEvent.ACTION_UP==");
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                // Screen coordinates are used because local coordinates shift as the view itself
                // moves.
                case MotionEvent.ACTION_MOVE:

                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float diffRawX = rawX - lastRawX;
                    float diffRawY = rawY - lastRawY;

                    int realWidth = getMeasuredWidth();
                    int realHeight = getMeasuredHeight();

                    ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
                    // The parent must supply MarginLayoutParams; any other params type fails this
                    // cast.
                    MarginLayoutParams layoutParams = (MarginLayoutParams) layoutParams1;
                    Logger.debugLong(TAG, "LayoutParams = " + layoutParams);
                    Logger.debugLong(TAG, "measuredWidth = " + realWidth + " | " + "measuredHeight" + realHeight);
                    Logger.debugLong(TAG, "diffRawX = " + diffRawX + " | " + "diffRawY" + diffRawY);

                    if (layoutParams != null) {
                        // The finger's movement is added to the left and top margins, and the
                        // right and bottom margins are zeroed. Width and height are pinned to the
                        // measured size so the view moves rather than resizes.
                        layoutParams.setMargins((int) (layoutParams.leftMargin + diffRawX), (int) (layoutParams.topMargin + diffRawY), 0, 0);
                        layoutParams.width = realWidth;
                        layoutParams.height = realHeight;
                        setLayoutParams(layoutParams);
                        invalidate();
                    }


                    // Updated after each move so the next delta is measured from this event.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        Logger.debugLong(TAG, "onMeasure : size = " + widthSize + " | mode = " + widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        if (childCount > 0) {
            View childAt = getChildAt(0);
            ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
            Logger.debugLong(TAG, "onMeasure : layoutParams.width = " + layoutParams.width + " | layoutParams.height = " + layoutParams.height);
            Logger.debugLong(TAG, "onMeasure : width = " + childAt.getWidth() + " | height = " + childAt.getHeight());
            float rotation = childAt.getRotation();

            // 旋转后的子控件按交换后的宽高测量
            if (rotation > 0) {
                // A negative rotation takes the unswapped branch.
                childAt.measure(heightMeasureSpec, widthMeasureSpec);
            } else {
                childAt.measure(widthMeasureSpec, heightMeasureSpec);
            }

            Logger.debugLong(TAG, "onMeasure : layoutParams.width2 = " + layoutParams.width + " | layoutParams.height = " + layoutParams.height);
            Logger.debugLong(TAG, "onMeasure : width2 = " + childAt.getWidth() + " | height = " + childAt.getHeight());
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.debugLong(TAG, "onLayout : changed = " + changed + " | left = " + left + " | top = " + top + " | right = " + right + " | bottom = " + bottom);
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        if (childCount > 0) {
            View childAt = getChildAt(0);
            float rotation = childAt.getRotation();
            Logger.debugLong(TAG, "onLayout : rotation = " + rotation + " getLeft = " + childAt.getLeft() + " | getTop = " + getTop() + " | getRight = " + childAt.getRight() + " | getBottom = " + childAt.getBottom());
            if (rotation == 90) {
                int diff = (right - left - (bottom - top)) / 2;
                if (diff > 0) {
                    childAt.setTranslationX(diff);
                    childAt.setTranslationY(-diff);
                } else if (diff < 0) {
                    // For a negative diff the same formula applies, giving a translation of (diff,
                    // −diff).
                    childAt.setTranslationX((diff));
                    childAt.setTranslationY(-(diff));
                } else {
                    childAt.setTranslationX(0);
                    childAt.setTranslationY(0);
                }
            } else if (rotation == 270) {
                int diff = (right - left - (bottom - top)) / 2;
                if (diff > 0) {
                    childAt.setTranslationX(diff);
                    childAt.setTranslationY(-diff);
                } else if (diff < 0) {
                    childAt.setTranslationX((diff));
                    childAt.setTranslationY(-(diff));
                } else {
                    childAt.setTranslationX(0);
                    childAt.setTranslationY(0);
                }
            } else {
                // Any angle other than 90 or 270 is laid out again to fill this view.
                childAt.layout(0, 0, right - left, bottom - top);
            }
        }
    }

    /**
     * Returns 0 when either side is not positive. 1080 × 600 gives √1,526,400 ≈ 1235.47, which
     * truncates to 1235.
     */
    public final int calcDiagonal(int width, int height) {
        int result = 0;

        if (width > 0 && height > 0) {
            try {
                double sqrt1 = Math.pow(width, 2);
                double sqrt2 = Math.pow(height, 2);
                result = (int) (Math.sqrt(sqrt1 + sqrt2));
                Logger.debugLong(TAG, "mCurrentSpan 对角线长度 = " + result);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Converts the span change since the pinch began into font steps of one per diagonal/30
     * pixels. For example, with diagonal 0 the divisor is 900, giving a 30 px step; a span
     * increase of 120 px gives 4, added to a cached base of 5 for 9.
     */
    public final void applyPinchFontSize(ScaleGestureDetector detector) {
        if (detector != null) {
            if (srcFontSize == 0) {
                // The start span is captured only while srcFontSize is still 0, which means only
                // on the first onScale of a gesture.
                pinchStartSpan = detector.getPreviousSpan();
            }
            float currentSpan = detector.getCurrentSpan() - pinchStartSpan;
            int divisor = diagonal == 0 ? 900 : diagonal;
            int result = DecimalUtils.divideDouble(divisor, 30, 0, 4).intValue();
            int fontSize = DecimalUtils.divideDouble(currentSpan, result, 1, 4).intValue();
            Logger.debugLong(TAG, "mCurrentSpan1 Font = " + fontSize);
            // srcFontSize is the base for the whole pinch. It is read from the cache once per
            // gesture and reset to 0 on ACTION_UP/ACTION_POINTER_UP in onInterceptTouchEvent. Each
            // onScale therefore adds the span change since the gesture began to that fixed base,
            // not to the last result.
            if (srcFontSize == 0) {
                srcFontSize = CacheManager.getInstance().getInt("ib_font_size", 5);
            }
            fontSize += srcFontSize;
            // The result is kept within 1 to 60 before it is cached and broadcast.
            if (fontSize <= 1) {
                fontSize = 1;
            } else if (fontSize >= 60) {
                fontSize = 60;
            }

            CacheManager.getInstance().putInt("ib_font_size", fontSize);

            // The new size reaches listeners only through this event; this method does not change
            // the text view.
            OverlayRefreshEvent refreshEvent = new OverlayRefreshEvent();
            refreshEvent.setType(OverlayRefreshEvent.TYPE.FONT_SIZE);
            refreshEvent.setFontSize(fontSize);
            EventBusHelper.postEvent(refreshEvent);

            CacheManager.getInstance().putInt("ib_font_size", fontSize);

            Logger.debugLong(TAG, "mCurrentSpan srcFontSize = " + srcFontSize + " | scaleFontSize = " + fontSize);
        }
    }

    public final void playCountDownAnimation() {
        // The count text pops from twice its size down to normal over 200 ms, scaling about its
        // centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(2, 1, 2, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countDownText.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        countDownText.startAnimation(scaleAnimation);
        countDownText.setVisibility(View.VISIBLE);
    }

    public final void playPlayIconAnimation() {
        // The play icon pops from three times its size, scaling about its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playIcon.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        playIcon.startAnimation(scaleAnimation);
        playIcon.setVisibility(View.VISIBLE);
    }

    public interface OnCustomActionListener {
        /**
         * Called after each toggle with the state read back from the scroll view.
         */
        void onAutoScrollChanged(boolean autoScrolling);

        /**
         * Receives the angle that was just applied, not the angle that will be applied next.
         */
        void onRotationChanged(float rotation);

        /**
         * Called when the scroll area is clicked.
         */
        void onContentClick(View v);
    }
}

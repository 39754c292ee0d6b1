/*
 * A floating scrolling-text board. Construction inflates the layout, looks up its children and
 * starts a once-per-second countdown on a handler. When the countdown ends, it turns on manual
 * scrolling and starts auto scroll in the AutoScrollView. The scroll pace comes from the text
 * metrics and a characters-per-second setting, turned into milliseconds per pixel. The play, skip
 * and rotate buttons do nothing until countDownFinished is set. When gestureEnabled is true, touch
 * handling drags the whole board by changing its margins and pinch-scales it, while quick swipes
 * still reach the scrolling content.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;

import java.lang.ref.WeakReference;

/**
 * Controls play state
 * Up , action , down
 * Scrollable
 */
public class CustomIdiotBoardViewBackUp extends FrameLayout {

    public static final String TAG = CustomIdiotBoardViewBackUp.class.getSimpleName();

    public RelativeLayout container;
    public AutoScrollView scrollView;
    public TextView contentText;
    public TextView countDownText;
    public ImageButton fastBackwardButton;
    public ImageButton actionButton;
    public ImageButton fastForwardButton;
    public ImageButton rotationButton;

    public int contentPaddingHorizontal;
    /**
     * Holds the view only weakly, so delayed ticks never keep a detached board alive.
     */
    public CountDownHandler countDownHandler;

    /**
     * Starting value in seconds for the countdown. The constructor already starts a countdown, so
     * a later change only takes effect on the next startCountDown call.
     */
    public int countDownTime = 3;
    /**
     * Gate checked by fastForward, fastBackward, toggleAutoScroll and rotateContent;
     * finishCountDown sets it.
     */
    public boolean countDownFinished = false;

    //Rotation
    public float rotation = 90;

    /**
     * Id of the finger that started the drag, or -1 when no drag is in progress.
     */
    public int activePointerId = -1;

    /**
     * Down position local to this view, used by onInterceptTouchEvent to measure how far the
     * finger has moved.
     */
    public float touchDownX;
    public float touchDownY;

    /**
     * Screen position of the last drag step; each ACTION_MOVE moves the board by the change from
     * this point.
     */
    public float rawDownX;
    public float rawDownY;

    /**
     * Scale reached by earlier pinch steps; each onScale multiplies it by the detector's factor.
     */
    public float scaleBase = 1.0f;
    public ScaleGestureDetector scaleDetector;
    public float scale = 1f;

    /**
     * Inner area of this view minus its padding, refreshed on every size change.
     */
    public Rect contentRect = new Rect();

    /**
     * False by default, so touches go through normal FrameLayout handling until
     * setGestureEnable(true).
     */
    public boolean gestureEnabled = false; // Turn on gestures to move views
    /**
     * Divisor in computeFinalSpeed; a larger value gives fewer seconds per line and faster
     * scrolling.
     */
    public int scrollSpeed = 6; // 6 words per second

    public CustomIdiotBoardViewBackUp(@NonNull Context context) {
        this(context, null);
    }

    public CustomIdiotBoardViewBackUp(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: findViews must fill the fields that initState's countdown and speed code
     * use, and initListeners attaches to those same children.
     */
    public CustomIdiotBoardViewBackUp(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_custom_idiot_board_layout_backup, this, true);
        // Lets the rotated and translated container draw outside this view's bounds.
        setClipChildren(false);

        findViews();
        initState();
        initListeners();

    }


    public final void findViews() {
        container = findViewById(R.id.rl_container);

        scrollView = findViewById(R.id.asv_content);
        contentText = findViewById(R.id.tv_content);
        findViewById(R.id.v_line);

        countDownText = findViewById(R.id.tv_count_down);

        LinearLayout playControlLayout = findViewById(R.id.ll_play_control);
        fastBackwardButton = findViewById(R.id.ibt_fast_backward);
        actionButton = findViewById(R.id.ibt_action);
        fastForwardButton = findViewById(R.id.ibt_fast_forward);

        // Rotation
        rotationButton = findViewById(R.id.ibt_rotation);
        // Measuring with unspecified specs gives the button a measured size before the first
        // layout pass.
        rotationButton.measure(0, 0);
    }

    public final void initState() {
        // Created before startCountDown, which posts ticks to it. It runs on the thread that
        // constructs the view.
        countDownHandler = new CountDownHandler(this);

        Context context = getContext();
        DensityUtil.getScreenWidth(context);
        DensityUtil.dp2px(context, 20.0f);

        // Add extra offsets
        initExtra();

        // Default 20dp side padding; it is applied to the text only inside setContent.
        contentPaddingHorizontal = DensityUtil.dp2px(context, 20.0f);

        startCountDown();
        // Width is usually still 0 during construction, so this normally waits for the first
        // layout.
        updateScrollSpeed();
    }

    public final void initExtra() {
        // Add extra offsets

    }

    public final void initListeners() {
        fastBackwardButton.setOnClickListener(this::onFastBackwardClick);
        actionButton.setOnClickListener(this::onActionClick);
        fastForwardButton.setOnClickListener(this::onFastForwardClick);
        rotationButton.setOnClickListener(this::onRotationClick);

        //permit scale ability
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is multiplied onto the running scale; for example, scaleBase 2 with
                // factor 1.1 gives 2.2.
                scale = scaleBase * detector.getScaleFactor();
                // A step that would go above 5x or below 0.1x is dropped, and the previous scale
                // is kept.
                if (scale > 5 || scale < 0.1) {
                    scale = scaleBase;
                    return true;
                }
                setScaleX(scale);
                setScaleY(scale);
                scaleBase = scale;
                return super.onScale(detector);
            }
        });

        // Fixed at first display
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes this a one-time step. It fixes the first laid-out
                // pixel size into the layout params, so later margin changes while dragging cannot
                // resize the board.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = getWidth();
                layoutParams.height = getHeight();
                setLayoutParams(layoutParams);
            }
        });

        scrollView.setOnCustomScrollListener(new AutoScrollView.OnCustomScrollListener() {
            @Override
            public void onScrollTop() {

            }

            @Override
            public void onScrollBottom() {
                // If you slide to the bottom, stop scrolling
                boolean loop3 = scrollView.isLoopAutoScroll();
                boolean autoScroll3 = scrollView.isAutoScroll();
                // At the bottom with looping off, jump back to the top and flip auto scroll off,
                // which also switches the button icon back to play.
                if (!loop3 && autoScroll3) {
                    scrollView.scrollToTop();
                    toggleAutoScroll();
                }
            }

        });

        //Click Event outer
        scrollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debugLong(TAG, "悬浮窗滚动内容点击事件");
            }
        });
    }

    private void onFastBackwardClick(View view) {
        fastBackward();
    }

    private void onActionClick(View view) {
        toggleAutoScroll();
    }

    private void onFastForwardClick(View view) {
        fastForward();
    }

    private void onRotationClick(View view) {
        rotateContent();
    }

    /**
     * If the text already has a width, the speed is computed now. Otherwise a one-time layout
     * listener computes it once the width exists.
     */
    public void updateScrollSpeed() {
        Logger.debugLong(TAG, "doChangeScrollSpeed");
        int contentWidth = contentText.getWidth();
        if (contentWidth > 0) {
            computeFinalSpeed(contentWidth);
        } else {
            contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = contentText.getWidth();
                    computeFinalSpeed(width);
                }
            });
        }
    }

    /**
     * Derives the scroll timing. Example: width 1080 with 40px padding each side gives lineWidth
     * 1000. Text size 50 gives 20 characters per line. With scrollSpeed 6 that is about 3.333 s
     * per line (3333 ms). Line height 50+10 gives 60, so about 55 ms per pixel. Padding set later
     * by setContent only counts once this runs again.
     */
    public final void computeFinalSpeed(int width) {
        Logger.debugLong(TAG, "doComputeFinalSpeed = " + width); // 页面的宽度
        int paddingLeft = contentText.getPaddingLeft();
        int paddingRight = contentText.getPaddingRight();
        int lineWidth = width - paddingLeft - paddingRight; // 页面可以容纳的宽度

        // With no usable width, the scroll view keeps its earlier speed settings.
        if (lineWidth > 0) {
            float textSizeFinal = contentText.getTextSize(); // 这个值是px单位的
            float lineSpacingFinal = contentText.getLineSpacingExtra(); // 额外的行间距，px单位
            float textHeight = textSizeFinal + lineSpacingFinal; // 一行文字的高度

            int lineTextCount = DecimalUtils.divideDouble(lineWidth, textSizeFinal, 0, 4).intValue(); // 每行的字数
            float speed = DecimalUtils.divideDouble(lineTextCount, scrollSpeed, 3, 4).floatValue(); // scrollSpeed 每秒的字数

            int speedMs = (int) (1000 * speed);
            int pixel = 1;

            int elapsedTime = DecimalUtils.divideDouble(speedMs, textHeight, 0, 4).intValue();
            // Large text or a high scrollSpeed can make the quotient 0; the clamp keeps at least 1
            // ms between one-pixel steps.
            if (elapsedTime < 1) {
                elapsedTime = 1;
            }

            scrollView.setSpeedPixel(pixel);
            scrollView.setDurationTime(elapsedTime);

            Logger.debugLong(TAG, "mScrollSpeed = " + scrollSpeed); // 滚动速度：1秒多少个字
            Logger.debugLong(TAG, "lineWidth = " + lineWidth); // 一行的像素宽度
            Logger.debugLong(TAG, "paddingLeft = " + paddingLeft);
            Logger.debugLong(TAG, "paddingRight = " + paddingRight);
            Logger.debugLong(TAG, "textSize = " + textSizeFinal);
            Logger.debugLong(TAG, "lineSpacing = " + lineSpacingFinal);
            Logger.debugLong(TAG, "textHeight = " + textHeight);
            Logger.debugLong(TAG, "lineTextCount = " + lineTextCount); // 多少字
            Logger.debugLong(TAG, "speed = " + speed); // 每行需要滚动多少秒
            Logger.debugLong(TAG, "speedMs = " + speedMs); // 每行需要滚动多少毫秒
            Logger.debugLong(TAG, "pixel = " + pixel); // 每次滚动的像素
            Logger.debugLong(TAG, "elapsedTime = " + elapsedTime); // 每滚动一个像素的毫秒数
        }
    }

    /**
     * Clearing pending messages first means a restart never runs two tick chains at once. With
     * countDownTime 3 it shows 3, then 2 and 1 a second apart, and finishes after the third tick.
     * A value of 0 or less shows that number and finishes after one second.
     */
    public void startCountDown() {
        setCountDownText(countDownTime + "");
        countDownHandler.removeCallbacksAndMessages(null);
        countDownHandler.setCountDown(countDownTime);
        countDownHandler.sendEmptyMessageDelayed(10, 1000);
    }

    /**
     * The flag must be set before toggleAutoScroll, because that method does nothing while the
     * countdown is running. Since auto scroll starts off, the toggle starts it.
     */
    public final void finishCountDown() {
        countDownText.setVisibility(GONE);
        countDownFinished = true;
        scrollView.setManualScrollAble(true);
        toggleAutoScroll();
    }

    /**
     * Does nothing until the countdown ends; the scroll view decides how far to jump.
     */
    public final void fastForward() {
        if (!countDownFinished) {
            return;
        }
        scrollView.scrollDown();
    }

    public final void fastBackward() {
        if (!countDownFinished) {
            return;
        }
        scrollView.scrollUp();
    }

    /**
     * The icon shows the next action: pause while scrolling, play while stopped.
     */
    public final void toggleAutoScroll() {
        if (!countDownFinished) {
            return;
        }
        boolean autoScroll = scrollView.isAutoScroll();
        Logger.debugLong(TAG, "AUTO_SCROLL = " + autoScroll);
        if (autoScroll) {
            scrollView.setAutoScroll(false);
            actionButton.setImageResource(R.drawable.ic_red_play);
        } else {
            scrollView.setAutoScroll(true);
            actionButton.setImageResource(R.drawable.ic_red_pause);
        }
    }

    private void setCountDownText(String text) {
        countDownText.setText(text);
    }

    /**
     * Flip the contents and rotate the entire container
     */
    public final void rotateContent() {
        if (!countDownFinished) {
            return;
        }
        container.setRotation(rotation);

        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        Logger.debugLong(TAG, "WIDTH = " + containerLayoutParams.width + "|HEIGHT = " + containerLayoutParams.height);
        // Example: an 800×400 container gives diff 200. It is then laid out as 400×800, and its
        // 90° rotated footprint is shifted by (+200, −200) so it covers the original 800×400 area
        // again.
        int diff = (container.getWidth() - container.getHeight()) / 2; // 容器的顶点翻转之后，需要的位移

        if (rotation == 90f) {
            container.setTranslationX(diff);
            container.setTranslationY(-diff);
            // Width and height are swapped, using this view's measured size, so the rotated
            // content fills the board.
            containerLayoutParams.height = measuredWidth;
            containerLayoutParams.width = measuredHeight;
        } else {
            container.setTranslationX(0);
            container.setTranslationY(0);
            containerLayoutParams.height = measuredHeight;
            containerLayoutParams.width = measuredWidth;
        }

        container.setLayoutParams(containerLayoutParams);

        if (rotation == 90f) {
            rotation = 0f;
        } else {
            rotation = 90f;
        }
    }

    /****************************外部接口**********************************/
    public void setContentPaddingHorizontal(int paddingHorizontal) {
        // The value is in dp and is converted to pixels. It reaches the text on the next
        // setContent call.
        this.contentPaddingHorizontal = DensityUtil.dp2px(getContext(), paddingHorizontal);
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

    /**
     * A top padding of half the board height makes the text begin halfway down. A bottom padding
     * of the full height lets the last line scroll all the way past the top. Both wait for layout
     * if the height is still 0.
     */
    public void setContent(String content) {
        contentText.setText(content);
        scrollView.scrollToTop();
        int height = getHeight();
        if (height == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    contentText.setPadding(contentPaddingHorizontal, getHeight() / 2,
                            contentPaddingHorizontal, getHeight());
                }
            });
        } else {
            contentText.setPadding(contentPaddingHorizontal, height / 2,
                    contentPaddingHorizontal, height);
        }
    }

    /**
     * TextView.setTextSize(float) takes sp. Characters per line and line height both change, so
     * the speed is recomputed.
     */
    public void setContentTextSize(float size) {
        contentText.setTextSize(size);
        scrollView.scrollToTop();
        updateScrollSpeed();
    }

    public void setGestureEnable(boolean enable) {
        this.gestureEnabled = enable;
    }

    public void setManualScrollEnable(boolean enable) {
        scrollView.setManualScrollAble(enable);
    }

    public void setLoopAutoScroll(boolean loop) {
        scrollView.setLoopAutoScroll(loop);
    }

    /**
     * Recomputes the per-pixel timing right away, or after layout if the width is not known yet.
     */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
        updateScrollSpeed();
    }

    public void setRootBorder(int border) {
        DensityUtil.dp2px(getContext(), border);
    }

    public void setCustomBackground(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    /**
     * Counts down on its own decrementing copy of the start value. Each message with code 10
     * removes one second and either updates the text and posts the next tick, or calls
     * finishCountDown when it reaches below 1.
     */
    public static class CountDownHandler extends Handler {

        public int countDown;

        public WeakReference<CustomIdiotBoardViewBackUp> viewRef;

        public CountDownHandler(CustomIdiotBoardViewBackUp view) {
            viewRef = new WeakReference<>(view);
        }

        public void setCountDown(int countDown) {
            this.countDown = countDown;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                // The count drops even when the view is gone; the chain simply stops there without
                // reposting.
                countDown--;
                if (viewRef.get() == null) {
                    return;
                }
                if (countDown < 1) {
                    viewRef.get().finishCountDown();
                } else {
                    viewRef.get().setCountDownText(countDown + "");
                    sendEmptyMessageDelayed(10, 1000);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping pending ticks keeps finishCountDown from running on a detached board.
        // Reattaching does not restart the countdown.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Logger.debugLong(TAG, "onDraw");
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.debugLong(TAG, "onLayout");
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.debugLong(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stores the area inside this view's padding for the new size.
        contentRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        Logger.debugLong(TAG, "onSizeChanged：mContentRect = " + contentRect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.debugLong(TAG, "onInterceptTouchEvent = " + ev);
        // When gestures are off, children get their touches the usual way.
        if (!gestureEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        final int pointerIndex = ev.getPointerCount();
        // Any multi-finger event is taken from the children so onTouchEvent can pinch-scale the
        // board.
        if (pointerIndex > 1) {
            return true; // 多指操作，直接拦截
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();
                // Returning false after recording the down point lets the child still receive the
                // down event.
                activePointerId = ev.getPointerId(0);
                Logger.debugLong(TAG, "ActivePointerId = " + activePointerId);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                Logger.debugLong(TAG, "执行Move判断");
                long downTime = ev.getDownTime();
                long eventTime = ev.getEventTime();

                float eventX = ev.getX();
                float eventY = ev.getY();

                // If press time exceeds 500ms, intercept
                // Move time less than 500ms, don't intercept
                long timeOffset = eventTime - downTime;
                float diffX = eventX - touchDownX;
                float diffY = eventY - touchDownY;

                // A move of 20px or more on either axis within 500ms counts as a swipe and is left
                // to the content. For example, 25px after 300ms is not intercepted.
                if ((Math.abs(diffY) >= 20 || Math.abs(diffX) >= 20) && timeOffset < 500) {
                    return false;
                }
                // 当X轴移动距离超过20px，或者Y轴超过20px，并且按压时间不够（尝试移动）,不拦截

                // 当手指在x、y轴按压超过500ms，按压略微移动Y轴，仍然判断为需要拦截事件，以免手抖影响事件判断
                if (timeOffset > 500 && (Math.abs(diffY) <= 20 || Math.abs(diffX) <= 20)) {
                    return true;
                }

                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }
        final int pointerIndex = event.getPointerCount();
        int action = event.getActionMasked();
        if (pointerIndex > 1) {
            // Every multi-finger event goes to the scale detector, whatever its action.
            scaleDetector.onTouchEvent(event);
            switch (action) {
                case MotionEvent.ACTION_POINTER_UP: {
                    int actionIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(actionIndex);
                    // When the dragging finger lifts, the anchor moves to the remaining finger so
                    // the next drag step does not jump by the gap between the two fingers.
                    if (pointerId == activePointerId) {
                        // 抬起的手指是主手指
                        int newPointerIndex = actionIndex == 0 ? 1 : 0;
                        touchDownX = event.getX(newPointerIndex);
                        touchDownY = event.getY(newPointerIndex);
                        // 获取绝对坐标，需要由小于API29再处理
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.Q) {
                            rawDownX = event.getRawX(newPointerIndex);
                            rawDownY = event.getRawY(newPointerIndex);
                        } else {
                            // 之前已经记录了从可移动view中的按压坐标，减去这个值，在加上移动的值，就是最大容器中的坐标了。
                            float eventX = event.getX(pointerId);
                            float eventY = event.getY(pointerId);
                            float widgetRawX = event.getRawX();
                            float widgetRawY = event.getRawY();
                            float rawX = widgetRawX - eventX;
                            float rawY = widgetRawY - eventY;
                            rawDownX = touchDownX + rawX;
                            rawDownY = touchDownY + rawY;
                        }
                    } else {
                        // 抬起的手指不是主手指
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();
                    }
                    break;
                }
            }
            return true; // 多指操作，直接拦截
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Change since the last step. For example, last raw (100,200) and now (130,190)
                // moves the board 30px right and 10px up.
                float diffRawX = rawX - rawDownX;
                float diffRawY = rawY - rawDownY;

                // The parent must supply margin layout params, or this cast throws.
                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();

                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                Logger.debugLong(TAG, "LayoutParams = " + layoutParams);
                Logger.debugLong(TAG, "measuredWidth = " + measuredWidth + " | measuredHeight" + measuredHeight);
                Logger.debugLong(TAG, "diffRawX = " + diffRawX + " | diffRawY" + diffRawY);

                if (layoutParams != null) {
                    // Right and bottom margins are zeroed, and the width and height are pinned to
                    // the measured size so the board does not shrink when it is pushed toward the
                    // parent's edge.
                    layoutParams.setMargins((int) (layoutParams.leftMargin + diffRawX),
                            (int) (layoutParams.topMargin + diffRawY), 0, 0);
                    layoutParams.width = measuredWidth;
                    layoutParams.height = measuredHeight;
                    setLayoutParams(layoutParams);
                    invalidate();
                }
                // Moving the anchor to the current point makes each step's change relative to the
                // previous step.
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                Logger.debugLong(TAG, "MotionEvent.ACTION_UP==");
                // Clears the drag finger id at the end of the gesture, as ACTION_CANCEL does
                // below.
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }
        }

        return true; // Consume every event while gestures are enabled
    }
}

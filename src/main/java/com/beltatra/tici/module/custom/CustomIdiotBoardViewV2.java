/*
 * Shows a block of text in a scrollable list, either as fixed-size pages or as one card that
 * scrolls by itself, and lets the user rotate, mirror, drag and pinch it and drive it with the
 * volume keys. setContent stores the text and calls scheduleTextLayout, which waits until the view
 * has a size and then runs buildContentPages; that fills one page cache and one scroll cache per
 * entry of LINE_COUNT_OPTIONS. On the main thread, hideLoading then calls updateAdapter, which
 * picks the list matching boardMode and lineCount, and updateScrollSpeed turns the chosen line
 * height into a step and delay for the list. CountDownHandler runs two one-second countdowns, one
 * before auto scroll starts and one before an overlay close event is posted. The two touch methods
 * share the recorded down coordinates, and the event-bus registration made in initialize is
 * removed in onDetachedFromWindow.
 */
package com.beltatra.tici.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.OverlayCloseEvent;
import app.text.TextFitter;
import app.text.TextParams;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.media.util.QrCodeBitmap;
import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;
import app.cache.CacheManager;
import app.concurrent.TaskExecutor;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.IdiotBoardContentsAdapter;
import com.beltatra.tici.module.bean.CalcScrollSpeedResult;
import com.beltatra.tici.module.bean.IBoardContentItem;
import com.beltatra.tici.module.event.OverlayRefreshEvent;

import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class CustomIdiotBoardViewV2 extends FrameLayout {

    public static final String TAG = CustomIdiotBoardViewV2.class.getSimpleName();

    /**
     * 正在加载提示
     */
    public ProgressBar pb_loading;

    /**
     * 主要操作容器
     */
    public RelativeLayout rl_container;

    /**
     * 中间主要内容 recyclerview
     */
    public AutoRecyclerView arv_content;

    /**
     * 倒计时提示
     */
    public TextView tv_count_down;

    /**
     * 自动滚动指示器
     */
    public ImageView iv_play;

    /**
     * 旋转内容按钮
     */
    public ImageButton ibt_rotation;

    /**
     * 可拖动按键容器
     */
    public FrameLayout fl_drag_inside;

    /**
     * 内拖动外按键
     */
    public ImageButton ibt_drag_inside;

    /**
     * 操作倒计时
     */
    public int countDownSeconds = 3;

    /**
     * Created in initialize and cleared of every pending message on detach, on pause, and before
     * any new countdown starts.
     */
    public CountDownHandler countDownHandler;

    /**
     * Counts down once per second by re-sending its own delayed message. Message 10 is the start
     * countdown that ends in onCountDownFinished, and message 11 is the overlay close countdown
     * that ends in postCloseOverlayEvent. It holds the view only through a weak reference, so a
     * queued delayed message does not keep a detached view reachable; once the view is collected,
     * no further message is sent and the countdown stops.
     */
    public static class CountDownHandler extends Handler {

        public WeakReference<CustomIdiotBoardViewV2> viewRef;

        /**
         * Decremented before each check, so a value of 3 produces two more visible ticks (2 and 1)
         * before the countdown ends on the third message.
         */
        public int remainingSeconds;

        public CountDownHandler(CustomIdiotBoardViewV2 view) {
            this.viewRef = new WeakReference<>(view);
        }

        public void setRemainingSeconds(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Start countdown trace: startCountDown shows 3 and sets 3; after 1 s it shows 2,
                // after 2 s it shows 1, and after 3 s the value reaches 0 and auto scroll is
                // started.
                case 10:

                    remainingSeconds--;
                    if (viewRef.get() != null) {
                        if (remainingSeconds < 1) {
                            viewRef.get().onCountDownFinished();
                        } else {
                            viewRef.get().setCountDownText(remainingSeconds + "");
                            sendEmptyMessageDelayed(10, 1_000);
                        }
                    }
                    break;
                // Close countdown trace with a count of 5: the values 4 and 3 leave the text set
                // by onOverlayCloseEvent, 2 and 1 show the two fixed labels, and 0 posts the close
                // event. A count of 1 or less closes on the first tick.
                case 11:

                    remainingSeconds--;
                    if (viewRef.get() != null) {
                        if (remainingSeconds < 1) {
                            viewRef.get().postCloseOverlayEvent();
                        } else {
                            if (remainingSeconds == 2) {
                                viewRef.get().setCountDownText("续");
                            } else if (remainingSeconds == 1) {
                                viewRef.get().setCountDownText("费");
                            }
                            sendEmptyMessageDelayed(11, 1_000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 事件是否可用
     */
    public boolean actionEnabled = true;
    /**
     * 操作事件监听器
     */
    public CustomActionListener actionListener;
    /**
     * 下一次旋转使用的角度
     */
    public float rotationDegrees = 90;

    /**
     * Down position in view coordinates and in raw screen coordinates, recorded on ACTION_DOWN in
     * onInterceptTouchEvent. The raw pair is moved forward on every drag step, so each move only
     * applies the change since the previous event.
     */
    public float touchDownX;
    public float touchDownY;
    public float rawDownX;
    public float rawDownY;
    /**
     * Id of the pointer that started the gesture, or -1 when no gesture is being tracked; reset on
     * ACTION_UP and ACTION_CANCEL.
     */
    public int activePointerId = -1;

    /**
     * Fed multi-touch events by both touch methods, but only while scaleEnabled is false; each
     * scale step goes to handleScale.
     */
    public ScaleGestureDetector scaleDetector;
    public boolean scaleEnabled = false;

    /**
     * 显示模式
     * 1： 翻页模式
     * 2：滚屏模式
     */
    public int boardMode = 2;
    /**
     * 滚屏速度
     */
    public int scrollSpeed = 2;
    /**
     * Key into both content caches; only the values in LINE_COUNT_OPTIONS have entries, and any
     * other value looks up null.
     */
    public int lineCount = 8;
    /**
     * Source text for buildContentPages, which checks it by reference after a build to decide
     * whether to publish the result.
     */
    public String content;

    /**
     * 翻页内容缓存（按行数）
     */
    public Map<Integer, List<IBoardContentItem>> pagedContentsByLines;

    /**
     * 滚屏内容缓存（按行数）
     */
    public Map<Integer, List<IBoardContentItem>> scrollContentsByLines;

    /**
     * Replaced with a new instance on each updateAdapter call.
     */
    public IdiotBoardContentsAdapter contentsAdapter;

    /**
     * 视图对角线长度
     */
    public int diagonal;

    /**
     * Bound to the looper of the thread that creates the view; it is used only to delay the volume
     * click decision.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Set by a long press so the key-up that ends it is swallowed and not counted as a click.
     */
    public boolean volumeLongPressed = false;
    /**
     * Number of volume key-ups seen since the last decision; the first delayed check to run reads
     * it and resets it to 0.
     */
    public int pressCount;
    /**
     * Becomes true after the first published build, so that only that build triggers
     * updateScrollSpeed from the main-thread post.
     */
    public boolean initialized;

    /**
     * Enables the close countdown in onOverlayCloseEvent; set through setOverlay, which also
     * forwards the flag to the list.
     */
    public boolean overlay;

    public CustomIdiotBoardViewV2(@NonNull Context context) {
        this(context, null);
    }

    public CustomIdiotBoardViewV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout straight into this FrameLayout, then wires it up in a fixed order:
     * findViews must come before initialize and bindListeners, which both use the found views, and
     * initialize creates countDownHandler before anything can post to it.
     */
    public CustomIdiotBoardViewV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_custom_idiot_board_v2_layout, this, true);
        findViews();
        initialize();
        bindListeners();

    }

    /**
     * Looks up the child views by id. The three measure(0, 0) calls pass UNSPECIFIED specs, so the
     * buttons and the drag container get their own natural measured size before the first layout
     * pass.
     */
    public final void findViews() {

        pb_loading = findViewById(R.id.pb_loading);
        rl_container = findViewById(R.id.rl_container);
        arv_content = findViewById(R.id.arv_content);
        findViewById(R.id.v_line);
        tv_count_down = findViewById(R.id.tv_count_down);
        iv_play = findViewById(R.id.iv_play);
        ibt_rotation = findViewById(R.id.ibt_rotation);
        ibt_drag_inside = findViewById(R.id.ibt_drag_inside);
        fl_drag_inside = findViewById(R.id.fl_drag_inside);

        ibt_rotation.measure(0,0);
        ibt_drag_inside.measure(0,0);
        fl_drag_inside.measure(0,0);
    }

    public final void initialize() {
        countDownHandler = new CountDownHandler(this);

        EventBusHelper.registerIfNeeded(this);

        arv_content.setManualScrollAble(true);

        float density = DensityUtil.getDensity(getContext());
        Logger.debugLong(TAG, "density = " + density);
        DisplayMetrics displayMetrics = DensityUtil.getDisplayMetrics(getContext());
        Logger.debugLong(TAG, "displayMetrics = " + displayMetrics);
        Logger.debugLong(TAG, "displayMetrics = " + displayMetrics.densityDpi);
    }

    /**
     * Connects the view's listeners: rotation button, pinch detector, one-time size capture,
     * end-of-scroll handling and the two click paths of the list.
     */
    public final void bindListeners() {

        //####################################################################################
        // 旋转侧边按键事件处理

        ibt_rotation.setOnClickListener(v -> onRotationClick(v));

        //####################################################################################
        // 缩放事件

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale step adjusts the stored line count before the default listener result
                // is returned.
                handleScale(detector);
                return super.onScale(detector);
            }
        });

        //####################################################################################
        // 背景容器大小初始化计算事件

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs once after the first layout and removes itself first so later layouts do not
            // repeat it. It swaps the layout params for the current pixel size so that
            // margin-based dragging keeps the size fixed, and it records the diagonal for pinch
            // scaling, e.g. 1080 x 1920 gives sqrt(1166400 + 3686400) = 2202.
            @Override
            public void onGlobalLayout() {
                Logger.errorLong(TAG, "外部根布局初始化成功 2");
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = getWidth();
                layoutParams.height = getHeight();

                diagonal = computeDiagonal(getWidth(), getHeight());

                setLayoutParams(layoutParams);
            }
        });

        //####################################################################################
        // 滚动自定义事件

        arv_content.setOnCustomScrollListener(new AutoRecyclerView.OnCustomScrollListener() {

            @Override
            public void onScrollToBottom() {

                // With looping off, reaching the bottom while auto scroll is on jumps back to the
                // start, and toggleAutoScroll then turns auto scroll off and shows the play icon.
                boolean loopAutoScroll2 = arv_content.isLoopAutoScroll();

                boolean autoScrollEnabled = arv_content.isAutoScrollEnabled();
                if (!loopAutoScroll2 && autoScrollEnabled) {
                    arv_content.resetScrollPosition();
                    toggleAutoScroll();
                }
            }

            @Override
            public void onScrollToTop() {

            }
        });

        //####################################################################################
        // 点击事件

        arv_content.setOnClickListener(v -> onContentClick(v));

        arv_content.setOnCustomClickListener(new AutoRecyclerView.OnCustomClickListener() {
            @Override
            public void onDoubleClick(View v) {

                // Double tap moves one page back, single tap one page forward; the listener is
                // told in both cases.
                Logger.debugLong(TAG, "双击事件");

                arv_content.requestMoveToPrevious();
                if (actionListener != null) {
                    actionListener.onContentDoubleClicked(v);
                }
            }

            @Override
            public void onClick(View v) {
                Logger.debugLong(TAG, "单击事件");

                arv_content.requestMoveToNext();
                if (actionListener != null) {
                    actionListener.onContentClicked(v);
                }
            }
        });
    }

    //#######################################################################
    // Android视图系统方法 开始

    @Override
    public void onDetachedFromWindow() {
        // removeCallbacksAndMessages(null) drops every pending countdown message of both kinds, so
        // no tick can reach this view after detach.
        countDownHandler.removeCallbacksAndMessages(null);
        EventBusHelper.unregisterEvent(this);
        super.onDetachedFromWindow();
    }

    /**
     * Volume keys are consumed here. startTracking on the first down event lets the platform
     * deliver onKeyLongPress if the key is held.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // A key-up either ends a long press or counts as one press. Each counted press posts its
        // own 300 ms check, and the first check to run decides: with one press it is a click, with
        // two a double click, and with three or more nothing happens. Trace for two quick presses:
        // count 1 then 2, the first check sees 2, runs the double click and resets to 0, and the
        // second check then sees 0 and does nothing. removeCallbacks(this) removes only that one
        // runnable.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (volumeLongPressed) {
                    volumeLongPressed = false;
                    return true;
                }

                pressCount++;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pressCount == 1) {
                            handleVolumeClick();
                        } else if (pressCount == 2) {
                            handleVolumeDoubleClick();
                        }
                        mainHandler.removeCallbacks(this);
                        pressCount = 0;
                    }
                }, 300);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                // Marks the long press so onKeyUp swallows the release.
                volumeLongPressed = true;
                handleVolumeLongPress();
                return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * With two or more pointers and scaleEnabled false, a lifted pointer clears lastContentLines
     * so the next pinch reloads the stored line count, and the event goes to the pinch detector
     * and then to the default handling. With scaleEnabled true, lifting the tracked pointer moves
     * the down point to the other pointer. With one pointer, modes 1 and 2 return the default
     * handling at once, so the drag code below runs only for other boardMode values.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Logger.debugLong(TAG, "onTouchEvent = " + event);

        int count = event.getPointerCount();
        int action = event.getActionMasked();

        if (count > 1) {
            if (!scaleEnabled) {

                if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
                    lastContentLines = 0;
                }
                scaleDetector.onTouchEvent(event);
                return super.onTouchEvent(event);
            }

            switch (action) {

                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = event.getActionIndex();
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        int newPointerIndex = 0;
                        // When the tracked pointer is at index 0 the remaining one is at index 1;
                        // otherwise index 0 remains.
                        if (pointerIndex == 0) {
                            newPointerIndex = 1;
                        }
                        touchDownX = event.getX(newPointerIndex);
                        touchDownY = event.getY(newPointerIndex);
                        // getRawX and getRawY with a pointer index exist only from Android Q;
                        // before that, the offset between the event's raw and local coordinates is
                        // added to the new down point.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            rawDownX = event.getRawX(newPointerIndex);
                            rawDownY = event.getRawY(newPointerIndex);
                        } else {
                            float y = event.getY(pointerId);
                            float x = event.getX(pointerId);
                            float currentRawX = event.getRawX();
                            float currentRawY = event.getRawY();
                            float offsetX = currentRawX - x;
                            float offsetY = currentRawY - y;
                            rawDownX = touchDownX + offsetX;
                            rawDownY = touchDownY + offsetY;
                        }
                    } else {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();
                    }
                    break;
            }
        } else {

            switch (boardMode) {
                case 1:
                    return super.onTouchEvent(event);
                case 2:
                    return super.onTouchEvent(event);

            }

            switch (action) {
                case MotionEvent.ACTION_UP:

                    Logger.debugLong(TAG, "MotionEvent.ACTION_UP==");
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Drags the whole view by adding the raw movement to its left and top margins.
                    // Example: a down point at raw x 100 and a move to 130 add 30 px, and the next
                    // move to 135 adds only 5 because the down point is moved forward below. The
                    // cast to int drops fractions, and the parent's layout params are assumed to
                    // be margin params.
                    float currentRawX = event.getRawX();
                    float currentRawY = event.getRawY();
                    float diffRawX = currentRawX - rawDownX;
                    float diffRawY = currentRawY - rawDownY;

                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    int measuredWidth = getMeasuredWidth();
                    int measuredHeight = getMeasuredHeight();

                    Logger.debugLong(TAG, "LayoutParams = " + marginParams);
                    Logger.debugLong(TAG, "measuredWidth = " + measuredWidth + " | measuredHeight" + measuredHeight);
                    Logger.debugLong(TAG, "diffRawX = " + diffRawX + " | diffRawY" + diffRawY);

                    if (marginParams != null) {
                        marginParams.setMargins((int) (marginParams.leftMargin + diffRawX), (int) (marginParams.topMargin + diffRawY), 0, 0);
                        // Width and height are pinned to the measured size so that the margin
                        // change moves the view without resizing it.
                        marginParams.width = measuredWidth;
                        marginParams.height = measuredHeight;
                        setLayoutParams(marginParams);
                        invalidate();
                    }

                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    break;
            }
        }

        // Every event that reaches this point is consumed.
        return true;
    }

    /**
     * @param ev
     * @return 返回true表示要把事件交给自己
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A true result takes the gesture away from the list. Up events clear lastContentLines.
        // Any multi-pointer event is taken so that a pinch is handled here, and in page mode the
        // gesture is also taken while the list is still moving between pages.
        Logger.debugLong(TAG, "onInterceptTouchEvent = " + ev);

        int action = ev.getActionMasked();
        Logger.debugLong(TAG, "onInterceptTouchEvent1 = " + action);

        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            lastContentLines = 0;
        }

        int count = ev.getPointerCount();
        if (count > 1) {

            Logger.debugLong(TAG, "pointerCount = " + count);

            if (!scaleEnabled) {
                scaleDetector.onTouchEvent(ev);
            }

            return true;
        }

        if (boardMode == 1 && arv_content.isAutoMoving()) {
            return true;
        }

        switch (action) {

            case MotionEvent.ACTION_MOVE:
                Logger.debugLong(TAG, "执行Move判断");
                // A move of 20 px or more on either axis within the first 500 ms is left to the
                // list, e.g. dy = 40 after 300 ms. After 500 ms, if either axis has moved 20 px or
                // less, e.g. dx = 5 and dy = 100 after 600 ms, the move is taken only in scroll
                // mode with scaleEnabled set. A move at exactly 500 ms, or a move matching neither
                // test, falls through and is not taken.
                long downMillis = ev.getDownTime();
                long currentTimeMillis = ev.getEventTime();
                float x = ev.getX();
                float y = ev.getY();
                long diffTime = currentTimeMillis - downMillis;
                float diffX = x - touchDownX;
                float diffY = y - touchDownY;

                float derota = 20F;
                long deDiff = 500;
                if ((Math.abs(diffY) >= derota || Math.abs(diffX) >= derota)
                        && diffTime < deDiff) {
                    Logger.debugLong(TAG, "子View消费事件");
                    return false;
                } else if (diffTime > deDiff
                        && (Math.abs(diffY) <= derota || Math.abs(diffX) <= derota)) {
                    Logger.debugLong(TAG, "自身消费事件");
                    if (boardMode == 1) {
                        return false;
                    } else {
                        if (!scaleEnabled) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }

                break;

            // A second finger going down takes the gesture so that a pinch never starts inside the
            // list.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;

            case MotionEvent.ACTION_DOWN:

                // Records the start point used by the move tests above and by the drag in
                // onTouchEvent.
                touchDownX = ev.getX();
                touchDownY = ev.getY();

                rawDownX = ev.getRawX();
                rawDownY = ev.getRawY();

                activePointerId = ev.getPointerId(0);

                Logger.debugLong(TAG, "ActivePointerId = " + activePointerId);
                break;
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.debugLong(TAG, "onLayout : changed = " + changed + " | left = " + left + " | top = " + top + " | right = " + right + " | bottom = " + bottom);
        // After the normal layout, the first child is centred if it is turned by 90 or 270
        // degrees: it is shifted by half the difference between this view's width and height.
        // Example: 1920 x 1080 gives diff 420, so translationX is 420 and translationY is -420; a
        // negative diff uses the same formula with the signs reversed, and a square view gets no
        // shift.
        super.onLayout(changed, left, top, right, bottom);

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            float rotation = child.getRotation();
            Logger.debugLong(TAG, "onLayout : rotation = " + rotation+ " getLeft = " + child.getLeft() + " | getTop = " + getTop() + " | getRight = " + child.getRight() + " | getBottom = " + child.getBottom());

            if (rotation == 90F) {
                int diff = ((right - left) - (bottom - top)) / 2;
                if (diff > 0) {

                    child.setTranslationX(diff);
                    child.setTranslationY(-diff);

                } else if (diff < 0) {

                    child.setTranslationX(diff);
                    child.setTranslationY(-diff);

                } else {
                    child.setTranslationX(0);
                    child.setTranslationY(0);
                }
            } else if (rotation == 270F) {
                int diff = ((right - left) - (bottom - top)) / 2;
                if (diff > 0) {

                    child.setTranslationX(diff);
                    child.setTranslationY(-diff);

                } else if (diff < 0) {

                    child.setTranslationX(diff);
                    child.setTranslationY(-diff);

                } else {
                    child.setTranslationX(0);
                    child.setTranslationY(0);
                }
            } else {

                // Lays the child out over this view's own size, starting at its top-left corner.
                child.layout(0, 0, right - left, bottom - top);
            }
        }
    }

    /**
     * The normal measurement runs first, and then the first child is measured again with the
     * parent's specs as they stand, without subtracting margins or padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        final int size = MeasureSpec.getSize(widthMeasureSpec);

        Logger.debugLong(TAG, "onMeasure : size = " + size + " | mode = " + mode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {

            View child = getChildAt(0);

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            Logger.debugLong(TAG, "onMeasure : layoutParams.width = " + layoutParams.width + " | layoutParams.height = " + layoutParams.height);
            Logger.debugLong(TAG, "onMeasure : width = " + child.getWidth() + " | height = " + child.getHeight());
            float rotation = child.getRotation();
            // 旋转后的子视图按互换的宽高测量
            if (rotation > 0F) {

                child.measure(heightMeasureSpec, widthMeasureSpec);
            } else {

                child.measure(widthMeasureSpec, heightMeasureSpec);
            }

            Logger.debugLong(TAG, "onMeasure : layoutParams.width2 = " + layoutParams.width + " | layoutParams.height = " + layoutParams.height);
            Logger.debugLong(TAG, "onMeasure : width2 = " + child.getWidth() + " | height = " + child.getHeight());
        }
    }
    //#######################################################################
    // Android视图系统方法 结束

    //#######################################################################
    // 事件CallBack 开始

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayCloseEvent(OverlayCloseEvent event) {

        // Delivered on the main thread. It acts only in overlay mode and only for a delayed close
        // request: it drops any pending countdown, including a running start countdown, and starts
        // the close countdown from the event's count, showing the first label at once.
        Logger.debugLong(TAG, "onOverlayCloseEvent：event = " + event);

        if (isOverlay() && event != null && event.isDelayed()) {

            int count = event.getCount();
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler.setRemainingSeconds(count);
            countDownHandler.sendEmptyMessageDelayed(11, 1_000);
            tv_count_down.setVisibility(VISIBLE);

            setCountDownText("请");
        }
    }

    //#######################################################################
    // 事件CallBack 结束

    //#######################################################################
    // 控件方法（由xml布局配置 和 事件CallBack调用） 开始

    public final void handleVolumeDoubleClick() {
        // In page mode a double press moves one page back; in scroll mode it does nothing.
        Logger.errorLong(TAG, "双击音量键");

        switch (boardMode) {

            case 1:
                if (arv_content != null) {
                    arv_content.requestMoveToPrevious();
                }
                break;
            case 2:

                break;
        }
    }

    /**
     * In page mode a single press moves one page forward; in scroll mode it starts or stops auto
     * scroll.
     */
    public final void handleVolumeClick() {
        Logger.errorLong(TAG, "单击音量键");

        switch (boardMode) {

            case 1:
                if (arv_content != null) {
                    arv_content.requestMoveToNext();
                }
                break;
            case 2:
                toggleAutoScroll();
                break;
        }
    }

    /**
     * Only notifies the listener; the view itself does not change.
     */
    public final void handleVolumeLongPress() {
        Logger.errorLong(TAG, "长按音量键");

        if (actionListener != null) {
            actionListener.onVolumeLongPress();
        }
    }

    private void onRotationClick(View v) {
        rotateBoard();
    }

    /**
     * Notifies the listener first, then in scroll mode starts or stops auto scroll.
     */
    private void onContentClick(View v) {

        Logger.debugLong(TAG, "点击事件");

        if (actionListener != null) {
            actionListener.onContentClicked(v);
        }

        if (boardMode == 2) {
            toggleAutoScroll();
        }
    }

    //#######################################################################
    // 控件方法（由xml布局配置 和 事件CallBack调用） 结束


    //#######################################################################
    // 自身方法 开始

    /**
     * 镜像内容
     */
    public void mirrorContent() {

        // A scale of -1 mirrors the list horizontally around its pivot; setScaleNormal restores it
        // by setting the scale back to 1.
        arv_content.setScaleX(-1F);
    }

    /**
     * 设置缩放到正常
     */
    public void setScaleNormal() {

        arv_content.setScaleX(1F);
    }

    /**
     * 是否正在手动滑动
     */
    public boolean canManualScroll() {

        return arv_content.isClickBelowBorder();
    }

    /**
     * 是否是悬浮窗模式
     */
    public boolean isOverlay() {

        return overlay;
    }

    public boolean isAutoScrolling() {
        return arv_content.isAutoScrollEnabled();
    }

    /**
     * 旋转内容容器，并切换到下一个旋转角度
     */
    public void rotateBoard() {

        // Applies the pending angle, then advances it through the cycle 90, 270, 0, 90. For 90 and
        // 270, the container gets this view's measured width and height swapped and is shifted by
        // half its current width-height difference: a 1920 x 1080 container moves by -420 on x and
        // 420 on y. For any other angle, including values set through setCustomRotation such as
        // 180, the shift is cleared, the unswapped size is restored and the next angle becomes 90.
        // The new params take effect only at the next layout.
        rl_container.setRotation(rotationDegrees);
        if (actionListener != null) {
            actionListener.onRotationChanged(rotationDegrees);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_container.getLayoutParams();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        Logger.debugLong(TAG, "WIDTH = " + layoutParams.width + "|HEIGHT = " + layoutParams.height);
        Logger.debugLong(TAG, "WIDTH2 = " + measuredWidth + " | HEIGHT2 = " + measuredHeight);

        int diff = Math.abs(rl_container.getWidth() - rl_container.getHeight()) / 2;
        Logger.debugLong(TAG, "WIDTH3 = " + rl_container.getWidth() + " | HEIGHT3 = " + rl_container.getHeight() + " | diff = " + diff);

        if (rotationDegrees == 90F) {
            rl_container.setTranslationX(-diff);
            rl_container.setTranslationY(diff);
            layoutParams.height = measuredWidth;
            layoutParams.width = measuredHeight;
            Logger.debugLong(TAG, "padding = " + measuredWidth);
            rotationDegrees = 270F;
        } else if (rotationDegrees == 270F) {
            rl_container.setTranslationX(-diff);
            rl_container.setTranslationY(diff);
            layoutParams.height = measuredWidth;
            layoutParams.width = measuredHeight;
            Logger.debugLong(TAG, "padding = " + measuredWidth);
            rotationDegrees = 0F;
        } else {
            rl_container.setTranslationX(0F);
            rl_container.setTranslationY(0F);
            layoutParams.height = measuredHeight;
            layoutParams.width = measuredWidth;
            Logger.debugLong(TAG, "padding2 = " + measuredHeight);
            rotationDegrees = 90F;
        }
        rl_container.setLayoutParams(layoutParams);
    }

    //#########################################  起播、 暂停、 恢复 start ##############################

    public void pauseAutoScroll() {

        // Page mode has no auto scroll, so nothing happens. In scroll mode, pending countdown
        // messages are dropped first so that a start countdown cannot restart scrolling after the
        // pause, and then the play state is shown whether or not scrolling was running.
        switch (boardMode) {

            case 1:

                break;
            case 2:

                if (countDownHandler != null) {
                    countDownHandler.removeCallbacksAndMessages(null);
                }

                if (arv_content.isAutoScrollEnabled()) {

                    arv_content.setAutoScroll(false);
                    tv_count_down.setVisibility(GONE);
                    iv_play.setVisibility(VISIBLE);
                    actionEnabled = true;
                } else {
                    showPlayState();
                }
                break;
        }
    }

    public void showPlayState() {

        tv_count_down.setVisibility(GONE);
        iv_play.setVisibility(VISIBLE);
        actionEnabled = true;
    }

    /**
     * Returns early while actionEnabled is false. Stopping plays the play-icon animation and
     * starting hides the icon. The listener receives the state read back from the list, not the
     * intended one.
     */
    public void toggleAutoScroll() {

        if (!actionEnabled) {
            return;
        }

        boolean autoScroll = arv_content.isAutoScrollEnabled();
        Logger.debugLong(TAG, "AUTO_SCROLL = " + autoScroll);
        if (autoScroll) {

            arv_content.setAutoScroll(false);
            showPlayAnimation();
        } else {

            iv_play.setVisibility(INVISIBLE);
            arv_content.setAutoScroll(true);
        }

        if (actionListener != null) {
            actionListener.onAutoScrollChanged(arv_content.isAutoScrollEnabled());
        }
    }

    /**
     * Always restarts from 3 and drops any pending message, so calling it during either countdown
     * cancels that countdown. The play icon is hidden while the numbers show.
     */
    public void startCountDown() {

        tv_count_down.setVisibility(VISIBLE);
        iv_play.setVisibility(INVISIBLE);

        countDownSeconds = 3;
        setCountDownText("" + countDownSeconds);
        countDownHandler.removeCallbacksAndMessages(null);
        countDownHandler.setRemainingSeconds(countDownSeconds);
        countDownHandler.sendEmptyMessageDelayed(10, 1_000);
    }

    /**
     * In scroll mode this calls toggleAutoScroll, which starts scrolling only if it is not already
     * running; if it is running, the toggle stops it.
     */
    public final void onCountDownFinished() {

        tv_count_down.setVisibility(GONE);
        actionEnabled = true;
        if (boardMode == 2) {

            toggleAutoScroll();
        }
    }

    /**
     * 悬浮窗关闭倒计时结束后，延迟发送关闭事件
     */
    public final void postCloseOverlayEvent() {

        // The countdown text is hidden at once, and the close event, marked for recharge, is
        // posted 1 s later through the text view's queue.
        tv_count_down.setVisibility(GONE);
        tv_count_down.postDelayed(() -> {
            OverlayCloseEvent closeEvent = new OverlayCloseEvent();
            closeEvent.setToRecharge(true);
            EventBusHelper.postEvent(closeEvent);
        }, 1_000);
    }

    //#########################################  起播、 暂停、 恢复 end ################################


    private void setCountDownText(String text) {

        // Each new value replays the scale-in animation, so every tick is visibly animated.
        tv_count_down.setText(text);
        showCountDownAnimation();
    }


    //#########################################  对外Setter 和 Getter start ###########################

    public void setCustomBackground(@DrawableRes int resourceId) {

        setBackgroundResource(resourceId);
    }

    /**
     * Stores the angle that the next rotateBoard applies; the container does not turn until then.
     */
    public void setCustomRotation(int customRotation) {

        rotationDegrees = customRotation;
    }

    /**
     * Starts a full rebuild of both caches for the new text; the list shows the old content until
     * the build is published.
     */
    public void setContent(String content) {

        this.content = content;
        Logger.infoLong(TAG, "开始计算字体");
        scheduleTextLayout();
    }

    public void setDragVisibility(int visibility) {

        fl_drag_inside.setVisibility(visibility);
    }

    public void setRotationVisibility(int visibility) {

        ibt_rotation.setVisibility(visibility);
    }

    public void setLoopAutoScroll(boolean loop) {

        arv_content.setLoopAutoScroll(loop);
    }

    public void setManualScrollEnable(boolean manualScrollEnable) {

        arv_content.setManualScrollAble(manualScrollEnable);
    }

    public void setOverlay(boolean overlay) {

        this.overlay = overlay;
        arv_content.setOverlay(overlay);
    }

    public void setOnCustomActionListener(CustomActionListener listener) {

        actionListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setDragOnTouchListener(OnTouchListener onTouchListener) {

        ibt_drag_inside.setOnTouchListener(onTouchListener);
    }

    public int getIdiotBoardMode() {

        return boardMode;
    }

    public int getLineCount() {

        return lineCount;
    }

    public int getScrollSpeed() {

        return scrollSpeed;
    }

    /**
     * 缩放手势开始时的内容行数，0 表示需要从缓存读取
     */
    public int lastContentLines;

    /**
     * The play icon is shown for scroll mode even when the mode does not change; the layout
     * manager and adapter are rebuilt only on a real change.
     */
    public void setIdiotBoardMode(int mode) {

        iv_play.setVisibility(mode == 2 ? VISIBLE : INVISIBLE);

        if (boardMode == mode) {
            return;
        }
        boardMode = mode;
        if (arv_content != null) {

            arv_content.setCurrentMode(boardMode);
        }
        updateAdapter();

    }

    /**
     * A new value rebuilds the adapter from the cached list for that count and recomputes the
     * speed, because the line height changes with the count.
     */
    public void setLineCount(int lineCount) {

        if (this.lineCount == lineCount) {
            return;
        }
        this.lineCount = lineCount;
        updateAdapter();
        updateScrollSpeed();
    }

    /**
     * Recomputes the speed on every call, even when the value does not change.
     */
    public void setScrollSpeed(int scrollSpeed) {

        this.scrollSpeed = scrollSpeed;
        updateScrollSpeed();
    }

    //#########################################  对外Setter 和 Getter end #############################

    //#########################################  滚动速度 逻辑 start ###################################


    public final int computeDiagonal(int with, int height) {

        // Zero or negative sizes give 0, which handleScale treats as missing and replaces with
        // 900.
        if (with > 0 && height > 0) {
            int diagonal = 0;
            try {
                diagonal = (int) Math.sqrt(Math.pow(with, 2D) + Math.pow(height, 2D));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diagonal;
        }

        return 0;
    }

    /**
     * Turns the speed setting into a pixel step and a delay per step. Example with proportion 10,
     * speed 5, lineTextCount 11 and lineHeight 80: diff 5 gives rate 1 - 0.1 * 5 = 0.5, the scaled
     * base is 5.5 * 0.5 = 2.75, and 11 / 2.75 = 4.000 s per line, which is 4000 ms; 4000 / 80 = 50
     * ms per 1 px step. If a step throws, the result keeps the values set before it, starting from
     * 0 px and 200 ms.
     */
    public final CalcScrollSpeedResult calcScrollSpeed(int scrollSpeed, int proportion, float lineHeight, int lineTextCount,
                                                  float defIncreaseValue, float defDecreaseValue) {

        float adjustmentRate;

        // 基准比例减去当前速度的差值
        int diffValue = proportion - scrollSpeed;
        // Speeds below the proportion lower the rate by defDecreaseValue per unit, and speeds
        // above it raise the rate by defIncreaseValue per unit, e.g. speed 14 gives 1 + 0.25 * 4 =
        // 2.0. With the arguments used by updateScrollSpeed, the rate reaches 0 at speed 0, a case
        // that updateScrollSpeed handles before calling.
        if (diffValue > 0) {

            // 每差一个单位，比例减少 defDecreaseValue
            float tempDecreaseValue = defDecreaseValue * diffValue;
            adjustmentRate = 1F - tempDecreaseValue;
        } else if (diffValue < 0) {

            adjustmentRate = 1F + defIncreaseValue * Math.abs(diffValue);
        } else {

            adjustmentRate = 1F;
        }

        int durationTime = 200;
        int speedPixel = 0;
        try {

            Logger.infoLong(TAG, "calcScrollSpeed rate = " + adjustmentRate);

            float adaptedLineHeight = DecimalUtils.multiplyDouble(defaultTextLineCount, adjustmentRate).floatValue();

            Logger.infoLong(TAG, "calcScrollSpeed textCountBySex = " + adaptedLineHeight);

            // Division is rounded half-up to three decimals, so the millisecond value below can
            // differ slightly from exact arithmetic.
            float secondLineHeight = DecimalUtils.divideDouble(lineTextCount, adaptedLineHeight, 3, BigDecimal.ROUND_HALF_UP).floatValue();
            int singleLineDurationTime = DecimalUtils.multiplyDouble(secondLineHeight, 1000D).intValue();
            Logger.infoLong(TAG, "calcScrollSpeed singleLineDuration = " + singleLineDurationTime);

            speedPixel = 1;
            // The step is always 1 px, so the whole speed setting is expressed through the delay,
            // rounded to whole milliseconds.
            durationTime = DecimalUtils.divideDouble(singleLineDurationTime, lineHeight, 0, BigDecimal.ROUND_HALF_UP).intValue();

            Logger.infoLong(TAG, "calcScrollSpeed speedPixel = " + speedPixel + " | durationTime = " + durationTime);

            Logger.infoLong(TAG, "calcScrollSpeed speedPixel 2 = " + speedPixel + " | durationTime 2 = " + durationTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new CalcScrollSpeedResult(speedPixel, durationTime);
    }

    /**
     * Base value that the speed rate scales in calcScrollSpeed.
     */
    private static final float defaultTextLineCount = 5.5F;

    /**
     * Shows the loading bar and hands the work to TaskExecutor. If the view has no size yet, the
     * build waits for the next global layout, whose listener removes itself so that it runs once,
     * and requestLayout makes sure that layout happens.
     */
    public final void scheduleTextLayout() {

        pb_loading.setVisibility(VISIBLE);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int width = getWidth();
                int height = getHeight();
                Logger.infoLong(TAG, "开始计算字体 ： width = " + width + " | height = " + height);

                if (width == 0 || height == 0) {
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            Logger.infoLong(TAG, "开始计算字体 2 ： width = " + getWidth() + " | height = " + getHeight());
                            buildContentPages();
                        }
                    });
                    requestLayout();
                } else {

                    buildContentPages();
                }
            }
        });
    }

    /**
     * Line counts for which pages are prepared; the first and last entries are also the limits for
     * pinch scaling.
     */
    public static final int[] LINE_COUNT_OPTIONS = {4, 6, 8, 10, 12, 14};

    /**
     * Builds both caches for every line-count option from one snapshot of the text. The build
     * stops only when both sides are 0. After a 4 dp inset, the longer side is used as the width
     * and the shorter as the height, so the same text sizes serve either orientation. A null text
     * throws at the substring call and is caught, which leaves both maps empty.
     */
    public final void buildContentPages() {

        final String text = content;
        final Map<Integer, List<IBoardContentItem>> paged = new HashMap<>();
        final Map<Integer, List<IBoardContentItem>> scroll = new HashMap<>();
        try {

            int width = getWidth();
            int height = getHeight();
            if (width == 0 && height == 0) {
                return;
            }

            int pad = DensityUtil.dp2px(getContext(), 4F);
            width -= pad;
            height -= pad;

            int optionLength = LINE_COUNT_OPTIONS.length;
            int mainWidth = Math.max(width, height);
            int mainHeight = Math.min(width, height);

            Logger.debugLong(TAG, "width = " + width + " | height = " + height);

            for (int i = 0; i < optionLength; i++) {

                final int lines = LINE_COUNT_OPTIONS[i];

                // TextFitter supplies the text size and line metrics for this line count; the same
                // params are stored on each item for this option and are read later by
                // updateScrollSpeed.
                TextParams params = TextFitter.computeTextParams(getContext(), mainWidth, mainHeight,
                        lines, false);
                final float textSize = params.getTextSize();

                int padding = DensityUtil.dip2px(getContext(), 12F);

                Logger.debugLong(TAG, "padding = " + padding);

                // An off-screen bold TextView with no font padding, measured to the width minus 12
                // dp, supplies the line breaks that the pages are cut from.
                final TextView TEXT_VIEW = new TextView(getContext());

                TEXT_VIEW.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                TEXT_VIEW.setIncludeFontPadding(false);
                TEXT_VIEW.setText(text);

                TEXT_VIEW.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                QrCodeBitmap.measureAndLayout(TEXT_VIEW, mainWidth - padding, 0);

                final Layout layout = TEXT_VIEW.getLayout();

                Logger.debugLong(TAG, "LAYOUT = " + layout + " | width = " + layout.getWidth() + " | height = " + layout.getHeight());

                final int lineCount = layout.getLineCount();
                Logger.debugLong(TAG, "width = " + layout.getWidth());
                boolean finished = false;
                int end;
                // The first page ends at the option's line count, or earlier if the text has fewer
                // lines.
                if (lineCount < lines) {
                    end = lineCount;
                } else {
                    end = lines;
                }

                final int totalLines = lineCount;
                Logger.debugLong(TAG, "总行数：" + totalLines);
                final List<IBoardContentItem> totals = new ArrayList<>();

                int start = 0;
                String resultEnd;

                while (!finished) {
                    int lineStart = layout.getLineStart(start);
                    int lineEnd = layout.getLineEnd(end - 1);
                    Logger.debugLong(TAG, "开始：" + start + "-" + lineStart + " | 结束：" + end + "-" + lineEnd);

                    resultEnd = text.substring(lineStart, lineEnd);

                    IBoardContentItem item = new IBoardContentItem();
                    item.setType(1);
                    item.setContent(resultEnd);
                    item.setIncludePad(false);
                    item.setParams(params);
                    totals.add(item);

                    Logger.debugLong(TAG, "翻页Item 序列：" + totals.size() + " | 内容：" + item + " | 行数：" + lines);

                    if (end >= totalLines) {

                        finished = true;
                        break;
                    }

                    start = end;
                    end += lines;
                    if (totalLines < end) {
                        end = totalLines;
                    }
                }

                paged.put(lines, totals);


                // The scroll card is the whole text with lines / 2 newlines before and after it,
                // e.g. 4 each for 8 lines.
                int topStatement = lines / 2;
                int bottomStatement = lines / 2;

                StringBuilder topBuilder = new StringBuilder();
                for (int x = 0; x < topStatement; x++) {
                    topBuilder.append("\n");
                }
                topBuilder.append(text);

                for (int x = 0; x < bottomStatement; x++) {
                    topBuilder.append("\n");
                }

                //滚屏卡片
                final List<IBoardContentItem> mScrollList = new ArrayList<>();
                IBoardContentItem item = new IBoardContentItem();
                item.setType(2);
                item.setParams(params);
                item.setIncludePad(false);
                item.setContent(topBuilder.toString());
                mScrollList.add(item);

                Logger.debugLong(TAG, "滚屏Item 序列：" + mScrollList.size() + " | 内容：" + item + " | 行数：" + lines);
                scroll.put(lines, mScrollList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debugLong(TAG, "结束了文字配置计算");

        // Finished pages replace the caches whole, and only while their text is still the
        // content, so a reader never sees them half built or built from older text.
        if (text != content) {
            return;
        }
        // Both caches are swapped together as new map objects, and the adapter update is posted to
        // the main thread because views may only be changed there.
        pagedContentsByLines = paged;
        scrollContentsByLines = scroll;
        AppContext.getMainHandler().post(() -> {
            hideLoading();
            if (!initialized) {
                initialized = true;
                updateScrollSpeed();
            }
        });
    }

    /**
     * Hides the loading bar and rebuilds the adapter from the caches that were just published.
     */
    private void hideLoading() {

        if (pb_loading != null) {
            pb_loading.setVisibility(GONE);
        }

        updateAdapter();
    }

    /**
     * Page mode gets a paging layout manager and the page list, and every other mode gets a linear
     * manager and the single scroll card. Before the first build the caches are null and the new
     * adapter is set without contents.
     */
    public void updateAdapter() {

        contentsAdapter = new IdiotBoardContentsAdapter(getContext());
        if (boardMode == 1) {

            final ViewPagerLayoutManager LAYOUT_MANAGER = new ViewPagerLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            arv_content.setLayoutManager(LAYOUT_MANAGER);

            Map<Integer, List<IBoardContentItem>> map = pagedContentsByLines;
            if (map != null) {
                List<IBoardContentItem> contents = map.get(lineCount);
                contentsAdapter.setContents(contents);
            }
        } else {

            final LinearLayoutManager LAYOUT_MANAGER = new LinearLayoutManager(getContext(),
                    RecyclerView.VERTICAL, false);
            arv_content.setLayoutManager(LAYOUT_MANAGER);

            Map<Integer, List<IBoardContentItem>> map = scrollContentsByLines;
            if (map != null) {
                List<IBoardContentItem> contents = map.get(lineCount);
                contentsAdapter.setContents(contents);
            }

        }
        arv_content.setAdapter(contentsAdapter);
        contentsAdapter.notifyDataSetChanged();
    }

    //#########################################  缩放 start ###########################################

    public final void handleScale(ScaleGestureDetector detector) {
        // Turns the change in finger spread during one scale step into a new line count, counting
        // from the value stored at the start of the pinch. Example with diagonal 2202: the unit is
        // 220, a step of +450 px gives 2.0, which becomes 2, so 8 - 2 * 2 = 4 lines; spreading the
        // fingers lowers the count, pinching raises it. Because lastContentLines stays fixed
        // during the gesture, only a step of about one full unit changes anything, and each such
        // step counts from the starting value again.
        if (detector != null) {

            float currentSpan = detector.getCurrentSpan();
            float previousSpan = detector.getPreviousSpan();
            float span = currentSpan - previousSpan;

            Logger.infoLong(TAG, "handleScaleContentFontSize currentSpan = " + currentSpan + " | previousSpan = " + previousSpan + " | span = " + span);

            int pixel = diagonal == 0 ? 900 : diagonal;

            int unitPx = DecimalUtils.divideDouble(pixel, 10D, 0, BigDecimal.ROUND_HALF_UP).intValue();

            if (lastContentLines == 0) {
                lastContentLines = CacheManager.getInstance().getInt("ib_line_count", 8);
            }

            int lines = DecimalUtils.divideDouble(span, unitPx, 1, BigDecimal.ROUND_HALF_UP).intValue();
            Logger.debugLong(TAG, "handleScaleContentFontSize unitPix = " + unitPx + " | change = " + lines + " | mLastContentLines = " + lastContentLines);

            lines = lastContentLines - 2 * lines;

            // The result is clamped to 4..14. Starting from an even stored value it moves in steps
            // of two, so it stays on an even option.
            if (lines >= LINE_COUNT_OPTIONS[LINE_COUNT_OPTIONS.length - 1]) {
                lines = LINE_COUNT_OPTIONS[LINE_COUNT_OPTIONS.length - 1];
            } else if (lines <= LINE_COUNT_OPTIONS[0]) {
                lines = LINE_COUNT_OPTIONS[0];
            }

            Logger.debugLong(TAG, "改变后的内容行数 = " + lines);
            // The new count is only stored and announced through OverlayRefreshEvent; lineCount on
            // this view is not changed here.
            CacheManager.getInstance().putInt("ib_line_count", lines);

            final OverlayRefreshEvent refreshEvent = new OverlayRefreshEvent();
            refreshEvent.setType(OverlayRefreshEvent.TYPE.LINES);
            refreshEvent.setLines(lines);
            EventBusHelper.postEvent(refreshEvent);
        }
    }

    //#########################################  缩放 end #############################################

    public final void updateScrollSpeed() {

        // Speed 0 sets a 0 px step with a 200 ms delay. Before the caches exist nothing is set at
        // all. If the current line count has no scroll item, the step is 0 px with 200 ms;
        // otherwise the step and delay come from the first item's line height and characters per
        // line.
        int speedPixel = 0;
        int durationTime = 200;

        if (scrollSpeed == 0) {
            if (arv_content != null) {

                arv_content.setSpeedPixel(speedPixel);
                arv_content.setDurationTime(durationTime);
            }
            return;
        }

        if (scrollContentsByLines != null) {

            List<IBoardContentItem> contents = scrollContentsByLines.get(lineCount);
            if (contents != null && contents.size() > 0) {

                IBoardContentItem sonContentItem = contents.get(0);
                TextParams params = sonContentItem.getParams();

                final float lineHeight = params.getLineHeight();
                final int lineCount = params.getLineTextCount();

                CalcScrollSpeedResult result = calcScrollSpeed(scrollSpeed, 10, lineHeight, lineCount, 0.25F, 0.1F);
                speedPixel = result.getSpeedPixel();
                durationTime = result.getDurationTime();
            }

            if (arv_content != null) {

                arv_content.setSpeedPixel(speedPixel);
                arv_content.setDurationTime(durationTime);
            }

        }
    }

    /**
     * Shrinks the countdown text from twice its size to normal around its centre in 200 ms;
     * fillAfter holds the end state until the listener clears the animation.
     */
    public final void showCountDownAnimation() {
        ScaleAnimation animation = new ScaleAnimation(2F, 1F, 2F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tv_count_down.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tv_count_down.startAnimation(animation);
        tv_count_down.setVisibility(VISIBLE);
    }

    /**
     * Same scale-in for the play icon, starting from three times its size.
     */
    public final void showPlayAnimation() {
        ScaleAnimation animation = new ScaleAnimation(3F, 1F, 3F, 1F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                iv_play.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_play.startAnimation(animation);
        iv_play.setVisibility(VISIBLE);
    }


    /**
     * Callbacks for taps, double taps, a volume long press, auto-scroll changes and rotation; each
     * call site skips them when no listener is set.
     */
    public interface CustomActionListener {

        void onContentClicked(View view);

        void onContentDoubleClicked(View view);

        void onVolumeLongPress();

        void onAutoScrollChanged(boolean enable);

        void onRotationChanged(float rotation);
    }

    /**
     * Empty defaults for four callbacks; onRotationChanged is left abstract, so each subclass
     * still has to implement it.
     */
    public static abstract class EmptyCustomActionListener implements CustomActionListener {

        @Override
        public void onContentClicked(View view) {

        }

        @Override
        public void onContentDoubleClicked(View view) {

        }

        @Override
        public void onVolumeLongPress() {

        }

        @Override
        public void onAutoScrollChanged(boolean enable) {

        }
    }
}

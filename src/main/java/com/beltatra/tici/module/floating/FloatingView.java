/*
 * Draggable overlay panel that wraps a prompter board with close, rotate and drag controls and
 * moves its own window by touch. The constructor first inflates the layout, then configures the
 * board and registers on the event bus, then wires the listeners; this order matters because each
 * later step uses the views found in the first. Drags from the drag button or from inside the
 * board go through handleDrag, and touches on the panel itself go through onTouchEvent. Both add
 * the change in screen coordinates since the last event to layoutParams and push it to the window
 * helper. Rotation is saved to the cache and restored after the first layout.
 */
package com.beltatra.tici.module.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.util.EventBusHelper;
import app.cache.CacheManager;
import app.event.ContentClickEvent;
import app.event.PropertiesViewStateEvent;
import app.window.WindowHelper;
import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;
import com.beltatra.tici.module.custom.CustomIdiotBoardView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 悬浮提词板
 */
public class FloatingView extends FrameLayout {

    public static final String TAG = FloatingView.class.getSimpleName();

    public CustomIdiotBoardView board;
    public ImageView closeButton;
    public ImageButton rotateButton;
    public ImageButton dragButton;

    public OperationListener operationListener;
    public WindowHelper windowController;

    public WindowManager.LayoutParams layoutParams;


    /**
     * Screen (raw) coordinates: lastRaw* is the previous event's position and raw* the current
     * one, and their difference is how far the window moves on each MOVE. Raw values are used
     * because local coordinates shift as the window itself moves.
     */
    public float lastRawX = 0, lastRawY = 0, rawX = 0, rawY = 0;//原始坐标
    public float upX = 0, upY = 0;

    /**
     * Local position at the last down, or of the pointer that took over after a finger lifted.
     */
    public float downX = 0;
    public float downY = 0;

    // 多指，处理根指
    public int pointerId = -1;

    /**
     * Set while a hide of the close button is pending, so repeated touch releases queue at most
     * one delayed hide.
     */
    public boolean closeScheduled = false;

    public boolean boardVisible = true;
    /**
     * Mirrors PropertiesViewStateEvent.isShow(). While true, content clicks are forwarded instead
     * of toggling scrolling.
     */
    public boolean propertiesOpen = false;

    public static class ActionHandler extends Handler {
    }

    public ActionHandler handler;


    public FloatingView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
        initBoard(context);
        bindListeners();
    }

    /**
     * Window parameters for a system overlay. The window type depends on the API level, and width
     * and height are both the screen width less 10 dp, which makes a square; on a 1080 px wide
     * screen at density 3 that is 1050 by 1050.
     */
    private WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.flags = 328104;
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        params.width = screenWidth - DensityUtil.dpToPx(getContext(), 10.0F);
        params.height = screenWidth - DensityUtil.dpToPx(getContext(), 10.0F);
        return params;
    }

    public final void initViews(Context context) {
        //加载 floating_layout
        LayoutInflater.from(context).inflate(R.layout.view_floating_layout, this);
        //绑定内容板 id
        board = findViewById(R.id.cib_board);
        //绑定关闭按钮 id
        closeButton = findViewById(R.id.iv_close);
        //绑定方向切换按钮 id
        rotateButton = findViewById(R.id.ibt_screen_rotation);
        //绑定拖拽移动按钮 id
        dragButton = findViewById(R.id.ibt_drag);
        //布局操作 id
        FrameLayout operateLayout = findViewById(R.id.fl_operate);
    }

    /**
     * Needs board from initViews. The bus registration made here is undone in
     * onDetachedFromWindow.
     */
    public final void initBoard(Context context) {
        //获取窗口的管理器 WindowManager
        windowController = WindowHelper.getInstance(context.getApplicationContext());
        //设置自动滚动启动
        board.setLoopAutoScroll(true);
        //设置 iboard 为 overlay 样式，不再是编辑器
        board.setOverlay(true);
        //设置拖拽布局是否可见
        board.setDragVisibility(VISIBLE);
        //注册事件总线
        EventBusHelper.registerIfNeeded(this);
        //开启自动滚动
        board.startCountDown();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        //点击关闭按钮监听
        closeButton.setOnClickListener(this::onCloseClick);
        //点击转屏按钮监听
        rotateButton.setOnClickListener(this::onRotateClick);
        //点击拖拽按钮触摸监听
        dragButton.setOnTouchListener(this::onDragTouch);
        //点击拖拽事件监听
        board.setDragOnTouchListener(this::onInsideDragTouch);
        //设置自定义动作监听器
        board.setOnCustomActionListener(new CustomIdiotBoardView.OnCustomActionListener() {

            //自动滚动监听器
            @Override
            public void onAutoScrollChanged(boolean autoScrolling) {
                // When auto-scroll starts, the close button is hidden; when it stops, the button
                // is shown again so the panel can be closed.
                if (autoScrolling) {
                    //自动滚动，激活状态
                    closeButton.setVisibility(GONE);
                    boardVisible = false;
                } else {
                    closeButton.setVisibility(VISIBLE);
                }
            }

            //内容的点击事件监听器
            @Override
            public void onContentClick(View view) {
                // With the properties panel open, the click belongs to that panel. Otherwise, at
                // speed 0 while auto-scrolling, the click shows or hides the close button; in
                // every other state it toggles auto-scroll.
                if (!propertiesOpen) {
                    if (board.getScrollSpeed() == 0 && board.isAutoScrolling()) {
                        closeButton.setVisibility(closeButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
                        return;
                    }
                    board.toggleAutoScroll();
                } else {
                    EventBusHelper.postEvent(new ContentClickEvent());
                }

            }

            //内容在旋转中的时候监听器
            @Override
            public void onRotationChanged(float rotation) {
                Logger.debugLong(TAG, "onRotationChanged rotation = " + rotation);
                // Saved so the angle is reapplied by the layout listener below the next time a
                // panel is built.
                CacheManager.getInstance().putFloat("overlay_rotation", rotation);
            }
        });

        //布局完成后恢复保存的旋转角度
        board.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the saved rotation is applied only on the first layout, not on
                // every later relayout. The float is cast to int, so 90.0 becomes 90 and 45.7
                // becomes 45.
                board.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float rotation = CacheManager.getInstance().getFloat("overlay_rotation", 0.0F);
                board.setCustomRotation((int) rotation);
                board.rotateContent();
            }
        });
    }

    public final void onCloseClick(View view) {
        Logger.debugLong(TAG, "点击关闭按钮");
        if (operationListener != null) {
            //发送关闭的事件，-1 表示关闭
            operationListener.onOperation(view, -1);
        }
    }

    /**
     * Example: releases at 0 s and 1 s both call this, but only the first posts the hide. That
     * hide fires at 3 s and clears the flag, so the next release can schedule again.
     */
    public final void scheduleHideClose() {
        if (closeScheduled) {
            return;
        }
        closeScheduled = true;
        closeButton.postDelayed(() -> this.hideCloseButton(), 3000);
    }

    private void hideCloseButton() {
        closeButton.setVisibility(GONE);
        closeScheduled = false;
    }

    private void onRotateClick(View view) {
        if (board != null) {
            board.rotateContent();
        }
    }

    private boolean onDragTouch(View view, MotionEvent event) {
        Logger.debugLong(TAG, "DRAG : " + event);
        handleDrag(event);
        return true;
    }

    private boolean onInsideDragTouch(View view, MotionEvent event) {
        Logger.debugLong(TAG, "INSIDE_DRAG : " + event);
        handleDrag(event);
        return true;
    }

    /**
     * Shared by the drag button and the board's drag area. DOWN vibrates for 100 ms, and any
     * failure there is only printed; it then records the start point. MOVE shifts the window by
     * the raw change since the previous event.
     */
    public final void handleDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    Vibrator vibrator = (Vibrator) (getContext().getSystemService(Context.VIBRATOR_SERVICE));
                    vibrator.vibrate(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downX = event.getX();
                downY = event.getY();

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Remembers the first pointer as the one onTouchEvent follows when fingers are
                // lifted.
                pointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                boolean action = false;
                if (Math.abs(downX - upX) >= 1) {
                    action = true;
                } else if (Math.abs(downY - upY) >= 1) {
                    action = true;
                } else {
                    action = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                if (layoutParams != null) {
                    // Example: lastRawX 200 and rawX 212.6 give an offset of 12.6, so an x of 100
                    // becomes round(112.6) = 113.
                    float xOffset = DecimalUtils.subtractDouble(rawX, lastRawX).floatValue();
                    float yOffset = DecimalUtils.subtractDouble(rawY, lastRawY).floatValue();
                    layoutParams.x = Math.round(DecimalUtils.addDouble(layoutParams.x, xOffset).floatValue());
                    layoutParams.y = Math.round(DecimalUtils.addDouble(layoutParams.y, yOffset).floatValue());

                    // Applied only while layoutParams is set; otherwise the move is tracked but
                    // the window stays put.
                    windowController.updateView(this, layoutParams);
                }

                // Updated on every move, even without layoutParams, so each offset is measured
                // from the previous event rather than from the down point.
                lastRawX = rawX;
                lastRawY = rawY;
                break;
        }
    }


    public void setOnOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Applied to the board, not to this frame.
     */
    public void setOverlayBackground(Drawable drawable) {
        board.setBackground(drawable);
    }

    public void setScrollSpeed(int speed) {
        board.setScrollSpeed(speed);
    }

    public void setContent(String content) {
        board.setContent(content);
    }

    public void setContentTextSize(int size) {
        board.setContentTextSize(size);
    }

    public void setExtraHeight(int extraHeight) {
    }

    /**
     * view 已从屏幕移除
     */
    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            //移除待处理的消息
            handler.removeCallbacksAndMessages(null);
        }
        //注销总线
        EventBusHelper.unregisterEvent(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Logger.debugLong(TAG, "onInterceptTouchEvent = " + event);
        // Never intercepts, so the buttons and the board get touches first, and this frame's
        // onTouchEvent sees only what they leave.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debugLong("FloatingView", "onTouchEvent");
        // get pointer index from the event object
        int action = event.getActionMasked();
        final int indexOfPointer = event.getActionIndex();
        // get pointer ID
        final int pointerId = event.getPointerId(indexOfPointer);
        final int i = event.getPointerCount();
        // With two or more pointers, only a lifted finger matters. If it was the tracked one, the
        // other of the first two pointers becomes the reference so the next MOVE does not jump.
        if (i > 1) {

            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (pointerId == this.pointerId) {
                        int index = indexOfPointer == 0 ? 1 : 0;

                        // use the pointer ID to find the index of the active pointer
                        // and fetch its position
                        this.downX = event.getX(index);
                        this.downY = event.getY(index);
                        // Per-pointer raw coordinates exist only from API 29. Before that, the raw
                        // position is rebuilt from the event's raw-minus-local offset plus the new
                        // local position.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            lastRawX = event.getRawX(index);
                            lastRawY = event.getRawY(index);
                        } else {
                            float deviationX = event.getRawX() - event.getX(pointerId);
                            float deviationY = event.getRawY() - event.getY(pointerId);

                            lastRawX = deviationX + downX;
                            lastRawY = deviationY + downY;
                        }
                    } else {
                        // A different finger lifted, so re-base on the event's primary pointer.
                        downX = event.getX();
                        downY = event.getY();

                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    break;
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    if (layoutParams != null) {
                        // Unlike handleDrag, the float delta is added with += on an int, which
                        // truncates toward zero: x 100 plus 12.6 becomes 112, and x 100 plus -12.6
                        // becomes 87.
                        layoutParams.x += rawX - lastRawX;
                        layoutParams.y += rawY - lastRawY;
                        windowController.updateView(this, layoutParams);
                    }

                    lastRawX = rawX;
                    lastRawY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.debugLong(TAG, "action_up2");
                    upX = event.getX();
                    upY = event.getY();
                    boolean action2 = false;
                    if (Math.abs(downX - upX) >= 1) {
                        action2 = true;
                    } else if (Math.abs(downY - upY) >= 1) {
                        action2 = true;
                    } else {
                        action2 = false;
                    }
                    // A single-finger release hides the close button 3 s later.
                    scheduleHideClose();
                    break;
            }
        }


        // Consuming every event keeps MOVE and UP coming to this view for the rest of the gesture.
        return true;
    }

    /**
     * 操作监听器。operation 为 -1 时表示关闭悬浮提词板。
     */
    public interface OperationListener {

        void onOperation(View view, int operation);
    }

    ////// 借助事件得到属性面板的状况 //////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropertiesViewStateEvent(PropertiesViewStateEvent event) {
        Logger.debugLong(TAG, "接收到配置视图状态改变事件：" + event);
        if (event != null) {
            // Only the flag changes; onContentClick reads it on the next tap.
            propertiesOpen = event.isShow();
        }
    }
}

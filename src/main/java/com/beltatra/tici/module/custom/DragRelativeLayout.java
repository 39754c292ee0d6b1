/*
 * Provides a floating box whose inflated content has a center handle that drags it, two corner
 * handles that resize it, and a border shown during a gesture. Each handler records the box edges
 * and the raw touch point on ACTION_DOWN and adds the finger's change on each ACTION_MOVE. It
 * clamps the result and applies it as new RelativeLayout params with left and top margins. It also
 * saves the box to the cache under "idiot_board_layout" on every move event. Size limits come from
 * the screen size at construction, and setViewWidthHeight, setMinWidth or setMinHeight can replace
 * them later.
 */
package com.beltatra.tici.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.cache.CacheManager;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;

/**
 * 可拖拽的悬浮布局
 */
public class DragRelativeLayout extends RelativeLayout {

    public static final String TAG = DragRelativeLayout.class.getSimpleName();

    public ImageButton upperLeftDragHandle;
    public ImageButton lowerRightDragHandle;
    public ImageButton dragHandle;
    public View borderView;

    /**
     * Last raw touch point, shared by the center drag and the upper-left resize. The lower-right
     * resize keeps its own point in resizeTouchX and resizeTouchY.
     */
    public int touchDownX;
    public int touchDownY;
    public int resizeTouchX;
    public int resizeTouchY;
    public int maxWidth;
    public int maxHeight;
    public int minWidth;
    public int minHeight;
    public int screenWidth;
    public int screenHeight;

    /**
     * The working edges of the box in parent coordinates. Every ACTION_DOWN reloads them from
     * getLeft and the other edge getters, and moves then change them step by step.
     */
    public int layoutLeft;
    public int layoutTop;
    public int layoutRight;
    public int layoutBottom;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 从 layout 填充，并设置根元素
        LayoutInflater.from(context).inflate(R.layout.view_drag_relative_layout, this, true);
        bindViews();
        initSizeLimits();
        bindTouchListeners();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only logs; layout is left entirely to RelativeLayout.
        Logger.debugLong(TAG, "onLayout : changed = " + changed + " | left = " + left + " | top = " + top + " | right = " + right + " | bottom = " + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec is logged, and measuring is left to RelativeLayout.
        Logger.debugLong(TAG, "onMeasure : size = " + measureSize + " | mode = " + widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 移动布局
     */
    public final void moveLayout(MotionEvent motionEvent) {
        // Events with two or more pointers are dropped, so a second finger freezes the box until
        // it lifts.
        if (motionEvent.getPointerCount() > 1) {
            return;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                borderView.setVisibility(View.VISIBLE);
                // 记录原始位置
                layoutLeft = getLeft();
                layoutTop = getTop();
                layoutRight = getRight();
                layoutBottom = getBottom();
                // 按下的瞬间，获取到 x、y 的值
                touchDownX = (int) motionEvent.getRawX();
                touchDownY = (int) motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                borderView.setVisibility(View.VISIBLE);
                int moveX = (int) motionEvent.getRawX();
                int moveY = (int) motionEvent.getRawY();
                int offsetX = moveX - touchDownX;
                int offsetY = moveY - touchDownY;
                // 重置当前位置
                touchDownX = moveX;
                touchDownY = moveY;

                // 移动时保持宽、高不变
                int width = layoutRight - layoutLeft;
                int height = layoutBottom - layoutTop;

                int tempLeft = layoutLeft + offsetX;
                int tempTop = layoutTop + offsetY;
                int tempRight = layoutRight + offsetX;
                int tempBottom = layoutBottom + offsetY;
                Logger.debugLong(TAG, "tempLeft = " + tempLeft + " | tempTop = " + tempTop + " | tempRight = " + tempRight + " | tempBottom = " + tempBottom);

                // 超出左、上边界时贴边
                if (tempLeft <= 0) {
                    layoutLeft = 0;
                    layoutRight = width;
                } else {
                    layoutLeft = tempLeft;
                    layoutRight = tempLeft + width;
                }
                if (tempTop <= 0) {
                    layoutTop = 0;
                    layoutBottom = height;
                } else {
                    layoutTop = tempTop;
                    layoutBottom = tempTop + height;
                }
                // 超出右、下边界时贴边
                if (tempRight >= maxWidth) {
                    layoutRight = maxWidth;
                    layoutLeft = layoutRight - width;
                    if (layoutLeft <= 0) {
                        layoutLeft = 0;
                    }
                }
                if (tempBottom >= maxHeight) {
                    layoutBottom = maxHeight;
                    layoutTop = layoutBottom - height;
                    if (layoutTop <= 0) {
                        layoutTop = 0;
                    }
                }
                Logger.debugLong(TAG, "mScreenWidth = " + screenWidth + " | mScreenHeight = " + screenHeight);
                // Position is given only as left and top margins, with the size set explicitly, so
                // the parent places the box from those margins alone.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutRight - layoutLeft, layoutBottom - layoutTop);
                params.setMargins(layoutLeft, layoutTop, 0, 0);
                setLayoutParams(params);
                String layoutString = layoutLeft + "," + layoutTop + "," + (layoutRight - layoutLeft) + "," + (layoutBottom - layoutTop);
                CacheManager cacheManager = CacheManager.getInstance();
                // The box is stored as "x,y,width,height", for example "0,120,540,840".
                cacheManager.putString("idiot_board_layout", layoutString);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                borderView.setVisibility(View.GONE);
                // On release the border is hidden and a layout pass is requested, so the last
                // params set during the move take effect.
                requestLayout();
                break;
            default:
                break;
        }
    }

    private boolean onCenterTouch(View view, MotionEvent motionEvent) {
        moveLayout(motionEvent);
        // Returning true consumes ACTION_DOWN, which keeps the following move and up events coming
        // to this handle.
        return true;
    }

    /**
     * 从右下角方向缩放
     */
    public final void resizeFromLowerRight(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() > 1) {
            return;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                borderView.setVisibility(View.VISIBLE);
                // 记录原始位置
                layoutLeft = getLeft();
                layoutTop = getTop();
                layoutRight = getRight();
                layoutBottom = getBottom();
                // 按下的瞬间，获取到 x、y 的值
                resizeTouchX = (int) motionEvent.getRawX();
                resizeTouchY = (int) motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                borderView.setVisibility(View.VISIBLE);
                int moveX2 = (int) motionEvent.getRawX();
                int moveY2 = (int) motionEvent.getRawY();
                int offsetX2 = moveX2 - resizeTouchX;
                int offsetY2 = moveY2 - resizeTouchY;
                // 重置当前位置
                resizeTouchX = moveX2;
                resizeTouchY = moveY2;

                layoutRight += offsetX2;
                // The right edge is held within screenWidth, but the minimum width is checked
                // afterwards and wins. For example, left 600, screenWidth 1080 and minWidth 540
                // give right 1140.
                if (layoutRight > screenWidth) {
                    layoutRight = screenWidth;
                }
                if (layoutRight - layoutLeft < minWidth) {
                    layoutRight = layoutLeft + minWidth;
                }
                // The bottom edge follows the same rule, so the top-left corner never moves during
                // this resize.
                layoutBottom += offsetY2;
                if (layoutBottom > screenHeight) {
                    layoutBottom = screenHeight;
                }
                if (layoutBottom - layoutTop < minHeight) {
                    layoutBottom = layoutTop + minHeight;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutRight - layoutLeft, layoutBottom - layoutTop);
                params.setMargins(layoutLeft, layoutTop, 0, 0);
                setLayoutParams(params);
                // Like a move or an upper-left resize, this resize writes the layout to the cache.
                String layoutString = layoutLeft + "," + layoutTop + "," + (layoutRight - layoutLeft) + "," + (layoutBottom - layoutTop);
                CacheManager cacheManager = CacheManager.getInstance();
                cacheManager.putString("idiot_board_layout", layoutString);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                borderView.setVisibility(View.GONE);
                requestLayout();
                break;
            default:
                break;
        }
    }

    private boolean onLowerRightTouch(View view, MotionEvent motionEvent) {
        Logger.debugLong(TAG, "onTouch-2 : " + motionEvent);
        resizeFromLowerRight(motionEvent);
        return true;
    }

    /**
     * 从左上角方向缩放
     */
    public final void resizeFromUpperLeft(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() > 1) {
            return;
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                borderView.setVisibility(View.VISIBLE);
                // 记录原始位置
                layoutLeft = getLeft();
                layoutTop = getTop();
                layoutRight = getRight();
                layoutBottom = getBottom();
                // 按下的瞬间，获取到 x、y 的值
                touchDownX = (int) motionEvent.getRawX();
                touchDownY = (int) motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                borderView.setVisibility(View.VISIBLE);
                int moveX = (int) motionEvent.getRawX();
                int moveY = (int) motionEvent.getRawY();
                int offsetX = moveX - touchDownX;
                int offsetY = moveY - touchDownY;
                // 重置当前位置
                touchDownX = moveX;
                touchDownY = moveY;

                // 最小尺寸的判断，优先级最高
                layoutLeft += offsetX;
                if (layoutLeft < 0) {
                    layoutLeft = 0;
                }
                if (layoutRight - layoutLeft < minWidth) {
                    layoutLeft = layoutRight - minWidth;
                }
                // Top gets the same treatment, so the bottom-right corner stays fixed while this
                // handle moves.
                layoutTop += offsetY;
                if (layoutTop < 0) {
                    layoutTop = 0;
                }
                if (layoutBottom - layoutTop < minHeight) {
                    layoutTop = layoutBottom - minHeight;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutRight - layoutLeft, layoutBottom - layoutTop);
                params.setMargins(layoutLeft, layoutTop, 0, 0);
                setLayoutParams(params);
                String layoutString = layoutLeft + "," + layoutTop + "," + (layoutRight - layoutLeft) + "," + (layoutBottom - layoutTop);
                CacheManager cacheManager = CacheManager.getInstance();
                cacheManager.putString("idiot_board_layout", layoutString);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                borderView.setVisibility(View.GONE);
                requestLayout();
                break;
            default:
                break;
        }
    }

    private boolean onUpperLeftTouch(View view, MotionEvent motionEvent) {
        Logger.debugLong(TAG, "onTouch-1 : " + motionEvent);
        resizeFromUpperLeft(motionEvent);
        return true;
    }

    public final void initSizeLimits() {
        // For example, a 1080 by 2340 screen gives maximums of 1080 and 2340 and minimums of 540
        // and 1170.
        screenWidth = DensityUtil.getScreenWidth(getContext());
        screenHeight = DensityUtil.getScreenHeight(getContext());

        maxWidth = screenWidth;
        minWidth = maxWidth / 2;
        maxHeight = screenHeight;
        minHeight = maxHeight / 2;

        Logger.debugLong(TAG, "mMaxWidth = " + maxWidth + " | mMaxHeight = " + maxHeight);
        Logger.debugLong(TAG, "mMinWidth = " + minWidth + " | mMinHeight = " + minHeight);
    }

    /**
     * setViewWidthHeight overwrites this, so call it after that method for the value to last.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * 设置视图宽、高，并据此更新尺寸限制
     */
    public void setViewWidthHeight(int width, int height) {
        // Replaces the screen-based limits with the given area: the maximums equal it and the
        // minimums are half of each side. Both moves and lower-right resizes clamp to these
        // values.
        screenWidth = width;
        screenHeight = height;

        maxWidth = screenWidth;
        minWidth = screenWidth / 2;
        maxHeight = screenHeight;
        minHeight = screenHeight / 2;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindTouchListeners() {
        // Each handle gets its own handler, and each handler returns true, so a gesture stays with
        // the handle it started on.
        upperLeftDragHandle.setOnTouchListener((v, event) -> onUpperLeftTouch(v, event));
        lowerRightDragHandle.setOnTouchListener((v, event) -> onLowerRightTouch(v, event));
        dragHandle.setOnTouchListener((v, event) -> onCenterTouch(v, event));
    }

    public final void bindViews() {
        // initSizeLimits and bindTouchListeners depend on these lookups, so the constructor calls
        // this method right after inflating the layout.
        upperLeftDragHandle = findViewById(R.id.ibt_upper_left_drag);
        lowerRightDragHandle = findViewById(R.id.ibt_low_right_drag);
        dragHandle = findViewById(R.id.ibt_drag);
        borderView = findViewById(R.id.v_border);
    }

}

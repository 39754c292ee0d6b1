/*
 * RelativeLayout that, while getRotation() is positive, reports its measured size with width and
 * height exchanged and measures its children the same way. setRotation requests a new layout each
 * time, which is what makes onMeasure run again and see the new angle.
 */
package com.beltatra.tici.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.log.util.Logger;

/**
 * 设置了rotation时，该布局的测量宽用高的值表示，测量高用宽的值表示，
 * 每次设置rotation后用requestLayout强迫子View重新布局
 */
public class RotationRelativeLayout extends RelativeLayout {
    public static final String TAG = RotationRelativeLayout.class.getSimpleName();


    public RotationRelativeLayout(Context context) {
        super(context);
    }

    public RotationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onDraw and onLayout only delegate; all rotation handling is in onMeasure.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.debugLong(TAG, "widthMeasureSpec = " + widthMeasureSpec + "|heightMeasureSpec = " + heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);

        Logger.debugLong(TAG, "width = " + width + "model = " + widthModel + "|height = " + height + "model = " + heightModel);
        Logger.debugLong(TAG, "ROTATION = " + getRotation());

        // 旋转后，View的测量宽等于高，测量的高等于宽
        if (getRotation() > 0) {
            // Only a positive rotation swaps the sizes. UNSPECIFIED has zero mode bits, so each
            // spec equals its raw size, e.g. 1080x1920 measures as 1920x1080. Children are
            // measured with the swapped specs.
            int measuredWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
            int measuredHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            // Must follow super.onMeasure, which sets the unswapped size; this call overwrites it.
            setMeasuredDimension(measuredHeight, measuredWidth);
        } else {
            // At zero or negative rotation the layout measures exactly like RelativeLayout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setRotation(float rotation) {
        // Rotation by itself only affects drawing, so without the requestLayout below onMeasure
        // would not rerun with the new angle.
        super.setRotation(rotation);
        // 强迫每一个子view去布局
        requestLayout();
    }
}

/*
 * Draws a caller-supplied bitmap as the LED background. setBackgroundBitmap stores the bitmap and
 * requests a redraw, and onDraw passes it to drawBackground, which draws it with an anti-aliased
 * paint. While no bitmap is set, nothing is drawn.
 */
package com.beltatra.tici.module.custom.led;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * LED 背景绘制的view
 */
public class LEDBackgroundView extends View {

    public static final String TAG = LEDBackgroundView.class.getSimpleName();
    public Paint paint;
    public Bitmap backgroundBitmap;

    public LEDBackgroundView(Context context) {
        this(context, null);
    }

    public LEDBackgroundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LEDBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.RED);
    }


    /**
     * 绘制灯管背景
     */
    public final void drawBackground(Canvas canvas) {
        if (backgroundBitmap != null) {
            Log.i(TAG, "绘制背景 width = " + backgroundBitmap.getWidth() + " | height = " + backgroundBitmap.getHeight());
            // The bitmap is drawn unscaled at the view's top-left corner, so any part larger than
            // the view is clipped.
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        // postInvalidate may be called from any thread and schedules onDraw on the UI thread.
        this.postInvalidate();
    }
}

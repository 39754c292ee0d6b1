/*
 * Draws a glowing light stick whose color cycles through a list of entries. setColors splits a
 * string on '|' into entries; each entry is either a single color or two colors joined by '@'. A
 * ColorCycleThread is created in the constructor with frameDelay and this view as its tick
 * listener. It drives onTick, which moves the next entry into currentColors and requests a redraw.
 * The stick's geometry is computed once, after the first global layout. lightMode 1 fills the
 * whole view instead of drawing the stick. The thread is stopped on detach and restarted after a
 * delay if it dies with an exception.
 */
package com.beltatra.tici.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import app.log.util.Logger;
import app.client.core.util.statusbar.StatusBarHelper;
import app.concurrent.ColorCycleThread;

import java.util.ArrayList;
import java.util.List;

public class LightStickView extends View implements ColorCycleThread.ColorTickListener {

    public static final String TAG = LightStickView.class.getSimpleName();

    /**
     * 1 fills the whole view; any other value draws the rounded stick with a glow.
     */
    public int lightMode = 0;
    /**
     * Entries from setColors, for example "#FF0000@#0000FF" for red over blue, or "#00FF00" for
     * solid green.
     */
    public List<String> colorList = new ArrayList<>();      //颜色
    /**
     * Passed to the thread only when the thread is created, so changing it later does not affect a
     * running thread.
     */
    public int frameDelay = 200;                    //延时
    /**
     * Set by computeRects; until it is true, onDraw paints a transparent fill instead of the
     * stick.
     */
    public boolean ready = false;

    public int viewWidth;
    public int viewHeight;
    public int topInset;

    public Paint paint;
    public Path path;
    public RectF bodyRect;
    public float bodyRadius;

    public RectF topRect;
    public float[] topRadii;
    public RectF bottomRect;
    public float[] bottomRadii;
    public BlurMaskFilter blurFilter;
    public ColorCycleThread renderThread;
    /**
     * Counts ticks since the last setColors; the entry shown is this value modulo the list size.
     */
    public long frameIndex = 0;
    public String currentColors = "";

    public LightStickView(Context context) {
        this(context, null);
    }

    public LightStickView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightStickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        registerLayoutListener();
    }

    public final void initPaints() {
        paint = new Paint();
        path = new Path();
        bodyRect = new RectF();
        topRect = new RectF();
        bottomRect = new RectF();
        startRenderThread();
    }

    /**
     * Places the stick in the middle third of the width, inset by statusBar at the top and bottom,
     * and splits it at mid-height into two halves. For w=1080, h=2340, statusBar=80: width=360,
     * radius 180, topRect (360,80,720,1170), bottomRect (360,1170,720,2260), blur radius 1170.
     */
    public final void computeRects(int w, int h, int statusBar) {
        final float width = w / 3F;
        final float dr = width / 2F;
        try {
            bodyRadius = dr;
            final float centerY = h / 2F;
            if (topRect == null) {
                topRect = new RectF();
            }
            topRect.set(width, statusBar, width * 2, centerY);
            // Radii pairs run top-left, top-right, bottom-right, bottom-left, so the top half
            // rounds only its upper corners and the bottom half only its lower ones.
            topRadii = new float[]{dr, dr, dr, dr, 0, 0, 0, 0};
            if (bottomRect == null) {
                bottomRect = new RectF();
            }
            bottomRect.set(width, centerY, width * 2, h - statusBar);
            bottomRadii = new float[]{0, 0, 0, 0, dr, dr, dr, dr};
            ready = true;
            bodyRect.set(width, statusBar, width * 2, h - statusBar);
            // An OUTER blur paints only outside the shape, so it forms a halo around the solid
            // stick drawn over it.
            blurFilter = new BlurMaskFilter(centerY, BlurMaskFilter.Blur.OUTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                topInset = StatusBarHelper.getStatusBarHeight(getContext());
                computeRects(viewWidth, viewHeight, topInset);
                Logger.debugLong(TAG, "荧光棒View Width = " + viewWidth + " | Height = " + viewHeight);
                // The listener removes itself after the first layout, so later size changes do not
                // recompute the geometry.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the tick thread so it no longer posts redraws once the view is off the window.
        stopRenderThread();
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        do {
            // With no color yet, such as before the first tick or after setColors with a blank
            // string, the view is painted black.
            if (TextUtils.isEmpty(currentColors)) {
                canvas.drawColor(Color.BLACK);
                break;
            }
            // Before the first layout the rects are empty, so a transparent fill is drawn instead
            // of the stick.
            if (!ready) {
                canvas.drawColor(Color.TRANSPARENT);
                break;
            }
            String[] colors = currentColors.split("@");
            // Exactly two parts draw two halves; any other count uses only the first part.
            if (colors.length == 2) {
                drawDoubleColor(canvas, colors);
            } else {
                drawSingleColor(canvas, colors[0]);
            }
        } while (false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void startRenderThread() {
        // stopRenderThread clears the field, so a new thread is always built here; a Java Thread
        // cannot be started twice.
        stopRenderThread();
        if (renderThread == null) {
            renderThread = new ColorCycleThread(frameDelay);
            renderThread.setListener(this);
        }
        renderThread.setUncaughtExceptionHandler((t, e) -> onRenderError(t, e));
        renderThread.start();
        Log.d(TAG, "开始线程");
    }

    public final void stopRenderThread() {
        if (renderThread != null) {
            Log.d(TAG, "停止线程");
            renderThread.interrupt();
            renderThread.cancel();
            renderThread = null;
        }
    }

    /**
     * A thread that dies from an uncaught exception is discarded, and a fresh one is started 1.5
     * seconds later through the view's message queue.
     */
    private void onRenderError(Thread thread, Throwable e) {
        stopRenderThread();
        postDelayed(this::startRenderThread, 1500L);
    }

    /**
     * Picks entry frameIndex modulo the list size and then advances; for example, 3 entries and
     * frameIndex 7 give entry 1. postInvalidate, which works from any thread, requests the redraw.
     */
    @Override
    public void onTick() {
        int size = colorList.size();
        // With no entries, the current color is left unchanged and frameIndex does not advance.
        if (size == 0) {
            return;
        }
        int index = (int) (frameIndex >= size ? frameIndex % size : frameIndex);
        currentColors = colorList.get(index);
        frameIndex++;
        postInvalidate();
    }

    /**
     * Color.parseColor throws on a malformed entry; the exception is caught here, so that frame
     * simply lacks the stick.
     */
    public final void drawSingleColor(Canvas canvas, String colorStr) {
        try {
            paint.reset();
            int color = Color.parseColor(colorStr);
            if (lightMode == 1) {
                paint.setColor(color);
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            } else {
                // The blurred pass paints the halo first, then the mask is removed and the same
                // shape is filled solid on top.
                paint.setMaskFilter(blurFilter);
                paint.setColor(color);
                canvas.drawRoundRect(bodyRect, bodyRadius, bodyRadius, paint);
                paint.setMaskFilter(null);
                canvas.drawRoundRect(bodyRect, bodyRadius, bodyRadius, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawDoubleColor(Canvas canvas, String[] colors) {
        try {
            paint.reset();
            int color1 = Color.parseColor(colors[0]);
            int color2 = Color.parseColor(colors[1]);
            final float middleY = viewHeight / 2F;
            if (lightMode == 1) {
                paint.setColor(color1);
                canvas.drawRect(0, 0, viewWidth, middleY, paint);
                paint.setColor(color2);
                canvas.drawRect(0, middleY, viewWidth, viewHeight, paint);
            } else {
                // In stick mode each half is drawn twice, first blurred for the glow and then
                // solid, with the path rebuilt for every pass.
                paint.setMaskFilter(blurFilter);
                path.reset();
                path.addRoundRect(topRect, topRadii, Path.Direction.CCW);
                paint.setColor(color1);
                canvas.drawPath(path, paint);

                path.reset();
                path.addRoundRect(bottomRect, bottomRadii, Path.Direction.CCW);
                paint.setColor(color2);
                canvas.drawPath(path, paint);

                paint.setMaskFilter(null);

                path.reset();
                path.addRoundRect(topRect, topRadii, Path.Direction.CCW);
                paint.setColor(color1);
                canvas.drawPath(path, paint);

                path.reset();
                path.addRoundRect(bottomRect, bottomRadii, Path.Direction.CCW);
                paint.setColor(color2);
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null, empty or whitespace-only string clears the list and the current color, so the view
     * turns black. Otherwise the new entries appear from the next tick, starting with the first
     * because frameIndex is reset.
     */
    public void setColors(String str) {
        if (TextUtils.isEmpty(str) || str.trim().length() == 0) {
            currentColors = "";
            colorList.clear();
        } else {
            Logger.debugLong(TAG, "荧光棒设置颜色 = " + str);
            synchronized (LightStickView.class) {
                String[] textArray = str.split("\\|");
                int len = textArray.length;
                colorList.clear();
                for (int i = 0; i < len; i++) {
                    String text = textArray[i];
                    colorList.add(text);
                }
            }
        }
        frameIndex = 0;
        postInvalidate();
    }

    /**
     * Takes effect on the next redraw, which this call requests.
     */
    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
        postInvalidate();
    }
}

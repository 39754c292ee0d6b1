/*
 * Draws an LED dot matrix from LedMatrixData as a grid of rounded squares, one per non-transparent
 * cell. When scrolling is on, a RenderThread posts a redraw every intervalTime milliseconds, and
 * each completed draw advances the data's scroll delta by one step. setLEDData and the attach
 * callbacks start the thread, while detaching or clearing the data stops it. An uncaught exception
 * on the thread schedules a restart 1500 ms later through handler. scrollPending records whether
 * the latest draw advanced the delta, so that turning scrolling off can undo that step.
 */
package com.beltatra.tici.module.custom.led;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import app.ui.dialog.led.LedMatrixData;

/**
 * LED
 */
public class LEDForegroundView extends View {

    public static final String TAG = LEDForegroundView.class.getSimpleName();

    /**
     * Bound to the looper of the thread that constructs the view; restartRenderThread posts its
     * delayed restart here.
     */
    public final Handler handler = new Handler(Looper.myLooper());

    public Paint paint;

    /**
     * Set on detach and cleared on attach; while it is true, drawDots draws no dots and a new
     * RenderThread exits at once.
     */
    public boolean detached;

    /**
     * Milliseconds the render thread sleeps between redraw requests, copied from
     * ledData.getScrollSpeed() in setLEDData.
     */
    public int intervalTime;

    /**
     * 灯泡大小（宽高）
     */
    public int dotMatrixWeight;
    /**
     * Half the side of each drawn square; the square is centred in a cell that is dotMatrixWeight
     * wide.
     */
    public int dotMatrixRadius;
    /**
     * Volatile because the render thread reads it while the UI thread sets it.
     */
    public volatile boolean ledScroll;
    public LedMatrixData ledData;

    /**
     * True only when the latest completed draw called increaseDelta.
     */
    public boolean scrollPending;
    public RenderThread renderThread;

    public LEDForegroundView(Context context) {
        this(context, null);
    }

    public LEDForegroundView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LEDForegroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initView();
    }


    public final void initView() {

    }

    public final void initPaint() {
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 绘制灯管
     */
    public final void drawDots(Canvas canvas) {
        try {
            if (ledData == null) {
                //不绘制屏幕
                canvas.drawColor(Color.TRANSPARENT);
            }
            else
            {
                if (!detached) {
                    canvas.drawColor(Color.TRANSPARENT);
                    int rows = ledData.getScreenMaxRow();
                    int columns = ledData.getScreenMaxColumn();
                    //每个矩形块圆角半径
                    float rx = SizeUtils.dp2px(3.0F);
                    //矩形块绘制大小
                    float dotDrawSize = dotMatrixRadius * 2;
                    // Centres each dot in its cell; for example, weight 20 and radius 8 give a 16
                    // px square offset by 2, so column 3 spans x 62 to 78.
                    float textOffset = (dotMatrixWeight - dotDrawSize) / 2;


                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < columns; col++) {
                            int dot = ledData.getOffsetDot(row, col);
                            // Transparent cells are skipped, which leaves the view behind showing
                            // through.
                            if (dot != Color.TRANSPARENT) {
                                paint.setColor(dot);
                                canvas.drawRoundRect(textOffset + col * dotMatrixWeight,
                                        textOffset + row * dotMatrixWeight,
                                        textOffset + col * dotMatrixWeight + dotDrawSize,
                                        textOffset + row * dotMatrixWeight + dotDrawSize,
                                        rx,
                                        rx,
                                        paint);
                            }
                        }
                    }
                    //记录仅当scroll变量为真，且绘制完毕过后再增加
                    scrollPending = false;
                    // The delta advances once per finished frame, so scrolling speed follows
                    // actual draws rather than thread ticks.
                    if (ledScroll) {
                        // 绘制需要完毕增加
                        ledData.increaseDelta();
                        scrollPending = true;
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failing frame does not propagate into the
            // view system.
            e.printStackTrace();
        }
    }

    /**
     * 重启线程
     */
    private void restartRenderThread(Thread thread, Throwable e) {
        // Its signature matches Thread.UncaughtExceptionHandler, so it runs on the failing thread
        // and only posts the restart to handler.
        stopRenderThread();
        handler.postDelayed(this::startRenderThread, 1500);
    }

    public final void startRenderThread() {
        // stopRenderThread leaves renderThread null, so a new Thread is always created; a Thread
        // instance can be started only once.
        stopRenderThread();
        if (renderThread == null) {
            renderThread = new RenderThread();
        }
        renderThread.setUncaughtExceptionHandler(this::restartRenderThread);
        renderThread.start();
        Log.d(TAG, "开始线程");
    }


    public final void stopRenderThread() {
        if (renderThread != null) {
            Log.d(TAG, "停止线程");
            // interrupt wakes a sleeping loop, and requestStop sets the flag the loop checks.
            renderThread.interrupt();
            renderThread.requestStop();
            renderThread = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        if (ledData != null) {
            // Without data no thread is started here; setLEDData starts one when data arrives.
            startRenderThread();
        }
        postInvalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRenderThread();
        detached = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawDots(canvas);
    }

    public void setDotMatrixRadius(int dotMatrixRadius) {
        this.dotMatrixRadius = dotMatrixRadius;
    }

    public void setDotMatrixWeight(int dotMatrixWeight) {
        this.dotMatrixWeight = dotMatrixWeight;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setLEDData(LedMatrixData ledData) {

        this.ledData = ledData;

        Log.i(TAG, "LEDData = " + ledData);
        if (this.ledData != null) {
            // The scroll speed is used directly as the sleep time in milliseconds.
            this.setIntervalTime(this.ledData.getScrollSpeed());
            this.ledScroll = this.ledData.isScroll();
            this.startRenderThread();
        } else {
            this.stopRenderThread();
        }
        this.postInvalidate();
    }

    /**
     * 滚动线程
     */
    public class RenderThread extends Thread {

        public boolean stopped = false;

        public void requestStop() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // Both conditions are checked only once, when the thread starts; the loop itself
            // watches only stopped and the interrupt flag.
            if (ledData == null) {
                return;
            }
            if (detached) {
                return;
            }

            // 检测到 thread内的 interrupt 标志退出循环
            while (!stopped && !Thread.currentThread().isInterrupted() ) {
                // While ledScroll is false the loop neither posts nor sleeps and just rechecks its
                // conditions.
                if (ledScroll) {
                    try {
                        //通知onDraw方法执行
                        postInvalidate();
                        Thread.sleep(intervalTime);
                    } catch (InterruptedException ex) {
                        // Catching the exception clears the interrupt flag, so it is set again
                        // here to make the while condition end the loop.
                        Thread.currentThread().interrupt();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * 设置是否滚动
     */
    public void setLEDScroll(boolean ledScroll) {
        this.ledScroll = ledScroll;
        if (ledData != null) {
            this.ledData.setScroll(ledScroll);
            // If the latest draw had already advanced the delta, decreaseDelta reverts that single
            // step when scrolling is switched off.
            if (!this.ledScroll && scrollPending) {
                this.ledData.decreaseDelta();
            }
        }
    }

}

/*
 * Stand-in for Jay-Goo's RangeSeekBar (not served here), with the members the app calls: one
 * thumb on a track from rsb_min to rsb_max, snapped to rsb_steps steps drawn as dots. Dragging
 * it reports the value to the listener.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltatra.tici.R;

public class RangeSeekBar extends View {

    public float min;
    public float max;
    public int steps;
    public float value;
    public float stepsWidth = 12;
    public float stepsHeight = 12;
    public float stepsRadius = 6;
    public final SeekBar leftSeekBar = new SeekBar();
    public OnRangeChangedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only rsb_min, rsb_max and rsb_steps are read, so there is always one thumb and both
        // values passed to onRangeChanged are the same; the library also reads rsb_mode and its
        // colour and size attributes, and in range mode it draws two thumbs with separate left and
        // right values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        steps = a.getInt(R.styleable.RangeSeekBar_rsb_steps, 0);
        a.recycle();
        value = min;
    }

    public void setStepsWidth(float stepsWidth) {
        this.stepsWidth = stepsWidth;
    }

    public void setStepsHeight(float stepsHeight) {
        this.stepsHeight = stepsHeight;
    }

    public void setStepsRadius(float stepsRadius) {
        this.stepsRadius = stepsRadius;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        value = snap(progress);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, value, false);
        }
    }

    public float getValue() {
        return value;
    }

    public float snap(float v) {
        v = Math.max(min, Math.min(max, v));
        if (steps > 0) {
            float step = (max - min) / steps;
            v = min + Math.round((v - min) / step) * step;
        }
        return v;
    }

    public float trackStart() {
        return getPaddingLeft() + leftSeekBar.thumbWidth / 2f;
    }

    public float trackLength() {
        return Math.max(1, getWidth() - getPaddingRight() - leftSeekBar.thumbWidth / 2f - trackStart());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.max(leftSeekBar.thumbHeight, (int) stepsHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(trackStart(), cy - 2, trackStart() + trackLength(), cy + 2, paint);
        for (int i = 0; i <= steps && steps > 0; i++) {
            float x = trackStart() + trackLength() * i / steps;
            canvas.drawRoundRect(x - stepsWidth / 2, cy - stepsHeight / 2, x + stepsWidth / 2, cy + stepsHeight / 2,
                    stepsRadius, stepsRadius, paint);
        }
        paint.setColor(Color.parseColor("#4083E5"));
        float x = trackStart() + trackLength() * (value - min) / (max - min);
        canvas.drawCircle(x, cy, Math.min(leftSeekBar.thumbWidth, leftSeekBar.thumbHeight) / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float v = snap(min + (event.getX() - trackStart()) / trackLength() * (max - min));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                // fall through: the touch point moves the thumb
            case MotionEvent.ACTION_MOVE:
                if (v != value) {
                    value = v;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(this, value, value, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

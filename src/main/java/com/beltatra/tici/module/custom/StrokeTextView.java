/*
 * Draws text with an outline using a second TextView that this view draws itself. That copy
 * mirrors this view's text, size, spacing, padding and bounds. When the stroke is enabled, onDraw
 * first paints the copy with a STROKE paint in the stroke color, then lets the normal draw fill
 * the text on top. onMeasure and onLayout pass the same specs and bounds to the copy, and the
 * overridden setters forward each value so both line up. The stroke width follows the text size.
 */
package com.beltatra.tici.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import app.log.util.DensityUtil;
import app.log.util.Logger;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {

    public static final String TAG = StrokeTextView.class.getSimpleName();

    /**
     * Built with the same attributes as this view, so it starts with the same text appearance from
     * XML.
     */
    public TextView strokeOverlay = null;
    public int strokeWidth; // 用于描边的宽度
    /**
     * Must name a valid color resource before the stroke is enabled, since onDraw resolves it on
     * every draw and Resources.getColor throws for an unknown id.
     */
    @ColorRes
    public int strokeColorRes; // 用于描边的颜色
    public boolean strokeEnabled; // 是否描边

    public StrokeTextView(Context context) {
        super(context);
        strokeOverlay = new TextView(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeOverlay = new TextView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeOverlay = new TextView(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Logger.debugLong(TAG, "onDraw : " + strokeWidth);
        if (strokeEnabled) {
            // 描边
            TextPaint tp = strokeOverlay.getPaint();
            tp.setStrokeWidth(strokeWidth); // 描边宽度
            tp.setStyle(Paint.Style.STROKE); // 描边种类
            tp.setAntiAlias(true);
            tp.setFlags(tp.getFlags() | Paint.ANTI_ALIAS_FLAG);
            // Clears any shadow so the outline is drawn without one.
            tp.setShadowLayer(0, 0, 0, 0);
            strokeOverlay.setTextColor(getResources().getColor(strokeColorRes)); // 描边颜色
            strokeOverlay.setGravity(getGravity());
            // Drawn before super.onDraw, so the filled text covers the inner half of the stroke
            // and only the outer edge shows.
            strokeOverlay.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean isHanged, int left, int top, int right, int bottom) {
        super.onLayout(isHanged, left, top, right, bottom);
        strokeOverlay.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = strokeOverlay.getText();
        // Text is copied before measuring so the outline wraps the same way; it is replaced only
        // when it differs.
        if (text == null || !text.equals(this.getText())) {
            strokeOverlay.setText(this.getText());
        }
        strokeOverlay.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setFallbackLineSpacing(boolean enabled) {
        super.setFallbackLineSpacing(enabled);
        strokeOverlay.setFallbackLineSpacing(enabled);
    }

    @Override
    public void setIncludeFontPadding(boolean includepad) {
        super.setIncludeFontPadding(includepad);
        strokeOverlay.setIncludeFontPadding(includepad);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        strokeOverlay.setLayoutParams(layoutParams);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        strokeOverlay.setLineSpacing(add, mult);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {

        super.setPadding(left, top, right, bottom);
        strokeOverlay.setPadding(left, top, right, bottom);
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        strokeOverlay.setScaleX(scaleX);
    }

    public void setStrokeColor(int strokeColorId) {
        strokeColorRes = strokeColorId;
    }

    /**
     * Neither stroke setter invalidates, so a change shows on the next draw.
     */
    public void setStrokeEnable(boolean enable) {
        strokeEnabled = enable;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        strokeOverlay.setTextSize(unit, size);
        // The stroke width is a quarter of the DensityUtil.sp2px result for the size, using
        // integer division; a result of 40 px gives a 10 px stroke.
        strokeWidth = DensityUtil.sp2px(getContext(), size) / 4;
        Logger.debugLong(TAG, "SIZE = " + size + " | strokeWidth = " + strokeWidth);
        this.invalidate();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        strokeOverlay.setTextSize(size);
        // The size is in sp here, so it is converted to px as in the two-argument overload.
        strokeWidth = DensityUtil.sp2px(getContext(), size) / 4;
        Logger.debugLong(TAG, "SIZE = " + size + " | strokeWidth = " + strokeWidth);
        this.invalidate();
    }

}

/*
 * Draws the value bubble above a thumb of a VerticalRangeSeekBar and can rotate its label by plus
 * or minus 90 degrees. The constructor reads the text-orientation attribute and casts the owning
 * bar, so the renderer must be built for a VerticalRangeSeekBar. draw takes the vertical path when
 * that attribute is 1 and otherwise uses the base IndicatorRenderer. The vertical path sizes the
 * bubble from the text bounds with width and height swapped and places it above the thumb. It then
 * draws an arrow unless a bitmap background is set, shifts the bubble to stay within the progress
 * line, and draws the background and the rotated text.
 */
package app.widget.indicator;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

/**
 * 竖直方向指示器渲染器
 */
public class VerticalIndicatorRenderer extends IndicatorRenderer {

    /**
     * 1, the attribute default, selects the vertical path with rotated text; any other value uses
     * the base renderer.
     */
    public int indicatorOrientation;
    public VerticalRangeSeekBar verticalSeekBar;

    public VerticalIndicatorRenderer(RangeSeekBar rangeSeekBar, AttributeSet attrs, boolean showIndicatorType) {
        super(rangeSeekBar, attrs, showIndicatorType);
        // If reading the attributes throws, the error is printed and indicatorOrientation stays 0,
        // so the base renderer draws instead.
        initAttributes(attrs);
        verticalSeekBar = (VerticalRangeSeekBar) rangeSeekBar;

    }

    private void initAttributes(AttributeSet attrs) {
        try {
            TypedArray a = getContext().obtainStyledAttributes(attrs, RangeSeekBarStyleable.VerticalRangeSeekBar);
            indicatorOrientation = a.getInt(RangeSeekBarStyleable.VerticalRangeSeekBar_rsb_indicator_text_orientation, 1);
            a.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, String text) {
        // A null label draws nothing at all.
        if (text == null) return;
        if (indicatorOrientation == 1) {
            drawVertical(canvas, paint, text);
        } else {
            super.draw(canvas, paint, text);
        }
    }


    public void drawVertical(Canvas canvas, Paint paint, String text) {
        paint.setTextSize(getIndicatorTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getIndicatorBackgroundColor());
        paint.getTextBounds(text, 0, text.length(), indicatorTextRect);
        // Text height sets the width and text width sets the height because the text is drawn a
        // quarter turn. Example: 40x12 text bounds with 4px padding on every side give a 20 wide,
        // 48 tall bubble, which is raised to the configured indicator size if that is larger.
        int width = indicatorTextRect.height() + getIndicatorPaddingLeft() + getIndicatorPaddingRight(); //文本左右的间距
        int height = indicatorTextRect.width() + getIndicatorPaddingTop() + getIndicatorPaddingBottom(); //文本上下的间距
        if (getIndicatorWidth() > width) width = getIndicatorWidth();

        if (getIndicatorHeight() > height) height = getIndicatorHeight();
        // Centers the bubble on the thumb and places its bottom at thumbHeight plus the margin
        // above progressTop.
        indicatorRect.left = thumbWidth / 2 - width / 2; //矩形的左部为thumbWidth/2 - 背景的宽度/2
        indicatorRect.top = progressTop - height - thumbHeight - getIndicatorMargin();
        indicatorRect.right = indicatorRect.left + width; //矩形右部为背景的宽度 + indicatorRect.left
        indicatorRect.bottom = indicatorRect.top + height; //矩形底部为背景的高度 + indicatorRect.top

        //画标签的三角形
        if (indicatorBitmap == null) {
            // The arrow is a triangle whose tip sits at the bubble's bottom center with its base
            // arrowSize higher. Lifting the bubble by arrowSize afterwards leaves the triangle
            // hanging beneath it, filled in the background color.
            int centerX = thumbWidth / 2;
            int p1x = centerX - getIndicatorArrowSize();
            int p1y = indicatorRect.bottom - getIndicatorArrowSize();

            int p2x = centerX + getIndicatorArrowSize();
            int p2y = p1y;

            indicatorArrowPath.reset();
            indicatorArrowPath.moveTo(centerX, indicatorRect.bottom); // 此点为多边形的起点
            indicatorArrowPath.lineTo(p1x, p1y);
            indicatorArrowPath.lineTo(p2x, p2y);
            indicatorArrowPath.close(); // 使这些点构成封闭的多边形
            canvas.drawPath(indicatorArrowPath, paint);

            indicatorRect.bottom -= getIndicatorArrowSize();
            indicatorRect.top -= getIndicatorArrowSize();
        }

        //边界处理
        int offset0 = SeekBarUtils.dpToPx(getContext(), 1f);
        // offset1 is how far the bubble would overhang the left end of the progress line at
        // currPercent, plus 1dp, and offset2 is the same on the right. Example: a 60px bubble at
        // percent 0 with progressLeft 10 and 1dp of 3px gives 30 - 0 - 10 + 3 = 23, so the bubble
        // moves 23px right.
        int offset1 = indicatorRect.width() / 2 - (int) (rangeSeekBar.getProgressWidth() * currPercent) - rangeSeekBar.getProgressLeft() + offset0;
        int offset2 = indicatorRect.width() / 2 - (int) (rangeSeekBar.getProgressWidth() * (1 - currPercent)) - rangeSeekBar.getProgressPaddingRight() + offset0;

        // The left overhang is checked first; the right one is corrected only when the left needs
        // no shift.
        if (offset1 > 0) {
            indicatorRect.left += offset1;
            indicatorRect.right += offset1;
        } else if (offset2 > 0) {
            indicatorRect.left -= offset2;
            indicatorRect.right -= offset2;
        }

        //画背景
        if (indicatorBitmap != null) {
            // A bitmap background replaces both the arrow and the drawn shape.
            SeekBarUtils.drawBitmap(canvas, paint, indicatorBitmap, indicatorRect);
        } else {
            // A radius above zero gives rounded corners; otherwise a plain rectangle is drawn.
            if (getIndicatorRadius() > 0) {
                canvas.drawRoundRect(new RectF(indicatorRect), getIndicatorRadius(), getIndicatorRadius(), paint);
            } else {
                canvas.drawRect(indicatorRect, paint);
            }
        }

        // Centers the text in the bubble, then nudges it by the difference between opposite
        // paddings.
        int textX = indicatorRect.left + (indicatorRect.width() - indicatorTextRect.width()) / 2 + getIndicatorPaddingLeft() - getIndicatorPaddingRight();
        int textY = indicatorRect.bottom - (indicatorRect.height() - indicatorTextRect.height()) / 2 + getIndicatorPaddingTop() - getIndicatorPaddingBottom();

        //画文本
        paint.setColor(getIndicatorTextColor());

        // The rotation pivot is the center of the text bounds, so the label turns in place.
        float txX = textX + indicatorTextRect.width() / 2f;
        float txY = textY - indicatorTextRect.height() / 2f;

        int r = 0;
        if (indicatorOrientation == 1) {
            // Bar orientation 1 turns the text 90 degrees and 2 turns it -90; any other value
            // leaves it unrotated.
            if (verticalSeekBar.getOrientation() == 1) {
                r = 90;
            } else if (verticalSeekBar.getOrientation() == 2) {
                r = -90;
            }
        }

        if (r != 0) {
            canvas.rotate(r, txX, txY);
        }
        canvas.drawText(text, textX, textY, paint);
        if (r != 0) {
            // The canvas is rotated back because no save or restore wraps the text drawing.
            canvas.rotate(-r, txX, txY);
        }
    }

}

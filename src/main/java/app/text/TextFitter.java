/*
 * Finds a bold text size at which a TextView showing lineCount lines of a sample glyph fills a
 * given pixel height. From that size it derives top and bottom padding, extra line spacing, line
 * height and glyphs per line, and returns them in a TextParams. An offscreen TextView is measured,
 * starting from a fraction of the per-line height. The size then moves one pixel up or down until
 * the measured height fits, and the leftover height is split into padding and spacing. Any
 * exception is caught and printed, and the method returns whatever fields were set before it.
 */
package app.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import java.math.BigDecimal;

import app.log.util.DecimalUtils;
import app.log.util.Logger;

public class TextFitter {

    public static final String TAG = "a";

    /**
     * 计算 TextView 按行数铺满高度时的字号、上下边距、行间距和每行字数。
     *
     * @param context      上下文
     * @param textViewWidth TextView的宽度
     * @param textViewHeight TextView的高度
     * @param lineCount  行数
     * @param includePad 是否包含笔画以外的行间距
     * @return 封装的data对象
     */
    public static TextParams computeTextParams(Context context, int textViewWidth, int textViewHeight, int lineCount, boolean includePad) {
        TextParams textParams = new TextParams();

        try {
            final int MIN_MARGIN = 4;

            // Integer division happens first. For example, height 200 and 4 lines give 50 * 0.7 =
            // 35, with stepSize 3. A lineCount of 0 throws ArithmeticException, which is caught,
            // so an unfilled TextParams comes back.
            final int textSize = (int) (textViewHeight / lineCount * 0.7);
            final int stepSize = textSize / 10;

            int lineTextCount = 0;
            int maxLines = lineCount;
            int paddingTop = 0;
            int paddingBottom = 0;
            float lineSpacingExtra = 0.0f;
            // Depends only on the box and line count, not on the chosen size; 200 over 4 lines
            // gives 50.5.
            float lineHeight = 0.5f + (float) textViewHeight / (float) lineCount;

            Logger.infoLong(TAG, "width = " + textViewWidth + " | height = " + textViewHeight + " | lineCount = " + lineCount + " | includePad = " + includePad);
            Logger.infoLong(TAG, "textSizePx = " + textSize + " | maxGap = " + stepSize);

            // This view is never attached to a window and is used only for measuring.
            TextView textView = new TextView(context);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setIncludeFontPadding(includePad);
            textView.setMaxLines(lineCount);

            {
                //需要加到最大行数，用于测字
                textView.setText("正\n正\n正\n正\n正\n正\n正\n正\n" + "正\n正\n正\n正\n正\n正\n正\n正");
            }

            // With fallback line spacing off, glyphs drawn from fallback fonts do not make a line
            // taller, so measured height depends only on the main font metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.setFallbackLineSpacing(false);
            }

            int newTextSize = textSize;
            int maxGap = stepSize;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and up the search starts larger, with a wider gap: 200 over 4 lines
                // gives size 40 and maxGap 5, against 35 and 3 otherwise.
                newTextSize = (int) (textViewHeight / lineCount * 0.8);
                maxGap = newTextSize / 8;
            }
            boolean isSuccess;
            boolean adjustFinished = false;
            boolean shrunk = false;
            do {
                isSuccess = true;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                // Zero specs are MeasureSpec UNSPECIFIED, so the view reports its natural size for
                // the current text size.
                textView.measure(0, 0);
                int measureHeight = textView.getMeasuredHeight();
                int measureWidth = textView.getMeasuredWidth();
                Logger.infoLong(TAG, "measureWidth = " + measureWidth);
                int surplusHeight = textViewHeight - measureHeight;

                Logger.infoLong(TAG, "height = " + textViewHeight + " | measureHeight = " + measureHeight + " | surplusHeight = " + surplusHeight);
                // 剩余高度不超过4时认为完全符合
                // 如果剩余高度小于一定范围就调节间隔
                if (surplusHeight > 0) {
                    // A leftover of 1 to 4 px is split between padding, and the top gets the extra
                    // pixel: 3 gives bottom 1 and top 2.
                    if (surplusHeight <= MIN_MARGIN) {
                        isSuccess = true;
                        adjustFinished = true;
                        paddingBottom = surplusHeight / 2;
                        paddingTop = surplusHeight - paddingBottom;
                    } else if (surplusHeight <= maxGap * maxLines || shrunk) {//调整行间距
                        if (maxLines == 1) {
                            isSuccess = true;
                            adjustFinished = true;
                            //对于单行的Padding，始终将按比例的padding分至上下
                            paddingBottom = surplusHeight / 2;
                            paddingTop = surplusHeight - paddingBottom;
                        } else {
                            isSuccess = true;
                            adjustFinished = true;
                            // With 18 px leftover over 4 lines, one line's share is 4, giving
                            // bottom 2 and top 2. The rest, (18 - 4) / 4 = 3.5, becomes extra line
                            // spacing, rounded half-down to three decimals.
                            paddingBottom = (surplusHeight / maxLines) / 2;
                            paddingTop = (surplusHeight / maxLines) - paddingBottom;
                            //计算行间距
                            lineSpacingExtra = DecimalUtils.divideDouble(surplusHeight - (surplusHeight / maxLines), maxLines, 3, BigDecimal.ROUND_HALF_DOWN).floatValue();
                        }

                    } else {
                        isSuccess = false;
                        // Too much empty room, so the text grows by one pixel and is measured
                        // again.
                        newTextSize = newTextSize + 1;
                    }
                } else if (surplusHeight >= 0) {
                    isSuccess = true;
                    adjustFinished = true;
                } else {
                    isSuccess = false;
                    // The text overflows the height, so it shrinks by one pixel. Setting shrunk
                    // makes the next positive leftover acceptable.
                    newTextSize = newTextSize - 1;
                    shrunk = true;
                }

                // Every accepting branch sets both flags, so the loop always leaves through this
                // break rather than through its while condition.
                if ((isSuccess || adjustFinished)) {
                    isSuccess = true;
                    adjustFinished = true;
                    textParams.setTextSize(newTextSize);
                    textParams.setPaddingTop(paddingTop);
                    textParams.setPaddingBottom(paddingBottom);
                    textParams.setLineSpacingExtra(lineSpacingExtra);
                    textParams.setLineHeight(lineHeight);

                    {
                        Paint p = textView.getPaint();
                        float textWidth = p.measureText("正");
                        // Width divided by the whole-pixel glyph width: 300 px over a 40.5 px
                        // glyph gives 300 / 40 = 7. A glyph narrower than 1 px would divide by
                        // zero and end in the catch below.
                        lineTextCount = textViewWidth / (int) textWidth;
                    }

                    textParams.setLineTextCount(lineTextCount);
                    break;
                }
            } while (!adjustFinished);


        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.infoLong(TAG, "TextParams = " + textParams);
        return textParams;
    }
}

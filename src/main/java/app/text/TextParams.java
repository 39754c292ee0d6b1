/*
 * Plain holder for the result of TextFitter.computeTextParams. It holds the text size in pixels,
 * top and bottom padding, extra line spacing, line height, and how many sample glyphs fit on one
 * line. Each field has a matching getter and setter, and toString lists every field for logging.
 */
package app.text;

public class TextParams {

    /**
     * When TextFitter splits an odd leftover, this side gets the extra pixel.
     */
    public int paddingTop;

    public int paddingBottom;

    /**
     * Zero unless more than one line shares a larger leftover; rounded to three decimals.
     */
    public float lineSpacingExtra;

    /**
     * Float, but TextFitter sets it from an int pixel size.
     */
    public float textSize;

    public int lineTextCount;

    /**
     * Box height over line count plus 0.5, set regardless of the chosen text size.
     */
    public float lineHeight;

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public void setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public int getLineTextCount() {
        return lineTextCount;
    }

    public void setLineTextCount(int lineTextCount) {
        this.lineTextCount = lineTextCount;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public String toString() {
        return "TextParams{" +
                "paddingTop=" + paddingTop +
                ", paddingBottom=" + paddingBottom +
                ", lineSpacingExtra=" + lineSpacingExtra +
                ", textSize=" + textSize +
                ", lineHeight=" + lineHeight +
                ", lineTextCount=" + lineTextCount +
                '}';
    }
}

/*
 * Stand-in for the RangeSeekBar library's thumb (not served here): its size.
 */
package com.jaygoo.widget;

public class SeekBar {

    public int thumbWidth = 48;
    public int thumbHeight = 48;

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }
}

/*
 * Mutable holder pairing a color string with two flags and a StateListDrawable. Every field starts
 * at its Java default of null or false and changes only through the setters, which check nothing.
 */
package com.beltatra.tici.module.bean;

import android.graphics.drawable.StateListDrawable;

public class ColorOption {

    /**
     * Stored exactly as given, because no parsing or format check is made here.
     */
    private String color;
    private boolean checked;
    private boolean multiColor;

    /**
     * The setter keeps the reference it receives, so changes made to that drawable elsewhere show
     * up through getDrawable.
     */
    private StateListDrawable drawable;

    public String getColor() {
        return color;
    }

    public StateListDrawable getDrawable() {
        return drawable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isMultiColor() {
        return multiColor;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDrawable(StateListDrawable drawable) {
        this.drawable = drawable;
    }

    public void setMultiColor(boolean multiColor) {
        this.multiColor = multiColor;
    }

    /**
     * Includes the drawable's own toString output, so this part of the text depends on that class.
     */
    @Override
    public String toString() {
        return "ColorOption{" +
                "color='" + color + '\'' +
                ", checked=" + checked +
                ", multiColor=" + multiColor +
                ", drawable=" + drawable +
                '}';
    }
}

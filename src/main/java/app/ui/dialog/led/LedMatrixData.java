/*
 * Holds an LED dot grid twice: once as drawn, and once as a copy shifted right by offsetColumn
 * blank columns. The shifted copy is read through a scroll index, delta, that wraps around. setDot
 * writes both grids, and shiftOffset rebuilds the shifted grid from the drawn one. increaseDelta
 * and decreaseDelta move delta only while the shifted grid is wider than screenMaxColumn.
 * screenMaxColumn starts at zero, so those methods move delta until it is set.
 */
package app.ui.dialog.led;

import androidx.annotation.ColorInt;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * 点阵数据
 */
public class LedMatrixData {

    /**
     * led点阵数据二维数组
     */
    public int[][] dotMatrices;

    /**
     * 偏移后的led点阵数据二维数组
     */
    public int[][] offsetDotMatrices;

    /**
     * 原始点阵数据需偏移位置(列)
     */
    public int offsetColumn;

    /**
     * 屏幕最大行, 即屏幕高
     */
    public int screenMaxRow;

    /**
     * 屏幕最大列，即屏幕长
     */
    public int screenMaxColumn;

    /**
     * 矩阵行，即矩阵高
     */
    public int matricesRow;

    /**
     * 矩阵列，即矩阵长
     */
    public int matricesColumn;

    /**
     * 滚动用的标志值
     * 矩阵列大于屏幕长时才涉及滚动
     */
    public int delta = 0;

    /**
     * 是否滚动标志位
     */
    public boolean isScroll;

    /**
     * 滚动速度
     */
    public int scrollSpeed;

    /**
     * Both grids start all zero. The shifted grid is column + offset wide, and matricesColumn
     * records that width; for example, row 8, column 20 and offset 5 give an 8x25 shifted grid.
     */
    public LedMatrixData(int row, int column, int offset) {
        dotMatrices = (int[][]) Array.newInstance(int.class, row, column);
        offsetDotMatrices = (int[][]) Array.newInstance(int.class, row, column + offset);
        offsetColumn = offset;

        matricesRow = row;
        matricesColumn = column + offset;
    }

    public void setDot(int row, int col, int color) {
        try {
            // Writing at col + offsetColumn keeps the copy aligned with the current shift. An
            // out-of-range index throws, and the catch prints and swallows the exception, so that
            // dot is skipped.
            dotMatrices[row][col] = color;
            offsetDotMatrices[row][col + offsetColumn] = color;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the dot shown at screen column col after scrolling by delta, wrapping past the right
     * edge. For example, width 25, delta 10 and col 20 give 30 % 25 = column 5. row must lie
     * within the grid, since nothing here catches a bad row.
     */
    public int getOffsetDot(int row, int col) {
        // 变量 row, col + delta 循环取值
        if (col + delta < offsetDotMatrices[row].length) {
            // 未越界的情况
            return offsetDotMatrices[row][col + delta];
        } else {
            // 越界情况，对矩阵列数求模从头来取值
            int len = offsetDotMatrices[row].length;
            return offsetDotMatrices[row][(col + delta) % len];
        }
    }

    public int getScreenMaxColumn() {
        return screenMaxColumn;
    }

    public int getScreenMaxRow() {
        return screenMaxRow;
    }

    public int getOffsetColumn() {
        return offsetColumn;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public void decreaseDelta() {
        // 矩阵列不大于屏幕列，即全部显示、不滚动时
        if (screenMaxColumn >= matricesColumn) {
            return;
        }
        // Delta stops at zero. It has no upper bound, because getOffsetDot wraps it with a modulo.
        if (delta > 0) {
            delta -= 1;
        }
    }

    public void increaseDelta() {
        // 矩阵列不大于屏幕列，即全部显示、不滚动时
        if (screenMaxColumn >= matricesColumn) {
            return;
        }
        delta += 1;
    }

    /**
     * 替换 dotMatrices 和offsetDotMatrices 中的颜色
     * @param originColor 原始颜色
     * @param replaceColor 替换后颜色
     */
    public void replaceColor(@ColorInt int originColor, @ColorInt int replaceColor) {
        // Swaps every cell equal to originColor in both grids. Each grid's column count is taken
        // from row 0, which holds because the constructor and shiftOffset build each grid
        // rectangular.
        try {
            if (offsetDotMatrices.length > 0) {
                int row = offsetDotMatrices.length;
                int col = offsetDotMatrices[0].length;
                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < col; j++) {
                        if (offsetDotMatrices[i][j] == originColor) {
                            offsetDotMatrices[i][j] = replaceColor;
                        }
                    }
                }
            }

            if (dotMatrices.length > 0) {
                int row = dotMatrices.length;
                int col = dotMatrices[0].length;
                for (int i = 0; i < row; i++) {
                    for (int j = 0; j < col; j++) {
                        if (dotMatrices[i][j] == originColor) {
                            dotMatrices[i][j] = replaceColor;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示偏移：将原始点阵向右偏移 offset 列，重新生成偏移后的点阵
     *
     * @param offset 向右偏移多少位
     */
    public void shiftOffset(int offset) {
        try {
            if (dotMatrices == null || dotMatrices.length <= 0 || offset < 0) {
                return;
            }
            int row = dotMatrices.length;
            int col = dotMatrices[0].length;
            // The new grid is rebuilt only from dotMatrices, so its first offset columns are zero.
            offsetDotMatrices = (int[][]) Array.newInstance(int.class, row, col + offset);

            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    offsetDotMatrices[i][j + offset] = dotMatrices[i][j];
                }
            }

            // Delta moves by the change in offset so the visible content stays in place. For
            // example, going from offsetColumn 5 to 8 with delta 10 gives delta 13, and 13 - 8
            // equals 10 - 5. A result below zero is clamped to 0.
            int delta = offset - offsetColumn;
            offsetColumn = offset;
            // 更新当前LED矩阵行，列
            matricesRow = row;
            matricesColumn = col + offset;
            this.delta += delta;
            if (this.delta < 0) {
                this.delta = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setScreenMaxColumn(int screenMaxColumn) {
        this.screenMaxColumn = screenMaxColumn;
    }

    public void setScreenMaxRow(int screenMaxRow) {
        this.screenMaxRow = screenMaxRow;
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    @Override
    public String toString() {
        // Arrays.toString on a 2D array prints each row's identity string, not the dot colors.
        return "LEDData{" +
                "dotMatrices=" + Arrays.toString(dotMatrices) +
                ", offsetDotMatrices=" + Arrays.toString(offsetDotMatrices) +
                ", offsetColumn=" + offsetColumn +
                ", screenMaxRow=" + screenMaxRow +
                ", screenMaxColumn=" + screenMaxColumn +
                ", matricesRow=" + matricesRow +
                ", matricesColumn=" + matricesColumn +
                ", delta=" + delta +
                ", isScroll=" + isScroll +
                ", scrollSpeed=" + scrollSpeed +
                '}';
    }
}

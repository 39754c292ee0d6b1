/*
 * Shows a panel with two pickers: a stepped RangeSeekBar for the line count (4 to 14 in steps of
 * 2) and a SeekBar for scroll speed (1 to 20). Construction inflates the layout, binds the views,
 * restores the saved line count and speed from CacheManager, and only then attaches listeners.
 * Each picker reports a bar position, which handleLinesChooseChanged maps through LINE_COUNTS or
 * SPEED_VALUES. It then updates the label and tells the OnPropertiesChangedListener, but only when
 * the value actually changes. setLineCount and setSpeeds move the bars from code with
 * suppressCallbacks raised, so those moves are not reported back.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheManager;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.beltatra.tici.R;

public class IBoardPropertiesView extends FrameLayout {

    public static final String TAG = IBoardPropertiesView.class.getSimpleName();

    public OnPropertiesChangedListener propertiesListener;
    public int lineCount; // 行数
    public int speed;         // 滚动速度
    public int stepSize;        // 刻度线的大小
    public int seekBarHeight;   // SeekBar itemSize
    /**
     * Line-count choices indexed by the range bar's step position; index 2 holds the default of 8
     * lines.
     */
    public static final int[] LINE_COUNTS = new int[]{4, 6, 8, 10, 12, 14};
    /**
     * Speed choices indexed by the speed bar's progress; entry i is i + 1, so progress 9 is speed
     * 10.
     */
    public static final int[] SPEED_VALUES = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    public RangeSeekBar linesSeekBar;
    public TextView linesText;
    public View otherView;
    public LinearLayout speedsLayout;
    public SeekBar speedsSeekBar;
    public TextView speedsText;
    /**
     * Raised only while setLineCount or setSpeeds move a bar, so handleLinesChooseChanged ignores
     * the callbacks that move causes.
     */
    public boolean suppressCallbacks;

    public IBoardPropertiesView(@NonNull Context context) {
        this(context, null);
    }

    public IBoardPropertiesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IBoardPropertiesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.pop_ib_properties_layout, this);
        bindViews();
        // Settings are applied before listeners are attached, so setting the initial progress
        // reaches neither handleLinesChooseChanged nor the listener.
        loadSettings();
        bindListeners();
    }

    public final void bindViews() {
        linesSeekBar = (RangeSeekBar) findViewById(R.id.rsb_lines);
        linesText = (TextView) findViewById(R.id.tv_lines);
        LinearLayout linesLayout = (LinearLayout) findViewById(R.id.ll_lines);
        speedsLayout = (LinearLayout) findViewById(R.id.ll_speeds);
        speedsSeekBar = (SeekBar) findViewById(R.id.sb_speeds);
        speedsText = (TextView) findViewById(R.id.tv_speeds);
        otherView = findViewById(R.id.v_other);
    }

    public final void loadSettings() {
        // Step marks are 6 dp square with a corner radius of half their size, which makes them
        // round dots; the thumb is 36 dp square.
        stepSize = DensityUtil.dp2px(getContext(), 6.0F);
        seekBarHeight = DensityUtil.dp2px(getContext(), 36.0F);
        linesSeekBar.setStepsWidth(stepSize);
        linesSeekBar.setStepsHeight(stepSize);
        linesSeekBar.setStepsRadius((float) stepSize / 2);
        linesSeekBar.getLeftSeekBar().setThumbHeight(seekBarHeight);
        linesSeekBar.getLeftSeekBar().setThumbWidth(seekBarHeight);
        lineCount = CacheManager.getInstance().getInt("ib_line_count", 8);
        speed = CacheManager.getInstance().getInt("ib_roll_speed", 10);
        // Saved values become bar positions; with the defaults, 8 lines gives index 2 and speed 10
        // gives index 9.
        int linesProgress = lineIndexOf(lineCount);
        int speedsProgress = speedIndexOf(speed);
        linesSeekBar.setProgress(linesProgress);
        setLineCountText(lineCount);
        speedsSeekBar.setProgress(speedsProgress);
        setSpeedsText(speed);
    }

    public final void bindListeners() {
        linesSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only the left thumb's value is used, and group 0 selects the line-count mapping.
                handleLinesChooseChanged(0, leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        speedsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.infoLong(TAG, "onProgressChanged = " + progress);
                // Group 2 selects the speed mapping, and progress is used as the index into
                // SPEED_VALUES.
                handleLinesChooseChanged(2, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Maps a bar position to a line count (group 0) or a speed (group 2), stores it, refreshes the
     * label and notifies the listener only when the value differs from the stored one. Any
     * exception is printed and swallowed.
     */
    public final void handleLinesChooseChanged(@IntRange(from = 0, to = 2) int groupIndex, float value) {
        try {
            Logger.debugLong(TAG, "handleLinesChooseChanged 0 value = " + value);
            if (suppressCallbacks) {
                return;
            }
            // Only whole positions are handled, so a thumb resting between steps is ignored: 2.0
            // passes, 2.4 does not.
            if (value % 1 == 0) {
                Logger.debugLong(TAG, "handleLinesChooseChanged value = " + value);
                if (groupIndex == 0) {
                    int lines = lineCountForIndex((int) value);
                    // Repeated callbacks for the same step do not notify the listener again,
                    // because the stored count is compared first.
                    if (lineCount != lines) {
                        Logger.debugLong(TAG, "handleLinesChooseChanged mLines = " + lineCount + " | 触发刷新");
                        lineCount = lines;
                        setLineCountText(lineCount);
                        if (propertiesListener != null) {
                            propertiesListener.onLinesChanged(linesSeekBar, lineCount);
                        }
                    }
                } else if (groupIndex == 1) {
                    speedForIndex((int) value);
                } else if (groupIndex == 2) {
                    int speed = speedForIndex((int) value);
                    if (this.speed != speed) {
                        this.speed = speed;
                        setSpeedsText(speed);
                        if (propertiesListener != null) {
                            propertiesListener.onSpeedChanged(speedsSeekBar, speed);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An index outside 0..5 throws inside the array access and falls back to 8 lines; for example,
     * index 6 returns 8.
     */
    public final int lineCountForIndex(int lineIndex) {
        try {
            return LINE_COUNTS[lineIndex];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 8;
    }

    /**
     * Linear search for a count's position; a count not in LINE_COUNTS, such as 5, maps to index
     * 0, the 4-line step.
     */
    public final int lineIndexOf(int lineCount) {
        final int len = LINE_COUNTS.length;
        for (int i = 0; i < len; i++) {
            int line = LINE_COUNTS[i];
            Logger.debugLong(TAG, "LINE = " + line + " | lineCount = " + lineCount);
            if (line == lineCount) {
                return i;
            }
        }
        return 0;
    }

    private void setLineCountText(int lines) {
        if (linesText != null) {
            linesText.setText(lines + "行");
        }
    }

    /**
     * A speed not in SPEED_VALUES, such as 0 or 25, maps to index 0, which is speed 1.
     */
    public final int speedIndexOf(int speed) {
        final int len = SPEED_VALUES.length;
        for (int i = 0; i < len; i++) {
            if (SPEED_VALUES[i] == speed) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An out-of-range index, such as 20, is caught and falls back to speed 10.
     */
    public final int speedForIndex(int lineIndex) {
        try {
            return SPEED_VALUES[lineIndex];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10;
    }

    private void setSpeedsText(int speeds) {
        if (speedsText != null) {
            speedsText.setText(speeds + "速");
        }
    }

    public void setOnClickOtherListener(OnClickListener listener) {
        otherView.setOnClickListener(listener);
    }

    public void setOnPropertiesChangedListener(OnPropertiesChangedListener listener) {
        this.propertiesListener = listener;
    }

    /**
     * Moves the bar from code without notifying the listener. A value equal to the current count,
     * or a call made before the bar is bound, changes nothing.
     */
    public void setLineCount(int lineCount) {
        if (this.lineCount != lineCount) {
            if (linesSeekBar != null) {
                // The flag is raised around setProgress, so any change callback fired during that
                // call returns early in handleLinesChooseChanged.
                suppressCallbacks = true;
                this.lineCount = lineCount;
                int linesProgress = lineIndexOf(lineCount);
                linesSeekBar.setProgress(linesProgress);
                setLineCountText(this.lineCount);
                suppressCallbacks = false;
            }
        }
    }

    /**
     * Works like setLineCount but for the speed bar; Android's SeekBar.setProgress calls
     * onProgressChanged synchronously, and the raised flag turns that call into a no-op.
     */
    public void setSpeeds(int speeds) {
        if (speed != speeds) {
            if (speedsSeekBar != null) {
                suppressCallbacks = true;
                this.speed = speeds;
                int speedsProgress = speedIndexOf(speeds);
                speedsSeekBar.setProgress(speedsProgress);
                setSpeedsText(speed);
                suppressCallbacks = false;
            }
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the whole speed row.
     */
    public void setSpeedsBarVisibility(int visibility) {
        speedsLayout.setVisibility(visibility);
    }

    /**
     * Called from handleLinesChooseChanged with the bar that changed and its mapped value, not the
     * bar position.
     */
    public interface OnPropertiesChangedListener {
        void onLinesChanged(View view, int lines);

        void onSpeedChanged(View view, int speed);
    }
}

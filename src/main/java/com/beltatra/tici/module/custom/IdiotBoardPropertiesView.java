/*
 * Lays out a font-size bar, a speed bar and a mirror switch, and forwards every change to one
 * OnStateChangedListener without keeping any state of its own. Views are bound before listeners
 * are attached. Both bars share the onSeekChanged callback and are told apart by an id: 0 for font
 * size and 1 for speed. The setters let a caller move the bars and set the label text; this view
 * never formats the labels itself.
 */
package com.beltatra.tici.module.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltatra.tici.R;

public class IdiotBoardPropertiesView extends FrameLayout {

    public SeekBar fontSizeSeekBar;
    public TextView fontSizeText;
    public SeekBar speedSeekBar;
    public TextView speedText;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch mirrorSwitch;
    /**
     * May be null; events that arrive while it is null are dropped, not queued.
     */
    public OnStateChangedListener stateListener;

    public IdiotBoardPropertiesView(@NonNull Context context) {
        this(context, null);
    }

    public IdiotBoardPropertiesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdiotBoardPropertiesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.pop_idiot_board_properties_layout, this);
        bindViews();
        setupExtras();
        bindListeners();
    }

    public final void bindViews() {
        fontSizeSeekBar = findViewById(R.id.sb_font_size);
        fontSizeText = findViewById(R.id.tv_font_size);
        speedSeekBar = findViewById(R.id.sb_speed);
        speedText = findViewById(R.id.tv_speed);
        mirrorSwitch = findViewById(R.id.sw_mirror);
    }

    public final void setupExtras() {
    }

    /**
     * Relies on bindViews having run first, since each bound view is dereferenced here.
     */
    public final void bindListeners() {
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stateListener != null) {
                    // Id 0 marks the font-size bar; fromUser lets the listener tell a drag apart
                    // from progress set in code.
                    stateListener.onSeekChanged(seekBar, progress, fromUser, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stateListener != null) {
                    // Id 1 marks the speed bar.
                    stateListener.onSeekChanged(seekBar, progress, fromUser, 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no-op
            }
        });
        mirrorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMirrorChecked(buttonView, isChecked));
    }

    private void onMirrorChecked(CompoundButton buttonView, boolean isChecked) {
        if (stateListener != null) {
            stateListener.onMirrorChanged(buttonView, isChecked);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * Android's SeekBar.setProgress reports a changed value through onProgressChanged with
     * fromUser false, so the listener also hears this call.
     */
    public void setFontSizeProgress(int progress) {
        fontSizeSeekBar.setProgress(progress);
    }

    public void setSpeedProgress(int progress) {
        speedSeekBar.setProgress(progress);
    }

    /**
     * Text is shown exactly as given; callers format the label to match the progress they set.
     */
    public void setFontSizeText(String text) {
        fontSizeText.setText(text);
    }

    public void setSpeedText(String text) {
        speedText.setText(text);
    }

    public interface OnStateChangedListener {
        /**
         * id is 0 for the font-size bar and 1 for the speed bar, and progress is the raw bar
         * position.
         */
        void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser, int id);

        void onMirrorChanged(View view, boolean isOn);
    }
}

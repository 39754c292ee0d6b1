/*
 * Edits the floating prompter's look with three SeekBars for font size, speed and background
 * alpha, and shows each change on a preview text. OverlayStylePresenter takes the preview text
 * from the intent and loads the saved settings, then pushes values back through the CounterView
 * methods below. Whatever its name, each of those methods drives exactly one widget. All three
 * bars share one listener, which passes the bar itself to the presenter so it can tell them apart.
 */
package com.beltatra.tici.module.view.impl;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.presenter.OverlayStylePresenter;
import app.ui.contract.CounterView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * The floating prompter's style: font size, speed and background alpha, with a preview.
 */
public class OverlayStyleActivity extends MVPBaseActivity<CounterView, OverlayStylePresenter> implements CounterView {

    public ImageButton backButton;
    public TextView titleText, fontSizeText, speedText, speedValueText, alphaText, previewText;
    public SeekBar fontSizeBar, speedBar, alphaBar;

    @Override
    public OverlayStylePresenter createPresenter() {
        return new OverlayStylePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_overlay_style);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        fontSizeText = findViewById(R.id.tv_font_size);
        speedText = findViewById(R.id.tv_speed);
        speedValueText = findViewById(R.id.tv_speed_value);
        alphaText = findViewById(R.id.tv_alpha);
        previewText = findViewById(R.id.tv_preview);
        fontSizeBar = findViewById(R.id.sb_font_size);
        speedBar = findViewById(R.id.sb_speed);
        alphaBar = findViewById(R.id.sb_alpha);
    }

    @Override
    public void initView() {
        presenter.showTitle();
        presenter.loadPreviewText(getIntent());
        // Runs after loadPreviewText, so the preview already holds its text when the saved font
        // size and background are applied to it.
        presenter.loadSettings();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        // One listener serves all three bars. The presenter checks which SeekBar it got, and
        // fromUser lets it tell a drag apart from the setProgress calls made while settings load,
        // which arrive with fromUser false.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.onSeekBarChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        fontSizeBar.setOnSeekBarChangeListener(listener);
        speedBar.setOnSeekBarChangeListener(listener);
        alphaBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public void setCount(int progress) {
        // Moves the font size bar; setProgress triggers the shared listener with fromUser false.
        fontSizeBar.setProgress(progress);
    }

    @Override
    public void setStep(int fontSize) {
        // The int is read as scaled pixels, the unit TextView.setTextSize uses when no unit is
        // given.
        previewText.setTextSize(fontSize);
    }

    @Override
    public void setLabelText(String fontSize) {
        fontSizeText.setText(fontSize);
    }

    @Override
    public void setLimit(int progress) {
        speedBar.setProgress(progress);
    }

    @Override
    public void setOffset(int alpha) {
        alphaBar.setProgress(alpha);
    }

    @Override
    public void setMaxCount(int speed) {
        // Shows the raw speed number, separate from the label in speedText.
        speedValueText.setText(String.valueOf(speed));
    }

    @Override
    public void showFailure(String preview) {
        // Sets the preview's own text, which the font size and background settings are then shown
        // on.
        previewText.setText(preview);
    }

    @Override
    public void showSuccess(String alpha) {
        alphaText.setText(alpha);
    }

    @Override
    public void showInfo(String alphaHex) {
        // alphaHex must be exactly two hex digits to form an #AARRGGBB black at that opacity; for
        // example, "80" gives #80000000, about half transparent. Any other length makes
        // Color.parseColor throw IllegalArgumentException.
        previewText.setBackgroundColor(Color.parseColor("#" + alphaHex + "000000"));
    }

    @Override
    public void showCaution(String speed) {
        speedText.setText(speed);
    }

    @Override
    public void showMessageRes(int resId) {
        // The presenter uses this to set the header title.
        titleText.setText(resId);
    }
}

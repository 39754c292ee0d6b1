/*
 * Shows a text on an LED-style view while SettingsPresenter keeps its text, colours and the scroll
 * and glint flags. Edits in the settings panel go to the presenter. It calls back to update the
 * LED view (onFlagOneChanged, onPrimaryLabelChanged and the like), to fill the panel
 * (onSettingsLoaded) or to apply everything at once (showSettings). A tap on the LED view asks the
 * presenter to toggle the panel, which onEnabled shows and onDisabled hides.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;

import app.presenter.SettingsPresenter;
import app.ui.contract.ConnectView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.custom.CustomDMSettingsView;
import com.beltatra.tici.module.custom.led.LEDView;

/**
 * LED banner: the text scrolls or glints across a dot matrix; a tap shows or hides its settings.
 */
public class LEDDanMuActivity extends MVPBaseActivity<ConnectView, SettingsPresenter> implements ConnectView {

    public LEDView ledView;
    public CustomDMSettingsView settingsView;

    @Override
    public SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_led_dan_mu);
    }

    @Override
    public void bindViews() {
        ledView = findViewById(R.id.led_view);
        settingsView = findViewById(R.id.dm_settings);
    }

    @Override
    public void initView() {
        // Type 0 configures the shared settings panel for this screen; LightStickActivity passes
        // 1.
        settingsView.setSettingsType(0);
        presenter.load(this);
        presenter.refresh();
    }

    @Override
    public void initData() {
        ledView.setOnClickListener(v -> presenter.toggle());
        settingsView.setOnActionListener(new CustomDMSettingsView.ActionListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }

            @Override
            public void onTabSelected(View view, int position) {
            }

            @Override
            public void onOptionChanged(View view, int index, boolean result) {
                // The index and the new state go to setFlag; the LED view changes only when the
                // presenter answers through onFlagOneChanged or onFlagTwoChanged.
                presenter.setFlag(index, result);
            }

            @Override
            public void onInputChanged(View view, String content) {
                presenter.setPrimaryLabel(content);
            }

            @Override
            public void onColorsChanged(View view, String colors) {
                presenter.setSecondaryLabel(colors);
            }
        });
    }

    @Override
    public void onDisabled() {
        settingsView.setVisibility(View.GONE);
    }

    @Override
    public void onEnabled() {
        settingsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFlagOneChanged(boolean scroll) {
        ledView.setScroll(scroll);
    }

    @Override
    public void onFlagTwoChanged(boolean glint) {
        ledView.setGlint(glint);
    }

    @Override
    public void onPrimaryLabelChanged(String text) {
        ledView.setText(text);
    }

    @Override
    public void onSecondaryLabelChanged(String colors) {
        ledView.setTextColors(colors);
    }

    @Override
    public void onSettingsLoaded(String text, String colors, boolean scroll, boolean glint) {
        // Fills the panel's controls, while showSettings applies the same four values to the LED
        // view.
        settingsView.setLEDSetting(text, colors, scroll, glint);
    }

    @Override
    public void showSettings(String text, String colors, boolean scroll, boolean glint) {
        ledView.setLED(text, colors, scroll, glint);
    }
}

/*
 * Lights the screen as a light stick whose light mode and colours ColorPresenter keeps. The shared
 * settings panel, in type 1, sends tab positions and colour strings to the presenter. The
 * presenter answers through onColorValueChanged and onLabelChanged to change the stick, and
 * through onSettingsLoaded to fill the panel. A tap on the stick asks the presenter to toggle the
 * panel, which onEnabled and onDisabled then show or hide.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;

import app.presenter.ColorPresenter;
import app.ui.contract.NotifyView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.custom.CustomDMSettingsView;
import com.beltatra.tici.module.custom.LightStickView;

/**
 * Light stick: the screen lit in the chosen colours and light mode; a tap shows or hides its
 * settings.
 */
public class LightStickActivity extends MVPBaseActivity<NotifyView, ColorPresenter> implements NotifyView {

    public LightStickView stickView;
    public CustomDMSettingsView settingsView;

    @Override
    public ColorPresenter createPresenter() {
        return new ColorPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_light_stick);
    }

    @Override
    public void bindViews() {
        stickView = findViewById(R.id.lsv_stick);
        settingsView = findViewById(R.id.dm_settings);
    }

    @Override
    public void initView() {
        settingsView.setSettingsType(1);
        presenter.load(this);
        presenter.refresh();
    }

    @Override
    public void initData() {
        stickView.setOnClickListener(v -> presenter.toggle());
        // EmptyActionListener lets this listener override only three callbacks; the rest keep its
        // bodies.
        settingsView.setOnActionListener(new CustomDMSettingsView.EmptyActionListener() {
            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }

            @Override
            public void onTabSelected(View view, int position) {
                // The tab position goes to the presenter, which reports the resulting light mode
                // through onColorValueChanged.
                presenter.setColorValue(position);
            }

            @Override
            public void onColorsChanged(View view, String colors) {
                presenter.setLabel(colors);
            }
        });
    }

    @Override
    public void onColorValueChanged(int lightMode) {
        stickView.setLightMode(lightMode);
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
    public void onLabelChanged(String colors) {
        stickView.setColors(colors);
    }

    @Override
    public void onSettingsLoaded(int lightMode, String colors) {
        // Fills the panel with the loaded mode and colours; the stick itself changes only through
        // onColorValueChanged and onLabelChanged.
        settingsView.setDSPSetting(lightMode, colors);
    }
}

/*
 * Launch screen with no views of its own. It turns on immersive mode, has the presenter mark the
 * start time, then starts a version check and a login check. The presenter answers through the
 * three delayed-open callbacks. Each callback posts to the main handler and, after the delay,
 * starts one screen and finishes this one.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;

import app.media.util.AppContext;
import app.presenter.SplashPresenter;
import app.ui.contract.TimeView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Launcher screen: logs in again with the saved credentials, then opens the main screen, the
 * login screen or the saved accounts after the presenter's delay.
 */
public class SplashActivity extends MVPBaseActivity<TimeView, SplashPresenter> implements TimeView {

    @Override
    public SplashPresenter createPresenter() {
        return new SplashPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_splash);
    }

    @Override
    public void bindViews() {
        presenter.setImmersiveMode(getWindow(), true);
    }

    @Override
    public void initView() {
        presenter.markStartTime();
    }

    @Override
    public void initData() {
        presenter.checkOnlineVersion();
        presenter.checkLoginState();
    }

    @Override
    public void onDestroy() {
        // The countdown is cancelled and the presenter is told the view is closing before the base
        // teardown runs. Posts made by openDelayed are not removed here; their isFinishing check
        // is what keeps a late post from opening a screen.
        presenter.cancelCountdown();
        presenter.onViewClosed();
        super.onDestroy();
    }

    private void openDelayed(Class<?> cls, long millis) {
        AppContext.getMainHandler().postDelayed(() -> {
            // Without this guard, a splash the user already left would still start the next screen
            // when the delay ends.
            if (isFinishing()) return;
            startActivity(new Intent(this, cls));
            finish();
        }, millis);
    }

    @Override
    public void showHistoryDelayed(long millis) {
        openDelayed(LoginHistoryActivity.class, millis);
    }

    @Override
    public void showLoginDelayed(long millis) {
        openDelayed(LoginActivity.class, millis);
    }

    @Override
    public void showLoginWithDelay(long millis) {
        openDelayed(MainActivity.class, millis);
    }
}

/*
 * Hosts three pages in a ViewPager whose adapter MainPresenter supplies through setAdapter, with a
 * row of tab labels kept in step with the current page. It also carries the update flow. The
 * presenter asks for dialogs offering a new version, warning about mobile data or asking for
 * storage permission, and it drives the download progress dialog through showPage, setCurrentPage
 * and refreshPage. Media picks arriving on the EventBus, activity results, permission callbacks
 * and the back key are all handed to the presenter, and activity results also go to every page
 * fragment.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.log.util.ActivityStack;
import app.media.util.EventBusHelper;
import app.presenter.MainPresenter;
import app.ui.contract.ShareView2;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.event.LocalMediaObtainEvent;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Main screen: the scripts, tools and mine tabs, the update check and the media picks the tools
 * ask for.
 */
public class MainActivity extends MVPBaseActivity<ShareView2, MainPresenter> implements ShareView2 {

    public ViewPager viewPager;
    public TextView[] tabs;
    public ProgressDialog downloadDialog;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_main);
    }

    @Override
    public void bindViews() {
        viewPager = findViewById(R.id.vp_main);
        // Order matters: tab i opens page i, so this array must follow the adapter's page order.
        tabs = new TextView[]{findViewById(R.id.tv_tab_scripts), findViewById(R.id.tv_tab_tools), findViewById(R.id.tv_tab_mine)};
    }

    @Override
    public void initView() {
        presenter.initProcessors(this);
        // The pages are built with the support fragment manager, which handleActivityResult later
        // walks to forward results.
        presenter.initPages(getSupportFragmentManager());
        // With three pages, a limit of 2 keeps both neighbours of any page alive, so all three
        // fragments stay created while switching.
        viewPager.setOffscreenPageLimit(2);
        for (int i = 0; i < tabs.length; i++) {
            // A per-iteration copy, because the lambda cannot capture the changing loop variable
            // i.
            int index = i;
            // false switches the page without the sliding animation.
            tabs[i].setOnClickListener(v -> viewPager.setCurrentItem(index, false));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Covers swipes as well as tab taps, since both change the current page.
                selectTab(position);
            }
        });
        // The listener fires only on a change, so the first tab is marked by hand.
        selectTab(0);
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy before super, so no event reaches a
        // destroyed activity.
        EventBusHelper.registerIfNeeded(this);
        presenter.requestAutoCue();
        presenter.checkUpdateDaily();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.unregisterEvent(this);
        super.onDestroy();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalMediaObtainEvent(LocalMediaObtainEvent event) {
        presenter.onLocalMediaObtainEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen by itself; the presenter
        // decides.
        presenter.onBackPressed();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result first; every fragment in the support fragment manager then
        // gets it too, whatever its request code.
        presenter.onActivityResult(this, requestCode, resultCode, data);
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onPermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        // A rationale case goes to the presenter's denied handling, while a final denial in
        // onPermissionDenied below asks for the settings dialog.
        presenter.onPermissionDenied(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        presenter.showSettingsPermissionDialog(requestCode, perms);
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * The update download's progress dialog.
     */
    @Override
    public void showPage(String title, int max, int progress) {
        // A new dialog is built on every call, replacing the reference. It cannot be cancelled, so
        // the back key leaves it open.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setTitle(title);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(max);
        downloadDialog.setProgress(progress);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    @Override
    public void setCurrentPage(int progress) {
        // Ignored until showPage has created the dialog.
        if (downloadDialog != null) downloadDialog.setProgress(progress);
    }

    @Override
    public void refreshPage() {
        if (downloadDialog != null) downloadDialog.dismiss();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    public void clearPage() {
        dismissAlertDialog();
    }

    /**
     * Storage was refused for good: offer the settings, or leave (a forced update exits).
     */
    @Override
    public void showItem(String title, String message, String cancel, String toSetting, int requestCode) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setPositiveButton(toSetting, v -> presenter.onInstallSettingsRequested(requestCode));
        dialog.setNegativeButton(cancel, v -> presenter.onInstallRequestResult(requestCode));
        dialog.show();
    }

    /**
     * Storage was refused: ask again, or leave (a forced update exits).
     */
    @Override
    public void showItemDetail(String title, String message, String cancel, String open, int requestCode) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setPositiveButton(open, v -> presenter.checkStoragePermission());
        dialog.setNegativeButton(cancel, v -> presenter.onInstallPermissionResult(requestCode));
        dialog.show();
    }

    /**
     * A newer version: download it, or later (a forced update exits instead).
     */
    @Override
    public void shareText(String title, String message, String negative, String positive, String url, boolean force) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setMessageGravity(Gravity.START);
        dialog.setPositiveButton(positive, v -> presenter.checkStoragePermission());
        dialog.setNegativeButton(negative, v -> {
            if (force) ActivityStack.exitApp();
            else dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Not on Wi-Fi: download anyway, or not now (a forced update exits instead).
     */
    @Override
    public void shareImage(String title, String message, String cancel, String confirm, String apkUrl, boolean exitApp) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        // exitApp is passed on, so a forced update keeps its forced state through the download and
        // install.
        dialog.setPositiveButton(confirm, v -> presenter.downloadAndInstall(this, apkUrl, exitApp));
        dialog.setNegativeButton(cancel, v -> {
            if (exitApp) ActivityStack.exitApp();
            else dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

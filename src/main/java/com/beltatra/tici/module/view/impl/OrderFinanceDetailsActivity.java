/*
 * Hosts a three-tab pager for orders, finance and sales, and hands every user action and system
 * callback to OrderFinancePresenter, which answers through the PagerView methods below. Setup
 * follows the base-class order bindViews, initView, initData. Views are found first. Then the
 * presenter sets the title, builds the pager and picks the starting tab. Only after that are the
 * click and page listeners attached. Tab clicks move the pager, and each page change goes back to
 * the presenter. The storage permission flow for the poster also runs through the presenter, which
 * shows one of two alert dialogs here when permission is refused.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.presenter.OrderFinancePresenter;
import app.ui.contract.PagerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

/**
 * Orders and finance: the orders, finance and sales tabs, and the promotion QR poster.
 */
public class OrderFinanceDetailsActivity extends MVPBaseActivity<PagerView, OrderFinancePresenter> implements PagerView {

    public ImageButton backButton;
    public TextView titleText, posterText;
    /**
     * A click on tabs[i] selects page i, so the order of this array must match the adapter's page
     * order.
     */
    public TextView[] tabs;
    public ViewPager viewPager;

    @Override
    public OrderFinancePresenter createPresenter() {
        return new OrderFinancePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_order_finance_details);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        posterText = findViewById(R.id.tv_save_poster);
        viewPager = findViewById(R.id.vp_pages);
        tabs = new TextView[]{findViewById(R.id.tv_tab_orders), findViewById(R.id.tv_tab_finance), findViewById(R.id.tv_tab_sales)};
    }

    @Override
    public void initView() {
        presenter.showOrderFinanceTitle();
        presenter.setupPager(getSupportFragmentManager());
        // With three pages, keeping two on each side of the current one means no page is destroyed
        // while the screen is open.
        viewPager.setOffscreenPageLimit(2);
        // Kept after setupPager because ViewPager ignores setCurrentItem while it has no adapter
        // or no pages, so the tab chosen from the intent has to be applied once the pager exists.
        presenter.onIntentTabSelect(getIntent());
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        posterText.setOnClickListener(v -> presenter.requestStoragePermission());
        for (int i = 0; i < tabs.length; i++) {
            // A copy made per iteration, because the lambda can only capture an effectively final
            // local, not the loop counter.
            int index = i;
            tabs[i].setOnClickListener(v -> viewPager.setCurrentItem(index));
        }
        // Fires for tab clicks, swipes and setPageLimit jumps whenever the page actually changes,
        // so the presenter learns of every change in one place.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity itself so the presenter can act on it while handling the result.
        presenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onStoragePermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        presenter.onStorageRationale(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        presenter.onStoragePermissionDenied(requestCode, perms);
    }

    /**
     * The storage permission was refused: ask again.
     */
    @Override
    public void showContent(String title, String message, String cancel, String open, int requestCode) {
        // Used for a refusal that may still be asked again; the positive button restarts the whole
        // request, and requestCode is not used in this method.
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setPositiveButton(open, v -> presenter.requestStoragePermission());
        dialog.setNegativeButton(cancel, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The tab the screen opens on.
     */
    @Override
    public void setPageLimit(int index) {
        // smoothScroll is false, so the pager jumps straight to the page instead of animating
        // through the tabs in between.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void showMessageRes(int resId) {
        // The presenter uses this to set the header title.
        titleText.setText(resId);
    }

    /**
     * The storage permission was refused for good: offer the settings.
     */
    @Override
    public void shareContent(String title, String message, String cancel, String toSetting, int requestCode) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        // The requestCode goes back to the presenter so it can act on the matching request; cancel
        // only closes the dialog.
        dialog.setPositiveButton(toSetting, v -> presenter.onRequestCodeSet(requestCode));
        dialog.setNegativeButton(cancel, v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public Activity getActivity() {
        // Lets the presenter reach the activity through the PagerView contract.
        return this;
    }
}

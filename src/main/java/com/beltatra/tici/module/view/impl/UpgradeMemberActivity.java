/*
 * Membership purchase screen showing the account, a recharge-package list, a guide image and the
 * price breakdown. Every decision goes to MemberRechargePresenter, which answers through the
 * ActionView setters below. onCreate passes the layout to initLayout. bindViews fills the view
 * fields and builds the list, initView asks the presenter for the image, VIP info and packages,
 * and initData attaches the back and pay listeners. Payment feedback arrives later through
 * showPayResult and setRefreshDelay, both posted on statusBarView. The one Toast field is reused
 * until hideLoading clears it.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.graphics.Paint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.presenter.MemberRechargePresenter;
import app.ui.contract.ActionView;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.base.NoneItemAnimator;

/**
 * 文件描述：开通会员界面
 */
public class UpgradeMemberActivity extends MVPBaseActivity<ActionView, MemberRechargePresenter> implements ActionView {


    // 状态栏控件
    public View statusBarView;
    // 标题控件
    public ImageButton backButton;
    public TextView titleView;
    // 账号信息
    public TextView accountView;
    public TextView vipTextView;
    // 充值列表
    public RecyclerView combosRecycler;
    // 指引图片
    public ImageView guideImage;
    // 真实支付价格
    public TextView realPriceView;
    // 优惠金额
    public TextView discountAmountView;
    // 原来价格
    public TextView originalPriceView;
    // 支付按钮
    public Button payButton;
    // 支付结果提示
    public Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding the keyboard is wrapped so an exception from the window is only printed and the
        // layout is still initialized.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initLayout(R.layout.activity_upgrade_member);
    }

    /**
     * 初始化控件
     */
    @Override
    public void bindViews() {
        // 状态栏布局控件
        statusBarView = findViewById(R.id.v_status_bar);
        // 标题控件
        backButton = (ImageButton) findViewById(R.id.ibt_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        // 账号信息
        accountView = (TextView) findViewById(R.id.tv_account);
        vipTextView = (TextView) findViewById(R.id.tv_vip_text);
        // 充值列表
        combosRecycler = (RecyclerView) findViewById(R.id.rv_combos);
        // 指引图片
        guideImage = (ImageView) findViewById(R.id.iv_guide);
        realPriceView = (TextView) findViewById(R.id.tv_real_price);
        discountAmountView = (TextView) findViewById(R.id.tv_discount_amount);
        originalPriceView = (TextView) findViewById(R.id.tv_original_price);
        payButton = (Button) findViewById(R.id.btn_pay);
        // Alpha 0.0 makes the system status bar see-through, and statusBarView, painted black
        // below, gives the strip its colour.
        StatusBarHelper.setStatusBarAlpha(this, 0.0F);
        // 设置状态栏
        StatusBarHelper.setStatusBarView(this, statusBarView);
        statusBarView.setBackgroundResource(android.R.color.black);


        // Runs last because it needs combosRecycler assigned above.
        initComboList();
    }

    /**
     * 初始化套餐列表
     */
    public final void initComboList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        combosRecycler.setLayoutManager(manager);

        // The presenter creates and attaches the adapter itself, so the activity never holds the
        // package data.
        presenter.initAdapter(this, combosRecycler);
        // Switching off change animations and setting their duration to 0 keeps a row that is
        // rebound in place from cross-fading.
        combosRecycler.setItemAnimator(new NoneItemAnimator());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) combosRecycler.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0L);
        }
    }

    @Override
    public void initData() {
        // Both listeners call the private handlers. Pay does nothing locally beyond asking the
        // presenter to start the prepay request.
        backButton.setOnClickListener(view -> onBackClick(view));
        payButton.setOnClickListener(v -> onPayClick(v));
    }

    /**
     * 点击返回
     *
     * @param view 控件
     */
    private void onBackClick(View view) {
        finish();
    }


    /**
     * 点击支付按钮
     *
     * @param view 控件
     */
    private void onPayClick(View view) {
        // 发起支付
        presenter.requestPrepay();
    }


    @Override
    public void initView() {
        // 加载指引图片
        presenter.loadGuideImage(this, guideImage);

        // 绑定VIP
        presenter.showVipInfo();

        // 请求充值列表
        presenter.loadRechargeList();
    }

    @Override
    public void onResume() {
        // Runs every time the screen becomes visible, including the first time. The presenter
        // checks the pending payment and then releases its WebView, both before super.onResume.
        presenter.resumeAfterPay();
        presenter.releaseWebView();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is released again here so it is freed even if no later onResume happens.
        presenter.releaseWebView();
        super.onDestroy();
    }

    /**
     * 创建Presenter实例
     *
     * @return presenter
     */
    @Override
    public MemberRechargePresenter createPresenter() {
        return new MemberRechargePresenter();
    }

    /**
     * 展示支付结果提示
     *
     * @param text 文字
     * @param img  图片
     */
    private void showStatusToast(int text, int img) {
        // A new toast view is inflated on every call, while the Toast object is created once and
        // reused, so a second result replaces the content of the first.
        View view = View.inflate(this, R.layout.layout_pay_status_toast, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_result);
        TextView textView = (TextView) view.findViewById(R.id.tv_result);
        imageView.setImageResource(img);
        textView.setText(text);

        // The application context is used so the Toast holds no reference to this activity.
        if (null == toast) {
            toast = new Toast(getApplicationContext());
        }
        // 设置Toast显示位置
        toast.setGravity(Gravity.CENTER, 0, -80);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        // 显示Toast
        toast.show();
    }

    @Override
    public void setTitle(int id) {
        titleView.setText(id);
    }

    @Override
    public void setPayButtonText(int id) {
        payButton.setText(id);
    }

    @Override
    public void setPurchasable(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    @Override
    public void setMaskedPhone(String account) {
        accountView.setText(account);
    }

    @Override
    public void setPayAmount(String realPrice) {
        realPriceView.setText(realPrice);
    }

    @Override
    public void setVipText(String vipText) {
        vipTextView.setText(vipText);
    }

    @Override
    public void setDiscountVisibility(int visibility) {
        discountAmountView.setVisibility(visibility);
    }

    @Override
    public void setOriginalPriceVisibility(int visibility) {
        originalPriceView.setVisibility(visibility);
    }

    @Override
    public void hideLoading() {
        getLoadingDialog().dismiss();
        // Dismissing the loading dialog also cancels any result toast and drops it, so the next
        // showStatusToast builds a fresh Toast.
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public void setRefreshDelay(long time) {
        // statusBarView serves only as a handler on the UI thread. resetPaymentState runs after
        // time milliseconds, so 1500 gives a refresh 1.5 s later.
        statusBarView.postDelayed(() -> resetPaymentState(), time);
    }

    @Override
    public void showPayResult(int textRes, int imageRes) {
        // The result toast appears 200 ms after this call.
        statusBarView.postDelayed(() -> showStatusToast(textRes, imageRes), 200);
    }

    @Override
    public void setDiscountText(String discount) {
        discountAmountView.setText(discount);
    }

    @Override
    public void setOriginalPrice(String originalPrice) {
        originalPriceView.setText(originalPrice);
        // setFlags replaces all paint flags with strike-through plus anti-aliasing, so the old
        // price is drawn crossed out and any other flag set earlier is dropped.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void setCurrentPage(int result) {
        // Sets the result code the caller receives when this screen finishes.
        setResult(result);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 刷新用户信息
     */
    private void resetPaymentState() {
        // The null check covers a delayed refresh that fires when no presenter is set. false is
        // passed to refreshUserInfo unchanged.
        if (null != presenter) {
            presenter.refreshUserInfo(false);
        }
    }
}

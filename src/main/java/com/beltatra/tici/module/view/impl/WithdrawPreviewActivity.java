/*
 * Withdrawal screen backed by WeChatBindPresenter. initView registers the presenter on the event
 * bus and asks for the bind info and the withdraw state. The presenter answers through the
 * ForwardView setters for the balance, the nickname, the bind button text and whether withdrawing
 * is enabled. Every tap goes to the presenter except the Alipay row, which this screen launches
 * itself; the result of that launch is handed back to the presenter. The event bus registration
 * pairs with onDestroy.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.account.UserSession;
import app.presenter.WeChatBindPresenter;
import app.ui.contract.ForwardView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Withdraw: the balance, the bound WeChat account, and the transfer to it.
 */
public class WithdrawPreviewActivity extends MVPBaseActivity<ForwardView, WeChatBindPresenter> implements ForwardView {

    public ImageButton backButton;
    public TextView titleText, balanceText, nicknameText, detailText, alipayText;
    public Button bindButton, withdrawButton;
    /** The Alipay binding screen answers here; RESULT_OK refreshes the bind info. */
    public final ActivityResultLauncher<Intent> alipayLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> presenter.onBindActivityResult(result));

    @Override
    public WeChatBindPresenter createPresenter() {
        return new WeChatBindPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_withdraw_preview);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        balanceText = findViewById(R.id.tv_balance);
        nicknameText = findViewById(R.id.tv_wx_nickname);
        detailText = findViewById(R.id.tv_detail);
        alipayText = findViewById(R.id.tv_bind_alipay);
        bindButton = findViewById(R.id.btn_bind);
        withdrawButton = findViewById(R.id.btn_withdraw);
    }

    @Override
    public void initView() {
        presenter.registerEventBus();
        presenter.refreshBindInfo();
        presenter.updateWithdrawState();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        bindButton.setOnClickListener(v -> presenter.sendWeChatAuth(false));
        withdrawButton.setOnClickListener(v -> presenter.startWeChatBind());
        detailText.setOnClickListener(v -> presenter.openFinanceDetails());
        // Type 0 binds an Alipay account, 1 rebinds the one the session holds.
        alipayText.setOnClickListener(v -> alipayLauncher.launch(new Intent(this, BindAlipayActivity.class)
                .putExtra("type", TextUtils.isEmpty(UserSession.getInstance().getAlUsername()) ? 0 : 1)));
    }

    @Override
    public void onDestroy() {
        // Pairs with registerEventBus in initView.
        presenter.unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void setBalance(String text) {
        balanceText.setText(text);
    }

    @Override
    public void setBindButtonText(int resId) {
        bindButton.setText(resId);
    }

    @Override
    public void setWithdrawEnabled(boolean enabled) {
        // A disabled button also ignores taps, so its click listener cannot reach the presenter.
        withdrawButton.setEnabled(enabled);
    }

    @Override
    public void setWxNickname(String text) {
        nicknameText.setText(text);
    }

    @Override
    public void showMessageRes(int resId) {
        titleText.setText(resId);
    }
}

/*
 * Shows the user's promotion code and earnings from PromotionPresenter, and copies the code when
 * it is tapped. The presenter loads both in initView and answers through the InputView2 methods,
 * each of which fills one text view.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import app.presenter.PromotionPresenter;
import app.ui.contract.InputView2;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Promotion: the user's promotion code, to copy, and the money earned with it.
 */
public class PromotionActivity extends MVPBaseActivity<InputView2, PromotionPresenter> implements InputView2 {

    public ImageButton backButton;
    public TextView titleText, codeText, moneyText;

    @Override
    public PromotionPresenter createPresenter() {
        return new PromotionPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_promotion);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        codeText = findViewById(R.id.tv_code);
        moneyText = findViewById(R.id.tv_money);
    }

    @Override
    public void initView() {
        presenter.loadPromotion();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        // Copies whatever the code view shows at the moment of the tap, so a tap before
        // loadPromotion has filled it copies the layout's initial text.
        codeText.setOnClickListener(v -> presenter.copyPromotionCode(this, codeText.getText().toString()));
    }

    @Override
    public void showInputHint(String code) {
        codeText.setText(code);
    }

    /**
     * Fills the money view, whatever the method's name suggests.
     */
    @Override
    public void showInputError(String money) {
        moneyText.setText(money);
    }

    @Override
    public void showInputRes(int resId) {
        titleText.setText(resId);
    }
}

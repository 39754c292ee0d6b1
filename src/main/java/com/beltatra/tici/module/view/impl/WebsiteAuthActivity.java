/*
 * Domain lookup screen. The query tap hides the keyboard and passes the trimmed input to
 * WhoisPresenter. The presenter then fills the result card through the SettingsView setters: text
 * fields, the risk label and colour, and the visibility of the card, the risk level and the tips.
 * The presenter also loads and binds the history list and can write text back into the input.
 * onDestroy asks it to destroy its web view before the base teardown runs.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.lib.ui.input.KeyboardUtils;
import app.presenter.WhoisPresenter;
import app.ui.contract.SettingsView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Website check: a domain's WHOIS record, how long it has been registered and the risk that
 * follows, with the query history.
 */
public class WebsiteAuthActivity extends MVPBaseActivity<SettingsView, WhoisPresenter> implements SettingsView {

    public ImageButton backButton;
    public TextView titleText, queryText;
    public EditText domainEdit;
    public RecyclerView historyList;
    /**
     * Held as plain View because the only thing changed on them is their visibility.
     */
    public View resultLayout, riskLevelLayout, riskTipsText;
    public TextView domainText, registerTimeText, registrarText, expiresTimeText, updateTimeText, statusText, dnsText, riskText;

    @Override
    public WhoisPresenter createPresenter() {
        return new WhoisPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_website_auth);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        domainEdit = findViewById(R.id.et_domain);
        queryText = findViewById(R.id.tv_query);
        historyList = findViewById(R.id.rv_histories);
        resultLayout = findViewById(R.id.ll_result);
        domainText = findViewById(R.id.tv_domain);
        registerTimeText = findViewById(R.id.tv_register_time);
        registrarText = findViewById(R.id.tv_registrar);
        expiresTimeText = findViewById(R.id.tv_expires_time);
        updateTimeText = findViewById(R.id.tv_update_time);
        statusText = findViewById(R.id.tv_status);
        dnsText = findViewById(R.id.tv_dns);
        riskLevelLayout = findViewById(R.id.ll_risk_level);
        riskText = findViewById(R.id.tv_risk);
        riskTipsText = findViewById(R.id.tv_risk_tips);
    }

    @Override
    public void initView() {
        titleText.setText(R.string.website_fraud);
        // A RecyclerView lays out nothing without a layout manager, so one is set before the
        // presenter binds the list.
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // Keep this order: the histories are loaded first, then bound to the list.
        presenter.initHistories();
        presenter.bindHistoryList(this, historyList);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        queryText.setOnClickListener(v -> {
            // The keyboard is hidden before the query starts, so it does not cover the loading
            // dialog or the result.
            hideSoftInput();
            // trim drops surrounding spaces, so "  a.b " is queried as "a.b", and input made only
            // of spaces reaches the presenter empty.
            presenter.queryDomain(domainEdit.getText().toString().trim());
        });
    }

    @Override
    public void onDestroy() {
        presenter.destroyWebView();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    @Override
    public void hideSoftInput() {
        // Hidden against domainEdit, the field that holds the input.
        KeyboardUtils.hideKeyboard(this, domainEdit);
    }

    @Override
    public void setDomainInput(String text) {
        domainEdit.setText(text);
    }

    @Override
    public void setResultVisible(boolean visible) {
        // GONE when hidden, so the card leaves no gap in the layout.
        resultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRiskLevelVisibility(int visibility) {
        // Takes a View visibility constant directly, unlike the boolean that setResultVisible
        // takes.
        riskLevelLayout.setVisibility(visibility);
    }

    @Override
    public void setRiskTipsVisibility(int visibility) {
        riskTipsText.setVisibility(visibility);
    }

    @Override
    public void showDns(String text) {
        dnsText.setText(text);
    }

    @Override
    public void showDomain(String text) {
        domainText.setText(text);
    }

    @Override
    public void showExpiresTime(String text) {
        expiresTimeText.setText(text);
    }

    @Override
    public void showRegisterTime(String text) {
        registerTimeText.setText(text);
    }

    @Override
    public void showRegistrar(String text) {
        registrarText.setText(text);
    }

    @Override
    public void showRisk(String text, int color) {
        riskText.setText(text);
        // color is a packed ARGB int, not a resource id; setTextColor applies it as given.
        riskText.setTextColor(color);
    }

    @Override
    public void showStatus(String text) {
        statusText.setText(text);
    }

    @Override
    public void showUpdateTime(String text) {
        updateTimeText.setText(text);
    }
}

/*
 * Hosts EditPlayScriptFragment in fl_container. On a fresh start the presenter is given the launch
 * Intent, and the BundleView callback handleBundle builds the fragment with the Bundle as its
 * arguments.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;

import app.presenter.IntentBundlePresenter;
import app.ui.contract.BundleView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * Holds the script editor; the launch extras become the editor's arguments.
 */
public class EditPlayScriptContainerActivity extends MVPBaseActivity<BundleView, IntentBundlePresenter> implements BundleView {

    @Override
    public IntentBundlePresenter createPresenter() {
        return new IntentBundlePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_edit_play_script_container);
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // A fragment already in the container means the system restored it, so the extras are not
        // forwarded again and no second editor is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            presenter.forwardIntentExtras(getIntent());
        }
    }

    @Override
    public void handleBundle(Bundle bundle) {
        EditPlayScriptFragment fragment = new EditPlayScriptFragment();
        fragment.setArguments(bundle);
        // commitNow attaches the fragment before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitNow();
    }
}

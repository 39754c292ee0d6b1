/*
 * Shows the media picked for compression with its size before compression, and starts compression
 * when the button is pressed. MediaCompressPresenter reads the launch intent in initView and then
 * drives the screen through HintView. showWarning loads a preview from a url, showHint writes the
 * size text and showHintRes writes the title.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.client.core.module.image.ImageLoader;
import app.presenter.MediaCompressPresenter;
import app.ui.contract.HintView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * The picked picture or video, its size before compression, and the compressing preview.
 */
public class MediaCompressActivity extends MVPBaseActivity<HintView, MediaCompressPresenter> implements HintView {

    public ImageButton backButton;
    public TextView titleText, sizeText;
    public ImageView previewImage;
    public Button compressButton;

    @Override
    public MediaCompressPresenter createPresenter() {
        return new MediaCompressPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_media_compress);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        previewImage = findViewById(R.id.iv_preview);
        sizeText = findViewById(R.id.tv_size);
        compressButton = findViewById(R.id.btn_compress);
    }

    @Override
    public void initView() {
        // The presenter receives this activity and the launch intent; the views it updates through
        // the callbacks below must already be bound.
        presenter.initCompress(this, getIntent());
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        compressButton.setOnClickListener(v -> presenter.startCompress());
    }

    @Override
    public void showWarning(String url) {
        // The same square placeholder drawable is passed for both drawable arguments of the
        // loader.
        ImageLoader.getInstance().load(previewImage, previewImage, url, R.drawable.ic_square_picture, R.drawable.ic_square_picture);
    }

    @Override
    public void showHint(String message) {
        sizeText.setText(message);
    }

    @Override
    public void showHintRes(int resId) {
        titleText.setText(resId);
    }
}

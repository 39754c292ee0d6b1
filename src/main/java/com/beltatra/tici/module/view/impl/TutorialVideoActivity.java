/*
 * Plays a tutorial video that the presenter prepares. initView reads the auto-skip flag from the
 * launching intent. initData wires the skip tap and the completion listener before calling
 * prepareVideo, and the presenter then drives showLoading, showVideo, startPlayback and
 * finishPage. The skip text closes the screen at any moment.
 */
package com.beltatra.tici.module.view.impl;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import app.presenter.TutorialPresenter;
import app.ui.contract.RetryView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * The tutorial video; with auto skip it closes itself a second after the video ends.
 */
public class TutorialVideoActivity extends MVPBaseActivity<RetryView, TutorialPresenter> implements RetryView {

    public VideoView videoView;
    public TextView skipText;

    @Override
    public TutorialPresenter createPresenter() {
        return new TutorialPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_tutorial_video);
    }

    @Override
    public void bindViews() {
        videoView = findViewById(R.id.vv_video);
        skipText = findViewById(R.id.tv_skip);
    }

    @Override
    public void initView() {
        presenter.readAutoSkipExtra(getIntent());
    }

    @Override
    public void initData() {
        skipText.setOnClickListener(v -> finish());
        // Set before prepareVideo, so the listener is in place before any path is given to the
        // view; the presenter decides what completion does.
        videoView.setOnCompletionListener(mp -> presenter.onVideoCompleted(mp));
        presenter.prepareVideo(this);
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
    public void showVideo(String videoPath) {
        // Setting the path does not start playback; startPlayback must follow.
        videoView.setVideoPath(videoPath);
    }

    @Override
    public void startPlayback() {
        videoView.start();
    }
}

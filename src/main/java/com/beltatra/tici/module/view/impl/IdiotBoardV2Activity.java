/*
 * Runs a teleprompter screen in which IdiotBoardPresenter holds the state and calls back through
 * PlayerView. Those calls move, size and rotate the board, set its text, font size, scroll speed
 * and mirroring, and show or hide the properties panel. Panel seek bars, the mirror switch,
 * rotation changes and taps on the content are all routed to the presenter. The board's countdown
 * starts last, once every listener is in place.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.presenter.IdiotBoardPresenter;
import app.ui.contract.PlayerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.custom.CustomIdiotBoardView;
import com.beltatra.tici.module.custom.DragRelativeLayout;
import com.beltatra.tici.module.custom.IdiotBoardPropertiesView;

/**
 * Teleprompter board: the script scrolls in a box that can be moved, resized and rotated, with a
 * panel for font size, speed and mirror.
 */
public class IdiotBoardV2Activity extends MVPBaseActivity<PlayerView, IdiotBoardPresenter> implements PlayerView {

    public ImageButton backButton, mirrorButton;
    public TextView titleText, styleText;
    public DragRelativeLayout boardLayout;
    public CustomIdiotBoardView boardView;
    public IdiotBoardPropertiesView propertiesView;

    @Override
    public IdiotBoardPresenter createPresenter() {
        return new IdiotBoardPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_idiot_board_v2);
    }

    @Override
    public void bindViews() {
        backButton = findViewById(R.id.ibt_left);
        mirrorButton = findViewById(R.id.ibt_mirror);
        titleText = findViewById(R.id.tv_title);
        styleText = findViewById(R.id.tv_style);
        boardLayout = findViewById(R.id.drl_board);
        boardView = findViewById(R.id.cib_board);
        propertiesView = findViewById(R.id.ibp_properties);
    }

    @Override
    public void initView() {
        // The presenter takes the launch intent first; the kept rotation and board layout are
        // restored after it, and the panel is reset last.
        presenter.init(getIntent());
        presenter.restoreRotation();
        presenter.restoreLayout();
        presenter.resetPanel();
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(v -> finish());
        mirrorButton.setOnClickListener(v -> presenter.toggleMirror());
        // The script text from this screen's own launch intent is passed on under the same content
        // key.
        styleText.setOnClickListener(v -> startActivity(new Intent(this, OverlayStyleActivity.class)
                .putExtra("content", getIntent().getStringExtra("content"))));
        propertiesView.setOnStateChangedListener(new IdiotBoardPropertiesView.OnStateChangedListener() {
            @Override
            public void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser, int id) {
                // The id is passed along, so one handler serves every seek bar in the panel.
                presenter.onProgressChanged(seekBar, progress, fromUser, id);
            }

            @Override
            public void onMirrorChanged(View view, boolean isOn) {
                presenter.onMirrorChanged(view, isOn);
            }
        });
        boardView.setOnCustomActionListener(new CustomIdiotBoardView.OnCustomActionListener() {
            // Auto-scroll changes need no action on this screen.
            @Override
            public void onAutoScrollChanged(boolean autoScrolling) {
            }

            @Override
            public void onRotationChanged(float rotation) {
                presenter.changeRotation(rotation);
            }

            @Override
            public void onContentClick(View v) {
                presenter.togglePanel();
            }
        });
        // Started after the listeners are set, so rotation and tap events from the board already
        // reach the presenter.
        boardView.startCountDown();
    }

    @Override
    public void applyFontSize(int value) {
        // Changes only the board's text size; setFontSize and setFontSizeProgress change only the
        // panel's label and seek bar, so the board and the panel are updated separately.
        boardView.setContentTextSize(value);
    }

    @Override
    public void hidePanel() {
        propertiesView.setVisibility(View.GONE);
    }

    @Override
    public void showPanel() {
        propertiesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshLayout() {
        boardView.requestLayout();
    }

    @Override
    public void setBoardLayout(int x, int y, int width, int height) {
        // Fresh RelativeLayout params replace any earlier ones, with x and y as the left and top
        // margins. For example, (40, 120, 600, 400) puts a 600 by 400 px board 40 px from the left
        // and 120 px from the top of its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(x, y, 0, 0);
        boardLayout.setLayoutParams(params);
    }

    @Override
    public void setBoardRotation(float rotation) {
        // The kept angle is applied once the board is laid out; each tap then turns it on.
        boardView.setCustomRotation((int) rotation);
        boardView.post(boardView::rotateContent);
    }

    @Override
    public void setContent(String text) {
        boardView.setContent(text);
    }

    @Override
    public void setContentRotation(float rotation) {
        // Only stores the angle, cast to int so 89.7 becomes 89; unlike setBoardRotation, it does
        // not post rotateContent.
        boardView.setCustomRotation((int) rotation);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // true maps to VISIBLE and false to GONE, so hidden controls take up no space.
        boardView.setPlayControlVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFontSize(int value) {
        propertiesView.setFontSizeText(String.valueOf(value));
    }

    @Override
    public void setFontSizeProgress(int progress) {
        propertiesView.setFontSizeProgress(progress);
    }

    @Override
    public void setMirror(boolean mirrored) {
        if (mirrored) boardView.mirrorContent();
        else boardView.unmirrorContent();
    }

    @Override
    public void setSpeed(int value) {
        // Sets the board's scroll speed; setSpeedLevel and setSpeedProgress change only the
        // panel's label and seek bar.
        boardView.setScrollSpeed(value);
    }

    @Override
    public void setSpeedLevel(int level) {
        propertiesView.setSpeedText(String.valueOf(level));
    }

    @Override
    public void setSpeedProgress(int progress) {
        propertiesView.setSpeedProgress(progress);
    }

    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
    }
}

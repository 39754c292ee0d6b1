/*
 * Runs the teleprompter recording screen: a camera preview with a square, translucent prompt board
 * over it, plus torch, flip and record controls. bindViews finds the views and sizes the board,
 * initView registers for events and hands the launch intent to the presenter, and initData wires
 * the click, touch and board listeners. User actions go to VideoShootPresenter, which calls back
 * through the RecorderView methods here to change icons, visibility, timer text and board
 * settings. propertiesShown is kept current by PropertiesViewStateEvent and decides whether back
 * closes the properties panel or leaves the screen.
 */
package com.beltatra.tici.module.view.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.camera.view.PreviewView;

import app.media.util.EventBusHelper;
import app.event.ClosePropertiesViewEvent;
import app.event.PropertiesViewStateEvent;
import app.presenter.VideoShootPresenter;
import app.ui.contract.RecorderView;
import app.log.util.DensityUtil;
import app.log.util.Logger;
import app.kit.core.util.ScreenHelper;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.custom.CustomIdiotBoardViewV2;
import com.beltatra.tici.module.custom.CustomTabTitleBar;
import com.beltatra.tici.module.event.OverlayRefreshEvent;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * describe: 提词板录制页面
 */
public class CameraShootActivity
        extends MVPBaseActivity<RecorderView, VideoShootPresenter>
        implements RecorderView {

    public static final String TAG = CameraShootActivity.class.getSimpleName();

    /**
     * Torch icon. Its click toggles the torch, and setFlipButtonVisibility shows or hides it.
     */
    public ImageView flashlightView;
    public CustomTabTitleBar titleBar;
    public PreviewView previewView;
    /**
     * Prompt board. bindViews makes it square and translucent, and the presenter's callbacks set
     * its text, mode, speed, line count, loop and rotation.
     */
    public CustomIdiotBoardViewV2 idiotBoardView;
    /**
     * Record button container. A click anywhere inside it toggles recording.
     */
    public FrameLayout shootActionLayout;
    /**
     * Shown while idle. showRecordingUi shrinks it away and showIdleUi grows it back.
     */
    public View shootStartView;
    /**
     * Timer label. Its text comes from setShootTimeLabel or setTimerText, and its visibility comes
     * from setStartVisibility.
     */
    public TextView shootDurationView;
    public ImageButton flipButton;
    public TextView tipsView;
    /**
     * Touch area outside the board. Its touches are handed on to the board in onOtherTouch.
     */
    public View otherTouchView;
    /**
     * Strip under the status bar, painted black in bindViews.
     */
    public View statusBarView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window's own status bar colour is cleared. statusBarView is set black in bindViews.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        initLayout(R.layout.activity_camera_shoot);
    }


    @Override
    public void onDestroy() {
        // Event delivery stops before the presenter's releaseShooting runs, so no subscriber
        // method is called on a closing screen. Registration happens in initView.
        EventBusHelper.unregisterEvent(this);
        presenter.releaseShooting();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void finish2() {
        finish();
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void startTimerUi() {
        // Recording starts: the board counts down, then scrolls.
        idiotBoardView.startCountDown();
    }

    @Override
    public void refreshBoard() {
        // Applies the rotation just set; it does not restart scrolling.
        idiotBoardView.rotateBoard();
    }

    @Override
    public void stopTimerUi() {
        // Recording stops: the board only pauses auto scroll; content and mode stay as they are.
        idiotBoardView.pauseAutoScroll();
    }

    @Override
    public void setTorchIcon(int imageRes) {
        flashlightView.setImageResource(imageRes);
    }

    @Override
    public void showRecordingUi() {
        // Shrinks the start view from full size to nothing about its centre over 400 ms. fillAfter
        // holds it at zero scale until the end callback hides it.
        ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        scale.setFillAfter(true);
        scale.setRepeatCount(0);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the view is hidden, its animation is cleared so the held zero scale is not
                // kept. The next showIdleUi then starts from a fresh animation.
                shootStartView.setVisibility(View.GONE);
                shootStartView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shootStartView.startAnimation(scale);
    }


    @Override
    public void showIdleUi() {
        // Reverse of showRecordingUi: grows the start view from zero to full size about its centre
        // over 400 ms.
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        scale.setFillAfter(true);
        scale.setRepeatCount(0);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shootStartView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing drops the finished transform. Because the end scale is 1, the view
                // looks the same afterwards.
                shootStartView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A GONE view is not drawn, so the view is made visible before the animation starts;
        // otherwise the grow would not be seen.
        shootStartView.setVisibility(View.VISIBLE);
        shootStartView.startAnimation(scale);
    }

    @Override
    public PreviewView getPreviewView() {
        return previewView;
    }

    @Override
    public void setFlipButtonVisibility(int ledVisible) {
        // Set on switching cameras: the torch has no use on the front camera.
        flashlightView.setVisibility(ledVisible);
    }

    @Override
    public void setStopVisibility(int flipVisible) {
        // Hidden while recording, so the camera is not switched under the recording.
        flipButton.setVisibility(flipVisible);
    }

    @Override
    public void setShootTimeLabel(@StringRes int ledResId) {
        // Takes a string resource id rather than ready text. Unlike setTimerText, it does not
        // switch threads.
        shootDurationView.setText(ledResId);
    }

    @Override
    public void setTimerText(String text) {
        // The presenter's timer thread calls this; the text is set on the main thread.
        runOnUiThread(() -> shootDurationView.setText(text));
    }

    @Override
    public void setStartVisibility(int durationVisible) {
        // Shows or hides the timer label shootDurationView.
        shootDurationView.setVisibility(durationVisible);
    }

    @Override
    public void setIdiotMode(int mode) {
        idiotBoardView.setIdiotBoardMode(mode);
    }

    @Override
    public void setIdiotText(String text) {
        idiotBoardView.setContent(text);
    }

    @Override
    public void setHintText(String contentText) {
        tipsView.setText(contentText);
    }

    @Override
    public void setHintTextSize(float textSize) {
        tipsView.setTextSize(textSize);
    }

    @Override
    public void setHintVisibility(int tipsVisible) {
        tipsView.setVisibility(tipsVisible);
    }

    @Override
    public void initView() {

        // This is undone in onDestroy. The two subscriber methods below receive overlay and
        // properties-panel events on the main thread.
        EventBusHelper.registerIfNeeded(this);

        // The presenter gets the launch intent first, then checks permissions with this activity
        // as host.
        presenter.initPromptBoard(getIntent());
        presenter.checkPermissionAndStart(this);

        titleBar.setOriginType(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        presenter.initOrientationListener(this);
        // A click on the torch icon toggles the torch through onShootActionClick. A click on the
        // record container toggles recording through onShootStopClick.
        flashlightView.setOnClickListener(this::onShootActionClick);
        shootActionLayout.setOnClickListener(this::onShootStopClick);
        flipButton.setOnClickListener(this::onFlipClick);
        // 优化体验，
        // 点击其他地方，开启自动/手动滚动
        otherTouchView.setOnTouchListener(this::onOtherTouch);
        // Back in the title bar follows the same rule as onBackPressed: it closes the open
        // properties panel first.
        titleBar.setGoBackListener(this::onGoBackClick);
        titleBar.setRotationListener(this::onRotationClick);

        // Title bar property changes are applied straight to the board. The null checks guard
        // against callbacks arriving when no board is bound.
        titleBar.setOnPropertiesChangedListener(new CustomTabTitleBar.PropertiesChangedListener() {
            @Override
            public void onLineCountChanged(View linesView, int lineCount) {
                if (idiotBoardView != null) {

                    idiotBoardView.setLineCount(lineCount);
                }
            }

            @Override
            public void onRollSpeedChanged(View speedView, int scrollSpeed) {
                if (idiotBoardView != null) {
                    idiotBoardView.setScrollSpeed(scrollSpeed);
                }
            }

            @Override
            public void onModeChanged(View modeView, int mode) {
                if (idiotBoardView != null) {
                    // When the board is in mode 2 and auto scrolling, toggleAutoScroll is called
                    // before the new mode is set. This also happens when the chosen mode is 2
                    // again.
                    if (idiotBoardView.getIdiotBoardMode() == 2 &&
                            idiotBoardView.isAutoScrolling()) {
                        idiotBoardView.toggleAutoScroll();
                    }
                    idiotBoardView.setIdiotBoardMode(mode);
                }
                // This runs even when no board is bound, so the hint is updated on every mode
                // change.
                presenter.updateFlipHint();
            }


        });

        // Board gestures: a single or a double tap on the content both call onOuterClick with
        // whether manual scrolling is allowed. A volume long press toggles recording, and each
        // reported rotation is saved through the presenter.
        idiotBoardView.setOnCustomActionListener(new CustomIdiotBoardViewV2.EmptyCustomActionListener() {
            @Override
            public void onContentClicked(View view) {
                presenter.onOuterClick(idiotBoardView.canManualScroll());
            }


            @Override
            public void onVolumeLongPress() {
                presenter.toggleRecording();
            }

            @Override
            public void onContentDoubleClicked(View view) {
                presenter.onOuterClick(idiotBoardView.canManualScroll());
            }

            @Override
            public void onRotationChanged(float rotation) {
                Logger.debugLong(TAG, "布局旋转回调");
                presenter.saveIdiotBoardRotation(rotation);
            }


        });

    }

    /**
     * Same rule as onBackPressed. The difference is that leaving goes through finish2, which calls
     * finish(), instead of the default back handling.
     */
    private void onGoBackClick(View view) {
        if (propertiesShown) {
            EventBusHelper.postEvent(new ClosePropertiesViewEvent());
        } else {
            finish2();
        }
    }

    /**
     * True while the properties panel is open. It is written only by onPropertiesViewStateEvent
     * and read by both back paths. It starts false, so back leaves the screen until a show event
     * arrives.
     */
    public boolean propertiesShown = false;

    @Override
    public VideoShootPresenter createPresenter() {
        return new VideoShootPresenter();
    }

    @Override
    public void bindViews() {
        statusBarView = findViewById(R.id.v_status_bar);
        flashlightView = findViewById(R.id.iv_flashlight);
        titleBar = findViewById(R.id.ctb_title_bar);
        previewView = findViewById(R.id.pv_preview);
        idiotBoardView = findViewById(R.id.civ_idiot_board_2);
        FrameLayout idiotBoardLayout = findViewById(R.id.fl_ib_root);
        tipsView = findViewById(R.id.tv_tips);
        otherTouchView = findViewById(R.id.v_other_touch);
        shootDurationView = findViewById(R.id.tv_shoot_duration);
        shootStartView = findViewById(R.id.v_shoot_start);
        View shootStopView = findViewById(R.id.v_shoot_stop);
        shootActionLayout = findViewById(R.id.fl_shoot_action);
        flipButton = findViewById(R.id.ibt_flip);
        // 状态栏
        StatusBarHelper.setStatusBarView(this, statusBarView);

        // Painted black after StatusBarHelper has set the view up.
        statusBarView.setBackgroundResource(android.R.color.black);

        // 调整宽高
        int realWidth = DensityUtil.getScreenWidth(this);
        int distance = 5;
        // The board side is the screen width less a 5 dp margin on each side. For example, a 1080
        // px width with dp2px returning 15 gives 1080 - 30 = 1050 px. Width and height both take
        // this value, so the board is square.
        int realHeight = realWidth - (DensityUtil.dp2px(this, distance) * 2);

        Logger.debugLong(TAG, "SIZE = " + realHeight);
        ViewGroup.LayoutParams params = idiotBoardView.getLayoutParams();
        params.width = realHeight;
        params.height = realHeight;
        idiotBoardView.setLayoutParams(params);

        // 提词板透明
        int alpha = 15;
        // parseColor reads an 8-digit "#AARRGGBB" string, so the hex text becomes the alpha byte
        // over black. It must be exactly two hex digits, or parsing throws.
        String alphaHex = DensityUtil.toHexString(alpha);
        GradientDrawable drawable = new GradientDrawable();
        int color = Color.parseColor("#" + alphaHex + "000000");
        Logger.debugLong(TAG, "color = " + color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Rounded rectangle with 10 dp corners, filled with that translucent black.
        drawable.setCornerRadius(DensityUtil.dp2px(this, 10));
        drawable.setColor(color);

        idiotBoardView.setBackground(drawable);

        // The board's own rotation control is hidden. Rotation is driven from the title bar's
        // listener (onRotationClick) and from setBoardRotation.
        idiotBoardView.setRotationVisibility(View.GONE);
    }

    private void onRotationClick(View v) {
        if (idiotBoardView != null) {
            // Same call as refreshBoard. Any angle the board reports through onRotationChanged is
            // saved by the presenter.
            idiotBoardView.rotateBoard();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This and the permission callbacks below go straight to the presenter, passing this
        // activity where it needs a host.
        presenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        presenter.showPermissionRationale(requestCode, perms);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onPermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        presenter.onPermissionsDenied(requestCode, deniedPermissions);
    }

    @Override
    public void showPermissionDialog(String title, String message, String positiveText, String negativeText, int requestCode) {
        CustomAlertDialog dialog;
        dialog = showAlertDialog(title, message);
        dialog.setCancelable(true);
        // The positive button calls presenter.onRequestDenied and the negative button calls
        // presenter.onPermissionCheck, both with the same requestCode. No cancel handler is set
        // here, so a cancel calls neither.
        dialog.setPositiveButton(positiveText, (view) -> onDialogPositiveClick(requestCode, view));
        dialog.setNegativeButton(negativeText, (view) -> onDialogNegativeClick(requestCode, view));
        dialog.show();
    }

    private void onDialogNegativeClick(int requestCode, View view) {
        presenter.onPermissionCheck(requestCode);
    }

    private void onDialogPositiveClick(int requestCode, View view) {
        presenter.onRequestDenied(requestCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayChangedEvent(OverlayRefreshEvent event) {
        Logger.debugLong(TAG, "onOverlayChangedEvent1 = " + event);
        if (event != null) {
            // Only LINES events change anything. The count goes to the board and to the title bar
            // so both show the same value. Other types and a null event are ignored.
            switch (event.getType()) {
                case LINES:
                    int line = event.getLines();
                    // 设置行数
                    setLineCount(line);
                    if (titleBar != null) {
                        titleBar.setLineCount(line);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setRollSpeed(int scrollSpeed) {
        idiotBoardView.setScrollSpeed(scrollSpeed);
    }


    @Override
    public void setLineCount(int lineCount) {
        idiotBoardView.setLineCount(lineCount);
    }


    @Override
    public void setBoardVisible(boolean isLoop) {
        // Passes isLoop to the board's auto-scroll loop setting.
        idiotBoardView.setLoopAutoScroll(isLoop);
    }

    @Override
    public void setBoardRotation(float valueForUI) {
        // The cast truncates toward zero: 89.9 becomes 89 and -0.5 becomes 0.
        idiotBoardView.setCustomRotation((int) valueForUI);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception here is printed and the resume continues, so ScreenHelper is still
            // attached.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    // Lay the content out under the system bars
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    // Keep the bars hidden until swiped in
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


            // 监听导航栏 导航栏是否出现
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                // The reported visibility is not examined; the flags are reapplied on every
                // change.
                onSystemUiChanged(visibility);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached on each resume and detached in onStop.
        ScreenHelper.getInstance().attach(this);
    }

    // 导航栏发送变化，及时隐藏导航栏
    private void onSystemUiChanged(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                // Lay the content out under the system bars
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                // Keep the bars hidden until swiped in
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onStop() {

        super.onStop();
        ScreenHelper.getInstance().detach();
    }

    @Override
    public void onBackPressed() {
        // First back closes the properties panel through an event and keeps the screen.
        // propertiesShown is cleared only when a PropertiesViewStateEvent reports the panel
        // hidden.
        if (propertiesShown) {
            EventBusHelper.postEvent(new ClosePropertiesViewEvent());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽掉原来的音量响应
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            // Volume keys go to the board first. If it consumes the key, true is returned and the
            // system volume does not change; otherwise default handling runs.
            boolean res = idiotBoardView.onKeyDown(keyCode, event);
            return res ? res : super.onKeyDown(keyCode, event);

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // 屏蔽掉原来的音量响应
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            // Long presses follow the same rule. The board listener's onVolumeLongPress is what
            // toggles recording.
            boolean res = idiotBoardView.onKeyLongPress(keyCode, event);
            return res ? res : super.onKeyLongPress(keyCode, event);

        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    // 屏蔽掉原来的音量响应
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            // Key up is routed the same way as onKeyDown.
            boolean res = idiotBoardView.onKeyUp(keyCode, event);
            return res ? res : super.onKeyUp(keyCode, event);

        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropertiesViewStateEvent(PropertiesViewStateEvent event) {
        Logger.debugLong(TAG, "CameraShootActivity接收到事件：" + event);
        if (event != null) {
            // A null event leaves the flag as it was.
            this.propertiesShown = event.isShow();
        }
    }

    private void onShootActionClick(View v) {
        presenter.toggleTorch();
    }

    private void onShootStopClick(View v) {
        // The board's onVolumeLongPress reaches the same toggle.
        presenter.toggleRecording();
    }

    private void onFlipClick(View v) {
        presenter.switchCamera(this);
    }

    private boolean onOtherTouch(View v, MotionEvent event) {
        // Hands the raw touch to the board so taps outside it still reach the board's tap and
        // scroll handling. The result decides whether the touch is consumed. Coordinates are
        // passed unchanged, relative to otherTouchView.
        return idiotBoardView.dispatchTouchEvent(event);
    }
}

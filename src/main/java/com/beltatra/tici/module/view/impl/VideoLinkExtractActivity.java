/*
 * Screen where the user supplies a video share link by typing it, pasting it from the clipboard or
 * importing from the album. VideoParsePresenter does the parsing, permission handling and dialog
 * decisions. Buttons and dialog choices become presenter calls, and an int who code is handed back
 * unchanged so each choice stays tied to the request that raised it. The presenter drives the
 * screen through ChooserView: titles, input text, loading messages and dialogs. The activity is
 * registered on the event bus from initView until onDestroy, and an EditPlayScriptEvent closes it.
 * The loading dialog is created on demand and dropped when hidden.
 */
package com.beltatra.tici.module.view.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.media.util.EventBusHelper;
import app.event.EditPlayScriptEvent;
import app.presenter.VideoParsePresenter;
import app.ui.contract.ChooserView;
import app.log.util.Logger;
import app.client.core.util.statusbar.StatusBarHelper;
import app.kit.core.widget.dialog.LoadingDialog;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 文件描述：视频链接提取
 */
public class VideoLinkExtractActivity extends MVPBaseActivity<ChooserView, VideoParsePresenter> implements ChooserView {
    /**
     * TAG
     */
    public static final String TAG = VideoLinkExtractActivity.class.getSimpleName();

    /**
     * 状态栏
     */
    public View statusBarView;

    /**
     * 工具栏按钮
     */
    public ImageButton ibtLeft;
    public TextView tvTitle;
    public TextView tvAlbumImport;


    public EditText etContent;
    public ImageButton ibtPaste;
    public Button btnAction;
    /**
     * Null after hideLoading. showLoadingDialog creates it again when needed.
     */
    public LoadingDialog loadingDialog;

    /**
     * 设置进行初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_video_link_extract);
    }

    /**
     * 绑定View
     */
    @Override
    public void bindViews() {
        // 状态栏布局
        statusBarView = findViewById(R.id.v_status_bar);
        // 标题控件布局
        ibtLeft = (ImageButton) findViewById(R.id.ibt_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAlbumImport = (TextView) findViewById(R.id.tv_album_import);
        // 布局内容
        etContent = (EditText) findViewById(R.id.et_content);
        ibtPaste = (ImageButton) findViewById(R.id.ibt_paste);
        btnAction = (Button) findViewById(R.id.btn_action);

        // The placeholder is painted black, then the system status bar is made see-through (alpha
        // 0.0) so the black view shows in its place.
        statusBarView.setBackgroundResource(R.color.black);
        StatusBarHelper.setStatusBarAlpha(this, 0.0F);
        // 设置状态栏
        StatusBarHelper.setStatusBarView(this, statusBarView);
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void initView() {
        // 注册事件
        EventBusHelper.registerIfNeeded(this);

        // 从Intent取值
        presenter.initFromIntent(this, getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册事件
        EventBusHelper.unregisterEvent(this);

        // 关闭Loading
        hideLoading();
    }


    /**
     * 初始化数据
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        ibtLeft.setOnClickListener(view -> onBackClick(view));

        ibtPaste.setOnClickListener(view -> onImportClick(view));

        btnAction.setOnClickListener(view -> onActionClick(view));

        tvAlbumImport.setOnClickListener(view -> onAlbumImportClick(view));


    }


    @Override
    public void setTitle(@StringRes int id) {
        tvTitle.setText(id);
    }

    @Override
    public void setButtonText(@StringRes int id) {
        btnAction.setText(id);
    }

    @Override
    public void setVisibility(int visibility) {
        // 相册导入按钮
        tvAlbumImport.setVisibility(visibility);

    }

    @Override
    public void showSettingsDialog(String title, String message, String confirm, String dismiss, int who) {
        // The positive button sends who to onStateChanged and the negative button sends it to
        // prepareSettingsRequest, so the presenter gets the same code either way.
        CustomAlertDialog alertDialog = showAlertDialog(title, message);
        alertDialog.setDismissOnClick(true);
        alertDialog.setPositiveButton(confirm, view -> {
            onConfirmAction(who, view);
        });

        alertDialog.setNegativeButton(dismiss, view -> {
            onCancelAction(who, view);
        });
        alertDialog.show();
    }


    /**
     * 创建Presenter实例
     *
     * @return presenter
     */
    @Override
    public VideoParsePresenter createPresenter() {
        return new VideoParsePresenter();
    }

    @Override
    public void showRationaleDialog(String first, String second, String confirm, String dismiss, int who) {
        // The positive button passes who to onLoadingChanged. The negative button asks the
        // presenter for storage permission again, whatever who was.
        CustomAlertDialog alertDialog = showAlertDialog(first, second);
        alertDialog.setDismissOnClick(true);
        alertDialog.setPositiveButton(confirm, view -> {
            onSelectAction(who, view);
        });

        alertDialog.setNegativeButton(dismiss, view -> {
            onDismissClick(view);
        });
        alertDialog.show();
    }

    @Override
    public void showDialog(String first, String second, @StringRes int confirmRes, @StringRes int dismissRes) {
        CustomAlertDialog alertDialog = showAlertDialogWithStyle(first, second, CustomAlertDialog.DISPLAY.CUSTOM_IOS);
        alertDialog.setDismissOnClick(true);
        // -1 means no positive button is added. The negative button passes confirmRes as the who
        // argument of onRetryClick, so it opens the upgrade screen only when a confirm label was
        // given; with -1 it does nothing.
        if (confirmRes != -1) {
            // The listener is empty, so this button has no action of its own.
            alertDialog.setPositiveButton(confirmRes, view -> {
            });
        }
        alertDialog.setNegativeButton(dismissRes, view -> {
            onRetryClick(confirmRes, view);
        });
        alertDialog.show();
    }

    @Override
    public void setInputText(String content) {
        // null becomes "" so setSelection always gets a valid index. The cursor goes to the end,
        // so "abc" leaves it at 3.
        if (null == content) {
            content = "";
        }
        etContent.setText(content);
        etContent.setSelection(content.length());
    }

    @Override
    public void showProgress(@StringRes int id) {
        // Only changes the message of a dialog that already exists. Before showLoading, nothing
        // happens.
        updateProgress(getString(id));
    }

    @Override
    public void showLoading(@StringRes int id) {
        showLoadingDialog(getString(id));
    }


    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    public boolean isLoading() {
        // true only while a dialog exists and is on screen.
        return null != loadingDialog && loadingDialog.isShowing();
    }

    @Override
    public void updateProgress(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Nulling the field means the next showLoadingDialog builds a new dialog instance.
            loadingDialog = null;
        }
    }

    public void showLoadingDialog(String message) {
        // 创建对象
        if (loadingDialog == null) {
            // An existing dialog is reused and only its message replaced, so repeated calls do not
            // stack dialogs.
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * 收到编辑台词事件后关闭页面
     *
     * @param editPlayScriptEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditPlayScriptEvent(EditPlayScriptEvent editPlayScriptEvent) {
        Logger.debugLong(TAG, "VideoLineExtract接收到事件：" + editPlayScriptEvent);
        if (null != editPlayScriptEvent) {
            closeView();
        }
    }

    /**
     * 返回
     *
     * @param view view
     */
    private void onBackClick(View view) {
        closeView();
    }

    /**
     * 从粘贴板粘贴链接
     *
     * @param view view
     */
    private void onImportClick(View view) {

        presenter.parseClipboardLink(this);

    }

    /**
     * 解析文本框中的链接
     *
     * @param view view
     */
    private void onActionClick(View view) {

        // Read at click time and never null. The presenter decides whether the text holds a usable
        // link.
        String content = getInputText();

        presenter.parseShareLink(content);
    }


    /**
     * 从相册中获取视频
     *
     * @param view view
     */
    private void onAlbumImportClick(View view) {

        presenter.requestMediaPermissions();
    }

    private void onRetryClick(int who, View view) {
        // who is the confirmRes value from showDialog, and -1 means no upgrade offer.
        if (who != -1) {
            openUpgradeMember();
        }
    }

    private void onSelectAction(int who, View view) {
        presenter.onLoadingChanged(who);
    }


    private void onDismissClick(View view) {


        presenter.ensureStoragePermission();
    }

    private void onCancelAction(int who, View view) {
        presenter.prepareSettingsRequest(who);
    }

    private void onConfirmAction(int who, View view) {
        presenter.onStateChanged(who);
    }


    // 跳转到开通会员界面
    public final void openUpgradeMember() {
        startActivity(new Intent(this, UpgradeMemberActivity.class));
    }


    @Override
    public void finish() {
        // The soft keyboard is hidden before finishing. Any exception, such as etContent not yet
        // bound, is printed and super.finish still runs.
        try {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * 获取用户输入
     *
     * @return 字符串
     */
    public String getInputText() {
        Editable content = etContent.getText();
        // A null Editable yields "", so callers always get a string.
        return null == content ? "" : content.toString();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results and permission callbacks go to the presenter unchanged, and the result
        // call also passes this activity.
        presenter.onSettingsActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        presenter.onPermissionGranted(requestCode, perms);
    }

    @Override
    public void onPermissionRationale(int requestCode, List<String> perms) {
        presenter.showPermissionRationale(requestCode, perms);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        presenter.showPermissionDeniedDialog(requestCode, perms);
    }
}

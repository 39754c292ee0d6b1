/*
 * Help screen that shows a web page in a WebView built in code and driven by HelpPresenter.
 * bindViews creates the WebView and puts it into flContainer. initView then lets the presenter
 * configure it and clear cookies, installs the clients, and only afterwards asks the presenter to
 * load the page, so progress and page-finished callbacks reach the presenter from the first load.
 * Links are handed to other apps through ACTION_VIEW rather than opened in place. onDestroy tears
 * the WebView down and clears the field, so later loadUrl calls do nothing.
 */
package com.beltatra.tici.module.view.impl;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.api.core.WeakHolder;
import app.presenter.HelpPresenter;
import app.ui.contract.ErrorView;
import app.log.util.Logger;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;

/**
 * <p>
 * 文件描述：使用教程
 */
public class UseCourseActivity extends MVPBaseActivity<ErrorView, HelpPresenter> implements ErrorView {
    /**
     * TAG
     */
    public static final String TAG = UseCourseActivity.class.getSimpleName();

    /**
     * 状态栏
     */
    public View statusBarView;

    /**
     * 工具栏按钮
     */
    public ImageButton ibtLeft;
    public TextView tvTitle;


    public FrameLayout flContainer;
    /**
     * Null before bindViews and after onDestroy, which is why loadUrl checks it.
     */
    public WebView webWiew;


    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        ibtLeft.setOnClickListener(view -> onBackClick(view));

    }

    /**
     * 返回
     *
     * @param view view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 加载Url
     *
     * @param url 地址
     */
    @Override
    public void loadUrl(String url) {
        // The null check lets the presenter call loadUrl after onDestroy without a crash.
        if (null != webWiew) {
            webWiew.loadUrl(url);
        }
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void initView() {
        presenter.setupWebView(webWiew);
        presenter.clearCookies(this);
        // 初始化WebView
        initWebView();

        presenter.loadHelpPage();

    }

    /**
     * 设置进行初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_use_course);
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
        flContainer = (FrameLayout) findViewById(R.id.fl_container);

        StatusBarHelper.setStatusBarAlpha(this, 0.0F);
        // 设置状态栏
        StatusBarHelper.setStatusBarView(this, statusBarView);
        statusBarView.setBackgroundResource(R.color.black);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Built with the application context, so the WebView holds no reference to this activity.
        webWiew = new WebView(getApplicationContext());
        webWiew.setBackgroundColor(Color.TRANSPARENT);
        // Index 0 makes the WebView the first child, so other children of flContainer draw over
        // it. The transparent background lets the container show through.
        flContainer.addView(webWiew, 0, params);

    }

    @Override
    public void setTitle(int id) {
        tvTitle.setText(id);
    }

    /**
     * 创建Presenter实例
     *
     * @return presenter
     */
    @Override
    public HelpPresenter createPresenter() {
        return new HelpPresenter();
    }

    /**
     * 初始化WebView
     */
    public final void initWebView() {
        webWiew.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Page progress, from 0 to 100, is passed to the presenter as is.
                presenter.onProgress(newProgress);
            }
        });

        // 设置代理
        webWiew.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debugLong(TAG, "WebView_onPageFinished");
                // The presenter gets the finished URL, which it can use to update the screen.
                presenter.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // This older error callback only logs. The API 23 overload below funnels into it.
                Logger.debugLong(TAG, "WebView_onReceivedError_errorCode = " + errorCode + "；" + "errorCode = " + description + "；" + "failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
                // No message is shown to the user; only a debug line is logged.
                Logger.debugLong(TAG, "WebView_onReceivedSslError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Every navigation is handed to ACTION_VIEW, and true stops the WebView from
                // loading it. If startActivity throws, for example when no app handles the URL,
                // the default result lets the WebView load it itself.
                try {
                    String urlStr = request.getUrl().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlStr));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            // Turns the request-based error into the older four-argument call. A null description
            // or URL would throw, and that exception is only printed.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                Logger.debugLong(TAG, "WebView_onReceivedError-M");

                try {
                    onReceivedError(view, error.getErrorCode(),
                            error.getDescription().toString(),
                            request.getUrl().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // String-based overload with the same open-externally behaviour, plus a log of the
            // URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debugLong(TAG, "WebView_shouldOverrideUrlLoading_URL = " + url);
                // 交给外部应用打开链接
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Clients are cleared first so no callbacks reach the presenter during teardown. Loading
        // empty HTML and clearing history stop the current page before destroy, and nulling the
        // field turns loadUrl into a no-op.
        if (webWiew != null) {
            // 释放WebView
            webWiew.setWebViewClient(null);
            webWiew.setWebChromeClient(null);
            webWiew.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webWiew.clearHistory();
            webWiew.destroy();
            webWiew = null;
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * getChromePresenter and getClientPresenter both return the same presenter instance, typed as
     * WeakHolder.
     */
    public static WeakHolder getChromePresenter(UseCourseActivity activity) {
        return activity.presenter;
    }

    public static String getTag() {
        return TAG;
    }

    public static WeakHolder getClientPresenter(UseCourseActivity activity) {
        return activity.presenter;
    }
}

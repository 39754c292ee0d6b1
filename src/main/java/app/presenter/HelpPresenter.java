/*
 * Configures a WebView for a help page and drives an ErrorView's title, loading indicator and URL.
 * setupWebView applies settings and focus handling, and clearCookies wipes stored cookies.
 * loadHelpPage builds a help URL stamped with today's date and hands it to the view. onProgress
 * shows the loading indicator on its first call only, and onPageFinished dismisses it.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.api.core.WeakHolder;
import app.log.util.Logger;
import app.ui.contract.ErrorView;

import com.beltatra.tici.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HelpPresenter extends WeakHolder<ErrorView> {
    private final static String TAG = HelpPresenter.class.getSimpleName();

    /**
     * Cleared by the first onProgress call so that later progress updates do not show loading
     * again.
     */
    private boolean firstLoad = true;

    /**
     * Starts a cookie sync, then removes session cookies and all other cookies from the
     * process-wide CookieManager.
     */
    public void clearCookies(Context context){
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * The url argument is not checked; any finished page dismisses the indicator.
     */
    public void onPageFinished(String url) {
        if (isAlive()) {
            getView().dismissLoading();
        }
    }

    /**
     * newProgress is not used; only whether this is the first call matters.
     */
    public void onProgress(int newProgress) {
        if (firstLoad) {
            if (isAlive()) {
                getView().showLoading();
            }
            firstLoad = false;
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        //是否开启JavaScript脚本的支持
        settings.setJavaScriptEnabled(true);
        //允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用或禁用DOM Storage存储API的字段，默认值为false
        settings.setDomStorageEnabled(true);

        //支持viewport标签指定的宽度
        settings.setUseWideViewPort(true);
        //以概览模式加载页面，缩小内容以适应屏幕宽度
        settings.setLoadWithOverviewMode(true);

        //设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //设定web view是否应该加载图片资源。
        settings.setLoadsImagesAutomatically(true);
        //设置 webView 的渲染优先级。参数可用:RenderPriority.HIGH ;RenderPriority.LOW ;RenderPriority.NORMAL。
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //启用或禁用Application Caches缓存API的字段，默认值为false
        settings.setAppCacheEnabled(true);

        // Mixed-content mode can only be set from API 21 up; older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上不加载 https 页面里的 http 资源
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // On press or release, a WebView that lacks focus requests it from touch so the page can
        // take key input; returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocusFromTouch();
                    }
                    break;
            }
            return false;
        });
        // Passing true also deletes the cached files on disk, not just the in-memory cache.
        webView.clearCache(true);
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
    }

    public void loadHelpPage() {
        if (isAlive()) {
            getView().setTitle(R.string.use_course);

            String format = "https://www.helpsite.example/about/help.html?t=%s";
            // The query parameter is today's date as an eight-digit year-month-day string in the
            // default time zone, so the URL changes from one day to the next.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
            String today = format1.format(new Date(System.currentTimeMillis()));
            String helpUrl = String.format(format, today);
            Logger.debugLong(TAG, "加载的链接 = " + helpUrl);
            getView().loadUrl(helpUrl);
        }
    }
}

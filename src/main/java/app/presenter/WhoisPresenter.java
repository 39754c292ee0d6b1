/*
 * Looks up whois registration data for a domain by loading a whois web page in an offscreen
 * WebView, pulling its HTML back through a JavaScript bridge and parsing fields out of it with
 * regular expressions. It also keeps a search history, capped at ten entries by addHistory, in
 * local storage. queryDomain finds a domain in the input and calls loadWhoisPage, which builds the
 * WebView on first use, records the history entry and loads the page. onPageFinished sends the
 * HTML to JsBridge.parseHTML, and parseWhoisResult then either schedules a reload, up to ten
 * retries, or posts the parsed fields to showDomainInfo on the main thread.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import app.api.core.WeakHolder;
import app.cache.CacheManager;
import app.log.util.Logger;
import app.log.util.NetworkUtils;
import app.log.util.RegexUtils;
import app.media.util.AppContext;
import app.ui.contract.SettingsView;

import com.blankj.utilcode.util.TimeUtils;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.HASearchHistoriesAdapter;
import com.beltatra.tici.module.holder.HASearchHistoryVH;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhoisPresenter extends WeakHolder<SettingsView> implements HASearchHistoryVH.OnHistoryClickListener {

    public static final String TAG = "t1";

    public WebView webView;
    public String domain;
    /**
     * Newest query first; addHistory caps the list at ten entries, and saveHistories writes it to
     * the cache joined by "|".
     */
    public final List<String> histories = new ArrayList<>();
    public HASearchHistoriesAdapter historyAdapter;
    /**
     * Number of reloads done for the current domain: queryDomain resets it to 0, retryQuery adds
     * one, and parseWhoisResult stops retrying once it reaches 10.
     */
    public int queryRetryCount;
    /**
     * Set to true once a page has been parsed; updateResultState shows or hides the result block
     * from this flag.
     */
    public boolean hasDomainInfo;

    /**
     * 初始化本地查询历史
     */
    public void initHistories() {
        loadHistoriesFromStore();
    }

    public void bindHistoryList(Context context,RecyclerView historyList){
        historyAdapter = new HASearchHistoriesAdapter(context);
        historyAdapter.setHistories(histories);
        historyAdapter.setListener(this);
        historyList.setAdapter(historyAdapter);
    }
    public void addHistory(String query){
        if(TextUtils.isEmpty(query)) return;
        int idx = -1;
        //查找是否有重复的，有则更新它
        for (int i = 0, size = histories.size(); i < size; i++) {
            if (query.equals(histories.get(i))) {
                idx = i;
                break;
            }
        }
        // An existing entry is moved to the front instead of duplicated; a new entry added to a
        // full list of 10 first drops the oldest one at the end, so the list still holds 10.
        if (idx != -1) {
            histories.remove(idx);
        } else {
            if (histories.size() > 9) histories.remove(histories.size() - 1);
        }
        histories.add(0, query);

        notifyHistoryChanged();
        saveHistories();
    }

    public final void notifyHistoryChanged() {
        if(historyAdapter != null){
            historyAdapter.notifyDataSetChanged();
        }
    }

    public void removeHistory(String query) {
        if(TextUtils.isEmpty(query)) return;
        int idx = -1;
        for (int i = 0, size = histories.size(); i < size; i++) {
            if (query.equals(histories.get(i))) {
                idx = i;
                break;
            }
        }
        if(idx != -1) histories.remove(idx);
        notifyHistoryChanged();
        saveHistories();
    }

    /**
     * 加载本地历史查询记录
     */
    public final void loadHistoriesFromStore() {
        histories.clear();
        String result = CacheManager.getInstance()
                .getString("website_fraud_query_histories", "");
        if (!TextUtils.isEmpty(result)) {
            // split takes a regex, so the bar is escaped; an empty stored string leaves the list
            // empty.
            String[] datas = result.split("\\|");
            for (String item : datas) histories.add(item);
        }
    }

    /**
     * 把历史查询记录 存到 本地
     */
    public final void saveHistories() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = histories.size(); i < size; i++) {
            String item = histories.get(i);
            // The separator goes only between items; for example, [a.com, b.net] is stored as
            // "a.com|b.net".
            if (sb.length() != 0) sb.append("|");
            sb.append(item);
        }
        Logger.debugLong(TAG, "保存本地的搜索记录 = " + sb.toString());
        CacheManager.getInstance()
                .putString("website_fraud_query_histories", sb.toString());
    }

    @Override
    public void onKeywordClick(View v, int position) {
        Logger.debugLong(TAG, "onClickHistoryItem = "+position);
        if(histories.size() > position){
            String query = histories.get(position);
            if(isAlive()){
                getView().setDomainInput(query);
                getView().hideSoftInput();
            }
            queryDomain(query);
        }
    }

    @Override
    public void onRemoveClick(View v, int position) {
        if (histories.size() > position) removeHistory(histories.get(position));
    }

    public void queryDomain(String query){
        String domain = RegexUtils.findFirstMatch(query,
                "([a-zA-Z0-9]+(-[a-zA-Z0-9]+)*\\.)+[a-zA-Z]{2,}");
        if(TextUtils.isEmpty(domain)){
            if(isAlive()) {
                getView().setResultCode(R.string.please_input_correct_domain_tips);
            }
            return;
        }
        queryRetryCount = 0;
        loadWhoisPage(domain);
    }

    private void retryQuery(){
        queryRetryCount += 1;
        loadWhoisPage(domain);
    }

    public final void loadWhoisPage(String domain){
        // The WebView is built once with the application context and then reused; the bridge and
        // client are attached before the first load, so onPageFinished can reach parseHTML.
        if(webView == null){
            //初始化一个WebView
            webView = new WebView(AppContext.getAppContext());
            configureWebView(webView);
            setupWebViewClient(webView);
            setupCookies(webView);
        }
        // The field keeps the domain so that retryQuery reloads the same one.
        this.domain = domain;
        String url = "https://whois.cloud.tencent.com/domain?domain=" + domain;
        if(isAlive()){
            getView().showLoading();
            getView().setDomainInput(this.domain);
        }
        // Every load, including each retry, moves the domain to the front of the history and saves
        // it.
        addHistory(this.domain);
        webView.loadUrl(url);
    }

    public void destroyWebView() {
        WebView wv = webView;
        if (wv != null) {
            // The clients are detached and a blank page is loaded before destroy; webView is set
            // to null so the next loadWhoisPage builds and configures a new one.
            wv.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 供网页调用：接收整个页面的html并从中取出whois注册信息
     */
    public class JsBridge {
        @JavascriptInterface
        public void loadUserInfo(String name,String telephone){

        }
        @JavascriptInterface
        public void parseHTML(String arg) {
            // The full page HTML is logged before matching.
            Logger.infoLong(TAG, "解析到的网页内容 = " + arg);
            // The lookbehind and lookahead keep just the text between the whois-english-detail
            // paragraph's opening tag and its closing </p>. Since . does not match line breaks,
            // that text must sit on one line or nothing is found.
            String domainInfoRegex = "(?<=class=\"whois-english-detail\">).+?(?=</p>)";
            String result = RegexUtils.findFirstMatch(arg,domainInfoRegex);
            // The WebView calls bridge methods off the main thread, which is why parseWhoisResult
            // posts all of its view work to the main handler.
            feedWhoisResult(WhoisPresenter.this, result);
        }
    }

    public static void feedWhoisResult(WhoisPresenter presenter, String info) {
        presenter.parseWhoisResult(info);
    }


    private void showQueryError(){
        if(!isAlive()) return;
        getView().dismissLoading();
    }

    public void updateResultState() {
        if(!TextUtils.isEmpty(domain) && isAlive()){
            // Applies only after a domain has been queried; the result block is shown once a page
            // has been parsed.
            getView().setResultVisible(hasDomainInfo);
        }
    }

    private void showDomainInfo(String domain, String registerTime, String registrar,
                                String expiresTime, String updateTime, String status,
                                String dns, long timeSpanByNow) {
        updateResultState();
        if(!isAlive()) return;
        // 显示域名的注册信息
        getView().showDomain(domain);
        getView().showRegisterTime(registerTime);
        getView().showRegistrar(registrar);
        getView().showExpiresTime(expiresTime);
        getView().showUpdateTime(updateTime);
        getView().showStatus(status);
        getView().showDns(dns);
        // 风险评级
        getView().setRiskLevelVisibility(0);
        getView().setRiskTipsVisibility(0);
        // timeSpanByNow is in days and negative for past dates, and a value above -730 means under
        // two years and shows a red warning. For example, -1000 gives 1000/365 = 2 and a
        // medium-risk label, while -2000 is at or below -1825 and shows 5 years, low risk. An
        // unparsed date leaves the value at 0 and so counts as under two years.
        if (timeSpanByNow > -730) {
            getView().showRisk("不满2年，谨防诈骗", Color.RED);
        } else {
            // 转换为年数
            int day = (int) (Math.abs(timeSpanByNow) / 365);
            if(timeSpanByNow <= -1825){ //5年
                // 大于5年算低风险
                getView().showRisk("满"+day+"年，低风险", Color.rgb(134,222,132));
            }else{
                getView().showRisk("满"+day+"年，中等风险", Color.rgb(246,197,71));
            }
        }
        //处理成功
        getView().dismissLoading();
    }

    public final void parseWhoisResult(String domainInfo) {
        Logger.debugLong(TAG, "domainInfo = " + domainInfo);
        if (TextUtils.isEmpty(domainInfo)) {
            // When no detail block is found, the page is reloaded from the main thread. This
            // allows at most 10 reloads per query, after which loading is dismissed and the count
            // is reset.
            if(queryRetryCount < 10){
                AppContext.getMainHandler().post(this::retryQuery);
            }else{
                queryRetryCount = 0;
                if(isAlive()){
                    getView().dismissLoading();
                }
            }
            return;
        }
        try {
            // Removing the space after each colon lets the lookbehinds below match labels such as
            // "Domain Name:" directly; most values end at the next <br>.
            domainInfo = domainInfo.replaceAll(": ", ":");
            // 域名
            String domain = extractByRegex(domainInfo, "(?<=Domain Name:).+?(?=<br>)");
            // 注册时间
            String registerTime = extractByRegex(domainInfo, "(?<=Creation Date:).+?(?=<br>)");
            String tempTime = "";
            // Keeps only the date part, and also keeps the full 19-character date-time when
            // present; for example, "2015-03-04T12:30:45Z" gives registerTime "2015-03-04" and
            // tempTime "2015-03-04T12:30:45".
            if (registerTime.length() >= 10) {
                if(registerTime.length() >= 19){
                    tempTime = registerTime.substring(0, 19);
                }
                registerTime = registerTime.substring(0, 10);
            }
            // string2Millis returns -1 when the date cannot be parsed, and the span then stays 0;
            // otherwise the span is the day count between midnight of that date and now.
            long timeSpanByNow = TimeUtils.string2Millis(registerTime + " 00:00:00") == -1
                    ? 0 : TimeUtils.getTimeSpanByNow(registerTime+ " 00:00:00",86400000);

            // 如果有时分秒信息的话，则算出距离现在的间隔天数
            if(tempTime.length() == 19){
                // Rebuilds "2015-03-04 12:30:45" from the date and the time part after index 11;
                // if that fails to parse, the midnight-based span is kept.
                String createTime =  registerTime + " " + tempTime.substring(11);
                Logger.debugLong(TAG,"createTime = " + createTime);
                timeSpanByNow = TimeUtils.string2Millis(createTime) == -1
                        ? timeSpanByNow : TimeUtils.getTimeSpanByNow(createTime,86400000);
            }
            Logger.debugLong(TAG,"timeSpanByNow = "+timeSpanByNow+ " | tempTime = "+tempTime);

            // 到期时间
            String expiresTime = extractByRegex(domainInfo,
                    "(?<=Registrar Registration Expiration Date:).+?(?=<br>)");
            // When the registrar expiration label is absent, the Registry Expiry Date label is
            // tried instead.
            if(TextUtils.isEmpty(expiresTime)){
                expiresTime = extractByRegex(domainInfo,"(?<=Registry Expiry Date:).+?(?=<br>)");
            }
            if (expiresTime.length() >= 10) {
                expiresTime = expiresTime.substring(0, 10);
            }
            // 更新时间
            String updateTime = extractByRegex(domainInfo, "(?<=Updated Date:).+?(?=<br>)");
            if (updateTime.length() >= 10) {
                updateTime = updateTime.substring(0, 10);
            }
            // 域名状态
            String status = extractByRegex(domainInfo,
                    "(?<=Domain Status:).+?(?=\\b)");
            // 域名的域名服务器DNS
            String dns = extractByRegex(domainInfo,
                    "(?<=Name Server:).+?(?=<br>)");
            // 注册公司
            String registrar = extractByRegex(domainInfo, "(?<=Registrar:).+?(?=<br>)");
            Logger.debugLong(TAG, "domain = " + domain);
            Logger.debugLong(TAG, "registerTime = " + registerTime);
            Logger.debugLong(TAG, "expiresTime = " + expiresTime);
            Logger.debugLong(TAG, "updateTime = " + updateTime);
            Logger.debugLong(TAG, "registrar = " + registrar);
            Logger.debugLong(TAG, "status = " + status);
            Logger.debugLong(TAG, "dns = " + dns);

            // Set before the post so that updateResultState inside showDomainInfo sees it; the
            // final copies are needed because a lambda can capture only effectively final locals.
            hasDomainInfo = true;
            String finalRegisterTime = registerTime;
            String finalExpiresTime = expiresTime;
            String finalUpdateTime = updateTime;
            long finalTimeSpanByNow = timeSpanByNow;
            AppContext.getMainHandler().post(()->{
                // 切换回主线程刷新UI
                showDomainInfo(domain, finalRegisterTime, registrar,
                        finalExpiresTime, finalUpdateTime, status, dns, finalTimeSpanByNow);
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while parsing only dismisses loading on the main thread; no message is
            // shown.
            AppContext.getMainHandler().post(this::showQueryError);
        }
    }

    public final String extractByRegex(String html, String regex) {
        // Returns "" for empty input or no match; multiple matches are trimmed and joined with
        // line breaks, so two Name Server entries come back as two lines.
        if (TextUtils.isEmpty(html)) return "";
        StringBuilder sb = new StringBuilder();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(html);
        while (m.find()) {
            String item = m.group();
            Logger.debugLong(TAG, regex + " match : " + item);
            if (sb.length() != 0) sb.append("\n");
            sb.append(item.trim());
        }
        return sb.toString();
    }

    public void setupCookies(WebView wv) {
        try{
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop there is no per-WebView third-party setting, so cookies are
                // accepted globally; in both cases cookies are then written out to storage.
                cookieManager.setAcceptThirdPartyCookies(wv,true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            CookieManager.setAcceptFileSchemeCookies(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void setupWebViewClient(WebView wv) {
        if (wv != null) {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Reads the presenter's current webView, which destroyWebView sets to null.
                    if (getWebView(WhoisPresenter.this) != null) {
                        // js解析整个html页面
                        String jsFunc =
                                "javascript:window.android.parseHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
                        // The HTML is wrapped in head tags and passed as one string to the bridge
                        // registered as android in configureWebView.
                        getWebView(WhoisPresenter.this).loadUrl(jsFunc);
                    }
                }

                // Any certificate error cancels the load instead of proceeding.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // 遇到证书错误则终止连接
                    handler.cancel();
                }
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled","ClickableViewAccessibility","AddJavascriptInterface"})
    public void configureWebView(WebView wv) {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true); // 开启了JS
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setDomStorageEnabled(true);//启用本地DOM存储API
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);

        Logger.debugLong(TAG, "WebView UserAgent = "+ settings.getUserAgentString());
        // The default user agent is logged and then replaced with the one from NetworkUtils.
        settings.setUserAgentString(NetworkUtils.getUserAgent(AppContext.getAppContext()));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //提高页面的加载效率
        settings.setLoadsImagesAutomatically(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // File URLs may not read other files or other origins, and mixed http content is
            // blocked on Lollipop and later.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            settings.setSafeBrowsingEnabled(false);
        }

        // Taps give the WebView focus when it lacks it; returning false lets the WebView handle
        // the touch as usual.
        wv.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocusFromTouch();
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
        // The name "android" must match window.android in the script injected by onPageFinished.
        wv.addJavascriptInterface(new JsBridge(), "android");
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.requestFocus();
    }

    public static WebView getWebView(WhoisPresenter presenter) {
        return presenter.webView;
    }

    public static String getTag() {
        return TAG;
    }


}

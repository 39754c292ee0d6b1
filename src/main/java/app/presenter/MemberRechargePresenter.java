/*
 * Drives a membership purchase screen: loadRechargeList fetches the combos and promotion detail,
 * applyCombos decides which combos can be bought and preselects one, and updatePriceView shows the
 * price of the selected combo. requestPrepay asks the server for a prepay order for the selected
 * combo, and handlePrepay then either refreshes the user directly, opens an H5 payment page in a
 * kept WebView, or starts a WeChat app payment and registers a receiver for its result. The
 * app-payment result arrives through PayResultReceiver, and success leads to refreshUserInfo,
 * which stores the new user, posts a refresh event and closes the page when the VIP level or
 * expiry changed. For the H5 path, resumeAfterPay asks the view for a delayed refresh once the
 * external payment app returns. The combos list and its selected flags, plus needsUserRefresh, are
 * the state the methods share, and every view call is guarded by isAlive.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.account.UserSession;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.callback.RechargeCallback;
import app.api.impl.RechargeApiImpl;
import app.event.RefreshUserInfoEvent;
import app.log.util.DecimalUtils;
import app.log.util.Logger;
import app.log.util.StringMasker;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.ActionView;
import app.client.core.module.image.ImageLoader;
import app.client.core.wechat.WxConfig;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.MemberCombosAdapter;
import com.beltatra.tici.module.bean.MemberCombo;
import com.beltatra.tici.module.bean.PromotionCodeDetail;
import com.beltatra.tici.module.bean.RechargeListDataV2;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.module.holder.MemberComboItemVH;
import com.beltatra.tici.wxapi.WXPrepay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员购买
 */
public class MemberRechargePresenter extends WeakHolder<ActionView> implements MemberComboItemVH.OnMemberComboClickListener {

    /**
     * applyCombos clears and refills this list in place; the selected flag on its items is what
     * getSelectedRechargeId and updatePriceView read as the current choice.
     */
    public List<MemberCombo> combos = new ArrayList<>();
    /**
     * Serves prepay creation, the combo list and the user fetch; each result comes back through a
     * ResultCallback with separate failure, error and success branches.
     */
    public RechargeCallback payRepository = new RechargeApiImpl();
    public MemberCombosAdapter adapter;
    /**
     * Set from the list response and may be null; its favour amount is subtracted in
     * updatePriceView only when promotionApplied is true and the combo vip is above 1.
     */
    public PromotionCodeDetail promotionCodeDetail;
    /**
     * Non-null from registerPayReceiver until unregisterPayReceiver runs with a live view.
     */
    public PayResultReceiver payResultReceiver;
    public WebView webView;
    public boolean promotionApplied = false; //true-推广码生效；false-推广码未生效
    /**
     * Written by getSelectedRechargeId during requestPrepay and read later by handlePrepay, so it
     * reflects the combo selected when the order was requested.
     */
    public boolean needsUserRefresh = false; //true-支付前直接刷新用户数据 false-正常支付

    public static final String TAG = "q1";

    /**
     * Set when openExternalUrl manages to start the external payment activity; resumeAfterPay
     * consumes and clears it.
     */
    public boolean launchedExternalPay = false;

    /**
     * Handles the three payment result actions registered in registerPayReceiver; after any of
     * them it calls unregisterPayReceiver, so one registration serves one payment.
     */
    public class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.infoLong(TAG, "接收到微信支付结果的广播");

            if ("tici.intent.action.WXPAY_SUCCESS".equals(intent.getAction())) {
                if (isAlive()) {
                    getView().setCurrentPage(-1);
                    getView().showPayResult(R.string.pay_success, R.drawable.pay_success_img);
                }
                // The refresh runs one second later on the main thread, after the success result
                // has been shown, and it is scheduled even if the view is gone.
                AppContext.getMainHandler().postDelayed(() -> refreshAfterPaySuccess(), 1000);
            } else if ("tici.intent.action.WXPAY_CANCEL".equals(intent.getAction())) {
                if (isAlive()) {
                    getView().showPayResult(R.string.pay_cancel, R.drawable.pay_error_img);
                }
            } else if ("tici.intent.action.WXPAY_FAILED".equals(intent.getAction())) {
                if (isAlive()) {
                    getView().showPayResult(R.string.pay_failed, R.drawable.pay_error_img);
                }
            }
            // Runs for every received action, including one matching none of the three branches.
            unregisterPayReceiver();
        }

        // 支付成功刷新数据
        private void refreshAfterPaySuccess() {
            if (isAlive()) {
                getView().hideLoading();
            }
            // Passing true makes refreshUserInfo show the loading indicator again while the user
            // is fetched.
            refreshUserInfo(true);
        }

    }

    /**
     * 去支付
     */
    public void requestPrepay() {
        // Nothing happens with an empty combo list. If no combo is selected, the id below is an
        // empty string and is still sent.
        if (combos.size() > 0) {
            String userAccount = UserSession.getInstance().getPhone();
            // Must run before the prepay reply arrives, because it sets needsUserRefresh, which
            // handlePrepay reads.
            String payTypeId = this.getSelectedRechargeId();
            String userId = UserSession.getInstance().getUserId();
            String pass = UserSession.getInstance().getPass();

            if (isAlive()) {
                getView().showLoading();
            }

            // The channel in the server's reply, not the one requested here, decides the payment
            // path in handlePrepay.
            payRepository.createPrepay(userAccount, userId, pass, payTypeId, "", "wxpay_app", new ResultCallback<WXPrepay, String>() {
                @Override
                public void onFailure(String ex, Exception e) {
                    if (isAlive()) {
                        getView().dismissLoading();
                        getView().showMessage(ex);
                    }
                }


                @Override
                public void onError(String message) {
                    if (isAlive()) {
                        getView().dismissLoading();
                        getView().showMessage(message);
                    }
                }

                @Override
                public void onSuccess(WXPrepay prepay) {
                    handlePrepay(prepay);
                }

            });
        }
    }

    /**
     * Rebuilds the shared list from fresh data, enabling only the combos the current user may buy,
     * preselecting the first of them, and telling the view whether anything is purchasable.
     */
    public final void applyCombos(@NonNull List<MemberCombo> combosData) {
        combos.clear();
        int defaultIndex = -1;
        int defaultVip = UserSession.getInstance().getVip();

        for (int i = 0; i < combosData.size(); i++) {
            MemberCombo combo = combosData.get(i);
            int vip = combo.getVip();
            // A combo is enabled when its level is at least the user's level, except that user
            // level 20 disables all of them. Example: user level 2 with combos of levels 1, 2, 3
            // disables the first, enables the others and selects the level-2 combo.
            if (vip >= defaultVip && defaultVip != 20) {
                combo.setEnable(true);
                if (defaultIndex == -1) {
                    // 默认选中第一个可以购买的会员V
                    defaultIndex = i;
                    combo.setSelected(true);
                }
            } else {
                combo.setEnable(false);
            }

            combos.add(combo);
        }
        // defaultIndex stays -1 when no combo is enabled, including for an empty list, and the
        // view is then marked not purchasable.
        if (defaultIndex != -1) {
            if (isAlive()) {
                getView().setPurchasable(true);
            }
        } else {
            if (isAlive()) {
                getView().setPurchasable(false);
            }
        }
    }

    /**
     * Wires a new adapter to the combos list and to this presenter as click listener;
     * notifyAdapterChanged does nothing until this has run.
     */
    public void initAdapter(Context context, RecyclerView recyclerView) {
        adapter = new MemberCombosAdapter(context);
        adapter.setCombos(combos);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions at or past the end of the list are ignored. Selection is exclusive: only the
        // clicked item keeps its flag, then the list and the price are refreshed.
        if (combos != null && combos.size() > position) {
            for (int i = 0; i < combos.size(); i++) {
                MemberCombo data = combos.get(i);
                if (i == position) {
                    data.setSelected(true);
                } else {
                    data.setSelected(false);
                }
            }
            notifyAdapterChanged();
            updatePriceView();
        }

    }

    /**
     * 刷新适配器
     */
    public final void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新金额显示
     */
    public final void updatePriceView() {
        // Only the first selected combo is priced; with none selected the view is left unchanged.
        for (int i = 0; i < combos.size(); i++) {
            MemberCombo combo = combos.get(i);
            if (combo.isSelected()) {
                int vip = combo.getVip();
                float price2 = combo.getPrice2();
                int discountStr = combo.getDiscount();
                // discount is a percentage, so it is divided by 100 and rounded half-up to 2
                // places. Example: price2 100 with discount 80 gives payAmount 80.
                BigDecimal discountBg = DecimalUtils.divideDouble(discountStr, 100.0, 2, BigDecimal.ROUND_HALF_UP);
                float payAmount = DecimalUtils.multiplyDouble(price2, discountBg.floatValue()).floatValue();

                float subPrice1 = 0;
                if (promotionCodeDetail != null) {
                    subPrice1 = promotionCodeDetail.getFavour();
                }

                // Example: payAmount 80 with a favour of 10 gives 70 for a combo above vip 1 while
                // promotionApplied is true; at vip 1 or with a zero favour the amount stays 80.
                if (promotionApplied == true && vip > 1 && subPrice1 > 0) {
                    payAmount = payAmount - subPrice1;
                }
                // The total saving shown in the tip, against the undiscounted price; continuing
                // the example, 100 - 70 gives 30.
                float discount = DecimalUtils.subtractDouble(price2, payAmount).floatValue();

                String discountTip = MessageFormat.format(AppContext.getString(R.string.have_discount_amount),
                        DecimalUtils.formatDouble(discount));

                if (isAlive()) {
                    getView().setOriginalPrice("\uffe5" + DecimalUtils.formatDouble(price2));
                    getView().setPayAmount(DecimalUtils.formatDouble(payAmount));
                    getView().setDiscountText(discountTip);
                    // A zero amount switches the button to the free text instead of the payment
                    // text.
                    if (payAmount == 0) {
                        getView().setPayButtonText(R.string.free_obtain);
                    } else {
                        getView().setPayButtonText(R.string.wx_pay);
                    }
                    if (price2 == payAmount) { //无优惠时
                        getView().setOriginalPriceVisibility(View.GONE);
                        getView().setDiscountVisibility(View.GONE);
                    } else {
                        getView().setOriginalPriceVisibility(View.VISIBLE);
                        getView().setDiscountVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * 注册支付监听器
     */
    public final void registerPayReceiver() {
        // Called from startWxAppPay after the payment request has been sent. The receiver is
        // registered as not exported, so other apps cannot deliver these actions to it; with no
        // view attached it is created but not registered.
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tici.intent.action.WXPAY_SUCCESS");
        intentFilter.addAction("tici.intent.action.WXPAY_CANCEL");
        intentFilter.addAction("tici.intent.action.WXPAY_FAILED");
        if (isAlive()) {
            getView().getContext().registerReceiver(payResultReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Copies the server's prepay fields into a WeChat PayReq and stores the app id in WxConfig as
     * well.
     */
    public final void startWxAppPay(WXPrepay data) { //微信APP支付
        PayReq req = new PayReq();
        req.appId = data.getAppid();
        WxConfig.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.nonceStr = data.getNonceStr();
        req.timeStamp = data.getTimeStamp();
        req.packageValue = data.get_package();
        req.sign = data.getSign();
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getAppContext(), WxConfig.appId, true);
        boolean validWxPay = api.registerApp(WxConfig.appId);
        // The request is sent, and the result receiver registered, only when registering the app
        // id with the SDK succeeds; otherwise the view gets an error code.
        if (validWxPay) {
            api.sendReq(req);
            registerPayReceiver();
        } else {
            if (isAlive()) {
                getView().setResultCode(R.string.wx_pay_register_failed);
            }
        }
    }

    // 处理支付结果
    public final void handlePrepay(WXPrepay prepay) {
        Logger.debugLong(TAG, "doProcessRechargePayResult:WXPrepay = " + prepay);

        if (needsUserRefresh) { //VIP=1 的套餐，直接刷新用户数据
            refreshUserInfo(false);
        } else {
            if (isAlive()) {
                getView().dismissLoading();
            }

            // The channel is compared case-insensitively; an unknown one is reported to the user
            // with its name filled into the message.
            String channel = prepay.getChannel();
            if ("wxpay_wap".equalsIgnoreCase(channel)) {//当H5的时候，使用WebView显示页面
                String h5Url = prepay.getH5_url();
                loadWebPay(h5Url);
            } else if ("wxpay_app".equalsIgnoreCase(channel)) {//微信app支付
                startWxAppPay(prepay);
            } else {
                if (isAlive()) {
                    String result = MessageFormat.format(AppContext.getString(R.string.pay_unknown_operation_tips), channel);
                    getView().showMessage(result);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadWebPay(String h5Url) { //微信H5支付
        // The WebView is built once and kept; every call loads its own payment page in it.
        if (webView == null) {
            webView = new WebView(AppContext.getAppContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//证书出错时取消加载
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        WebResourceRequest request) {
                    String url0 = request.getUrl().toString();
                    Logger.debugLong(TAG, "URL_0 = " + url0);
                    // Payment scheme links are handed to the system through openExternalUrl
                    // instead of loading in the WebView; returning true stops the WebView from
                    // navigating to them.
                    if (url0.startsWith("weixin://wap/pay")) {
                        openExternalUrl(url0);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }

                // Older platform versions call this string overload instead of the request one, so
                // both apply the same check.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debugLong(TAG, "URL_1 = " + url);
                    if (url.startsWith("weixin://wap/pay")) {
                        openExternalUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }

        //设置 Referer 请求头
        Map<String, String> extraHeaders = new HashMap<>();
        // Each load sends a fixed Referer header with the payment page request.
        extraHeaders.put("Referer", "https://shop.example");
        Logger.debugLong(TAG, "h5Url = " + h5Url);
        webView.loadUrl(h5Url, extraHeaders);
    }

    public final void unregisterPayReceiver() {
        // Needs a live view to reach the context; without one the reference is kept and nothing is
        // unregistered.
        if (payResultReceiver != null && isAlive()) {
            getView().getContext().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * 获取当前选择VIP支付的id
     */
    public final String getSelectedRechargeId() {
        // Returns an empty string when nothing is selected, leaving needsUserRefresh unchanged.
        String payId = "";
        for (int i = 0; i < combos.size(); i++) {
            MemberCombo data = combos.get(i);
            if (data.isSelected()) {
                payId = data.getRechargeId();

                int vip = data.getVip();
                if (vip == 1) { //VIP=1 时，需要刷新一次数据
                    needsUserRefresh = true;
                } else {
                    needsUserRefresh = false;
                }

                break;
            }
        }
        return payId;
    }

    /**
     * 显示会员信息
     */
    public void showVipInfo() {
        // Fills placeholders of zero for discount, pay amount and original price, which
        // updatePriceView replaces once a combo is selected. The phone is shown masked in the
        // middle.
        if (isAlive()) {
            String phone = UserSession.getInstance().getPhone();
            String vipText = UserSession.getInstance().getVipText();
            getView().setMaskedPhone(StringMasker.maskMiddle(phone));
            getView().setVipText(vipText);
            getView().setTitle(R.string.upgrade_vip);

            String discount = MessageFormat.format(AppContext.getString(R.string.have_discount_amount),
                    0);
            getView().setDiscountText(discount);
            getView().setPayAmount("0");
            getView().setOriginalPrice("\uffe5" + 0);
        }
    }

    /**
     * 销毁webview
     */
    public void releaseWebView() {
        // Clears the clients and loads an empty page before destroy, then drops the reference so a
        // later loadWebPay builds a new WebView.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    public void loadRechargeList() {
        if (isAlive()) {
            getView().showLoading();
        }

        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();

        payRepository.fetchRechargeList(userId, pass, new ResultCallback<RechargeListDataV2, String>() {

            @Override
            public void onFailure(String ex, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(ex);
                }
            }

            @Override
            public void onError(String message) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }
            }


            @Override
            public void onSuccess(RechargeListDataV2 data) {
                // The promotion detail is stored before applyCombos and updatePriceView run, since
                // the price reads its favour.
                promotionCodeDetail = data.getPromotionCodeDetail();
                applyCombos(data.getMemberCombos()); //初始化价格
                notifyAdapterChanged();
                updatePriceView(); //刷新价格、折扣、支付按钮文字

                if (isAlive()) {
                    getView().dismissLoading();
                }

            }
        });


    }

    public void loadGuideImage(Context context, ImageView imageView) {
        ImageLoader.getInstance().load(context, imageView, R.drawable.buy_member_guide_new);
    }

    /**
     * 刷新用户信息，并且发送事件通知其他页面更新数据状态
     *
     * @param isRefreshFinish 是否显示加载框
     */
    public void refreshUserInfo(boolean isRefreshFinish) {
        // The loading indicator is shown only when true is passed, as after a successful payment;
        // the level-1 path in handlePrepay passes false.
        if (isRefreshFinish && isAlive()) {
            getView().showLoading();
        }
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();

        payRepository.fetchUser(userId, pass, new ResultCallback<User, String>() {
            @Override
            public void onFailure(String ex, Exception e) {
                // A failure also closes the page, while an error only shows the message.
                if (isAlive()) {
                    getView().showMessage(ex);
                    getView().dismissLoading();
                    getView().finishPage();
                }
            }


            @Override
            public void onError(String message) {
                if (isAlive()) {
                    getView().showMessage(message);
                    getView().dismissLoading();
                }
            }

            @Override
            public void onSuccess(User user) {
                // The previous level and expiry are read before setUser overwrites the session, so
                // the comparison below can detect a change.
                int vip2 = UserSession.getInstance().getVip();
                String vipEnds2 = UserSession.getInstance().getVipExpire();

                UserSession.getInstance().setUser(user);

                EventBusHelper.postEvent(new RefreshUserInfoEvent()); //通知其他UI更新数据状态

                if (isAlive()) {
                    getView().dismissLoading();
                }

                int vip = user.getVip();
                String vipEnds = user.getVipExpire();
                Logger.debugLong(TAG, "支付成功，刷新数据");
                // The page closes only when the level or expiry changed. For example, a level
                // going from 1 to 2 closes it, while the same level and expiry leave it open.
                if (vip != vip2 || !vipEnds2.equals(vipEnds)) {
                    Logger.debugLong(TAG, "支付成功，刷新数据1");
                    if (isAlive()) {
                        getView().setCurrentPage(-1);
                        getView().finishPage();
                    }
                }
            }
        });
    }

    /**
     * Starts the link from the application context, which requires FLAG_ACTIVITY_NEW_TASK. Any
     * failure, such as no app handling the scheme, is printed and leaves launchedExternalPay
     * false.
     */
    public final void openExternalUrl(String url) {//跳Appcation
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getAppContext().startActivity(intent);
            launchedExternalPay = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts once per external launch: the flag is cleared first, so a later resume does nothing,
     * and the view shows loading and is asked to refresh after 2000 ms.
     */
    public void resumeAfterPay() {
        //网页支付返回时，需要手动刷新用户数据
        if (launchedExternalPay) {
            launchedExternalPay = false;
            if (isAlive()) {
                getView().showLoading();
                getView().setRefreshDelay(2000L);
            }
        }
    }
}

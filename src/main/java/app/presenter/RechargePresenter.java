/*
 * Runs a recharge screen. It loads plan versions and their durations from the payment model and
 * decides which can be chosen from the session user's VIP level, balance and super-user id. It
 * prices the selected duration with its discount and any accepted promotion code, then starts
 * payment through the WeChat SDK or an H5 page in a WebView. The versions and durations lists are
 * the same objects handed to the adapters, so they are changed in place and then the adapters are
 * notified. getSelectedRechargeId sets vipRecharge before handlePrepayResult reads it, and every
 * view call goes through get() behind an isAlive() check.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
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
import app.cache.CacheManager;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.event.RefreshUserInfoEvent;
import app.client.core.module.image.ImageLoader;
import app.api.callback.PaymentCallback;
import app.api.impl.RechargeApi;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.ShareView;
import app.log.util.ClipboardUtils;
import app.log.util.DecimalUtils;
import app.log.util.Logger;
import app.client.core.wechat.WxConfig;
import app.share.WxShareHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.ComboDurationsAdapter;
import com.beltatra.tici.module.adapter.ComboVersionsAdapter;
import com.beltatra.tici.module.bean.ComboDuration;
import com.beltatra.tici.module.bean.ComboVersion;
import com.beltatra.tici.module.bean.PromotionCodeDetail;
import com.beltatra.tici.module.bean.RechargeListData;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.module.holder.CombosItemVH;
import com.beltatra.tici.module.holder.DurationItemVH;
import com.beltatra.tici.wxapi.WXPrepay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值展示类
 * - View 接口负责相关的 View 视图操作
 * - Model 负责加工、处理数据，获取相关的数据源
 */
public class RechargePresenter extends WeakHolder<ShareView> implements CombosItemVH.OnComboClickListener, DurationItemVH.OnDurationClickListener {

    public static final String TAG = "m0";

    // 充值的数据提供者
    public PaymentCallback model = new RechargeApi();

    /**
     * Both adapters stay null until initVersionList or initDurationList runs, which is why the
     * notify methods check for null.
     */
    public ComboVersionsAdapter versionAdapter;
    public ComboDurationsAdapter durationAdapter;

    /**
     * Filled when the recharge list loads and null before that. Its favour amount and favour days
     * drive both the input hint and the price summary.
     */
    public PromotionCodeDetail promotionDetail;
    /**
     * Becomes true when the server accepts the code, or when refreshVipState fills in a super-user
     * id. Every text change resets it. The price summary applies the promotion only while it is
     * true.
     */
    public boolean promotionApplied = false;
    /**
     * Holds the last code text seen, and pay() sends it. Because it starts empty, an empty first
     * input matches and is ignored.
     */
    public String promotionCode = "";

    /**
     * Neither list is ever reassigned, because the adapters hold these exact instances. durations
     * holds only the selected version's durations, as the same objects, so selection flags set
     * through it also change that version's list.
     */
    public List<ComboVersion> versions = new ArrayList<>();
    public List<ComboDuration> durations = new ArrayList<>();

    /**
     * Created on the first H5 payment and destroyed and set to null in release(), so a later
     * payment builds a new one.
     */
    public WebView webView;

    /**
     * Set only after openUrl has started an external activity. onReturnFromBrowser uses it up
     * once.
     */
    public boolean returnedFromBrowser = false;
    /**
     * True only when refreshVipState finds neither a balance nor a super-user id. After a code is
     * accepted, it decides whether the input is enabled again.
     */
    public boolean noPromotion = false;

    /**
     * Non-null from registration until unregisterWxReceiver succeeds.
     */
    public WxPayReceiver wxReceiver;

    /**
     * Set by getSelectedRechargeId to true when the selected version's level is 1. When true,
     * handlePrepayResult launches no payment and only refreshes the user info.
     */
    public boolean vipRecharge = false;


    /**
     * The spinner shows and the input is locked while the request runs. Both failure paths unlock
     * the input and leave promotionApplied as it was, which is false after any edit. The returned
     * detail is not kept: the discount amounts come from promotionDetail, loaded with the recharge
     * list.
     */
    public final void queryPromotionCode(String code) {
        if (isAlive()) {
            get().setCodeLoadingVisibility(View.VISIBLE);
            get().setCodeInputEnabled(false);
        }
        // 用户ID
        String userId = UserSession.getInstance().getUserId();
        // 用户Pass
        String pass = UserSession.getInstance().getPass();
        model.checkPromotionCode(userId, pass, code, new ResultCallback<PromotionCodeDetail, String>() {
            @Override
            public void onSuccess(PromotionCodeDetail result) {
                // Set before the liveness check so the state is correct even without a view.
                // refreshPriceSummary guards its own view calls.
                promotionApplied = true;
                if (isAlive()) {
                    get().setCodeLoadingVisibility(View.GONE);
                    get().setCodeValidVisibility(View.VISIBLE);
                    // After a code is accepted, the input unlocks only for users who may enter
                    // codes. Otherwise it stays disabled, as queryPromotionCode left it.
                    if (noPromotion) {
                        get().setCodeInputEnabled(true);
                    }
                }
                refreshPriceSummary();
            }

            @Override
            public void onFailure(String tips, Exception e) {
                if (isAlive()) {
                    get().setCodeLoadingVisibility(View.GONE);
                    get().setCodeInputEnabled(true);
                    get().showMessage(tips);
                }
            }

            @Override
            public void onError(String errorTips) {
                if (isAlive()) {
                    get().setCodeLoadingVisibility(View.GONE);
                    get().setCodeInputEnabled(true);
                    get().showMessage(errorTips);
                }
            }
        });
    }

    /**
     * Shows loading, fetches the plan list, rebuilds the lists, and refreshes the hint and price.
     * Loading is dismissed on every outcome while the view is alive.
     */
    public void loadRechargeList() {
        if (isAlive()) {
            get().showLoading();
        }
        // 用户ID
        String userId = UserSession.getInstance().getUserId();
        // 用户Pass
        String pass = UserSession.getInstance().getPass();
        model.loadRechargeList(userId, pass, new ResultCallback<RechargeListData, String>() {
            @Override
            public void onSuccess(RechargeListData result) {
                // 处理充值列表
                promotionDetail = result.getPromotionCodeDetail();
                // The order matters. applyVersions rebuilds the lists and marks the selection, the
                // adapters redraw, and then the hint and price read that new selection.
                applyVersions(result.getComboVersions());
                notifyVersionsChanged();
                notifyDurationsChanged();
                int vipLevel = getSelectedVip();
                refreshInputCodeHint(vipLevel);
                refreshPriceSummary();
                if (isAlive()) {
                    get().dismissLoading();
                }
            }

            @Override
            public void onFailure(String tips, Exception e) {
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(tips);
                }
            }

            @Override
            public void onError(String errorTips) {
                if (isAlive()) {
                    get().dismissLoading();
                    get().showMessage(errorTips);
                }
            }
        });
    }

    /**
     * Returns the level of the first selected version, or 0 when the list is empty or nothing is
     * selected. Since 0 is not 1, the hint then takes the amount form.
     */
    public final int getSelectedVip() {
        if (versions != null && versions.size() > 0) {
            for (int i = 0; i < versions.size(); i++) {
                ComboVersion combo = versions.get(i);
                boolean versionFlag = combo.isSelected();
                if (versionFlag) {
                    return combo.getVip();
                }
            }
        }
        return 0;
    }


    /**
     * Reloads the user and replaces the session copy, then posts RefreshUserInfoEvent. It closes
     * the screen through finish2 when the VIP level or expiry differs from before the reload,
     * which is how a completed payment is detected. onFailure also closes the screen; onError only
     * shows the message.
     */
    public void refreshUserInfo(boolean showLoading) {
        if (showLoading) {
            if (isAlive()) {
                get().showLoading();
            }
        }
        // 用户ID
        String userId = UserSession.getInstance().getUserId();
        // 用户Pass
        String pass = UserSession.getInstance().getPass();
        model.loadUserInfo(userId, pass, new ResultCallback<User, String>() {
            @Override
            public void onSuccess(User user) {
                // The current values are captured here, before setUser overwrites them, so the
                // later comparison is against the state before the reload.
                int currentLevel = UserSession.getInstance().getVip();
                String curExpireTime = UserSession.getInstance().getVipExpire();

                UserSession.getInstance().setUser(user);
                // 发送缓存数据更新事件
                EventBusHelper.postEvent(new RefreshUserInfoEvent());
                if (isAlive()) {
                    get().dismissLoading();
                }
                int level = user.getVip();
                String expireTime = user.getVipExpire();
                Logger.debugLong(TAG, "支付成功，刷新数据");
                // For example, a level-2 user who renews keeps level 2, but the expiry string
                // changes, so the screen closes. If nothing changed, the screen stays open.
                if (level != currentLevel || !curExpireTime.equals(expireTime)) {
                    Logger.debugLong(TAG, "支付成功，刷新数据1");
                    if (isAlive()) {
                        get().finish2();
                    }
                }
            }

            @Override
            public void onFailure(String tips, Exception e) {
                if (isAlive()) {
                    get().showMessage(tips);
                    get().dismissLoading();
                    // 等到Toast 提示消失后退出
                    get().finish2();
                }
            }

            @Override
            public void onError(String errorTips) {
                if (isAlive()) {
                    get().showMessage(errorTips);
                    get().dismissLoading();
                }
            }
        });
    }

    /**
     * 监听推广码输入
     */
    public void onPromotionInput(String text) {
        // Text callbacks that repeat the same code are ignored, so they do not reset an accepted
        // code. Any real change hides the valid mark, drops the applied flag and reprices without
        // the promotion.
        if (promotionCode.equals(text)) {
            return;
        }
        promotionCode = text;
        if (isAlive()) {
            get().setCodeValidVisibility(View.GONE);
        }
        promotionApplied = false;
        // 刷新价格
        refreshPriceSummary();
    }

    /**
     * Losing focus with empty text clears the stored code without a request. Losing focus with any
     * text, even unchanged text, sends a new check.
     */
    public void onPromotionFocusChange(String text, boolean hasFocus) {
        Logger.debugLong(TAG, "hasFocus = " + hasFocus + "|code = " + text);
        if (!hasFocus) {
            if (isAlive()) {
                get().setCodeIdleState(true);
            }
            // 推广码输入框失去焦点
            if (TextUtils.isEmpty(text)) {
                promotionCode = "";
                return;
            }
            // 处理推广码
            queryPromotionCode(text);
        } else {
            // 推广码输入框获得焦点
            if (isAlive()) {
                get().setCodeIdleState(false);
            }
        }
    }

    public final void openUrl(String url) {
        // The activity is started from the application context rather than an activity, which is
        // why FLAG_ACTIVITY_NEW_TASK is needed. The flag is set only after startActivity returns.
        // Any exception, such as no app handling the URI, is swallowed and leaves the flag false.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必要
            AppContext.getAppContext().startActivity(intent);
            returnedFromBrowser = true;
        } catch (Exception e) {
            e.printStackTrace();
            // 都失败了，啥也不干了吧
        }
    }

    /**
     * The flag is cleared first so the check runs once per launch. The view shows loading and is
     * asked to refresh after 2000 ms.
     */
    public void onReturnFromBrowser() {
        if (returnedFromBrowser) {
            returnedFromBrowser = false;
            if (isAlive()) {
                get().showLoading();
                get().refreshDelayed(2 * 1000);
            }
        }
    }

    /**
     * 当前请求的支付参数
     */
    public void pay() {
        // Does nothing unless both lists have items. The channel is fixed to "wxpay_app".
        // getSelectedRechargeId is called before the request because it also sets vipRecharge,
        // which the success path reads.
        if (versions.size() > 0
                && durations.size() > 0) {
            // 手机号码
            String phoneNumber = UserSession.getInstance().getPhone();
            // 获取充值的ID, 支付渠道暂时写死
            String id = getSelectedRechargeId();
            // 用户ID
            String userId = UserSession.getInstance().getUserId();
            // 用户Pass
            String pass = UserSession.getInstance().getPass();
            // 推广码
            String code = promotionCode;
            if (isAlive()) {
                get().showLoading();
            }
            // 发出充值请求
            model.createPrepay(phoneNumber, userId, pass, id, code, "wxpay_app", new ResultCallback<WXPrepay, String>() {
                @Override
                public void onSuccess(WXPrepay result) {
                    handlePrepayResult(result);
                }

                @Override
                public void onFailure(String tips, Exception e) {
                    if (isAlive()) {
                        get().dismissLoading();
                        get().showMessage(tips);
                    }
                }

                @Override
                public void onError(String errorTips) {
                    if (isAlive()) {
                        get().dismissLoading();
                        get().showMessage(errorTips);
                    }
                }
            });
        }

    }

    /**
     * Rebuilds both lists against the session's VIP level. Versions above the user's level, or at
     * the same level other than 1, are eligible. Lower versions are disabled, and dropped entirely
     * when their level is 1. A level-1 version that matches the user's level is a renewal. It is
     * skipped when the super-user id is non-empty and not "0", or when it is exactly "0" and the
     * total money is above zero.
     */
    public final void applyVersions(@NonNull List<ComboVersion> originList) {
        // Clearing in place, rather than making new lists, keeps the adapters' references valid.
        versions.clear();
        durations.clear();

        int selectedVip = UserSession.getInstance().getVip();

        // 标记选中状态
        boolean hasSelected = false;
        // Example: a user at level 2 with versions at levels 1, 2 and 3. Level 1 is lower and is
        // level 1, so it is dropped. Level 2 is eligible and selected if it has durations. Level 3
        // is enabled but not selected. The result is [2, 3].
        for (int i = 0; i < originList.size(); i++) {
            ComboVersion version = originList.get(i);

            int vip = version.getVip();

            if (vip > selectedVip ||
                    (vip == selectedVip && vip != 1)) {
                List<ComboDuration> items = version.getList();
                if (items != null && items.size() > 0) {
                    version.setEnable(true);
                    ComboDuration duration = items.get(0);
                    // Each enabled version starts with its first duration selected, so switching
                    // versions in onComboClick finds a selected duration.
                    duration.setSelected(true);
                    // Only the first eligible version with durations is selected and fills
                    // durations. If none has any, durations stays empty and pay() does nothing.
                    if (!hasSelected) {
                        hasSelected = true;
                        version.setSelected(true);
                        // 添加所有的 duration
                        durations.addAll(items);
                    } else {
                        version.setSelected(false);
                    }

                } else {
                    version.setEnable(false);
                    version.setSelected(false);
                }

                versions.add(version);
                continue;
            }

            // 低于当前等级的套餐不可选
            if (vip != selectedVip) {
                version.setEnable(false);
                version.setSelected(false);
                List<ComboDuration> items = version.getList();
                if (items != null && items.size() > 0) {
                    items.get(0).setSelected(true);
                }
                if (vip != 1) {
                    versions.add(version);
                }
                continue;
            }

            // 用户有剩余的金额，或者有统帅，不应该有续费等操作
            String superId = UserSession.getInstance().getSuperUserId();
            float totalMoney = UserSession.getInstance().getMoneyAll();
            // Reaching this point means vip equals the user's level and that level is 1.
            if (!TextUtils.isEmpty(superId) && !"0".equals(superId)) {
                continue;
            }
            if ("0".equals(superId) && totalMoney > 0.0f) {
                continue;
            }

            // 用户为新人，能够续费
            List<ComboDuration> items = version.getList();
            if (items != null && items.size() > 0) {
                version.setEnable(true);
                ComboDuration duration = items.get(0);
                duration.setSelected(true);
                if (!hasSelected) {
                    hasSelected = true;
                    version.setSelected(true);
                    // 添加所有的 duration
                    durations.addAll(items);
                } else {
                    version.setSelected(false);
                }
            } else {
                version.setEnable(false);
                version.setSelected(false);
            }

            versions.add(version);
        }
    }

    /**
     * With vipRecharge set, it calls refreshUserInfo(false) and launches no payment; loading is
     * dismissed there on success. Otherwise it dismisses loading and picks the route by channel,
     * ignoring case.
     */
    public final void handlePrepayResult(WXPrepay result) {
        Logger.debugLong(TAG, "doProcessRechargePayResult:WXPrepay = " + result);

        if (vipRecharge) {
            refreshUserInfo(false);
        } else {
            if (isAlive()) {
                get().dismissLoading();
            }

            String channel = result.getChannel();
            if ("wxpay_wap".equalsIgnoreCase(channel)) {
                // 打开 H5 页面支付
                openH5Pay(result.getH5_url());
            } else if ("wxpay_app".equalsIgnoreCase(channel)) {
                launchWxPay(result);
            } else {
                // 未知的操作
                if (isAlive()) {
                    // Any other channel only shows a message that includes the channel string.
                    String tips = MessageFormat.format(AppContext.getString(R.string.pay_unknown_operation_tips), channel);
                    get().showMessage(tips);
                }
            }
        }
    }

    public final void notifyDurationsChanged() {
        if (durationAdapter != null) {
            durationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新兑换码兑换提示
     */
    public final void refreshInputCodeHint(int vipLevel) {
        // Returns early without a view, because every branch writes to it. Level 1 gets the
        // added-days hint and any other level gets the amount hint. Without promotionDetail the
        // hint is empty.
        Logger.debugLong(TAG, "doRefreshInputCodeHint");
        if (!isAlive()) {
            return;
        }
        if (promotionDetail != null) {
            if (vipLevel == 1) {
                // 会员: 添加天数形式
                int days = promotionDetail.getFavourDay();
                String daysHint = MessageFormat.format(AppContext.getString(R.string.promotion_code_add_days_hint), days);
                get().setCodeHint(daysHint);
                Logger.debugLong(TAG, "doRefreshInputCodeHint：daysHint = " + daysHint);
            } else {
                // 非会员: 减少金额形式
                float money = promotionDetail.getFavour();
                String amountHint = MessageFormat.format(AppContext.getString(R.string.promotion_code_reduce_amount_hint), DecimalUtils.formatDouble(money));
                get().setCodeHint(amountHint);
                Logger.debugLong(TAG, "doRefreshInputCodeHint：amountHint = " + amountHint);
            }
        } else {
            get().setCodeHint("");
            Logger.debugLong(TAG, "doRefreshInputCodeHint：无");
        }
    }

    /**
     * Prices only the first selected version's first selected duration. Example: price 10, num 3
     * and discount 80 give rawPrice 30. The percent is 80 / 100 = 0.80 (two decimals, half-up), so
     * the discounted price is 24. With an accepted code worth 5 at a level other than 1,
     * finalPrice is 19 and the hint shows 11 saved.
     */
    public final void refreshPriceSummary() {
        for (int i = 0; i < versions.size(); i++) {
            ComboVersion version = versions.get(i);
            boolean versionFlag = version.isSelected();
            if (versionFlag) {
                List<ComboDuration> items = version.getList();
                int vipLevel = version.getVip();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        ComboDuration duration = items.get(j);
                        boolean durationFlag = duration.isSelected();
                        if (durationFlag) {
                            float price = duration.getPrice();
                            int times = duration.getNum();
                            int discount = duration.getDiscount();
                            // 应付原价
                            float rawPrice = DecimalUtils.multiplyDouble(price, times).floatValue();
                            // 打折
                            BigDecimal percent = DecimalUtils.divideDouble(discount, 100d, 2, BigDecimal.ROUND_HALF_UP);
                            // The percent goes through floatValue, so this product is built from
                            // float inputs.
                            float discountPrice = DecimalUtils.multiplyDouble(rawPrice, percent.floatValue()).floatValue();
                            // 兑换码优惠的钱
                            float favourMoney = 0f;
                            // 兑换码优惠天数
                            int favourDays = 0;
                            String userTips = "";
                            // 最终应付的钱
                            float finalPrice = discountPrice;
                            if (promotionDetail != null) {
                                favourMoney = promotionDetail.getFavour();
                                favourDays = promotionDetail.getFavourDay();
                            }
                            // The favour values are read whenever promotionDetail exists, but they
                            // take effect only once the code has been accepted. At level 1 only
                            // the days tip changes, and the price stays at the discounted value.
                            if (promotionApplied) {
                                if (vipLevel == 1) {
                                    // 会员，添加天数
                                    if (favourDays > 0) {
                                        userTips = MessageFormat.format(AppContext.getString(R.string.promotion_code_add_days), favourDays);
                                    }
                                } else {
                                    // 非会员，减少金额
                                    if (favourMoney > 0) {
                                        // 绝对金额
                                        finalPrice -= favourMoney;
                                        userTips = MessageFormat.format(AppContext.getString(R.string.promotion_code_reduce_amount), favourMoney);
                                    }
                                }
                            }
                            // 折后价
                            float discountPrice2 = finalPrice;
                            // 总优惠
                            float amount = DecimalUtils.subtractDouble(rawPrice, discountPrice2).floatValue();
                            String hint = MessageFormat.format(AppContext.getString(R.string.have_discount_amount), DecimalUtils.formatDouble(amount));
                            if (isAlive()) {
                                get().setOriginalPrice("￥" + DecimalUtils.formatDouble(rawPrice));
                                get().setFinalPrice(DecimalUtils.formatDouble(discountPrice2));
                                get().setDiscountAmount(hint);
                                // Uses exact float equality: only a result of exactly zero
                                // switches the button to the free text.
                                if (discountPrice2 == 0f) {
                                    get().setPayButtonText(R.string.free_obtain);
                                } else {
                                    get().setPayButtonText(R.string.wx_pay);
                                }
                                // When nothing was saved, the discount and favour rows are hidden
                                // together.
                                if (rawPrice == discountPrice2) {
                                    // 不需要显示优惠信息
                                    // 折后价/折扣
                                    get().setDiscountVisibility(View.GONE);
                                    // 优惠码内容
                                    get().setFavourVisibility(View.GONE);
                                } else {
                                    // 需要显示优惠信息
                                    get().setDiscountVisibility(View.VISIBLE);
                                    get().setFavourVisibility(View.VISIBLE);
                                }

                                get().setCodeTips(userTips);
                                if (TextUtils.isEmpty(userTips)) {
                                    get().setCodeTipsVisibility(View.INVISIBLE);
                                } else {
                                    get().setCodeTipsVisibility(View.VISIBLE);
                                }
                            }
                            // Returns after the first selected duration.
                            return;
                        }

                    }
                }
                // If the selected version has no selected duration, this break leaves the view
                // unchanged.
                break;
            }
        }
    }

    public final void notifyVersionsChanged() {
        if (versionAdapter != null) {
            versionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 注册微信支付广播
     */
    public final void registerWxReceiver() {
        // Registers a fresh receiver for the three payment result actions. RECEIVER_NOT_EXPORTED
        // keeps other apps' broadcasts out. Registration needs the view's context, so it is
        // skipped when the view is gone.
        wxReceiver = new WxPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tici.intent.action.WXPAY_SUCCESS");
        intentFilter.addAction("tici.intent.action.WXPAY_CANCEL");
        intentFilter.addAction("tici.intent.action.WXPAY_FAILED");
        if (isAlive()) {
            get().getContext().registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * An inner class, so it reaches the presenter's view and methods. Each registration handles
     * one result, because onReceive unregisters at the end.
     */
    public class WxPayReceiver extends BroadcastReceiver {

        /**
         * Success shows the result, then schedules refreshAfterPay 1000 ms later on the main
         * handler. Cancel and failure only show the result. Every received broadcast ends by
         * unregistering.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.infoLong(TAG, "接收到微信支付结果的广播");
            if ("tici.intent.action.WXPAY_SUCCESS".equals(intent.getAction())) {
                // 支付成功
                if (isAlive()) {
                    get().showPayResult(R.string.pay_success, R.drawable.pay_success_img);
                }
                AppContext.getMainHandler().postDelayed(this::refreshAfterPay, 1000L);
            } else if ("tici.intent.action.WXPAY_CANCEL".equals(intent.getAction())) {
                // 支付取消
                if (isAlive()) {
                    get().showPayResult(R.string.pay_cancel, R.drawable.pay_error_img);
                }
            } else if ("tici.intent.action.WXPAY_FAILED".equals(intent.getAction())) {
                // 支付失败
                if (isAlive()) {
                    get().showPayResult(R.string.pay_failed, R.drawable.pay_error_img);
                }
            }
            // 注销广播
            unregisterWxReceiver();
        }

        /**
         * Refreshes the page, then reloads the user with loading shown. refreshUserInfo closes the
         * screen if the level or expiry changed.
         */
        private void refreshAfterPay() {
            // 刷新页面
            if (isAlive()) {
                get().refreshPage();
            }
            // 刷新用户信息
            refreshUserInfo(true);
        }
    }

    /**
     * Runs only while the view is alive, since the context comes from it. Setting the field to
     * null makes a second call do nothing.
     */
    public final void unregisterWxReceiver() {
        if (wxReceiver != null && isAlive()) {
            get().getContext().unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }


    /**
     * 根据当前选择的套餐获取 id
     *
     * @return 选中时长的充值 id，没有选中时为空串
     */
    public final String getSelectedRechargeId() {
        // Scans every version and duration instead of stopping at the first match, so a later
        // selected duration replaces an earlier one. Returns the empty string when nothing is
        // selected. As a side effect, it sets vipRecharge from the selected version's level.
        String rechargeId = "";
        for (int i = 0; i < versions.size(); i++) {
            ComboVersion version = versions.get(i);
            boolean versionFlag = version.isSelected();
            if (versionFlag) {
                if (version.getVip() == 1) {
                    vipRecharge = true;
                } else {
                    vipRecharge = false;
                }
                // 找到当前选择的
                List<ComboDuration> items = version.getList();
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        ComboDuration duration = items.get(j);
                        boolean durationFlag = duration.isSelected();
                        if (durationFlag) {
                            // 这个就是当前选中的
                            rechargeId = duration.getRechargeId();
                        }
                    }
                }
            }
        }
        return rechargeId;
    }


    // 打开 H5 页面支付
    @SuppressLint("SetJavaScriptEnabled")
    public final void openH5Pay(String url) {
        // The WebView is created once and kept; every call loads its own payment page in it.
        if (webView == null) {
            // Built on the application context and not added to any layout here. It only loads the
            // payment page and hands off its redirect.
            webView = new WebView(AppContext.getAppContext());
            // 可以运行Java script
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String uri = request.getUrl().toString();
                    Logger.debugLong(TAG, "URL_0 = " + uri);
                    if (uri.startsWith("weixin://wap/pay")) {
                        openUrl(uri);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debugLong(TAG, "URL_1 = " + url);
                    if (url.startsWith("weixin://wap/pay")) {
                        openUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }

        Map<String, String> header = new HashMap<>();
        // Sent with each payment page's own load, not with later navigations.
        header.put("Referer", "https://pay.teleprompter.example");
        Logger.debugLong(TAG, "h5Url = " + url);

        webView.loadUrl(url, header);
    }

    // 微信 SDK 支付
    public final void launchWxPay(WXPrepay payPrepay) {
        // 这个直接触发微信支付了
        PayReq request = new PayReq();
        // The app id is also stored in the shared WxConfig.appId, which the API creation below
        // reads.
        request.appId = payPrepay.getAppid();
        WxConfig.appId = payPrepay.getAppid();
        request.partnerId = payPrepay.getPartnerid();
        request.prepayId = payPrepay.getPrepayid();
        request.nonceStr = payPrepay.getNonceStr();
        request.timeStamp = payPrepay.getTimeStamp();
        request.packageValue = payPrepay.get_package();
        request.sign = payPrepay.getSign();

        // The receiver is registered only after sendReq succeeds in being sent. When registerApp
        // fails, no request is sent and the view gets the failure string.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(AppContext.getAppContext(), WxConfig.appId, true);
        boolean regFlag = mWxApi.registerApp(WxConfig.appId);
        if (regFlag) {
            mWxApi.sendReq(request);
            registerWxReceiver();
        } else {
            // 注册失败
            if (isAlive()) {
                get().setResultCode(R.string.wx_pay_register_failed);
            }
        }
    }

    /**
     * The adapter gets the presenter's durations list, so later in-place changes show after
     * notify. Clicks come back to onDurationClick.
     */
    public void initDurationList(Context context, RecyclerView mDurationList) {
        durationAdapter = new ComboDurationsAdapter(context);
        durationAdapter.setOptions(durations);
        durationAdapter.setListener(this);
        mDurationList.setAdapter(durationAdapter);
    }

    /**
     * Same wiring as for durations: the shared versions list, with clicks coming back to
     * onComboClick.
     */
    public void initVersionList(Context context, RecyclerView mVersionList) {
        versionAdapter = new ComboVersionsAdapter(context);
        versionAdapter.setOptions(versions);
        versionAdapter.setListener(this);
        mVersionList.setAdapter(versionAdapter);
    }

    /**
     * Shows zeroed prices and sets up the code area before any data arrives. It then fills the
     * lists from the model's default versions, so they have content before loadRechargeList
     * replaces them.
     */
    public void init() {
        if (isAlive()) {
            get().setTitleText(R.string.extend_use);
            String hint = MessageFormat.format(AppContext.getString(R.string.have_discount_amount), 0);
            get().setDiscountAmount(hint);
            get().setFinalPrice("0");
            get().setOriginalPrice("￥0");
        }
        // 刷新会员信息
        refreshVipState();
        applyVersions(model.getDefaultComboVersions());
    }

    /**
     * Clears the clients, loads a blank page, clears history, destroys the WebView and sets the
     * field to null, so the next H5 payment creates a new one.
     */
    public void release() {
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Positions outside the list are ignored. The clicked version's durations replace the
     * durations list with their existing selection flags, and the hint follows the new version's
     * level.
     */
    @Override
    public void onComboClick(View view, int position) {
        if (versions != null && versions.size() > position) {
            for (int i = 0; i < versions.size(); i++) {
                ComboVersion version = versions.get(i);
                if (i == position) {
                    version.setSelected(true);
                    // 刷新输入兑换码的提示信息
                    int vipLevel = version.getVip();
                    refreshInputCodeHint(vipLevel);

                    List<ComboDuration> items = version.getList();
                    durations.clear();
                    if (items != null) {
                        durations.addAll(items);
                    }
                } else {
                    version.setSelected(false);
                }
            }
            notifyVersionsChanged();
            notifyDurationsChanged();
            // 刷新价格
            refreshPriceSummary();
        }
    }

    /**
     * Sorts the user into three cases. With a balance, the code area is hidden and disabled. With
     * a super-user id other than "0", that id is shown as an accepted code and promotionApplied is
     * set, but only while the view is alive. Otherwise the input is enabled and noPromotion
     * becomes true.
     */
    public final void refreshVipState() {
        float money = UserSession.getInstance().getMoneyAll();
        if (money > 0) {
            if (isAlive()) {
                get().resetCodeViews();
                get().setCodeInputEnabled(false);
                get().setCodeAreaVisibility(View.GONE);
                get().setCodeTips("");
                get().setCodeTipsVisibility(View.INVISIBLE);
            }
            noPromotion = false;
        } else {
            // 检查用户是否有统帅
            String superId = UserSession.getInstance().getSuperUserId();
            if (!TextUtils.isEmpty(superId) && !"0".equals(superId)) {
                // 有统帅了,也没钱
                if (isAlive()) {
                    get().resetCodeViews();
                    get().setCodeInputEnabled(false);
                    get().setCodeAreaVisibility(View.VISIBLE);
                    get().setCodeTips("");
                    get().setCodeTipsVisibility(View.VISIBLE);
                    get().setCodeText(superId);
                    get().setCodeValidVisibility(View.VISIBLE);// 将优惠码设置为可用状态
                    promotionApplied = true;
                }
                noPromotion = false;
            } else {
                // 既没有钱也没有统帅，可以选择兑换码
                if (isAlive()) {
                    get().resetCodeViews();
                    get().setCodeInputEnabled(true);
                    get().setCodeAreaVisibility(View.VISIBLE);
                    get().setCodeTips("");
                    get().setCodeTipsVisibility(View.VISIBLE);
                }
                noPromotion = true;
            }
        }
    }

    /**
     * Loads the bundled guide drawable into the given view.
     */
    public void loadGuideImage(Context context, ImageView mGuideImage) {
        ImageLoader.getInstance().load(context, mGuideImage, R.drawable.buy_member_guide_new);
    }

    /**
     * Builds the share text from the cached "AUTOCUE_SHARE" value, falling back to a string
     * resource, with "$code$" replaced by the user id. It shares a web page whose link carries the
     * same id, then copies the text to the clipboard. An IOException from opening the asset skips
     * the whole share.
     */
    public void shareToWeChat(Context context) {
        try {
            // 获取需要分享的图片
            BitmapFactory.decodeStream(context.getAssets().open("share.jpg"));

            // 通过 WXAPIFactory 工厂，获取 IWXAPI 的实例
            String appId = "YOUR_WX_APP_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getAppContext(), appId, true);

            // 将应用的 appId 注册到微信
            boolean regFlag = api.registerApp(appId);
            if (regFlag) {
                String shareContent = CacheManager.getInstance().getString("AUTOCUE_SHARE", AppContext.getString(R.string.share_content));
                // 带入用户的推荐码
                String myCode = UserSession.getInstance().getUserId();
                shareContent = shareContent.replace("$code$", myCode);

                // 设置分享的链接地址
                String url = "https://www.teleprompter.example/?f=" + myCode;

                // 图标
                int icon = R.drawable.ic_logo_216;
                String title = "拍抖音经常忘词？下载星光提词器！";
                String description = "拍抖音经常忘词？下载星光提词器！";
                // 开始分享
                WxShareHelper.shareWebPage(api, url, 1,
                        icon, title, description);

                ClipboardUtils.copyToClipboard(AppContext.getAppContext(), shareContent, AppContext.getString(R.string.content_copied_tips));
            } else {
                if (isAlive()) {
                    // 无法分享
                    get().setResultCode(R.string.wx_share_failed);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly the clicked duration ends up selected. Because these objects are also in the
     * selected version's list, refreshPriceSummary and getSelectedRechargeId see the new choice.
     */
    @Override
    public void onDurationClick(View view, int position) {
        if (durations != null && durations.size() > position) {
            for (int i = 0; i < durations.size(); i++) {
                ComboDuration duration = durations.get(i);
                if (i == position) {
                    duration.setSelected(true);
                } else {
                    duration.setSelected(false);
                }
            }
            notifyVersionsChanged();
            notifyDurationsChanged();
            // 刷新价格
            refreshPriceSummary();
        }
    }
}

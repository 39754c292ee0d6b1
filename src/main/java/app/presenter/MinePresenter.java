/*
 * Fills a fragment's profile view from the UserSession singleton, reacts to three bus events, and
 * runs four share actions that each end by calling requestShareInfo. The view is held weakly, and
 * every view call is behind isAlive, so results that arrive after the view is gone leave the UI
 * untouched. The QR poster path runs share key 1 → saveShareImage, which stores the link in
 * inviteCode → checkStoragePermission → saveQrCode. When permission is missing, it detours through
 * the permission callbacks under request code 2. After a denial it can also go through app
 * settings and back via onActivityResult. loadVersionInfo registers for events and
 * unregisterEventBus undoes that registration.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.account.LoginStatusManager;
import app.account.OemManager;
import app.account.UserSession;
import app.api.callback.QrCodeCallback;
import app.api.callback.UserPaymentCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.ProfileRepository;
import app.api.impl.QrPosterSaver;
import app.cache.CacheManager;
import app.cache.PermissionConfig;
import app.event.CancelAccountEvent;
import app.event.ExitLoginEvent;
import app.event.OverlayCloseEvent;
import app.event.RefreshUserInfoEvent;
import app.log.util.ClipboardUtils;
import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;
import app.log.util.PackageUtils;
import app.log.util.StringMasker;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.media.util.TagParser;
import app.share.WxShareHelper;
import app.ui.contract.FragmentView;

import lib.permission.PermissionHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.module.view.impl.AlterPasswordActivity;
import com.beltatra.tici.module.view.impl.ContactAuthorActivity;
import com.beltatra.tici.module.view.impl.FeedbackActivity;
import com.beltatra.tici.module.view.impl.LoginHistoryActivity;
import com.beltatra.tici.module.view.impl.OrderFinanceDetailsActivity;
import com.beltatra.tici.module.view.impl.PromotionActivity;
import com.beltatra.tici.module.view.impl.SecuritySettingActivity;
import com.beltatra.tici.module.view.impl.UpgradeMemberActivity;
import com.beltatra.tici.module.view.impl.UseCourseActivity;
import com.beltatra.tici.module.view.impl.WithdrawPreviewActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view is held weakly by WeakHolder, so isAlive must be checked before each getView call.
 */
public class MinePresenter extends WeakHolder<FragmentView> {
    
    public static final String TAG = "e1";
    /**
     * Profile repository used both to fetch the user and to report share actions.
     */
    public UserPaymentCallback userRepository = new ProfileRepository();
    /**
     * Saves the QR poster; it reads inviteCode at call time, not when the share started.
     */
    public QrCodeCallback cacheStore = new QrPosterSaver();
    /**
     * Link encoded in the next saved poster; set by saveShareImage and empty until then.
     */
    public String inviteCode = "";
    /**
     * Set to 2 only by onSettingsRequestResult, so onActivityResult retries the permission check
     * only after the user was sent to app settings.
     */
    public int requestCode;
    
    /**
     * Reads every value from the session singleton on each call, so it also serves as the refresh
     * path after requestUserInfo or a RefreshUserInfoEvent.
     */
    public final void refreshUserInfo() {
        if (!isAlive()) {
            return;
        }

        String img = UserSession.getInstance().getImg();
        int vip = UserSession.getInstance().getVip();
        String phone = UserSession.getInstance().getPhone();
        getView().setIcon(img, R.drawable.img_portrait, DensityUtil.dp2px(AppContext.getAppContext(), 8.0F));
        getView().setHint(StringMasker.maskMiddle(phone));

        // The expiry check runs only for labels longer than 10 characters; shorter labels are
        // never treated as expired, so setLabel gets true.
        String label = UserSession.getInstance().getVipDesc();
        boolean expired = false;
        if (label.length() > 10) {
            expired = isExpired(UserSession.getInstance().getVipExpire());
        }

        getView().setLabel(label, !expired);

        String orderId = UserSession.getInstance().getUserId();
        float money = UserSession.getInstance().getMoney();
        getView().setSubtitle(orderId);
        getView().setTitle(" " + money);

        // Main reward rate is a fraction shown as a percentage: for example 0.15 becomes
        // formatDouble(15.0) followed by '%'.
        float reward = UserSession.getInstance().getReward();
        String rewardString = DecimalUtils.formatDouble(reward * 100.0F) + "%";

        float reward2 = UserSession.getInstance().getReward2();
        float reward3 = UserSession.getInstance().getReward3();
        float reward4 = UserSession.getInstance().getReward4();
        Logger.debugLong(TAG, "reward = " + reward + " | reward2 = " + reward2 + " | reward3 = " + reward3 + " | reward4 = " + reward4);
        // Each positive bonus appends '+', its percentage and '%'. Bonuses 0.05, 0 and 0.02
        // produce '+' 5 '%' '+' 2 '%', with each number as formatted by DecimalUtils. Zero or
        // negative bonuses add nothing.
        String badgeString = "";
        if (reward2 > 0.0f) {
            badgeString = badgeString + "+" + DecimalUtils.formatDouble(reward2 * 100.0F) + "%";
        }

        if (reward3 > 0.0f) {
            badgeString = badgeString + "+" + DecimalUtils.formatDouble(reward3 * 100.0F) + "%";
        }

        if (reward4 > 0.0f) {
            badgeString = badgeString + "+" + DecimalUtils.formatDouble(reward4 * 100.0F) + "%";
        }

        getView().showTip(rewardString);

        // An empty badge string is passed with 8, and a non-empty one with 0.
        if (TextUtils.isEmpty(badgeString)) {
            getView().showBadge(badgeString, 8);
        } else {
            getView().showBadge(badgeString, 0);
        }
        // At vip 20 or above the button gets the gray background and is hidden; below 20 it is red
        // and visible.
        if (vip >= 20) {

            if (isAlive()) {
                getView().setBackground(R.drawable.shape_round_light_gray_button);
                getView().setVisible(false);
            }
        } else if (isAlive()) {
            getView().setBackground(R.drawable.selector_circle_red_button);
            getView().setVisible(true);
        }
    }

/**
     * 注销事件总线
     */
    public void unregisterEventBus() {
        // It must pair with loadVersionInfo, which registers.
        EventBusHelper.unregisterEvent(this);
    }
    
    /**
     * Returns true for expired or unknown input and false only when a parsed time lies strictly in
     * the future.
     */
    public final boolean isExpired(String countdown) {
        // Null or empty means expired.
        if (TextUtils.isEmpty(countdown)) {
            return true;
        }
        
        try {
            int length = countdown.trim().length();
            // Values shorter than a date count as expired, except the exact literal compared on
            // the next line. That comparison uses the untrimmed string.
            if (length < 10) {
                return !"未".equals(countdown);
            }

            String time = countdown;
            // A ten-character yyyy-MM-dd value gets midnight appended so the full pattern below
            // can parse it.
            if (length == 10) {
                time = countdown.trim() + " 00:00:00";
            }

            // Any parse failure is caught below and falls through to true, as does a time equal to
            // or before now.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(time);
            long millis = date.getTime();
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis < millis) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Delivered on the main thread, so finish2 may touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAccountEvent(CancelAccountEvent event) {
        Logger.debugLong(TAG, "onCancelAccountEvent");
        if (isAlive()) {
            getView().finish2();
        }
    }
    
    /**
     * Lets other screens trigger a redraw of the session values without holding this presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserInfoEvent(RefreshUserInfoEvent event) {
        Logger.debugLong(TAG, "onRefreshUserInfoEvent");
        refreshUserInfo();
    }
    
    /**
     * Call once the view is attached; it sets the title and version text, then fills the profile.
     */
    public void loadVersionInfo() {
        // Registers on the bus unless already registered, so this method may run more than once.
        EventBusHelper.registerIfNeeded(this);
        if (isAlive()) {
            getView().showMessageRes(R.string.mine);
            String versionName = PackageUtils.getVersionName(AppContext.getAppContext());
            getView().showNotice("V" + versionName);
        }
        refreshUserInfo();
    }

    /**
     * Acts only for the channel "qq" (any case), read from the manifest meta-data key
     * UMENG_CHANNEL.
     */
    public void checkChannelUpdate() {
        String channel = PackageUtils.getMetaData(AppContext.getAppContext(), "UMENG_CHANNEL");

        Logger.debugLong(TAG, "CHANNEL = " + channel);

        if ("qq".equalsIgnoreCase(channel)) {

            String onlineData = CacheManager.getInstance().getString("platform_online_data", "");

            // Reads the "tencent" tag from the cached platform data, using 0 when it is missing.
            int versionCode = TagParser.parseIntTag(onlineData, "tencent", 0);

            Logger.debugLong(TAG, "CHANNEL = " + channel + " | VER = " + versionCode);

            // If the installed version code is above the cached one, the view scrolls to top;
            // otherwise it reloads. For example, installed 121 against cached 120 scrolls, and 120
            // against 120 reloads. With no cached tag, any positive version scrolls.
            if (PackageUtils.getVersionCode(AppContext.getAppContext()) > versionCode) {

                if (isAlive()) {
                    getView().scrollToTop();
                }
            } else if (isAlive()) {
                getView().reload();
            }
        }
    }

    /**
     * Rationale callback for the storage request: only request code 2 builds a message, so any
     * other code shows nothing.
     */
    public void onStorageRationale(int requestCode, List<String> permissions) {
        String title = AppContext.getString(R.string.warm_remind);
        String cancelText = AppContext.getString(R.string.cancel);
        String openText = AppContext.getString(R.string.open_permission);
        
        String permissionName = null;
        if (requestCode == 2) {
            permissionName = MessageFormat.format(AppContext.getString(R.string.save_qr_code_permission_tips),
                            AppContext.getString(R.string.permission_storage));
        }
        
        if (!TextUtils.isEmpty(permissionName) && isAlive()) {
            getView().showContent(title, permissionName, cancelText, openText, requestCode);
        }
    }
    
    /**
     * Falls back to a toast when registerApp fails. requestShareInfo runs whether or not the share
     * happened.
     */
    public final void shareToWeChatFriend(Context context, String shareLink) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        if (api.registerApp("YOUR_WX_APP_ID")) {
            int icon = OemManager.getInstance().getCurrentOemDetail().getShareLogo();
            String shareDesc = "拍抖音经常忘词？下载提词器APP";
            String publicName = "提词器";
            Logger.debugLong(TAG, "分享到好友的描述 = " + shareDesc + " | 图标 = " + icon);
            // Scene 0 here, against 1 in the moments variant. The title slot gets the short name,
            // and the description slot gets the longer text.
            WxShareHelper.shareWebPage(api, shareLink, 0, icon, publicName, shareDesc);
        } else if (isAlive()) {
            getView().showToastRes(R.string.please_install_wx);
        }
        
        requestShareInfo();
    }

    /**
     * Grant callback: for code 2 it saves the poster with the fragment's context and the
     * inviteCode stored earlier.
     */
    public void onStoragePermissionGranted(int requestCode, List<String> permissions) {
        if (requestCode == 2) {
            if (isAlive()) {
                saveQrCode(getView().getFragment().getContext());
            }
        }
    }

    /** The user's share link: it carries the user's id as the inviter, and the OEM id. */
    public static String shareLink() {
        // MessageFormat puts the user id into {0} and the OEM id into {1}.
        String linkTemplate = "https://www.share-site.example/?f={0}&o={1}";
        return MessageFormat.format(linkTemplate,
                        UserSession.getInstance().getUserId(), OemManager.getInstance().getOemId());
    }

    /**
     * Key 0 copies the link, 1 saves a QR poster, 2 shares to a WeChat friend and 3 shares to
     * Moments; any other key does nothing.
     */
    public void share(Context context, int key) {
        String shareLink = shareLink();
        Logger.debugLong(TAG, "分享的链接 = " + shareLink);
        switch(key) {
            case 0:
                copyShareLink(context, shareLink);
                break;
            case 1:
                saveShareImage(context, shareLink);
                break;
            case 2:
                shareToWeChatFriend(context, shareLink);
                break;
            case 3:
                shareToWeChatMoments(context, shareLink);
        }

    }
    
    /**
     * Same flow as shareToWeChatFriend, but with scene 1 and the description passed before the
     * title.
     */
    public final void shareToWeChatMoments(Context context, String shareLink) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        if (api.registerApp("YOUR_WX_APP_ID")) {
            int icon = OemManager.getInstance().getCurrentOemDetail().getShareLogo();
            String shareDesc = "拍抖音经常忘词？下载提词器APP";
            String publicName = "拍抖音经常忘词？下载提词器APP";
            Logger.debugLong(TAG, "分享到朋友圈的描述 = " + shareDesc + " | 图标 = " + icon);
            WxShareHelper.shareWebPage(api, shareLink, 1, icon, shareDesc, publicName);
        } else if (isAlive()) {
            getView().showToastRes(R.string.please_install_wx);
        }

        requestShareInfo();
    }

    /**
     * Ignores the incoming request code and relies on the field set by onSettingsRequestResult.
     * Returning from settings with code 2 stored re-runs the permission check.
     */
    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        if (this.requestCode == 2) {
            checkStoragePermission();
        }

    }

    /**
     * The link must be stored before the check, because saveQrCode may run later from the grant
     * callback and reads only the field.
     */
    public final void saveShareImage(Context context, String shareLink) {
        inviteCode = shareLink;
        checkStoragePermission();
        requestShareInfo();
    }

    /**
     * If permission is already held, the poster is saved at once. Otherwise code 2 is requested,
     * and the result returns through onStorageRationale, onStoragePermissionGranted or
     * onStoragePermissionDenied.
     */
    public void checkStoragePermission() {
        if (isAlive()) {
            Fragment fragment = getView().getFragment();
            String[] permissions = PermissionConfig.STORAGE_PERMISSIONS;
            if (PermissionHelper.hasFragmentPermissions(fragment, permissions)) {
                saveQrCode(getView().getFragment().getContext());
            } else {
                PermissionHelper.requestFragmentPermissions(getView().getFragment(), 2, permissions);
            }
        }
    }

    /**
     * Re-fetches the profile with the stored user id and password. Every outcome calls
     * setTabIndex(500), and only success updates the session and redraws.
     */
    public void requestUserInfo() {
        String orderId = UserSession.getInstance().getUserId();
        String password = UserSession.getInstance().getPass();
        userRepository.fetchUserProfile(orderId, password, new ResultCallback<User, String>() {

            @Override
            public void onFailure(String message, Exception e) {

                if (isAlive()) {
                    getView().setTabIndex(500);
                    getView().showMessage(message);
                }
            }

            @Override
            public void onError(String message) {
                if (isAlive()) {
                    getView().setTabIndex(500);
                    getView().showMessage(message);
                }
            }


            // Stores the user first so that refreshUserInfo reads the new values.
            public void onSuccess(User result) {
                UserSession.getInstance().setUser(result);
                refreshUserInfo();
                if (isAlive()) {
                    getView().setTabIndex(500);
                }

            }
        });
    }

    /**
     * Shows a confirm dialog built from the exit tips, cancel and confirm strings.
     */
    public void showExitLoginDialog() {
        if (isAlive()) {
            getView().showTabs(R.string.exit_login_tips, R.string.cancel, R.string.confirm);
        }
    }
    
    /**
     * Reports a share action with the value 4 for the stored user. All three outcomes are ignored,
     * so failures are silent.
     */
    public final void requestShareInfo() {
        String orderId = UserSession.getInstance().getUserId();
        String password = UserSession.getInstance().getPass();
        userRepository.updateUserInfo(orderId, password, 4, new ResultCallback<String, String>() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onFailure(String message, Exception e) {
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    public void openAlterPasswordPage() {
        if (isAlive()) {
            getView().navigateTo(AlterPasswordActivity.class);
        }
    }

    public void openUpgradeMemberPage() {
        if (isAlive()) {
            getView().navigateTo(UpgradeMemberActivity.class);
        }
    }

    public void openContactAuthorPage() {
        if (isAlive()) {
            getView().navigateTo(ContactAuthorActivity.class);
        }
    }

    /**
     * Only code 2 is remembered and sent to app settings; the stored code is what onActivityResult
     * later checks.
     */
    public void onSettingsRequestResult(int requestCode) {
        if (requestCode == 2) {
            this.requestCode = requestCode;

            if (isAlive()) {
                PermissionHelper.openFragmentAppSettings(getView().getFragment());
            }
        }

    }

    public void openUseCoursePage(Activity activity) {
        if (isAlive()) {
            getView().navigateTo(UseCourseActivity.class);
        }
    }

    public void openFeedbackPage() {
        if (isAlive()) {
            getView().navigateTo(FeedbackActivity.class);
        }
    }

    public void openPromotionPage() {
        if (isAlive()) {
            getView().navigateTo(PromotionActivity.class);
        }
    }

    public void openSecuritySettingPage() {
        if (isAlive()) {
            getView().navigateTo(SecuritySettingActivity.class);
        }
    }

    /**
     * Denial callback: for code 2 it builds a message from the storage permission name and the app
     * name, passed twice. It offers a settings button, whose choice returns through
     * onSettingsRequestResult.
     */
    public void onStoragePermissionDenied(int requestCode, List<String> permissions) {
        String title = AppContext.getString(R.string.warm_remind);
        String cancelText = AppContext.getString(R.string.cancel);
        String settingText = AppContext.getString(R.string.to_setting);
        String name = AppContext.getString(com.beltatra.tici.R.string.app_name);
        
        String permissionName = null;
        if (requestCode == 2) {
            permissionName = MessageFormat.format(AppContext.getString(R.string.must_app_update_permission_tips),
                            AppContext.getString(R.string.permission_storage), name, name);
        }
        
        if (!TextUtils.isEmpty(permissionName) && isAlive()) {
            getView().shareContent(title, permissionName, cancelText, settingText, requestCode);
        }
    }
    
    /**
     * Copies the link with a confirmation text, then reports the share.
     */
    public final void copyShareLink(Context context, String shareLink) {
        ClipboardUtils.copyToClipboard(context, shareLink, context.getString(R.string.link_copied));
        requestShareInfo();
    }

    public void onPermissionCancelled(int requestCode) {

    }
    
    /**
     * Returns the cached share tip, or an empty string when none is cached.
     */
    public String getAutoCueShareTips() {
        return CacheManager.getInstance().getString("AUTOCUE_SHARE_TIPS", "");
    }

    /**
     * No thread mode is given, so EventBus runs this on the posting thread, and logout's view
     * calls run there too.
     */
    @Subscribe
    public void onExitLoginEvent(ExitLoginEvent event) {
        logout();
    }
    
    /**
     * Clears auto, manual and login flags and the stored credentials before wiping the session. It
     * then tells overlays to close and moves to the login history screen.
     */
    public void logout() {
        LoginStatusManager.getInstance().setAutoLogin(false);
        LoginStatusManager.getInstance().setManualLogin(false);
        LoginStatusManager.getInstance().setLogin(false);
        LoginStatusManager.getInstance().setUserName("");
        LoginStatusManager.getInstance().setPassword("");
        LoginStatusManager.getInstance().setDisplayedUserName("");
        UserSession.getInstance().clear();

        // Posted after the session is cleared, so receivers already see the logged-out state.
        OverlayCloseEvent closeEvent = new OverlayCloseEvent();
        EventBusHelper.postEvent(closeEvent);
        if (isAlive()) {
            getView().navigateTo(LoginHistoryActivity.class);
            getView().finish2();
        }
    }

    /**
     * The loading indicator is dismissed in onError, onFailure and onSuccess.
     */
    public void saveQrCode(Context context) {
        // Shows loading before the async save. Each of the three callbacks dismisses it and shows
        // the returned text, including the success result.
        if (isAlive()) {
            getView().showLoading();
        }
        String orderId = UserSession.getInstance().getUserId();
        // Passes the current inviteCode, which is empty if saveShareImage never ran.
        cacheStore.saveQrCode(context, orderId, inviteCode, new ResultCallback<String, String>() {
            public void onError(String message) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }
            }

            @Override
            public void onFailure(String message, Exception e) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }
            }

            public void onSuccess(String result) {
                if (isAlive()) {
                    getView().dismissLoading();
                    getView().showMessage(result);
                }
            }


        });
    }

    public void onSettingsDismissed(int requestCode) {

    }

    public void openWithdrawPreviewPage() {
        if (isAlive()) {
            getView().navigateTo(WithdrawPreviewActivity.class);
        }
    }

    /**
     * The extra type 2 makes OrderFinancePresenter.onIntentTabSelect open the third page, the
     * sales manager.
     */
    public void openOrderFinancePage() {
        Intent intent = new Intent();
        intent.putExtra("type", 2);

        if (isAlive()) {
            getView().startActivityFor(intent, OrderFinanceDetailsActivity.class);
        }
    }
}

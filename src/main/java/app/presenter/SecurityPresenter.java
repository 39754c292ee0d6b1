/*
 * Backs the security settings screen. It picks which items to show by sales channel and version,
 * opens the change-phone and account-cancel screens, and handles logout. For the vivo, oppo and qq
 * channels, the app's version code is compared with a per-channel threshold parsed from the cached
 * "platform_online_data". Above the threshold the review items are shown, otherwise the normal
 * ones, and other channels get neither call. registerEventBus and unregisterEventBus bracket the
 * period in which a CancelAccountEvent closes this screen.
 */
package app.presenter;

import app.api.core.WeakHolder;
import app.cache.CacheManager;
import app.log.util.Logger;
import app.log.util.PackageUtils;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.media.util.TagParser;
import app.event.CancelAccountEvent;
import app.event.ExitLoginEvent;
import app.ui.contract.SecurityView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.view.impl.AlterPhoneActivity;
import com.beltatra.tici.module.view.impl.CancelAccountActivity;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SecurityPresenter extends WeakHolder<SecurityView> {
    public static final String TAG = "m1";

    public void checkChannel() {
        String platform = PackageUtils.getMetaData(AppContext.getAppContext(), "UMENG_CHANNEL");
        Logger.debugLong(TAG, "CHANNEL = " + platform);
        // Channel names are matched case-insensitively.
        if("vivo".equalsIgnoreCase(platform) || "oppo".equalsIgnoreCase(platform)|| "qq".equalsIgnoreCase(platform)){
            String onlineData = CacheManager.getInstance().getString("platform_online_data","");
            // Each missing tag defaults to 0. The qq channel is compared with the "tencent" tag
            // and the oppo channel with the "oppo" tag.
            int VIVO = TagParser.parseIntTag(onlineData,"vivo",0);
            int OPPO = TagParser.parseIntTag(onlineData,"oppo",0);
            int TENCENT = TagParser.parseIntTag(onlineData,"tencent",0);
            Logger.debugLong(TAG, "VIVO = " + VIVO+" | OPPO = "+OPPO);
            int current_version_code = PackageUtils.getVersionCode(AppContext.getAppContext());
            if("vivo".equalsIgnoreCase(platform)){
                // Example: a threshold of 200 with version code 201 shows the review items, while
                // version code 200 shows the normal ones.
                if(current_version_code > VIVO){
                    if(isAlive()){getView().showReviewItems();};
                }else {
                    if(isAlive()){getView().showNormalItems();};
                }
            }else if("qq".equalsIgnoreCase(platform)){
                if(current_version_code > TENCENT){
                    if(isAlive()){getView().showReviewItems();};
                }else {
                    if(isAlive()){getView().showNormalItems();};
                }
            }else {
                if(current_version_code > OPPO){
                    if(isAlive()){getView().showReviewItems();};
                }else {
                    if(isAlive()){getView().showNormalItems();};
                }
            }
        }
    }

    /**
     * Delivered on the main thread; closes this screen once an account cancellation is broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAccountEvent(CancelAccountEvent cancelAccountEvent) {
        if (isAlive())
            getView().finish2();
    }

    public void logout() {
        // The event is posted before the isAlive check, so subscribers are told even when the view
        // is gone.
        EventBusHelper.postEvent(new ExitLoginEvent());

        if (isAlive())
            getView().finish2();
    }

    public void unregisterEventBus() {
        EventBusHelper.unregisterEvent(this);
    }

    public void showExitLoginDialog() {
        // Only shows the confirmation; this presenter does nothing with the answer.
        if (isAlive())
            getView().showConfirmDialog(R.string.exit_login_tips,R.string.cancel,R.string.confirm);
    }

    public void openAlterPhone() {
        if (isAlive())
            getView().openActivity(AlterPhoneActivity.class);
    }

    public void openCancelAccount() {
        if (isAlive())
            getView().openActivity(CancelAccountActivity.class);
    }

    public void registerEventBus() {
        // Also sets the screen title, so this call doubles as the screen's setup.
        EventBusHelper.registerIfNeeded(this);
        if (isAlive())
            getView().setTitle(R.string.security_setting);
    }

}

/*
 * Fills a text screen with either the user agreement or the privacy policy, chosen by the intent's
 * "type" extra; a null intent counts as 0. Both texts have their "@company@" and "@appName@"
 * placeholders replaced with string resources before the title and content go to the view. For the
 * privacy policy on the vivo channel, the app's version code is compared with a threshold parsed
 * from the cached "platform_online_data" to choose between two policy texts.
 */
package app.presenter;

import android.content.Intent;

import app.api.core.WeakHolder;
import app.cache.CacheManager;
import app.log.util.Logger;
import app.log.util.PackageUtils;
import app.media.util.AppContext;
import app.media.util.TagParser;
import app.ui.contract.MessageView;

import com.beltatra.tici.R;

public class PolicyPresenter extends WeakHolder<MessageView> {
    public static final String TAG = "j1";

    public void loadContent(Intent intent) {
        // A type other than 0 or 1 leaves the view untouched.
        int type = 0;
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
        }
        String result = "";

        if (type == 0) {//用户协议
            result = AppContext.getString(R.string.user_agreement_content);
            // replaceAll reads its replacement as a regex replacement string, so a "$" or "\" in
            // the company or app name is treated specially.
            result = result.replaceAll("@company@", AppContext.getString(R.string.company_name));
            result = result.replaceAll("@appName@", AppContext.getString(com.beltatra.tici.R.string.app_name));

            if (isAlive()) {
                getView().setTitle(R.string.user_agreement);
                getView().setContent(result);
            }
        } else if (type == 1) {//隐私协议


            // The channel comes from the manifest meta-data key UMENG_CHANNEL. Only "vivo", in any
            // case, takes the version-gated path.
            String platform = PackageUtils.getMetaData(AppContext.getAppContext(), "UMENG_CHANNEL");
            Logger.debugLong(TAG, "CHANNEL = " + platform);
            if ("vivo".equalsIgnoreCase(platform)) {
                String onlineData = CacheManager.getInstance().getString("platform_online_data","");
                // Missing tags default to 0, so any version code above 0 selects the _pv text.
                // Example: a cached vivo value of 120 with version code 121 gives the _pv text,
                // while 120 or less gives the standard text.
                int VIVO = TagParser.parseIntTag(onlineData,"vivo",0);
                int OPPO = TagParser.parseIntTag(onlineData,"oppo",0);
                Logger.debugLong(TAG, "VIVO = " + VIVO+" | OPPO = "+OPPO);
                int current_version_code = PackageUtils.getVersionCode(AppContext.getAppContext());
                if("vivo".equalsIgnoreCase(platform)){
                    if(current_version_code > VIVO){
                        result = AppContext.getString(R.string.privacy_policy_content_pv);
                        // A trailing space is appended to each privacy text before the
                        // placeholders are replaced.
                        result+= " ";
                    }else {
                        result = AppContext.getString(R.string.privacy_policy_content);
                        result+= " ";
                    }
                }else{
                    if(current_version_code > OPPO){
                        result = AppContext.getString(R.string.privacy_policy_content_pv);
                        result+= " ";
                    }else {
                        result = AppContext.getString(R.string.privacy_policy_content);
                        result+= " ";
                    }
                }
            } else {
                result = AppContext.getString(R.string.privacy_policy_content);
                result += " ";
            }
            result = result.replaceAll("@company@", AppContext.getString(R.string.company_name));
            result = result.replaceAll("@appName@", AppContext.getString(com.beltatra.tici.R.string.app_name));

            if (isAlive()) {
                getView().setTitle(R.string.privacy_policy);
                getView().setContent(result);
            }
        }
    }
}

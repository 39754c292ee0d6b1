package app.api.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Backend;
import app.Backend.Result;
import app.Singletons;
import app.account.AppUpdateManager;
import app.cache.CacheManager;

/** sys_config/list and sys_config/info, cached where the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigApiTest {

    @Before
    public void setUp() {
        Singletons.reset();
        Backend.get();
    }

    @Test
    public void configGroupsAndKeysAreCached() {
        Result<String, String> autocue = new Result<>();
        new ConfigSyncRepository().syncConfig("AUTOCUE", autocue);
        assertEquals("ok", autocue.await().outcome.get());
        assertEquals("分享给好友，好友开通会员你可获得收益", CacheManager.getInstance().getString("AUTOCUE_SHARE_TIPS", ""));

        Result<String, String> android = new Result<>();
        new ConfigSyncRepository().syncConfig("AUTOCUE_ANDROID", android);
        android.await();
        assertEquals("1.0.0", AppUpdateManager.getInstance().getVersionName());

        Result<String, String> online = new Result<>();
        new LoginRepository().sendVerificationCode("AUTOCUE_ANDROID_ONLINE_VERSION", true, online);
        assertEquals("ok", online.await().outcome.get());
        assertEquals("[tencent]1[/tencent][vivo]1[/vivo][oppo]1[/oppo]", CacheManager.getInstance().getString("platform_online_data", ""));
    }
}

package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.beltatra.tici.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.Backend;
import app.Singletons;
import app.account.LoginHistoryManager;
import app.account.UserSession;
import app.cache.CacheManager;
import backend.AutocueBackend;
import run.AppStart;

/** Launch and the main screen, from the launcher as the user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    AutocueBackend backend;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
    }

    @Test
    public void aNewDeviceGoesToLoginAndKeepsTheOnlineVersions() throws Exception {
        assertTrue(AppStart.launch() instanceof SplashActivity);
        assertTrue(AppStart.next(60000) instanceof LoginActivity);
        assertEquals("[tencent]1[/tencent][vivo]1[/vivo][oppo]1[/oppo]",
                CacheManager.getInstance().getString("platform_online_data", ""));
    }

    @Test
    public void savedAccountsWithoutAutoLoginGoToTheirList() throws Exception {
        LoginHistoryManager.getInstance().addPhoneHistory(Backend.newPhone(), "password1");
        AppStart.launch();
        assertTrue(AppStart.next(60000) instanceof LoginHistoryActivity);
    }

    @Test
    public void savedCredentialsLogInAndOpenTheMainScreen() throws Exception {
        String phone = Backend.newPhone();
        String userId = backend.addUser(phone, "password1").get("userId").getAsString();
        AppStart.saveLogin(phone, "password1");
        AppStart.launch();
        assertTrue(AppStart.next(60000) instanceof MainActivity);
        assertEquals(userId, UserSession.getInstance().getUserId());
    }

    @Test
    public void mainScreenHasThreeTabsSyncsItsConfigAndExitsOnASecondBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertTrue(main.presenter.pages.get(0) instanceof PlayScriptFragment);
        assertTrue(main.presenter.pages.get(1) instanceof ToolsFragment);
        assertTrue(main.presenter.pages.get(2) instanceof MineFragment);
        Backend.await(() -> !CacheManager.getInstance().getString("AUTOCUE_SHARE_TIPS", "").isEmpty());

        main.onBackPressed();
        AppStart.idle(10);
        assertEquals(main.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

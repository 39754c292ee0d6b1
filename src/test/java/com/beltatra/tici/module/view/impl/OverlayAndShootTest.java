/*
 * Robolectric tests cover the floating prompter service, started from the scripts tab, and the
 * camera shooting screen, against the in-process backend. setUp resets the singletons, takes the
 * backend and lets the app draw overlays. startOverlay builds the main screen with one cloud
 * script, triggers that row's overlay action, checks that a FloatingService start was requested
 * and builds the service from that intent. shootScreen grants camera and audio and opens the
 * shooting screen with prompter text. Tests then assert on view state, backend account counts and
 * content resolver inserts.
 */
package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.module.custom.AutoRecyclerView;
import com.beltatra.tici.module.event.OverlayRefreshEvent;
import com.beltatra.tici.module.floating.FloatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;


import app.Backend;
import app.Singletons;
import app.media.util.EventBusHelper;
import backend.AutocueBackend;

/** The floating prompter and shooting with the prompter. */
@RunWith(RobolectricTestRunner.class)
public class OverlayAndShootTest {

    AutocueBackend backend;
    Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed for every test here, before any service is started.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The scripts tab with one script, and the overlay started from its row. */
    FloatingService startOverlay(User user, PlayScriptFragment[] tab) {
        // Puts one script in the cloud, so playScripts reaches size 1 and row 0 exists for the
        // listener call.
        Backend.cloudScript(user, "悬浮提词内容");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab[0] = (PlayScriptFragment) main.presenter.pages.get(0);
        Backend.await(() -> tab[0].presenter.playScripts.size() == 1);
        // Calls the adapter's overlay listener for row 0 directly. The fragment only requests the
        // service, so the test must build it from the recorded intent.
        tab[0].adapter.listener.onOverlay(null, 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        // Runs create, then startCommand with flags 0 and start id 1, the order a first start goes
        // through.
        return Robolectric.buildService(FloatingService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void overlayShowsTheScriptTakesChangesAndCloses() {
        User user = Backend.signIn("password1", 2);
        PlayScriptFragment[] tab = new PlayScriptFragment[1];
        FloatingService service = startOverlay(user, tab);
        // Showing the overlay once adds a total of one count to the account.
        Backend.await(() -> backend.account(user.getUserId()).counts.values().stream().mapToInt(i -> i).sum() == 1);

        OverlayRefreshEvent content = new OverlayRefreshEvent();
        content.setType(OverlayRefreshEvent.TYPE.CONTENT);
        content.setContent("换一段内容");
        EventBusHelper.postEvent(content);
        // The board content is read right after posting, so the CONTENT event must be applied
        // during the post itself.
        assertEquals("换一段内容", service.floatingView.boardView.content);
        // After a short idle for layout, the board sits right of the left edge while its first
        // child starts at 0 inside it.
        run.AppStart.idle(10);
        assertTrue(service.floatingView.boardView.getLeft() > 0);
        assertEquals(0, service.floatingView.boardView.getChildAt(0).getLeft());

        service.floatingView.findViewById(R.id.iv_close).performClick();
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Closing stops the service and turns the tab's overlayShowing flag off.
        assertTrue(!tab[0].presenter.overlayShowing);
    }

    @Test
    public void aDragJustBeforeTheOverlayClosesLeavesNoScrollingBehind() {
        PlayScriptFragment[] tab = new PlayScriptFragment[1];
        FloatingService service = startOverlay(Backend.signIn("password1", 2), tab);
        // Board model 2 with auto scroll on. A down, an upward move of 100 px and an up form a
        // drag just before the close.
        service.floatingView.setIBoardModel(2);
        AutoRecyclerView list = service.floatingView.boardView.arv_content;
        list.setAutoScroll(true);
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        // The system destroys the stopped service, which takes the overlay off the screen.
        service.floatingView.findViewById(R.id.iv_close).performClick();
        service.onDestroy();
        // 600 ms of idle lets delayed work from the drag run; after that no auto scroll thread may
        // be left.
        run.AppStart.idle(600);
        assertNull(list.mAutoScrollThread);
    }

    @Test
    public void aRefusedOverlayCountsDownClosesAndOffersMembership() {
        // Signs in without a vip argument, so this user gets the default level rather than the 2
        // used by the other overlay tests.
        User user = Backend.signIn("password1");
        new app.api.impl.PlayScriptRepository().recordTutorialSkipTime();
        PlayScriptFragment[] tab = new PlayScriptFragment[1];
        startOverlay(user, tab);
        // peek does not consume the intent, so the following get checks the same one.
        Backend.await(() -> shadowOf(tab[0].requireActivity()).peekNextStartedActivity() != null);
        assertEquals(UpgradeMemberActivity.class, shadowOf(shadowOf(tab[0].requireActivity()).getNextStartedActivity()).getIntentClass());
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The shooting screen, with the camera granted and open. */
    CameraShootActivity shootScreen() {
        // Both permissions are granted before setup, so the presenter can open a camera; the await
        // then waits for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraShootActivity shoot = Robolectric.buildActivity(CameraShootActivity.class,
                new Intent().putExtra("content", "拍摄提词")).setup().get();
        // Tests use the returned screen only once a camera exists.
        Backend.await(() -> shoot.presenter.camera != null);
        return shoot;
    }

    @Test
    public void shootingRecordsAVideoNamedForTheUserAndCountsIt() {
        User user = Backend.signIn("password1", 2);
        CameraShootActivity shoot = shootScreen();

        shoot.findViewById(R.id.iv_flashlight).performClick();
        // The torch flag turns on with one tap, before recording starts.
        assertTrue(shoot.presenter.torchOn);
        shoot.findViewById(R.id.fl_shoot_action).performClick();
        // The first tap on the shoot action sets recordState to 1; the second stops recording and
        // saves the file.
        assertEquals(1, shoot.presenter.recordState);
        shoot.findViewById(R.id.fl_shoot_action).performClick();
        Backend.await(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        ContentValues video = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The saved name is QSY_, then digits, an underscore, the user id and .mp4.
        assertTrue(video.getAsString(MediaStore.Video.Media.DISPLAY_NAME).matches("QSY_\\d+_" + user.getUserId() + "\\.mp4"));
        // The shot adds a total of one count to the account, and the save then shows
        // save_video_success.
        Backend.await(() -> backend.account(user.getUserId()).counts.values().stream().mapToInt(i -> i).sum() == 1);
        Backend.await(() -> shoot.getString(R.string.save_video_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFrontCameraHidesTheTorchAndKeepsTheSwitchBack() {
        Backend.signIn("password1", 2);
        CameraShootActivity shoot = shootScreen();
        // The screen opens on the front camera: the first tap goes to the back one, the second back.
        shoot.flipButton.performClick();
        shoot.flipButton.performClick();
        // Two taps put the screen back on the front camera: the torch icon is gone but the flip
        // button stays. One more tap shows the torch again.
        assertEquals(View.GONE, shoot.findViewById(R.id.iv_flashlight).getVisibility());
        assertEquals(View.VISIBLE, shoot.flipButton.getVisibility());
        shoot.flipButton.performClick();
        assertEquals(View.VISIBLE, shoot.findViewById(R.id.iv_flashlight).getVisibility());
    }
}

/*
 * Robolectric tests cover the tools tab and what it opens: the feature grid, LED banner, light
 * stick, website whois check, picture to text, media compress, strobe flashlight and QR scan.
 * setUp resets the singletons, creates the backend and keeps the application. png writes a bitmap
 * into the cache directory, so tests can pass a real file path to a media result or a decoder.
 * Tests build a screen, act on its presenter or views, and assert on cached settings, started
 * intents or view text.
 */
package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.widget.TextView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ToolsFeatureItem;
import com.beltatra.tici.zxing.activity.CaptureActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.Backend;
import app.Singletons;
import app.cache.CacheManager;
import app.media.util.QrCodeBitmap;
import app.presenter.WhoisPresenter;
import run.AppStart;

/** The tools tab and its tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        Backend.get();
        app = RuntimeEnvironment.getApplication();
    }

    static File png(Bitmap bitmap, String name) throws Exception {
        // The file goes in the cache directory under the given name and replaces any file already
        // there.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is passed; try-with-resources closes the stream even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void toolsGridOpensEachTool() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tools is page 1 of the main pager.
        ToolsFragment tools = (ToolsFragment) main.presenter.pages.get(1);
        List<ToolsFeatureItem> features = tools.presenter.features;
        // There are nine features, the first named hot_article. Index 4 starts an activity with
        // type 1, and index 5 sets the main presenter's obtain type to PIC_TO_TEXT.
        assertEquals(9, features.size());
        assertEquals(main.getString(R.string.hot_article), features.get(0).getName());
        tools.presenter.onItemClick(null, 0);
        assertEquals(HotArticleActivity.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());
        tools.presenter.onItemClick(null, 4);
        Intent videoToText = shadowOf(main).getNextStartedActivity();
        assertEquals(1, videoToText.getIntExtra("type", -1));
        tools.presenter.onItemClick(null, 5);
        // Confirms that the presenter is MainPresenter before its obtainType is read.
        assertEquals(app.presenter.MainPresenter.class, main.presenter.getClass());
        assertEquals(com.beltatra.tici.module.event.LocalMediaObtainEvent.Obtain.PIC_TO_TEXT, main.presenter.obtainType);
    }

    @Test
    public void ledBannerKeepsItsSettingsAndBuildsTheDotMatrix() {
        ActivityController<LEDDanMuActivity> first = Robolectric.buildActivity(LEDDanMuActivity.class).setup();
        LEDDanMuActivity led = first.get();
        // Setting the labels and flag 0 to false writes led_text and led_is_scroll to the cache; a
        // second screen then reads both labels back.
        led.presenter.setPrimaryLabel("欢迎光临");
        // Two colours joined by a bar are kept as one string.
        led.presenter.setSecondaryLabel("#FF0000|#00FF00");
        led.presenter.setFlag(0, false);
        assertEquals("欢迎光临", CacheManager.getInstance().getString("led_text", ""));
        assertFalse(CacheManager.getInstance().getBoolean("led_is_scroll", true));
        ActivityController<LEDDanMuActivity> second = Robolectric.buildActivity(LEDDanMuActivity.class).setup();
        LEDDanMuActivity again = second.get();
        assertEquals("欢迎光临", again.presenter.primaryLabel);
        assertEquals("#FF0000|#00FF00", again.presenter.secondaryLabel);
        // Speed 0 gives a 150 ms frame interval and speed 2 gives 50 ms, so a higher speed means a
        // shorter interval.
        led.ledView.setScrollSpeed(0);
        assertEquals(150, led.ledView.foregroundView.intervalTime);
        led.ledView.setScrollSpeed(2);
        assertEquals(50, led.ledView.foregroundView.intervalTime);
        // The banners' render threads run until their screens close, as on a device.
        first.destroy();
        second.destroy();
    }

    @Test
    public void lightStickKeepsItsColoursAndMode() {
        LightStickActivity stick = Robolectric.buildActivity(LightStickActivity.class).setup().get();
        // The label splits on the bar only, so "#0000FF@#FF0000" stays one entry and the list
        // holds two colours.
        stick.presenter.setLabel("#FFFFFF|#0000FF@#FF0000");
        // Colour value 1 is stored under dsp_light_mode.
        stick.presenter.setColorValue(1);
        assertEquals(Arrays.asList("#FFFFFF", "#0000FF@#FF0000"), stick.stickView.colorList);
        assertEquals(1, CacheManager.getInstance().getInt("dsp_light_mode", 0));
        LightStickActivity again = Robolectric.buildActivity(LightStickActivity.class).setup().get();
        assertEquals("#FFFFFF|#0000FF@#FF0000", again.presenter.label);
        // An empty colour string gives an empty list, not one blank entry.
        stick.stickView.setColors("");
        assertTrue(stick.stickView.colorList.isEmpty());
    }

    @Test
    public void websiteCheckParsesTheWhoisPageIntoDatesAndRisk() {
        WebsiteAuthActivity check = Robolectric.buildActivity(WebsiteAuthActivity.class).setup().get();
        // The entered url is reduced to its host, without scheme or path, which gives
        // shop.example.com for both the whois url and the first history entry.
        check.domainEdit.setText("http://shop.example.com/path");
        check.queryText.performClick();
        assertEquals("https://whois.cloud.tencent.com/domain?domain=shop.example.com", shadowOf(check.presenter.webView).getLastLoadedUrl());
        assertEquals("shop.example.com", check.presenter.histories.get(0));
        // Domain ages in years, each paired with the risk text expected: 1, 3 and 8 years give
        // three different labels.
        String[][] ages = {{"1", "不满2年，谨防诈骗"}, {"3", "中等风险"}, {"8", "低风险"}};
        for (String[] age : ages) {
            Calendar created = Calendar.getInstance();
            // The creation date is set that many whole years before today.
            created.add(Calendar.YEAR, -Integer.parseInt(age[0]));
            String page = "<p class=\"whois-english-detail\">Domain Name: SHOP.EXAMPLE.COM<br>Registrar: Example Registrar<br>"
                    + "Creation Date: " + new SimpleDateFormat("yyyy-MM-dd").format(created.getTime()) + "T08:00:00Z<br>Registry Expiry Date: 2030-01-01T08:00:00Z<br>"
                    + "Updated Date: 2024-01-01T08:00:00Z<br>Domain Status: ok<br>Name Server: NS1.EXAMPLE.COM<br></p>";
            // parseHTML is called on a new JsBridge directly; the idle lets its result reach the
            // views before riskText is read.
            check.presenter.new JsBridge().parseHTML(page);
            AppStart.idle(10);
            assertTrue(check.riskText.getText().toString().contains(age[1]));
        }
        // The registrar comes from the Registrar field of the last parsed page.
        assertEquals("Example Registrar", check.registrarText.getText().toString());
    }

    @Test
    public void pictureToTextOpensTheEditorWithTheRecognisedText() throws Exception {
        // A white 900 by 200 picture with black 72 px text drawn at (40, 130). The editor opened
        // after recognition must carry content containing 2026.
        Bitmap picture = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        paint.setAntiAlias(true);
        canvas.drawText("TELEPROMPTER 2026", 40, 130, paint);
        LocalMedia media = new LocalMedia();
        media.setPath(png(picture, "words.png").getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sets the obtain type by hand, so handleSelectedMedia treats the picture as picture to
        // text.
        main.presenter.obtainType = com.beltatra.tici.module.event.LocalMediaObtainEvent.Obtain.PIC_TO_TEXT;
        main.presenter.handleSelectedMedia(Arrays.asList(media));
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(main).peekNextStartedActivity()) != null);
        assertEquals(EditPlayScriptContainerActivity.class, shadowOf(next[0]).getIntentClass());
        // The message is the recognised content, shown if the assertion fails.
        assertTrue(next[0].getStringExtra("content"), next[0].getStringExtra("content").contains("2026"));
    }

    @Test
    public void mediaCompressShowsTheSizeBeforeCompressing() {
        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/DCIM/a.jpg");
        // 1572864 bytes is 1.5 times 1048576, shown as 1.5MB after the before-compress label.
        media.setSize(1572864);
        // Type 1 selects picture compression, whose title is picture_compress.
        MediaCompressActivity compress = Robolectric.buildActivity(MediaCompressActivity.class,
                new Intent().putExtra("type", 1).putExtra("localMedia", media)).setup().get();
        assertEquals(compress.getString(R.string.picture_compress), compress.titleText.getText().toString());
        assertEquals("压缩前：1.5MB", compress.sizeText.getText().toString());
    }

    @Test
    public void strobeFlashlightPulsesTheTorchUntilReleased() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // One back camera with a flash, id 0, is registered with the camera manager so the tools
        // tab has a torch to use.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Set by any torch-on callback. Off callbacks are ignored, so a later off does not clear
        // it.
        AtomicBoolean lit = new AtomicBoolean();
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (enabled) lit.set(true);
            }
        }, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolsFragment tools = (ToolsFragment) main.presenter.pages.get(1);
        // The first tap turns the strobe on and the await waits for a torch-on callback; the
        // second tap turns flashOn off.
        tools.flashlightButton.performClick();
        assertTrue(tools.presenter.flashOn);
        Backend.await(lit::get);
        tools.flashlightButton.performClick();
        assertFalse(tools.presenter.flashOn);
    }

    @Test
    public void qrScanDecodesAPickedPictureAndReturnsItsText() throws Exception {
        // A 360 by 360 code for the url. Decoding the saved file must return exactly that text in
        // the result extra.
        Bitmap code = QrCodeBitmap.createQrCode("https://tici.example/?f=10001", 360, 360, null);
        File picture = png(code, "code.png");
        // The scan line animates for ever: frames are held until it is stopped, then laid out.
        ShadowChoreographer.setPaused(true);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity scan = controller.get();
        scan.scanLineView.clearAnimation();
        ShadowChoreographer.setPaused(false);
        AppStart.idle(50);
        // surfaceCreated is called by hand on the preview holder, and the camera must be open
        // after it.
        scan.surfaceCreated(scan.previewView.getHolder());
        assertTrue(scan.getCameraManager().isOpen());
        // A surface that reports its size and outlives a pause opens the camera again on resume.
        scan.surfaceChanged(scan.previewView.getHolder(), 0, 360, 640);
        controller.pause().resume();
        assertTrue(scan.getCameraManager().isOpen());
        // Decoding the file path finishes the screen with the decoded text under the result extra.
        scan.decodeImagePath(picture.getPath());
        Backend.await(scan::isFinishing);
        assertEquals("https://tici.example/?f=10001", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}

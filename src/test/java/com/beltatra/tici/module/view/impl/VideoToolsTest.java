package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.widget.EditText;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.User;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import app.Backend;
import app.Singletons;
import app.cache.PermissionConfig;
import backend.AutocueBackend;
import run.AppStart;
import sites.VideoSites;

/** The video tools against the video-site and speech replacements. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    static VideoSites sites;
    static byte[] clip;
    static byte[] speech;
    static int speechRate;
    AutocueBackend backend;

    /** A spoken sentence made here with espeak-ng, as 16-bit mono samples. */
    @BeforeClass
    public static void startSites() throws Exception {
        sites = new VideoSites(0);
        System.setProperty("video.sites", sites.address());
        clip = Files.readAllBytes(Paths.get("src/main/assets/tutorial.mp4"));
        File wav = File.createTempFile("speech", ".wav");
        new ProcessBuilder("espeak-ng", "-v", "en-us", "-s", "140", "-w", wav.getPath(), "hello world this is a test")
                .inheritIO().start().waitFor();
        byte[] bytes = Files.readAllBytes(wav.toPath());
        speechRate = ByteBuffer.wrap(bytes, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        speech = Arrays.copyOfRange(bytes, 44, bytes.length);
    }

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.STORAGE_PERMISSIONS);
    }

    /** The device's media framework gives the downloaded file this audio track. */
    static void audioTrackOf(File video) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", speechRate, 1);
        format.setInteger("bit-width", 16);
        format.setLong("durationUs", speech.length / 2 * 1_000_000L / speechRate);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, speech);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(speech.length, speech.length,
                (in, out) -> out.put(in)));
    }

    static VideoLinkExtractActivity extractor(int type, String text) {
        VideoLinkExtractActivity screen = Robolectric.buildActivity(VideoLinkExtractActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        screen.findViewById(R.id.btn_action).performClick();
        return screen;
    }

    static String editorText(Activity screen) {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(screen).peekNextStartedActivity()) != null);
        assertEquals(EditPlayScriptContainerActivity.class, shadowOf(next[0]).getIntentClass());
        return next[0].getStringExtra("content");
    }

    @Test
    public void aShareLinkSavesTheVideoToTheAlbumAndCountsIt() {
        User user = Backend.signIn("password1", 2);
        VideoSites.Video video = sites.add("做菜教程", clip, 20);
        extractor(0, sites.shareText(video));
        File saved = albumFile(video.id);
        Backend.await(() -> backend.account(user.getUserId()).counts.size() == 1);
        assertArrayEquals(clip, readAll(saved));
    }

    @Test
    public void kuaishouXiguaAndXiaohongshuLinksFromTheClipboardSaveTheirVideos() {
        Backend.signIn("password1", 2);
        VideoSites.Video video = sites.add("三个网站", clip, 20);
        String[][] links = {{"v.kuaishou.com", "K"}, {"v.ixigua.com", "X"}, {"xhslink.com", "XHS"}};
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        for (String[] link : links) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", "看看 " + sites.shortLink(link[0], video)));
            Robolectric.buildActivity(VideoLinkExtractActivity.class).setup().get().findViewById(R.id.ibt_paste).performClick();
            File saved = albumFile(link[1] + video.id);
            Backend.await(() -> saved.exists() && Arrays.equals(clip, readAll(saved)));
        }
        VideoLinkExtractActivity tooLong = extractor(1, sites.shortLink("v.kuaishou.com", sites.add("长视频", clip, 400)));
        Backend.await(() -> tooLong.getString(R.string.video_duration_exceed_tips).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unknownLinksAndSpentQuotasStopBeforeAnyDownload() {
        Backend.signIn("password1");
        VideoLinkExtractActivity screen = extractor(0, "没有链接的文字");
        AppStart.idle(10);
        assertEquals(screen.getString(R.string.please_paste_target_link_hint), ShadowToast.getTextOfLatestToast());
        VideoSites.Video video = sites.add("旅行", clip, 20);
        VideoLinkExtractActivity limited = extractor(0, sites.shareText(video));
        Backend.await(() -> limited.alertDialog != null && limited.alertDialog.isShowing());
        assertTrue(!albumFile(video.id).exists());
    }

    @Test
    public void videoToTextRecognisesTheSpeechKeepsItAndReadsItBackNextTime() {
        Backend.signIn("password1", 2);
        VideoSites.Video video = sites.add("英语口语", clip, 3);
        audioTrackOf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "video/VIDEO_" + video.id + ".mp4"));
        String text = editorText(extractor(1, sites.shareText(video)));
        assertTrue(text.trim().length() > 0);
        Backend.await(() -> backend.videoTexts().containsKey(video.id));
        assertEquals(text, editorText(extractor(1, sites.shareText(video))));
    }

    @Test
    public void videoToTextTakesALocalVideoFromThePicker() throws Exception {
        Backend.signIn("password1", 2);
        File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "local.mp4");
        Files.write(local.toPath(), clip);
        audioTrackOf(local);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.MEDIA_PERMISSIONS);
        VideoLinkExtractActivity screen = Robolectric.buildActivity(VideoLinkExtractActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // The picker ignores an open within 600 ms of its last one (a static elapsed time); a new
        // process starts long after boot, while Robolectric's clock starts again for each test.
        Field lastOpen = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastOpen.setAccessible(true);
        lastOpen.setLong(null, Long.MIN_VALUE / 2);
        screen.findViewById(R.id.tv_album_import).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        LocalMedia media = new LocalMedia();
        media.setPath(local.getPath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        assertTrue(editorText(screen).trim().length() > 0);
    }

    @Test
    public void hotArticleSearchPagesKeepsHistoryAndGetsAResultsText() {
        Backend.signIn("password1", 2);
        VideoSites.Video video = sites.add("热门口语练习", clip, 3);
        sites.add("热门长视频", clip, 400);
        for (int i = 0; i < 14; i++) sites.add("热门第" + i + "条", clip, 3);
        audioTrackOf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "video/VIDEO_" + video.id + ".mp4"));
        HotArticleActivity search = Robolectric.buildActivity(HotArticleActivity.class).setup().get();
        for (int i = 0; i < 11; i++) search.presenter.addSearchHistory("词" + i);
        search.presenter.addSearchHistory("词3");
        assertEquals(10, search.presenter.historyList.size());
        assertEquals("词3", search.presenter.historyList.get(0));
        search.presenter.removeSearchHistory("词3");
        assertEquals("词10", search.presenter.historyList.get(0));

        ((EditText) search.findViewById(R.id.et_search)).setText("热门");
        search.findViewById(R.id.tv_search).performClick();
        Backend.await(() -> search.presenter.resultList.size() == 15);
        search.presenter.loadNextPage();
        Backend.await(() -> search.presenter.resultList.size() == 16);
        search.presenter.onArticleClick(null, 1);
        AppStart.idle(10);
        assertEquals(search.getString(R.string.video_duration_exceed_tips), ShadowToast.getTextOfLatestToast());
        search.presenter.onArticleClick(null, 0);
        assertTrue(editorText(search).trim().length() > 0);
    }

    @Test
    public void theEditorImportsTheTextOfASharedVideo() {
        Backend.signIn("password1", 2);
        VideoSites.Video video = sites.add("导入台本", clip, 3);
        audioTrackOf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "video/" + video.id + ".mp4"));
        EditPlayScriptContainerActivity editor = Robolectric.buildActivity(EditPlayScriptContainerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        EditPlayScriptFragment edit = (EditPlayScriptFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        String shared = sites.shareText(video);
        edit.contentEdit.setText(shared);
        edit.importButton.performClick();
        Backend.await(() -> !edit.getInputText().equals(shared) && !edit.getInputText().isEmpty());
        assertTrue(!edit.getInputText().contains("douyin.com"));
    }

    /** Where the app saves a video of that id to the album. */
    static File albumFile(String id) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/VIDEO_" + id + ".mp4");
    }

    static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Tests the script list, editor, offline scripts, prompter board, overlay style and tutorial
 * screens under Robolectric against an in-process backend. Each test starts from reset singletons.
 * List tests reach the scripts tab through scriptsTab, which builds the main screen and takes page
 * 0. Board tests build the board activity with fixed content and seed CacheManager keys
 * beforehand, so the screen reads them when it is created. Assertions then check both the
 * presenter lists and the backend's stored scripts.
 */
package com.beltatra.tici.module.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.IBoardContentItem;
import com.beltatra.tici.module.bean.PlayScript;
import com.beltatra.tici.module.custom.CustomIdiotBoardViewV2;
import com.beltatra.tici.module.bean.User;
import com.beltatra.tici.module.holder.PlayScriptItemVH;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.Backend;
import app.Singletons;
import app.account.UserSession;
import app.cache.CacheManager;
import backend.AutocueBackend;

/** The script list, the editor, offline scripts, the board, overlay style, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ScriptScreensTest {

    AutocueBackend backend;

    @Before
    public void setUp() {
        Singletons.reset();
        backend = Backend.get();
    }

    PlayScriptFragment scriptsTab() {
        // setup() resumes the main screen, so page 0 is created and its presenter starts loading
        // scripts before this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (PlayScriptFragment) main.presenter.pages.get(0);
    }

    @Test
    public void listShowsTheCloudScriptsWithDurationsAndDeletesARow() {
        User user = Backend.signIn("password1", 2);
        Backend.cloudScript(user, "第一个台本");
        // The second script is longer, and it must come first in the list, with a duration equal
        // to computeDuration of its content.
        Backend.cloudScript(user, "第二个台本，内容长一些，读起来要十秒左右才能读完的样子，再加一点点");
        PlayScriptFragment tab = scriptsTab();
        Backend.await(() -> tab.presenter.playScripts.size() == 2);
        PlayScript first = tab.presenter.playScripts.get(0);
        assertTrue(first.getContent().startsWith("第二个"));
        assertEquals(tab.presenter.computeDuration(first.getContent()), first.getDuration());

        // Removing row 1, the first-created script, must drop it from both the list and the
        // backend, leaving one of each.
        tab.adapter.listener.onRemove(null, 1);
        Backend.await(() -> tab.presenter.playScripts.size() == 1);
        assertEquals(1, backend.account(user.getUserId()).scripts.size());
    }

    @Test
    public void swipeDeleteAndTheTutorialDependOnVipTwo() {
        // Below vip 2, swipe delete is off and the tutorial is due. At vip 2, the reverse holds.
        for (int vip : new int[]{1, 2}) {
            Singletons.reset();
            Backend.signIn("password1", vip);
            PlayScriptFragment tab = scriptsTab();
            PlayScript script = new PlayScript();
            script.setContent("台本");
            tab.showScripts(Arrays.asList(script));
            // A holder is created and bound by hand for one script, so swipeEnable can be read
            // without a laid-out list.
            PlayScriptItemVH holder = (PlayScriptItemVH) tab.adapter.createViewHolder(tab.scriptList, tab.adapter.getItemViewType(0));
            tab.adapter.bindViewHolder(holder, 0);
            assertEquals(vip >= 2, holder.swipeMenu.swipeEnable);
            assertEquals(vip < 2, new app.api.impl.PlayScriptRepository().shouldShowTutorialVideo());
        }
    }

    @Test
    public void editorSavesANewScriptAndTheListShowsIt() {
        User user = Backend.signIn("password1", 2);
        PlayScriptFragment tab = scriptsTab();
        // The tutorial check must finish first. Otherwise the editor would not be the screen under
        // test.
        Backend.await(() -> tab.presenter.tutorialPending == false);
        EditPlayScriptContainerActivity editor = Robolectric.buildActivity(EditPlayScriptContainerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        EditPlayScriptFragment edit = (EditPlayScriptFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals(editor.getString(R.string.create_play_script), edit.titleText.getText().toString());
        edit.contentEdit.setText("新的台本");
        // The counter shows the character count of the four-character content.
        assertEquals("共4字", edit.sumText.getText().toString());
        edit.saveButton.performClick();
        // Saving closes the editor, stores the script on the backend as its first entry, and puts
        // it at the top of the already open list.
        Backend.await(editor::isFinishing);
        assertEquals("新的台本", backend.account(user.getUserId()).scripts.get(0).get("content").getAsString());
        assertEquals("新的台本", tab.presenter.playScripts.get(0).getContent());
    }

    @Test
    public void savingBeyondTheFreeQuotaShowsTheReceiveDialog() {
        User user = Backend.signIn("password1");
        // Three cloud scripts fill the quota for a user signed in with no vip, so the fourth save
        // must be refused.
        for (int i = 0; i < 3; i++) Backend.cloudScript(user, "台本" + i);
        EditPlayScriptContainerActivity editor = Robolectric.buildActivity(EditPlayScriptContainerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        EditPlayScriptFragment edit = (EditPlayScriptFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        edit.contentEdit.setText("第四个");
        edit.saveButton.performClick();
        Backend.await(() -> edit.alertDialog != null && edit.alertDialog.isShowing());
        // While the dialog shows, the editor stays open and the backend still holds three scripts.
        // The positive button opens the membership screen.
        assertFalse(editor.isFinishing());
        assertEquals(3, backend.account(user.getUserId()).scripts.size());
        edit.alertDialog.findViewById(R.id.tv_positive).performClick();
        assertEquals(UpgradeMemberActivity.class, shadowOf(shadowOf(editor).getNextStartedActivity()).getIntentClass());
    }

    @Test
    public void scriptsSavedOfflineAreUploadedAfterLogin() {
        User user = Backend.signIn("password1", 2);
        PlayScript local = new PlayScript();
        local.setContent("离线保存的台本");
        local.setLocal(true);
        // Offline scripts are stored as a JSON list under play_script_local_ followed by the user
        // id, which is the key the tab reads when it opens.
        CacheManager.getInstance().putString("play_script_local_" + user.getUserId(), new Gson().toJson(Arrays.asList(local)));
        PlayScriptFragment tab = scriptsTab();
        // The upload is complete only when the backend holds the script and uploading has turned
        // false. After that, the local list must be empty.
        Backend.await(() -> backend.account(user.getUserId()).scripts.size() == 1 && !tab.presenter.uploading);
        assertEquals("离线保存的台本", backend.account(user.getUserId()).scripts.get(0).get("content").getAsString());
        assertTrue(tab.presenter.localScripts.isEmpty());
    }

    @Test
    public void aScriptSavedBesideAnUnsentOneGoesAfterItAndItsDeleteReachesTheServer() {
        User user = Backend.signIn("password1", 2);
        PlayScriptFragment tab = scriptsTab();
        Backend.await(() -> tab.presenter.tutorialPending == false);
        PlayScript unsent = new PlayScript();
        unsent.setContent("离线保存的台本");
        unsent.setLocal(true);
        // An unsent local script is placed at the top of both lists, so the editor's save must go
        // in after it.
        tab.presenter.localScripts = new ArrayList<>(Arrays.asList(unsent));
        tab.presenter.playScripts.add(0, unsent);
        EditPlayScriptContainerActivity editor = Robolectric.buildActivity(EditPlayScriptContainerActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        EditPlayScriptFragment edit = (EditPlayScriptFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        edit.contentEdit.setText("新的台本");
        edit.saveButton.performClick();
        Backend.await(editor::isFinishing);
        // The new script lands at index 1, right after the unsent one, rather than at the top.
        assertEquals("新的台本", tab.presenter.playScripts.get(1).getContent());

        tab.adapter.listener.onRemove(null, 1);
        // Deleting row 1 removes the server copy, and both lists go back to holding only the
        // unsent script.
        Backend.await(() -> backend.account(user.getUserId()).scripts.isEmpty());
        assertEquals(Arrays.asList(unsent), tab.presenter.playScripts);
        assertEquals(Arrays.asList(unsent), tab.presenter.localScripts);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        User user = Backend.signIn("password1", 2);
        // Eleven scripts with ten per page leave one script for the second page.
        for (int i = 0; i < 11; i++) Backend.cloudScript(user, "台本" + i);
        PlayScriptFragment tab = scriptsTab();
        Backend.await(() -> tab.presenter.playScripts.size() == 10);
        // A wrong password makes the next-page load fail, and page must still be 1 afterwards.
        // With the password back, the same request brings the list to 11.
        UserSession.getInstance().setPass("wrong");
        tab.presenter.loadNextPage();
        Backend.await(() -> tab.presenter.page == 1);
        UserSession.getInstance().setPass(user.getPass());
        tab.presenter.loadNextPage();
        Backend.await(() -> tab.presenter.playScripts.size() == 11);
    }

    static IdiotBoardV2Activity board() {
        return Robolectric.buildActivity(IdiotBoardV2Activity.class, new Intent().putExtra("content", "提词内容")).setup().get();
    }

    @Test
    public void boardShowsTheScriptAndKeepsItsSettings() {
        // The kept layout is four comma-separated numbers, and the third, 300, becomes the board's
        // width.
        CacheManager.getInstance().putString("idiot_board_layout", "10,20,300,400");
        IdiotBoardV2Activity board = board();
        assertEquals(300, board.boardLayout.getLayoutParams().width);
        SeekBar fontSize = board.propertiesView.findViewById(R.id.sb_font_size);
        // Slider progress 7 is stored as font size 8, one above the progress.
        shadowOf(fontSize).getOnSeekBarChangeListener().onProgressChanged(fontSize, 7, true);
        assertEquals(8, CacheManager.getInstance().getInt("ib_font_size", 0));
        board.mirrorButton.performClick();
        assertTrue(CacheManager.getInstance().getBoolean("ib_content_mirror", false));
        // Mirroring stores true and flips the content text with scaleX -1.
        assertEquals(-1f, board.boardView.findViewById(R.id.tv_content).getScaleX(), 0f);
    }

    @Test
    public void boardOpensAtTheKeptAngleAndEachTapTurnsIt() {
        // The board opens at the kept 90 degrees. One tap takes it to 270, a 180-degree turn, and
        // stores the new angle.
        CacheManager.getInstance().putFloat("idiot_board_rotation", 90f);
        IdiotBoardV2Activity board = board();
        run.AppStart.idle(10);
        assertEquals(90f, board.boardView.rotationContainer.getRotation(), 0f);
        board.boardView.rotationButton.performClick();
        assertEquals(270f, board.boardView.rotationContainer.getRotation(), 0f);
        assertEquals(270f, CacheManager.getInstance().getFloat("idiot_board_rotation", 0f), 0f);
    }

    @Test
    public void theDefaultSpeedScrollsAtTheSlowestStepAndTheLabelFollowsTheSlider() {
        IdiotBoardV2Activity board = board();
        run.AppStart.idle(10);
        // With no speed stored, the board scrolls at its longest duration. Moving the slider to 5
        // shows "5" and shortens that duration.
        int slowest = board.boardView.scrollView.getDurationTime();
        assertTrue(slowest > 0);
        SeekBar speed = board.propertiesView.findViewById(R.id.sb_speed);
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 5, true);
        assertEquals("5", ((TextView) board.propertiesView.findViewById(R.id.tv_speed)).getText().toString());
        assertTrue(board.boardView.scrollView.getDurationTime() < slowest);
    }

    @Test
    public void boardSplitsTheScriptIntoPagesOfItsLineCount() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CustomIdiotBoardViewV2 board = new CustomIdiotBoardViewV2(host);
        // Four hundred characters on a 600 by 600 board give several pages, so the paging has
        // something to split.
        String content = "一二三四五六七八九十".repeat(40);
        board.setContent(content);
        board.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 600, 600);
        // Pages are built only after measure and layout, since page size depends on the board's
        // size.
        board.buildContentPages();
        StringBuilder joined = new StringBuilder();
        for (IBoardContentItem page : board.pagedContentsByLines.get(4)) joined.append(page.getContent());
        assertEquals(content, joined.toString());
        // Joining the four-line pages must give back the content unchanged, and fewer lines per
        // page must produce more pages than fourteen.
        assertTrue(board.pagedContentsByLines.get(4).size() > board.pagedContentsByLines.get(14).size());
    }

    @Test
    public void overlayStyleKeepsAndPostsTheAlpha() {
        OverlayStyleActivity style = Robolectric.buildActivity(OverlayStyleActivity.class,
                new Intent().putExtra("content", "预览")).setup().get();
        assertEquals("预览", style.previewText.getText().toString());
        // Alpha progress 30 is stored under ib_alpha and shown as "30%".
        shadowOf(style.alphaBar).getOnSeekBarChangeListener().onProgressChanged(style.alphaBar, 30, true);
        assertEquals(30, CacheManager.getInstance().getInt("ib_alpha", 0));
        assertEquals("30%", style.alphaText.getText().toString());
    }

    @Test
    public void tutorialOpensOnceAWeekBelowVipTwoAndSkipsItself() {
        // A vip 1 user with one script gets the tutorial as the tab's first started activity. Once
        // it has opened, shouldShowTutorialVideo must return false.
        Backend.cloudScript(Backend.signIn("password1", 1), "台本");
        PlayScriptFragment tab = scriptsTab();
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(tab.requireActivity()).peekNextStartedActivity()) != null);
        Intent started = next[0];
        assertEquals(TutorialVideoActivity.class, shadowOf(started).getIntentClass());
        assertFalse(new app.api.impl.PlayScriptRepository().shouldShowTutorialVideo());

        TutorialVideoActivity tutorial = Robolectric.buildActivity(TutorialVideoActivity.class, started).setup().get();
        Backend.await(() -> shadowOf(tutorial.videoView).getVideoPath() != null);
        shadowOf(tutorial.videoView).getOnCompletionListener().onCompletion(null);
        // After the video completes, the idle gives the screen time to close itself, so it must be
        // finishing afterwards.
        run.AppStart.idle(1100);
        assertTrue(tutorial.isFinishing());
    }
}

/*
 * Sets up a rotated teleprompter view from an intent's content and cached settings, and toggles
 * mirroring. The mirror state uses the same cache key as IdiotBoardPresenter, so each screen sees
 * the other's last choice.
 */
package app.presenter;

import android.content.Intent;

import app.api.core.WeakHolder;
import app.cache.CacheManager;
import app.ui.contract.SeekView;
import app.log.util.Logger;

public class TeleprompterPresenter extends WeakHolder<SeekView> {
	/**
	 * Tag passed to Logger for this presenter's debug output.
	 */
	public static final String TAG = "x0";
	public boolean mirrored = false;
	public void toggleMirror() {
		// The view receives the new value before the field flips, then the new value is saved
		// under the key shared with the board screen.
		if (isAlive()) getView().setMirror(!mirrored); mirrored = !mirrored;
		CacheManager manager = CacheManager.getInstance();  
		manager.putBoolean("ib_content_mirror", mirrored);
	}
	public void init(Intent intent) {
		Logger.debugLong(TAG, "准备初始化提词板内容"); String content = ""; 
		if (intent != null) { content = intent.getStringExtra("content"); }
		// Handles both a missing intent and a missing extra, so the view always gets a non-null
		// string.
		if (content == null) content = "";
		CacheManager manager = CacheManager.getInstance();
		// Cached settings fall back to mode 2, 8 lines and roll speed 10 when unset.
		int mode = manager.getInt("ib_mode", 2);
		int lineCount = manager.getInt("ib_line_count", 8);
		int scrollMillis = manager.getInt("ib_roll_speed", 10);
		mirrored = manager.getBoolean("ib_content_mirror", false);
		if (!isAlive()) return; 
		// The board is always set to 90 degrees here, regardless of any cached rotation.
		getView().setBoardRotation(90f); getView().refreshLayout();
		getView().setMode(mode); getView().setLineCount(lineCount); 
		getView().setRollSpeed(scrollMillis); getView().setContent(content); getView().setMirror(mirrored); 
	}
}

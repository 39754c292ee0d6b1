/*
 * Drives a teleprompter board screen: it toggles the control panel and mirroring, and turns seek
 * bar moves into font size and speed values. Those values are saved in CacheManager and broadcast
 * as OverlayRefreshEvent. init and the restore methods read the saved values back into the view,
 * using the same cache keys the setters write. The mirror key is also read and written by
 * TeleprompterPresenter.
 */
package app.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import app.api.core.WeakHolder;
import app.cache.CacheManager;
import app.media.util.EventBusHelper;
import app.ui.contract.PlayerView;
import app.log.util.Logger;

import com.beltatra.tici.R;
import com.beltatra.tici.module.event.OverlayRefreshEvent;

public class IdiotBoardPresenter extends WeakHolder<PlayerView> {
	/**
	 * Tag passed to Logger for this presenter's debug output.
	 */
	public static final String TAG = "w0";
	public boolean panelVisible = false; 
	public boolean mirrored = false;
	/**
	 * 切换操作面板的显示状态
	 */
	public void togglePanel() {
		if (isAlive()) {
			// The flag flips only when the view is alive, so it tracks what the view was last
			// told.
			if (!panelVisible) getView().showPanel(); else getView().hidePanel();
			panelVisible = !panelVisible;
		}
	}
	/**
	 * 恢复操作面板是否展示的缓存状态
	 */
	public void resetPanel() { if (isAlive()) getView().hidePanel(); panelVisible = false; }
	/**
	 * 通知视图刷新布局
	 */
	public void showControls() { if (isAlive()) getView().refreshLayout(); }
	/**
	 * Forwards the checked state to the view without storing it in mirrored or the cache.
	 */
	public void onMirrorChanged(View v, boolean checked) { if (isAlive()) getView().setMirror(checked); }
	/**
	 * 处理字体大小、播放速度进度条的变化
	 * @param seekBar 进度条
	 * @param progress 进度值
	 * @param fromUser 是否由用户触发
	 * @param maxProgress 进度条类型：0 字体大小，1 播放速度
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser, int maxProgress) {
		Logger.debugLong(TAG, "PROGRESS = "+progress);
		// The stored font size is the seek bar position plus 1, so position 4 is saved and applied
		// as 5; init reverses this with size-1.
		if (maxProgress == 0) {
			// 记住提词板字体大小值
			progress += 1; CacheManager manager = CacheManager.getInstance();
			manager.putInt("ib_font_size", progress);
			if (isAlive()) { getView().setFontSize(progress); getView().applyFontSize(progress); }
			OverlayRefreshEvent event = new OverlayRefreshEvent();
			event.setType(OverlayRefreshEvent.TYPE.FONT_SIZE); event.setFontSize(progress);
			EventBusHelper.postEvent(event);
		} else if (maxProgress == 1) {
			// 记住提词板播放速度值
			progress = progress*2; CacheManager manager = CacheManager.getInstance();
			manager.putInt("ib_speed", progress);
			if (isAlive()) { getView().setSpeedProgress(progress/2); getView().setSpeedLevel(progress/2); getView().setSpeed(progress); }
			OverlayRefreshEvent event = new OverlayRefreshEvent();
			event.setType(OverlayRefreshEvent.TYPE.SPEED); event.setSpeed(progress);
			EventBusHelper.postEvent(event);
		}
	}
	/**
	 * 保存并应用提词板内容旋转角度
	 * @param angle 旋转角度值
	 */
	public void changeRotation(float angle) { 
		Logger.debugLong(TAG, "doContentRotationChanged rotation = "+angle);
		CacheManager manager = CacheManager.getInstance(); 
		manager.putFloat("idiot_board_rotation", angle);
		if (isAlive()) getView().setContentRotation(angle);
	}
	/**
	 *  翻转内容, 记录提词板镜像状态
	 */
	public void toggleMirror() {
		// The view receives the new value before the field flips, then the new value is persisted.
		if (isAlive()) getView().setMirror(!mirrored); mirrored = !mirrored; 
		CacheManager manager = CacheManager.getInstance();
		manager.putBoolean("ib_content_mirror", mirrored);
	}
	/**
	 * 恢复缓存的提词板内容旋转角度
	 */
	public void restoreRotation() {
		CacheManager manager = CacheManager.getInstance(); 
		float rotate = manager.getFloat("idiot_board_rotation", 0f);
		// Falls back to 0 rotation when nothing is cached, and applies the angle to both the board
		// and its content before relayout.
		if (isAlive()) { getView().setBoardRotation(rotate); getView().setContentRotation(rotate); getView().refreshLayout(); }
	}
	public void restoreLayout() {
		CacheManager manager = CacheManager.getInstance();
		String layout = manager.getString("idiot_board_layout", "");
		Logger.debugLong(TAG, "IDIOT_BOARD_LAYOUT = "+layout);
		if (TextUtils.isEmpty(layout)) return;
		try {
			// The value must be exactly four comma-separated integers "x,y,width,height". Anything
			// else, or a parse error, leaves the layout untouched.
			String[] args = layout.split(","); if (args.length != 4) return;
			int x = Integer.parseInt(args[0]); int y = Integer.parseInt(args[1]);
			int width = Integer.parseInt(args[2]); int height = Integer.parseInt(args[3]);
			// Negative positions clamp to 0, so "-10,20,300,400" becomes (0,20,300,400); width and
			// height pass through unchecked.
			if (x <= 0) x = 0; if (y <= 0) y = 0;
			if (isAlive()) getView().setBoardLayout(x, y, width, height);
		} catch (Exception e) { e.printStackTrace(); }
	}
	public void init(Intent intent) {
		String content = intent!=null ? intent.getStringExtra("content") : 
			null; if (content == null) content = "";
		CacheManager manager = CacheManager.getInstance();
		// Default font size 5 maps to bar position 4 below.
		int size = manager.getInt("ib_font_size", 5);
		int speed = manager.getInt("ib_speed", 1);
		// The cached speed is halved into a bar position, using integer division, so the default
		// speed 1 gives position 0.
		int speedProgress = speed/2; Logger.debug(""); 
		mirrored = manager.getBoolean("ib_content_mirror", false);
		// Cached values, including mirrored, are loaded even when the view is gone; only the view
		// updates are skipped.
		if (!isAlive()) return;
		getView().setTitle(R.string.idiot_board); getView().setContent(content);
		getView().setSpeedProgress(speedProgress);  getView().setSpeedLevel(speedProgress); getView().setSpeed(speed);
		getView().setFontSize(size); getView().setFontSizeProgress(size-1); getView().applyFontSize(size); getView().setControlsVisible(true);
		getView().setMirror(mirrored);  
	}
}

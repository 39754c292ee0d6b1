/*
 * Shows a floating overlay window that hosts a prompter board view, with close, rotate and drag
 * controls around it. The constructor inflates the layout, registers for events, restores the
 * cached rotation and binds the listeners. showOverlay then adds the view to the window manager.
 * Dragging changes the x and y of the shared layoutParams by the raw finger deltas and pushes them
 * through overlayManager. The controls appear on a touch-up and hide themselves after 3 seconds.
 * Every hide task is posted on closeButtonView, so removeHideTasks can cancel all pending ones in
 * one place. Volume keys go to the board view first.
 */
package com.beltatra.tici.module.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.util.EventBusHelper;
import app.cache.CacheManager;
import app.event.PropertiesViewStateEvent;
import app.window.WindowHelper;
import app.log.util.DecimalUtils;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;
import com.beltatra.tici.module.custom.CustomIdiotBoardViewV2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 稍微好看点的浮窗
 */
public class FloatingViewV2 extends FrameLayout {
	public static final String TAG = FloatingViewV2.class.getSimpleName();
	
	/**
	 * Null until showOverlay builds it; both drag handlers skip moving the window while it is
	 * null.
	 */
	public WindowManager.LayoutParams layoutParams;
	/**
	 * Screen coordinates of the previous touch sample; each move shifts the window by the current
	 * raw position minus these values.
	 */
	public float lastRawX = 0f, lastRawY = 0f;
	public float rawX = 0f, rawY = 0f;
	
	/**
	 * View-local press and release positions; the handlers compare them to measure how far a
	 * gesture travelled.
	 */
	public float downX = 0f, downY = 0f;
	public float upX = 0f, upY = 0f;
	
	public WindowHelper overlayManager;
	/**
	 * Added to the window's starting y in showOverlay, so it must be set before that call.
	 */
	public int extraHeight;
	
	public CustomIdiotBoardViewV2 boardView;
	public ImageView closeButtonView;
	
	public ImageButton dragButton;
	public FrameLayout dragLayout;
	
	public ImageButton rotateButton;
	public FrameLayout outerRotateLayout;
	
	/**
	 * Only handleDragEvent sets this, on ACTION_DOWN; onTouchEvent reads it when a finger lifts
	 * during multi-touch.
	 */
	public int activePointerId = -1; // 记录正在被追踪的有效手指
	
	public static String getLogTag() {
		return TAG;
	}
	
	public FloatingViewV2(@NonNull Context context) {
		this(context, null);
	}
	
	public FloatingViewV2(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FloatingViewV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
		setupOverlay(context);
		bindListeners();
	}
	
	/**
	 * Guards showButtonsTemporarily so a second touch-up does not post another hide while the
	 * controls are showing.
	 */
	public boolean buttonsShown = false;
	
	/**
	 * Each task is kept in a final field so that removeCallbacks gets the same Runnable instance
	 * that was posted.
	 */
	private final Runnable hideButtonsTask = this::hideButtons;
	private final Runnable hideButtonsOnTouchUpTask = this::hideButtonsOnTouchUp;
	private final Runnable hideButtonsNowTask = this::hideButtonsNow;
	private final Runnable hideButtonsTimeoutTask = this::hideButtonsTimeout;
	
	/**
	 * Removes pending hides only from closeButtonView's queue, which is the one view every hide
	 * task is posted on.
	 */
	private void removeHideTasks() {
		closeButtonView.removeCallbacks(hideButtonsTask);
		closeButtonView.removeCallbacks(hideButtonsOnTouchUpTask);
		closeButtonView.removeCallbacks(hideButtonsNowTask);
		closeButtonView.removeCallbacks(hideButtonsTimeoutTask);
	}
	
	/**
	 * 配置
	 */
	private WindowManager.LayoutParams getParams() {
		// Builds a square window whose side is the screen width minus 10dp. For example, a 1080 px
		// screen at density 3 gives 1080 - 30 = 1050 px for both width and height.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// TYPE_APPLICATION_OVERLAY is needed on API 26 and above; older releases use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the apps behind it, and
		// FLAG_KEEP_SCREEN_ON keeps the display awake while the overlay is shown.
		params.flags =
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		int screenWidth = DensityUtil.screenWidth(getContext());
		params.width = screenWidth - DensityUtil.dp2px(getContext(), 10f);
		params.height = screenWidth - DensityUtil.dp2px(getContext(), 10f);
		return params;
	}
	
	private void hideButtons() {
		try {
			buttonsShown = false;
			this.setOperateButtonVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideButtonsOnTouchUp() {
		try {
			buttonsShown = false;
			this.setOperateButtonVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideButtonsNow() {
		// 不论状态，直接隐藏
		this.setOperateButtonVisibility(View.GONE);
		
	}
	
	/**
	 * The rotation is applied first, then the hide timer restarts. The controls therefore stay
	 * visible for a full 3 seconds after each click.
	 */
	private void onRotateClick(View v) {
		if (boardView != null) {
			boardView.rotateBoard();
		}
		try {
			// This removes the earlier pending hide tasks of this view, so only the new 3-second
			// hide runs.
			removeHideTasks();
			closeButtonView.postDelayed(hideButtonsTimeoutTask, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideButtonsTimeout() {
		// 定时隐藏
		try {
			buttonsShown = false;
			this.setOperateButtonVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles the close button, the rotate frame and the drag frame together, so all three
	 * controls always share one visibility.
	 */
	private void setOperateButtonVisibility(int visibility) {
		try {
			closeButtonView.setVisibility(visibility);
			outerRotateLayout.setVisibility(visibility);
			dragLayout.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示按钮
	 */
	public final void showButtonsTemporarily() {
		try {
			if (buttonsShown) {
				return;
			}
			if (closeButtonView.getVisibility() == GONE) {
				buttonsShown = true;
				
				this.setOperateButtonVisibility(View.VISIBLE);
				closeButtonView.postDelayed(hideButtonsTask, 3000);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void onCloseClick(View v) {
		Logger.debugLong(TAG, "点击关闭按钮");
		if (operationListener != null) {
			// -1 表示关闭浮窗
			operationListener.onOperation(v, -1);
		}
	}
	
	/**
	 * 转发拖动事件给外层
	 */
	public static void forwardDragEvent(FloatingViewV2 self, MotionEvent event) {
		// Lets the drag button's anonymous touch listener route its events into the outer view's
		// drag logic.
		self.handleDragEvent(event);
	}
	
	public final void handleDragEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			// A press cancels pending hides so the controls stay up while dragging. It also
			// records the start positions, and it vibrates for 100 ms inside a try block, so a
			// missing vibrator cannot stop the recording below.
			case MotionEvent.ACTION_DOWN:
				try {
					// 按下时移除待执行的隐藏任务
					removeHideTasks();
					// 添加震动提示
					Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				downX = event.getX();
				downY = event.getY();
				
				lastRawX = event.getRawX();
				lastRawY = event.getRawY();
				activePointerId = event.getPointerId(0); // 记录第一根手指
				break;
			
			case MotionEvent.ACTION_MOVE:
				// 单指移动
				rawX = event.getRawX();
				rawY = event.getRawY();
				
				if (layoutParams != null) {
					// The delta is taken from the previous sample, not from the press point. For
					// example, lastRawX 500 and rawX 520 give deltaX 20, and layoutParams.x goes
					// from 0 to 20.
					float deltaX = DecimalUtils.subtractDouble(rawX, lastRawX).floatValue();
					float deltaY = DecimalUtils.subtractDouble(rawY, lastRawY).floatValue();
					// Math.round rounds to the nearest pixel, so 10.6 becomes 11 instead of 10, and
					// negative positions round the same way.
					layoutParams.x = Math.round(DecimalUtils.addDouble(layoutParams.x, deltaX).floatValue());
					layoutParams.y = Math.round(DecimalUtils.addDouble(layoutParams.y, deltaY).floatValue());
					overlayManager.updateView(this, layoutParams);
				}
				
				// Moving the reference forward after every sample keeps each move incremental
				// rather than cumulative.
				lastRawX = rawX;
				lastRawY = rawY;
				break;
			
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				
				float offsetX = Math.abs(downX - upX);
				float offsetY = Math.abs(downY - upY);
				if (offsetX >= 1 || offsetY >= 1) {
				} else {
				
				}
				// 松开后延时隐藏按钮
				closeButtonView.postDelayed(hideButtonsOnTouchUpTask, 3000);
				break;
		}
		
	}
	
	/**
	 * 设置Overlay管理器和事件监听
	 */
	public final void setupOverlay(Context context) {
		// Called from the constructor after initViews, because it uses boardView and
		// closeButtonView. The event-bus registration made here is undone in onDetachedFromWindow.
		EventBusHelper.registerIfNeeded(this);
		overlayManager = WindowHelper.getInstance(context.getApplicationContext());
		boardView.setOverlay(true);
		boardView.setDragVisibility(View.GONE);
		
		// 读取缓存的旋转角度
		float rotation = CacheManager.getInstance().getFloat("overlay_rotation", 0f);
		// 设置到 boardView
		boardView.setCustomRotation((int) rotation);
		
		// 刷新一下
		boardView.rotateBoard();
		
		// Hides the controls 3 seconds after creation, whatever buttonsShown says.
		closeButtonView.postDelayed(hideButtonsNowTask, 3000);
	}
	
	@Override
	public void onDetachedFromWindow() {
		EventBusHelper.unregisterEvent(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截触摸事件
		Logger.debugLong(TAG, "onInterceptTouchEvent = " + ev);
		// 显示按钮
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			showButtonsTemporarily();
		}
		return false;
	}
	
	// 音量键先交给 boardView 处理，未处理时再交给父类
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debugLong(TAG, "onKeyDown");
		// Volume keys reach this view only because initViews makes it focusable and requests
		// focus.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			boolean boardViewResult = boardView.onKeyDown(keyCode, event);
			// 如果成功处理事件，则返回 true，否则继续分发事件
			return boardViewResult ? boardViewResult : super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Logger.debugLong(TAG, "onKeyLongPress");
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			boolean boardViewResult = boardView.onKeyLongPress(keyCode, event);
			// 如果成功处理事件，则返回 true，否则继续分发事件
			return boardViewResult ? boardViewResult : super.onKeyLongPress(keyCode, event);
		}
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.debugLong(TAG, "onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			boolean boardViewResult = boardView.onKeyUp(keyCode, event);
			return boardViewResult ? boardViewResult : super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPropertiesViewStateEvent(PropertiesViewStateEvent propertiesEvent) {
		Logger.debugLong(TAG, "接收到配置视图状态改变事件：" + propertiesEvent);
		if (propertiesEvent != null) {
			propertiesEvent.isShow();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.infoLong("FloatingView", "onTouchEvent");
		// More than one pointer means a pinch or a second finger. In that case only a finger
		// lifting is handled, and it re-bases the reference positions so the next single-finger
		// move does not jump.
		int validPointerCount = event.getPointerCount();
		int actionMasked = event.getActionMasked();
		// 多点触控
		if (validPointerCount > 1) {
			if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
				// 有手指抬起时，返回的index代表本次抬起的手指
				int index = event.getActionIndex();
				int downId = event.getPointerId(index);
				// 抬起的是正在追踪的手指
				if (downId == activePointerId) {
					// 改用另一根手指作为参考
					index = (index == 0 ? 1 : 0);
					
					downX = event.getX(index);
					downY = event.getY(index);
					
					// getRawX(int) exists only from API 29. Before that, the other finger's screen
					// position is estimated by shifting the event's raw point by local
					// coordinates.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						lastRawX = event.getRawX(index);
						lastRawY = event.getRawY(index);
					} else {
						// 适配低版本
						float x0 = event.getX(downId); // 第1根手指松开的位置
						float y0 = event.getY(downId);
						
						float rawX0 = event.getRawX();
						float rawY0 = event.getRawY();
						// 估算另一根手指的屏幕坐标(不精准但也凑合用)
						lastRawX = rawX0 - x0 + downX;
						lastRawY = rawY0 - y0 + downY;
					}
					
				} else {
					// 抬起的不是追踪的手指，重新记录参考位置
					downX = event.getX();
					downY = event.getY();
					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
				}
			}
		} else {
			// 单点触控
			int action = event.getAction();
			
			// getAction is compared directly here; with a single pointer it carries no pointer
			// index bits, so it matches the masked constants.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// 按下记录每一次数据
					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
					
					downX = event.getX();
					downY = event.getY();
					break;
				
				
				case MotionEvent.ACTION_MOVE:
					// 按下移动获取前后两次的距离差，偏移位置
					rawX = event.getRawX();
					rawY = event.getRawY();
					if (layoutParams != null) {
						// Unlike handleDragEvent, this casts to int, which truncates toward zero;
						// 10.6 becomes 10.
						layoutParams.x = (int) (layoutParams.x + (rawX - lastRawX));
						layoutParams.y = (int) (layoutParams.y + (rawY - lastRawY));
						overlayManager.updateView(this, layoutParams);
					}
					
					lastRawX = rawX;
					lastRawY = rawY;
					// 更新座标属性
					break;
				
				case MotionEvent.ACTION_UP:
					Logger.debugLong(TAG, "action_up2");
					
					upX = event.getX();
					upY = event.getY();
					
					float offsetX = Math.abs(downX - upX);
					float offsetY = Math.abs(downY - upY);
					if (offsetX >= 1 || offsetY >= 1) {
					} else {
						
					}
					break;
			}
		}
		
		// Consuming every event keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
	
	/**
	 * 移除浮窗
	 */
	public void removeOverlay() {
		// Does nothing when there is no overlay manager.
		if (overlayManager != null) {
			overlayManager.removeView(this);
		}
	}
	
	/**
	 * 设置提词板背景
	 */
	public void setOverlayBackground(Drawable drawable) {
		boardView.setBackground(drawable);
	}
	
	public void setIBoardContent(String text) {
		boardView.setContent(text);
	}
	
	public void setIBoardRollSpeed(int speed) {
		boardView.setScrollSpeed(speed);
	}
	
	
	public void setIBoardLineCount(int lines) {
		boardView.setLineCount(lines);
	}
	
	// 设置提词板模式
	public void setIBoardModel(int mode) {
		if (boardView != null) {
			// 如果已滚动，切换模式前先停止
			if (boardView.getIdiotBoardMode() == 2 && boardView.isAutoScrolling()) {
				boardView.toggleAutoScroll();
			}
			boardView.setIdiotBoardMode(mode);
		}
	}
	
	public void setExtraHeight(int value) {
		this.extraHeight = value;
	}
	
	/**
	 * 显示浮窗
	 */
	public void showOverlay() {
		if (overlayManager != null) {
			
			layoutParams = getParams();
			
			layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;//上居中，像个浮窗一样
			// The window is anchored at the top and centred horizontally. For example, a 2340 px
			// screen height at density 3, with extraHeight 0, gives y = 2340 + 144 + 0 = 2484.
			layoutParams.y = DensityUtil.screenHeight(getContext()) + DensityUtil.dp2px(getContext(), 48f) + extraHeight;
			layoutParams.format = PixelFormat.RGBA_8888;
			overlayManager.addView(this, layoutParams);
		}
	}
	
	/**
	 * 初始化View
	 */
	public final void initViews(Context context) {
		// Inflates straight into this FrameLayout, so the findViewById calls below search the
		// inflated children.
		LayoutInflater.from(context).inflate(R.layout.view_floating_v2_layout, this);
		boardView = findViewById(R.id.cib_board);
		closeButtonView = findViewById(R.id.iv_close);
		// The board's own rotation and drag controls are hidden; the outer rotate and drag buttons
		// replace them.
		boardView.setRotationVisibility(View.GONE);
		
		dragButton = findViewById(R.id.ibt_drag);
		dragLayout = findViewById(R.id.fl_drag);
		rotateButton = findViewById(R.id.ibt_outer_rotation);
		outerRotateLayout = findViewById(R.id.fl_outer_rotation);
		
		// 键盘-音量调节钩子方法回调，必须能获取焦点
		this.setFocusable(true);// 可获焦点
		this.setFocusableInTouchMode(true);
		this.requestFocus();// 获取焦点
		this.requestFocusFromTouch();// 触摸模式下获取焦点
	}
	
	/**
	 * 批量绑定事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	public final void bindListeners() {
		closeButtonView.setOnClickListener(this::onCloseClick);
		
		// Returning true makes the drag button keep the whole gesture, so its MOVE and UP events
		// reach handleDragEvent.
		dragButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.debugLong(TAG, "INSIDE_DRAG : " + event);
				forwardDragEvent(FloatingViewV2.this, event);
				return true;
			}
		});
		
		// 监听旋转变化
		boardView.setOnCustomActionListener(new CustomIdiotBoardViewV2.EmptyCustomActionListener() {
			@Override
			public void onRotationChanged(float rotation) {
				// 处理旋转角度变化
				Logger.debugLong(TAG, "onRotationChanged rotation = " + rotation);
				// 保存到偏好设置
				CacheManager.getInstance().putFloat("overlay_rotation", rotation);
				
			}
		});
		
		// 旋转按钮
		rotateButton.setOnClickListener(this::onRotateClick);
		
	}
	
	public void setOnOperationListener(OperationListener l) {
		operationListener = l;
	}
	
	/**
	 * Stays null until setOnOperationListener is called; onCloseClick checks for null before using
	 * it.
	 */
	public OperationListener operationListener;
	
	/**
	 * 事件触发的回调
	 */
	public interface OperationListener {
		void onOperation(View view, int type);// type 为 -1 表示关闭浮窗
	}
}

/*
 * Inflates a title bar with a two-segment tab strip and side buttons, and shows a properties popup
 * beneath it. The selected tab sets a mode (tab 0 gives 2, tab 1 gives 1) that is stored in the
 * cache under "ib_mode". Tab selection, and line or speed changes in the lazily created properties
 * view, all take the same route: write the cache, post an OverlayRefreshEvent, then call the
 * optional listener. While attached, the view is registered on the event bus so that a
 * ClosePropertiesViewEvent dismisses the popup, and each show or dismiss posts a
 * PropertiesViewStateEvent of true or false.
 */
package com.beltatra.tici.module.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.media.util.EventBusHelper;
import app.cache.CacheManager;
import app.event.ClosePropertiesViewEvent;
import app.event.PropertiesViewStateEvent;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.flyco.tablayout.listener.OnTabSelectListener;

import com.flyco.tablayout.SegmentTabLayout;
import com.beltatra.tici.R;
import com.beltatra.tici.module.event.OverlayRefreshEvent;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义标题栏
 */

public class CustomTabTitleBar extends FrameLayout {

  public static final String TAG = CustomTabTitleBar.class.getSimpleName();
  /**
   * Index order matters: initTabs, onTabSelect and setCurrentMode all treat index 0 as mode 2 and
   * index 1 as mode 1.
   */
  public static final String[] TAB_TITLES = {"滚屏", "翻页"};

  /**
   * Set through setActivity and read only by setWindowAlpha; while it is null, the alpha change is
   * skipped.
   */
  public FragmentActivity activity;
  /**
   * Null until the first showPopup builds it, then reused; isPopupShowing and dismissPopup check
   * it for null first.
   */
  public PopupWindow popupWindow;
  /**
   * Created on demand by ensurePropertiesView; until then setLineCount and setRollSpeeds do
   * nothing.
   */
  public IBoardPropertiesView propertiesView;

  public RelativeLayout rootLayout;
  public SegmentTabLayout tabLayout;
  public TextView leftText;
  public TextView rightText;
  public ImageButton leftButton;
  public ImageButton rightButton;

  /**
   * 模式，1为翻页模式，2为滚屏模式
   */
  public int mode;
  /**
   * 当前标题栏的类型
   */
  public int originType = 0;
  /**
   * 当前属性改变的监听器
   */
  public PropertiesChangedListener propertiesChangedListener;
  /**
   * 通过代码设置模式时为 true，此时忽略选项卡回调
   */
  public boolean modeSwitching = false;
  /**
   * 当前属性是否改变的标志位
   */
  public boolean propertiesChanged;

  public CustomTabTitleBar(@NonNull Context context) {
    this(context, null);
  }

  public CustomTabTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomTabTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The inflate must come first because bindViews looks up the children it adds. initTabs runs
    // before bindTabListener, so its setCurrentTab call happens while no select listener exists
    // yet.
    LayoutInflater.from(context).inflate(R.layout.custom_tab_title_bar_layout, this);
    bindViews();
    initTabs();
    bindTabListener();
  }

  /**
   * 其它界面被点击，隐藏
   *
   * @param otherView 其它界面
   */
  private void onOtherViewClicked(View otherView) {
    // The clicked view is ignored; any such click only closes the popup.
    dismissPopup();
  }

  /**
   * 点击事件监听
   */
  public final void bindTabListener() {
    tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
      @Override
      public void onTabReselect(int position) {
        // A programmatic change from setCurrentMode sets this flag, so selection callbacks fired
        // during it do nothing.
        if (modeSwitching) {
          return;
        }
        // Tapping the already selected tab toggles the popup rather than changing the mode.
        if (isPopupShowing()) {
          dismissPopup();
        } else {
          showPopup();
        }
      }

      @Override
      public void onTabSelect(int position) {
        if (modeSwitching) {
          return;
        }
        // 0为滚屏模式，1为翻页模式
        if (position == 0) {
          // 滚屏模式
          mode = 2;
        } else if (position == 1) {
          // 翻页模式
          mode = 1;
        }
        // The same key is read back by initTabs, so the chosen tab is restored the next time the
        // bar is built.
        CacheManager cacheManager = CacheManager.getInstance();
        cacheManager.putInt("ib_mode", mode);

        // Set on every mode, line or speed change; nothing in this class clears it.
        propertiesChanged = true;
        // 模式改变后，通知悬浮窗刷新
        OverlayRefreshEvent mEvent = new OverlayRefreshEvent();
        mEvent.setType(OverlayRefreshEvent.TYPE.MODE);
        mEvent.setMode(mode);
        EventBusHelper.postEvent(mEvent);

        if (propertiesChangedListener != null) {
          propertiesChangedListener.onModeChanged(tabLayout, mode);
        }

        // An open popup only needs its speed bar refreshed, which mode 2 shows and mode 1 hides.
        // Otherwise showPopup opens it and refreshes the bar itself.
        if (isPopupShowing()) {
          // 更新速度条显示状态
          updateSpeedsBarVisibility();
        } else {
          showPopup();
        }
      }
    });
  }

  /**
   * 初始化选项卡
   */
  public final void initTabs() {
    // 初始化选中状态
    tabLayout.setTabData(TAB_TITLES);
    CacheManager cacheManager = CacheManager.getInstance();
    // With no stored value the default of 2 selects the first tab. Any stored value other than 1
    // or 2 leaves the tab strip's current tab unchanged.
    mode = cacheManager.getInt("ib_mode", 2);
    if (mode == 2) {
      tabLayout.setCurrentTab(0);
    } else if (mode == 1) {
      tabLayout.setCurrentTab(1);
    }
  }

  /**
   * 初始化属性视图
   */
  public final void ensurePropertiesView() {
    // This guard means only one view, and one set of listeners, is ever created per title bar.
    if (propertiesView == null) {
      propertiesView = new IBoardPropertiesView(getContext());
      propertiesView.setOnPropertiesChangedListener(new IBoardPropertiesView.OnPropertiesChangedListener() {
        @Override
        public void onLinesChanged(View view, int newLines) {
          Logger.debugLong(TAG, "行数改变 = " + newLines);
          CacheManager cacheManager = CacheManager.getInstance();
          // Stored under "ib_line_count"; the overlay learns of the change through the LINES event
          // posted below.
          cacheManager.putInt("ib_line_count", newLines);

          propertiesChanged = true;
          // 行数改变后，通知悬浮窗刷新
          OverlayRefreshEvent mEvent2 = new OverlayRefreshEvent();
          mEvent2.setType(OverlayRefreshEvent.TYPE.LINES);
          mEvent2.setLines(newLines);
          EventBusHelper.postEvent(mEvent2);

          if (propertiesChangedListener != null) {
            propertiesChangedListener.onLineCountChanged(view, newLines);
          }
        }

        @Override
        public void onSpeedChanged(View view, int newSpeeds) {
          Logger.debugLong(TAG, "速度改变 = " + newSpeeds);
          CacheManager cacheManager = CacheManager.getInstance();
          // Stored under "ib_roll_speed", following the same cache, event and listener order as
          // the line count.
          cacheManager.putInt("ib_roll_speed", newSpeeds);

          propertiesChanged = true;
          OverlayRefreshEvent mEvent3 = new OverlayRefreshEvent();
          mEvent3.setType(OverlayRefreshEvent.TYPE.SPEED);
          mEvent3.setSpeed(newSpeeds);
          EventBusHelper.postEvent(mEvent3);

          if (propertiesChangedListener != null) {
            propertiesChangedListener.onRollSpeedChanged(view, newSpeeds);
          }
        }
      });
      // A click on the properties view's outer area goes to onOtherViewClicked and closes the
      // popup.
      propertiesView.setOnClickOtherListener(this::onOtherViewClicked);
    }
  }

  /**
   * 查找子 View
   */
  public final void bindViews() {
    rootLayout = findViewById(R.id.rl_root);

    leftButton = findViewById(R.id.ibt_left);
    tabLayout = findViewById(R.id.stl_tabs);
    rightButton = findViewById(R.id.ibt_right);

    leftText = findViewById(R.id.tv_left);
    rightText = findViewById(R.id.tv_right);
  }

  /**
   * View 从 window 中添加时回调
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is tied to attach and detach, so the close event only reaches bars that are on
    // screen.
    EventBusHelper.registerIfNeeded(this);
  }

  /**
   * View 从 window 中移除时回调
   */
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBusHelper.unregisterEvent(this);
  }

  /**
   * 在标题栏下方显示属性 popup
   */
  public void showPopup() {
    // The view has to exist before the PopupWindow is built around it, and the speed bar is set
    // before display.
    ensurePropertiesView();
    updateSpeedsBarVisibility();

    if (popupWindow == null) {
      int width = DensityUtil.getScreenWidth(getContext());
      // Full screen width and wrap-content height. The focusable argument passed here is
      // overridden to false two lines below.
      popupWindow = new PopupWindow(propertiesView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
      popupWindow.setOutsideTouchable(false);
      popupWindow.setFocusable(false);
      popupWindow.setBackgroundDrawable(new ColorDrawable());

      // Each dismissal, whatever its cause, announces that the properties view is closed.
      popupWindow.setOnDismissListener(() -> {
        EventBusHelper.postEvent(new PropertiesViewStateEvent(false));
      });
    }
    popupWindow.showAsDropDown(rootLayout);
    // Posted on every call, after showAsDropDown places the popup directly below rootLayout.
    EventBusHelper.postEvent(new PropertiesViewStateEvent(true));
  }

  /**
   * 收到关闭属性窗口的事件时关闭属性窗口
   *
   * @param event event
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onClosePropertiesViewEvent(ClosePropertiesViewEvent event) {
    dismissPopup();
  }

  /**
   * 判断当前属性窗是否已经显示
   *
   * @return 当前属性窗的显示状态
   */
  public final boolean isPopupShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  /**
   * 快捷关闭属性窗口
   */
  public final void dismissPopup() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
  }

  public void setActivity(FragmentActivity activity) {
    this.activity = activity;
  }

  /**
   * This and setGoBackListener both set the left button's listener, so whichever is called last
   * wins.
   */
  public void setAddPlayScriptListener(OnClickListener listener) {
    leftButton.setOnClickListener(listener);
  }

  public void setCourseListener(OnClickListener listener) {
    rightText.setOnClickListener(listener);
  }

  /**
   * 设置当前模式
   *
   * @param mode 当前模式
   */
  public void setCurrentMode(int mode) {
    // 设置期间不处理选项卡回调
    modeSwitching = true;
    // Unlike onTabSelect, this writes no cache entry, posts no event and calls no listener. A mode
    // other than 1 or 2 keeps the current tab and hides the speed bar.
    this.mode = mode;
    updateSpeedsBarVisibility();
    if (tabLayout != null) {
      // 更新按钮状态
      if (this.mode == 2) {
        tabLayout.setCurrentTab(0);
      } else if (this.mode == 1) {
        tabLayout.setCurrentTab(1);
      }
    }
    // Cleared afterwards, so later user taps are handled again.
    modeSwitching = false;
  }

  public void setGoBackListener(OnClickListener listener) {
    leftButton.setOnClickListener(listener);
  }

  /**
   * 设置属性视图中的行数
   *
   * @param newLineCount newLineCount
   */
  public void setLineCount(int newLineCount) {
    if (propertiesView != null) {
      propertiesView.setLineCount(newLineCount);
    }
  }

  /**
   * This and setRotationListener share the right button, so the later call replaces the earlier
   * listener.
   */
  public void setMirrorListener(OnClickListener listener) {
    rightButton.setOnClickListener(listener);
  }

  public void setOnPropertiesChangedListener(PropertiesChangedListener listener) {
    propertiesChangedListener = listener;
  }

  /**
   * 配置标题栏样式
   *
   * @param titleBarType 标题栏的类型
   */
  public void setOriginType(int titleBarType) {
    originType = titleBarType;

    // Visibility and icons follow immediately. The click listeners are set separately through the
    // set...Listener methods.
    updateButtonsForOriginType();
  }

  public void setRollSpeeds(int speeds) {
    if (propertiesView != null) {
      propertiesView.setSpeeds(speeds);
    }
  }

  public void setRotationListener(OnClickListener listener) {
    rightButton.setOnClickListener(listener);
  }

  /**
   * 滚屏模式下显示速度条，否则隐藏
   */
  public final void updateSpeedsBarVisibility() {
    if (propertiesView != null) {
      // The speed bar is shown only in mode 2. Any other value, including 1, hides it.
      if (mode == 2) {
        propertiesView.setSpeedsBarVisibility(View.VISIBLE);
      } else {
        propertiesView.setSpeedsBarVisibility(View.GONE);
      }
    }
  }

  /**
   * 显示对应的按钮
   */
  public final void updateButtonsForOriginType() {
    // Type 0 shows the add button and the course text, type 1 the back button and rotation, type 2
    // the back button and mirror, and any other value hides all four controls.
    if (originType == 0) {
      // 默认
      leftText.setVisibility(View.GONE);
      rightButton.setVisibility(View.GONE);

      leftButton.setVisibility(View.VISIBLE);
      leftButton.setImageResource(R.drawable.ic_add_circle_white);
      setLeftBtnLeftMargin(8f);

      rightText.setVisibility(View.VISIBLE);
      rightText.setText(R.string.course);
    } else if (originType == 1) {
      leftText.setVisibility(View.GONE);
      rightText.setVisibility(View.GONE);

      leftButton.setVisibility(View.VISIBLE);
      leftButton.setImageResource(R.drawable.arrow_back_white);
      setLeftBtnLeftMargin(0f);

      rightButton.setVisibility(View.VISIBLE);
      rightButton.setImageResource(R.drawable.selector_screen_rotation_25);
    } else if (originType == 2) {
      leftText.setVisibility(View.GONE);
      rightText.setVisibility(View.GONE);

      leftButton.setVisibility(View.VISIBLE);
      leftButton.setImageResource(R.drawable.arrow_back_white);
      setLeftBtnLeftMargin(0f);

      rightButton.setVisibility(View.VISIBLE);
      rightButton.setImageResource(R.drawable.selector_content_mirror);
    } else {
      leftButton.setVisibility(View.GONE);
      setLeftBtnLeftMargin(0f);
      leftText.setVisibility(View.GONE);
      rightButton.setVisibility(View.GONE);
      rightText.setVisibility(View.GONE);
    }
  }

  /**
   * 调整左侧按钮的左边距
   */
  private void setLeftBtnLeftMargin(float margin) {
    try {
      // The cast assumes a RelativeLayout parent. A wrong type or null params is caught and
      // printed, and the margin is converted from dp to pixels.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
      params.leftMargin = DensityUtil.dp2px(getContext(), margin);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 设置透明度
   */
  private void setWindowAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
    try {
      if (activity != null) {
        // Alpha is the whole window's opacity, with 0 fully transparent and 1 opaque, as the
        // annotation's range states.
        WindowManager.LayoutParams windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = alpha;
        activity.getWindow().setAttributes(windowParams);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * onModeChanged receives tabLayout as its view, while the line and speed callbacks pass on the
   * view given by the properties view.
   */
  public interface PropertiesChangedListener {

    void onLineCountChanged(View view, int count);

    void onRollSpeedChanged(View view, int speed);

    void onModeChanged(View view, int mode);
  }
}

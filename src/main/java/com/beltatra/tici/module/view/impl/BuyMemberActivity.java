/*
 * Membership purchase screen. Users pick a plan from a vertical version list and a duration from a
 * three-column grid, can enter a promotion code, and pay. RechargePresenter holds the logic: it
 * fills both RecyclerViews, reacts to code edits and focus changes, and drives the price,
 * discount, code-state and button views through the ShareView setters. The code field loses focus
 * in three ways: Enter, a touch outside it, or the keyboard closing. Each ends in
 * onPromotionFocusChanged, which is how the presenter learns the user is done typing. Pay results
 * appear 200 ms later in a custom toast. Every onResume tells the presenter about the return from
 * the browser and releases its resources.
 */
package com.beltatra.tici.module.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.presenter.RechargePresenter;
import app.ui.contract.ShareView;
import app.log.util.DensityUtil;
import app.log.util.KeyboardHeightProvider;
import app.log.util.Logger;
import app.client.core.util.statusbar.StatusBarHelper;

import com.beltatra.tici.R;
import com.beltatra.tici.module.base.MVPBaseActivity;
import com.beltatra.tici.module.base.NoneItemAnimator;

public class BuyMemberActivity extends MVPBaseActivity<ShareView, RechargePresenter> implements ShareView {
    public static final String TAG = BuyMemberActivity.class.getSimpleName();
    public View statusBar;
    public ImageButton backButton;
    public TextView titleText;
    public TextView freeText;
    public RecyclerView versionsList;
    public RecyclerView durationsList;
    public EditText promotionCodeEdit;
    public ImageView correctIcon;
    public ProgressBar checkingProgress;
    public TextView favourText;
    public LinearLayout promotionLayout;
    public ImageView guideImage;
    public TextView realPriceText;
    public TextView discountText;
    public TextView originalPriceText;
    public Button payButton;
    /**
     * One toast is reused across pay results. refreshPage cancels it and clears this field, and
     * the next result then creates a new one.
     */
    public Toast payStatusToast;

    @Override
    public RechargePresenter createPresenter() {
        return new RechargePresenter();
    }

    @Override
    public Context getContext() {
        // Gives the presenter the activity itself as its Context.
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while setting the soft-input mode is only printed, so the layout still gets
        // inflated.
        try {
            // Keeps the keyboard closed on entry even if the code field takes the first focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initLayout(R.layout.activity_buy_member);
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.v_status_bar);
        backButton = findViewById(R.id.ibt_left);
        titleText = findViewById(R.id.tv_title);
        freeText = findViewById(R.id.tv_free);
        versionsList = findViewById(R.id.rv_versions);
        durationsList = findViewById(R.id.rv_durations);
        promotionCodeEdit = findViewById(R.id.et_promotion_code);
        checkingProgress = findViewById(R.id.pb_code_checking);
        correctIcon = findViewById(R.id.iv_correct);
        favourText = findViewById(R.id.tv_favour);
        promotionLayout = findViewById(R.id.ll_promotion_code);
        guideImage = findViewById(R.id.iv_guide);
        realPriceText = findViewById(R.id.tv_real_price);
        discountText = findViewById(R.id.tv_discount_amount);
        originalPriceText = findViewById(R.id.tv_original_price);
        payButton = findViewById(R.id.btn_pay);

        StatusBarHelper.setStatusBarAlpha(this, 0f);
        StatusBarHelper.setStatusBarView(this, statusBar);
        statusBar.setBackgroundResource(android.R.color.black);

        // Both lists get their layout managers before the presenter receives them in
        // initVersionList and initDurationList.
        initVersionList();
        initDurationList();
    }

    @Override
    public void initView() {
        presenter.loadGuideImage(this, guideImage);
        presenter.init();
        // The guide image is loaded, the presenter's init runs, and the plan data is requested, in
        // that order.
        presenter.loadRechargeList();
    }

    @Override
    public void setTitleText(int titleResId) {
        titleText.setText(titleResId);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this::onBackButtonClick);
        freeText.setOnClickListener(this::onGuideClick);
        payButton.setOnClickListener(this::onPayClick);
        promotionCodeEdit.setOnFocusChangeListener(this::onPromotionFocusChanged);
        // Only onTextChanged does anything, and it runs on every change, including setCodeText and
        // resetCodeViews. So when the presenter changes the text, onPromotionInput is called
        // again.
        promotionCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.debugLong(TAG, "onTextChanged = " + s);
                // The presenter gets the full current text each time, not just the part that
                // changed.
                presenter.onPromotionInput(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        KeyboardHeightProvider.listen(this, new KeyboardHeightProvider.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
            }

            @Override
            public void onKeyboardHidden(int height) {
                // Drops focus as soon as the keyboard closes, which ends in
                // onPromotionFocusChanged with hasFocus false.
                if (promotionCodeEdit != null && promotionCodeEdit.isFocusable()) {
                    promotionCodeEdit.clearFocus();
                }
            }
        });
    }

    @Override
    public void finish2() {
        finish();
    }

    @Override
    public void showLoading() {
        getLoadingDialog().show();
    }

    /**
     * 处理返回按钮点击事件
     */
    private void onBackButtonClick(View v) {
        finish();
    }

    /**
     * 处理免费文本点击事件
     */
    private void onGuideClick(View v) {
        // The free-text link passes this activity to presenter.shareToWeChat and does nothing
        // else.
        presenter.shareToWeChat(this);
    }

    /**
     * 处理支付按钮点击事件
     */
    private void onPayClick(View v) {
        presenter.pay();
    }

    /**
     * 处理会员码输入框焦点变化事件
     */
    private void onPromotionFocusChanged(View v, boolean hasFocus) {
        // Runs both when the field gains focus and when it loses it, each time with the text as it
        // is now.
        String code = promotionCodeEdit.getText().toString();
        presenter.onPromotionFocusChange(code, hasFocus);
    }

    @Override
    public void setCodeIdleState(boolean enabled) {
        // Enables or disables the pay button, not the code field.
        payButton.setEnabled(enabled);
    }

    @Override
    public void setCodeText(String code) {
        promotionCodeEdit.setText(code);
    }

    @Override
    public void setCodeLoadingVisibility(int visibility) {
        checkingProgress.setVisibility(visibility);
    }

    @Override
    public void setCodeValidVisibility(int visibility) {
        correctIcon.setVisibility(visibility);
    }

    @Override
    public void setCodeTips(String favourText) {
        this.favourText.setText(favourText);
    }

    @Override
    public void resetCodeViews() {
        // Clearing the Editable fires the TextWatcher, so the presenter receives an empty string.
        promotionCodeEdit.getText().clear();
    }

    @Override
    public void setDiscountAmount(String discountAmount) {
        discountText.setText(discountAmount);
    }

    @Override
    public void setFinalPrice(String realPrice) {
        realPriceText.setText(realPrice);
    }

    @Override
    public void setDiscountVisibility(int visibility) {
        // setDiscountVisibility, setCodeTipsVisibility and setFavourVisibility each control a
        // single view. setFavourVisibility shows or hides the struck-through original price, not
        // favourText.
        discountText.setVisibility(visibility);
    }

    @Override
    public void setCodeTipsVisibility(int visibility) {
        favourText.setVisibility(visibility);
    }

    @Override
    public void setOriginalPrice(String originalPrice) {
        originalPriceText.setText(originalPrice);
        // setFlags replaces every paint flag with strikethrough plus anti-alias, so calling it
        // again gives the same result.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setFavourVisibility(int visibility) {
        originalPriceText.setVisibility(visibility);
    }

    @Override
    public void setCodeInputEnabled(boolean enabled) {
        promotionCodeEdit.setEnabled(enabled);
    }

    @Override
    public void setCodeHint(String hint) {
        promotionCodeEdit.setHint(hint);
    }

    @Override
    public void setCodeAreaVisibility(int visibility) {
        promotionLayout.setVisibility(visibility);
    }

    @Override
    public void setPayButtonText(int buttonTextResId) {
        payButton.setText(buttonTextResId);
    }

    @Override
    public void refreshPage() {
        // Only the pending toast is dropped. No data or list is reloaded here.
        if (payStatusToast != null) {
            payStatusToast.cancel();
            payStatusToast = null;
        }
    }

    @Override
    public void refreshDelayed(int delayMillis) {
        // Posting on a view runs hideCodeChecking on the main thread after delayMillis.
        // hideCodeChecking then asks the presenter for refreshUserInfo(false).
        statusBar.postDelayed(() -> hideCodeChecking(), delayMillis);
    }

    @Override
    public void showPayResult(int messageResId, int iconResId) {
        // The message and icon come in as message then icon, and showPayStatusToast takes them the
        // other way round.
        statusBar.postDelayed(() -> showPayStatusToast(iconResId, messageResId), 200);
    }

    /**
     * 初始化会员列表
     */
    public final void initVersionList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        versionsList.setLayoutManager(manager);
        
        // 交给Presenter处理版本列表
        presenter.initVersionList(this, versionsList);

        // The cast requires NoneItemAnimator to be a SimpleItemAnimator. Turning off change
        // animations and setting change duration to 0 means a changed row is rebound in place
        // without a cross-fade.
        versionsList.setItemAnimator(new NoneItemAnimator());
        RecyclerView.ItemAnimator itemAnimator = versionsList.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
        }
    }

    /**
     * 初始化充值列表
     */
    public final void initDurationList() {
        // 创建一个3列的网格布局管理器
        GridLayoutManager manager = new GridLayoutManager(BuyMemberActivity.this, 3);
        durationsList.setLayoutManager(manager);
        // 创建 RecyclerView 的列间距对象
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // 1. 获取当前Item在布局中的位置
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                // Always 0, 1 or 2, because the grid has three spans.
                int spanIndex = params.getSpanIndex();// 当前Item处于第几列（从左到右计数，从 0 开始）
                // 2. 设置列间距
                int spacing = DensityUtil.dpToPx(BuyMemberActivity.this, 5);
                if (spanIndex == 0) {
                    // 第一列：只设置右边间距为 spacing，形成右侧留白区域
                    outRect.set(0, 0, spacing, 0);  // left=0, top=0, right=spacing, bottom=0
                } else if (spanIndex == 1) {
                    // 中间列：左右各设置 spacing，两侧均留白
                    outRect.set(spacing, 0, spacing, 0);
                } else if (spanIndex == 2) {
                    // 最后一列：只设置左边间距为 spacing，形成左侧留白区域
                    outRect.set(spacing, 0, 0, 0);  // 左侧留白
                }
            }
        };
        // 为 RecyclerView 添加列间距
        durationsList.addItemDecoration(decoration);
        // 交给Presenter处理充值列表
        presenter.initDurationList(this, durationsList);

        durationsList.setItemAnimator(new NoneItemAnimator());
        RecyclerView.ItemAnimator itemAnimator = durationsList.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0);
        }
    }

    private void hideCodeChecking() {
        if (presenter != null) {
            presenter.refreshUserInfo(false);
        }
    }

    /**
     * 显示支付状态吐司
     */
    private void showPayStatusToast(int drawableId, int resId) {
        // A new view is inflated on every call, even when the Toast object is reused.
        View toastRoot = View.inflate(this, R.layout.layout_pay_status_toast, null);
        ImageView appInstall = toastRoot.findViewById(R.id.iv_result);
        TextView appInstallName = toastRoot.findViewById(R.id.tv_result);
        appInstall.setImageResource(drawableId);
        appInstallName.setText(resId);
        if (payStatusToast == null) {
            payStatusToast = new Toast(getApplicationContext());
        }
        // The offset is in pixels: centred, then moved 80 px up.
        payStatusToast.setGravity(Gravity.CENTER, 0, -80);
        payStatusToast.setDuration(Toast.LENGTH_SHORT);
        payStatusToast.setView(toastRoot);
        payStatusToast.show();
    }

    /**
     * 判断触摸事件是否在编辑文本框外
     */
    public final boolean isTouchOutsideEdit(View view, MotionEvent event) {
        // Only an EditText can count as touched outside. A null or any other view returns false,
        // so the caller never clears focus in that case.
        if (view != null && (view instanceof EditText)) {
            // 获取输入框当前的location位置
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict and use window coordinates. Take an edit at left 40, top
            // 300, 200 wide and 60 high. A touch at x=100, y=330 is inside, while x=240 on the
            // right edge counts as outside.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // 点击键盘上的回车键时，隐藏键盘并清除输入框焦点
        if (ev.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(BuyMemberActivity.this.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (imm.isActive() && currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            // 失去编辑文本框焦点
            if (promotionCodeEdit != null) {
                // Clearing focus calls onPromotionFocusChanged with hasFocus false, which hands
                // the finished code to the presenter.
                promotionCodeEdit.clearFocus();
            }

            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 单击输入框以外区域时，隐藏键盘并清除输入框焦点
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // isTouchOutsideEdit returns true only for a non-null EditText, so view below is never
            // null.
            if (isTouchOutsideEdit(view, ev)) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // 失去焦点
                view.clearFocus();
            }
            // After the keyboard is handled, the down event still goes through the normal
            // dispatch, so the tap reaches its target.
            return super.dispatchTouchEvent(ev);
        }
        // For events other than down, this does what Activity.dispatchTouchEvent would do. It
        // skips onUserInteraction, which that method only calls for down events.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onResume() {
        // Runs on every resume, the first one included, and before super.onResume. The presenter
        // reacts to a return from the browser and then releases its resources.
        presenter.onReturnFromBrowser();
        presenter.release();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // release also runs in onResume, so it is called more than once in the activity's
        // lifetime.
        presenter.release();
        super.onDestroy();
    }
}

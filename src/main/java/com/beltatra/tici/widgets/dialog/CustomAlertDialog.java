/*
 * Non-cancelable alert dialog whose layout and width come from DISPLAY: CUSTOM_IOS takes 75% of
 * screen width, anything else the theme layout at 80%, both with wrapped height. A button stays as
 * the layout defines it until given non-empty text, which makes it visible and wires a click that
 * runs the caller's listener, then dismisses if dismissOnClick is set at that moment. In
 * CUSTOM_THEME, setPositiveButton widens the positive button when the negative one is not visible,
 * so setNegativeButton has to come first when both are used.
 */
package com.beltatra.tici.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;

public class CustomAlertDialog extends Dialog {

    public enum DISPLAY {
        CUSTOM_THEME, CUSTOM_IOS
    }

    public TextView titleView, messageView, negativeView, positiveView;

    /**
     * The constructor always overwrites this default; a null display picks the theme layout but
     * then never matches CUSTOM_THEME in setPositiveButton.
     */
    public DISPLAY display = DISPLAY.CUSTOM_THEME;

    /**
     * False by default, so buttons do not dismiss the dialog unless setDismissOnClick(true) is
     * called.
     */
    public boolean dismissOnClick;

    public CustomAlertDialog(@NonNull Context context, DISPLAY display) {
        this(context, R.style.common_dialog_style_one, display);
    }

    public CustomAlertDialog(@NonNull Context context, int themeResId, DISPLAY display) {
        super(context, themeResId);

        this.display = display;

        // 使用自定义的布局
        if (display == DISPLAY.CUSTOM_IOS) {
            setContentView(R.layout.dialog_custom_alert_ios);
            setSize(0.75f, -1);
        } else {
            setContentView(R.layout.dialog_custom_alert_theme);
            setSize(0.8f, -1);
        }

        setGravity2(Gravity.CENTER);
        // 点击Dialog外部是否可以取消,由此可以禁止点击外面取消
        setCanceledOnTouchOutside(false);
        // 是否可以取消，由此可以屏蔽返回键
        setCancelable(false);

        initViews();
    }

    public void setDismissOnClick(boolean ifOnclickExit) {
        dismissOnClick = ifOnclickExit;
    }

    /**
     * The setters null-check these views, so a layout lacking one of these ids makes the matching
     * setter do nothing.
     */
    public final void initViews() {
        LinearLayout root = (LinearLayout) findViewById(R.id.ll_root);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        negativeView = (TextView) findViewById(R.id.tv_negative);
        positiveView = (TextView) findViewById(R.id.tv_positive);
    }

    /**
     * 按屏幕宽高的百分比设置窗口大小，宽或高小于零时该边自适应内容
     */
    public void setSize(float widthPercent, float heightPercent) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A negative percent means wrap content on that side; zero is not negative and gives 0 px.
        // E.g. 0.8 of a 1080 px wide screen gives 864 px, the cast truncating any fraction.
        if (widthPercent < 0 && heightPercent < 0) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (widthPercent < 0) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (metrics.heightPixels * heightPercent));
        } else if (heightPercent < 0) {
            getWindow().setLayout((int) (metrics.widthPixels * widthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout((int) (metrics.widthPixels * widthPercent), (int) (metrics.heightPixels * heightPercent));
        }
    }

    public void setGravity2(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setMessage(String message) {
        setMessageWithHtml(message, false);
    }

    /**
     * With parseHtml true, tags in message are rendered as styled text instead of shown literally.
     */
    public void setMessageWithHtml(String message, boolean parseHtml) {
        if (null != messageView) {
            if (parseHtml) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }
        }
    }

    public void setMessageGravity(int gravity) {
        if (null != messageView) {
            messageView.setGravity(gravity);
        }
    }

    public void setNegativeButton(int resId, View.OnClickListener onClickListener) {
        setNegativeButton(getContext().getString(resId), onClickListener);
    }

    /**
     * Empty or null text leaves the button untouched. The listener must be non-null, since it runs
     * before the optional dismiss.
     */
    public void setNegativeButton(String negativeDesc, View.OnClickListener onClickListener) {
        if (null != negativeView && !TextUtils.isEmpty(negativeDesc)) {
            negativeView.setVisibility(View.VISIBLE);
            negativeView.setText(negativeDesc);
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });
        }
    }

    public void setPositiveButton(int resId, View.OnClickListener onClickListener) {
        setPositiveButton(getContext().getString(resId), onClickListener);
    }

    public void setPositiveButton(String positiveDesc, View.OnClickListener onClickListener) {
        if (null != positiveView && !TextUtils.isEmpty(positiveDesc)) {
            positiveView.setVisibility(View.VISIBLE);
            positiveView.setText(positiveDesc);
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });

            // Only when the negative button is not visible at this moment does the positive button
            // get a fixed width instead of its weighted share.
            if (display == DISPLAY.CUSTOM_THEME && null != negativeView && negativeView.getVisibility() != View.VISIBLE) {
                // 如果没有取消按钮，确定按钮占据右边空间
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveView.getLayoutParams();
                // Assumes positiveView's parent is a LinearLayout; weight 0 plus half the screen
                // width, e.g. 540 px on a 1080 px screen, sets its size.
                params.weight = 0;
                DisplayMetrics metrics = new DisplayMetrics();
                getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                params.width = metrics.widthPixels / 2;
                positiveView.setLayoutParams(params);
            }
        }
    }

    public void setTitleText(String titleText) {
        if (null != titleView) {
            titleView.setText(titleText);
        }
    }

    /**
     * @param resId 字符串资源
     */
    @Override
    public void setTitle(int resId) {
        // Routes the int overload through a string lookup to titleView, not Dialog's window title.
        setTitleText(getContext().getString(resId));
    }
}

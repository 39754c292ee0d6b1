/*
 * Non-cancelable consent dialog whose content text turns the first 《用户协议》 and first 《隐私政策》 into
 * blue clickable ranges beside agree and refuse buttons. The constructor inflates the layout,
 * finds the views and binds the buttons, so setters work right after construction. Every click, on
 * a button or a span, goes to one AgreementListener read at click time, so setListener may come
 * before or after setContent, and a null listener makes clicks do nothing.
 */
package com.beltatra.tici.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.beltatra.tici.R;

public class AgreementDialog extends Dialog {

    public TextView titleView, contentView, refuseView, agreeView;

    public AgreementListener listener;

    public AgreementDialog(@NonNull Context context) {
        this(context, R.style.common_dialog_style_one);
    }

    /**
     * Order matters: the layout must be set before initViews can find views, and initViews must
     * run before bindListeners uses refuseView and agreeView.
     */
    public AgreementDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // 使用自定义的布局
        setContentView(R.layout.dialog_agreement_layout);

        // 设置窗口宽高
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 对齐方式
        getWindow().setGravity(Gravity.CENTER);

        // 点击Dialog外部是否可以取消,由此可以禁止点击外面取消
        setCanceledOnTouchOutside(false);
        // 屏蔽返回键
        setCancelable(false);

        initViews();
        bindListeners();
    }

    private void onRefuseClick(View view) {
        if (listener != null) {
            listener.onRefuse(view);
        }
    }

    private void onAgreeClick(View view) {
        if (listener != null) {
            listener.onAgree(view);
        }
    }

    private void onUserAgreementClick(View view) {
        if (listener != null) {
            listener.onUserAgreementClick(view);
        }
    }

    private void onPrivacyClick(View view) {
        if (listener != null) {
            listener.onPrivacyClick(view);
        }
    }

    public final void bindListeners() {
        // The lambdas go through onRefuseClick and onAgreeClick, which look up listener on each
        // click rather than capturing it now.
        refuseView.setOnClickListener(v -> onRefuseClick(v));
        agreeView.setOnClickListener(v -> onAgreeClick(v));
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        refuseView = (TextView) findViewById(R.id.tv_refuse);
        agreeView = (TextView) findViewById(R.id.tv_agree);
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        // 为协议文字添加可点击的样式
        contentView.setText(buildClickableText(content));
        // 保证点击事件生效
        contentView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod routes touches on the text to the spans' onClick; without it the
        // agreement ranges would not respond.
        contentView.setMovementMethod(new LinkMovementMethod());
    }

    public void setRefuseText(String text) {
        refuseView.setText(text);
    }

    public void setAgreeText(String text) {
        agreeView.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Returns null for null or empty content, and setText(null) leaves the view empty.
     */
    public final SpannableString buildClickableText(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        SpannableString ss = new SpannableString(content);
        String userAgreement = "《用户协议》";
        String privacy = "《隐私政策》";
        // 协议字符串在大文本中的位置
        int agreementStart = content.indexOf(userAgreement);
        // indexOf finds only the first occurrence and each marker is 6 characters, e.g. in
        // 请阅读《用户协议》和《隐私政策》 the agreement covers 3 to 9 and privacy 10 to 16.
        int agreementEnd = agreementStart + 6;
        // getColor with a theme argument exists only from Android M, so older versions use the
        // single-argument form.
        int blueColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext().getResources().getColor(R.color.custom_light_blue, null) :
                getContext().getResources().getColor(R.color.custom_light_blue);

        // A missing marker gives -1 and its spans are skipped; the derived end of 5 is then
        // unused.
        if (agreementStart != -1) {
            ss.setSpan(new ListenerSpan(v -> onUserAgreementClick(v)), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Added after the ListenerSpan on the same range so its draw state applies later,
            // painting the text blue and turning off the underline ClickableSpan draws.
            ss.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(blueColor);
                    ds.setUnderlineText(false);
                }
            }, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int privacyStart = content.indexOf(privacy);
        int privacyEnd = privacyStart + 6;
        if (privacyStart != -1) {
            ss.setSpan(new ListenerSpan(v -> onPrivacyClick(v)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(blueColor);
                    ds.setUnderlineText(false);
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * @param resId 字符串资源
     */
    @Override
    public void setTitle(@StringRes int resId) {
        // Only this int overload is redirected to titleView; setTitle(CharSequence) stays Dialog's
        // own.
        titleView.setText(resId);
    }

    /**
     * Each callback receives the clicked view: the button for agree and refuse, the content
     * TextView for the two spans.
     */
    public interface AgreementListener {
        void onAgree(View view);

        void onRefuse(View view);

        void onUserAgreementClick(View view);

        void onPrivacyClick(View view);
    }

    /**
     * Non-static inner class; a null listener makes its click a no-op.
     */
    public class ListenerSpan extends ClickableSpan {
        public final View.OnClickListener listener;

        public ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }
    }
}

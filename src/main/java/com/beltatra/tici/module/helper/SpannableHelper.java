/*
 * Builds the agreement text shown on the user-agreement and login screens, with two link phrases
 * coloured, underlined and made clickable. Each public builder reads a full sentence and two link
 * phrases from string resources and passes them to applyLinkSpans. That method finds each phrase
 * inside the sentence and attaches the spans, giving the first listener to the first phrase and
 * the second listener to the second. The two inner span classes do the click forwarding and the
 * link colouring.
 */
package com.beltatra.tici.module.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import app.media.util.AppContext;

import com.beltatra.tici.R;

public class SpannableHelper {
    public static SpannableHelper instance;

    /**
     * Creates the shared instance on the first call. The second null check inside the lock stops a
     * thread that waited on the lock from building a second instance.
     */
    public static SpannableHelper getInstance() {
        if (instance == null) {
            synchronized (SpannableHelper.class) {
                if (instance == null) {
                    instance = new SpannableHelper();
                }
            }
        }
        return instance;
    }
    /**
     * 获取 <<用户服务协议与隐私政策>> SpannableString
     *
     * @param clickListeners 点击事件监听
     * @return SpannableString
     */
    public SpannableString buildUserAgreementText(View.OnClickListener... clickListeners) {
        // Both builders use the same two link phrases. Only the surrounding sentence differs, so
        // each phrase must appear word for word inside both full texts.
        String allText = AppContext.getString(R.string.user_agreement_and_privacy_policy);
        String link1 = AppContext.getString(R.string.user_agreement);
        String link2 = AppContext.getString(R.string.privacy_policy);
        return applyLinkSpans(allText, link1, link2, clickListeners);
    }

    /**
     * 获取登录界面 <<用户服务协议与隐私政策>> SpannableString
     *
     * @param clickListeners 点击事件监听
     * @return SpannableString
     */
    public SpannableString buildLoginAgreementText(View.OnClickListener... clickListeners) {
        String allText = AppContext.getString(R.string.login_user_agreement_and_privacy_policy);
        String link1 = AppContext.getString(R.string.user_agreement);
        String link2 = AppContext.getString(R.string.privacy_policy);
        return applyLinkSpans(allText, link1, link2, clickListeners);
    }

    /**
     * Returns null when allText is empty, so callers must handle null. Only the first occurrence
     * of each phrase gets spans, and a phrase not found in allText gets none. For example, with
     * allText "Read A and B" and link1 "A", start1 is 5 and end1 is 6. listeners[0] goes with
     * link1 and listeners[1] with link2, and any further listeners are ignored. Clicks reach the
     * listeners only if the TextView has a movement method such as LinkMovementMethod.
     */
    public final SpannableString applyLinkSpans(String allText, String link1, String link2, View.OnClickListener... listeners) {
        if (TextUtils.isEmpty(allText)) return null;

        SpannableString spannableString = new SpannableString(allText);

        // 处理第一个链接
        if (!TextUtils.isEmpty(link1)) {
            int start1 = allText.indexOf(link1);
            int end1 = start1 + link1.length();

            if (start1 != -1 && end1 != -1) {
                spannableString.setSpan(new ForegroundColorSpan(AppContext.getColor(R.color.custom_light_blue)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A link with no matching listener is still coloured and underlined but does not
                // respond to clicks.
                if (listeners != null && listeners.length > 0) {
                    spannableString.setSpan(new SpannableClickSpan(listeners[0]), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new NoUnderlineSpan(), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 处理第二个链接
        if (!TextUtils.isEmpty(link2)) {
            int start2 = allText.indexOf(link2);
            int end2 = start2 + link2.length();

            if (start2 != -1 && end2 != -1) {
                spannableString.setSpan(new ForegroundColorSpan(AppContext.getColor(R.color.custom_light_blue)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // This needs at least two listeners. With exactly one listener, only the first
                // phrase is clickable.
                if (listeners != null && listeners.length > 1) {
                    spannableString.setSpan(new SpannableClickSpan(listeners[1]), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableString.setSpan(new NoUnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 可点击的
     */
    public class SpannableClickSpan extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener listener;

        public SpannableClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            listener.onClick(widget);
        }
    }

    //链接颜色，并带下划线
    public class NoUnderlineSpan extends UnderlineSpan {
        @ColorRes
        public int colorRes = R.color.custom_light_blue;

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(AppContext.getResources().getColor(colorRes));
            ds.setUnderlineText(true);
        }
    }

}

/*
 * Contract for a fragment screen that shows content from response text, with tabs, badges,
 * notices, titles, icons and labels. It can also navigate, start activities, share an item, scroll
 * to top and reload. showContent and shareContent take response text or item fields together with
 * a list position. getFragment exposes the fragment for callers that need Android fragment APIs.
 */
package app.ui.contract;

import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.api.core.Navigator;

public interface FragmentView extends Navigator {

    void showLoading();

    void dismissLoading();

    void showContent(String returnJson, String which, String order, String unit, int position);

    /**
     * The three arguments are string resource ids, one per tab title.
     */
    void showTabs(@StringRes int resIdFirst, @StringRes int resIdSecond, @StringRes int resIdThird);

    void showNotice(String noticeText);

    void reload();

    void showBadge(String which, int count);

    void navigateTo(Class<?> clazz);

    void showTip(String tip);

    void showMessageRes(@StringRes int resId);

    void startActivityFor(Intent intent, Class<?> clazz);

    void setTitle(String title);

    void setHint(String hint);

    void setIcon(String section, @DrawableRes int layer, int resourceId);

    void setLabel(String section, boolean checked);

    void setSubtitle(String subtitle);

    void shareContent(String idShare, String createTime, String which, String status, int position);

    void setVisible(boolean visible);

    void setBackground(@DrawableRes int drawableRes);

    void setTabIndex(int index);

    void scrollToTop();

    Fragment getFragment();

    @Override
    void finish2();

    void showToastRes(int resId);
}

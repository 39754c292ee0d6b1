package app.ui.contract;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;

import app.api.core.Navigator;

/**
 * Contract for a ViewPager screen: its adapter and page limit, a loading state, content and share
 * actions by list position, and access to the hosting activity.
 */
public interface PagerView extends Navigator {

    void showContent(String returnJson, String which, String status, String unit, int position);

    void setPageLimit(int limit);

    void setAdapter(PagerAdapter adapter);

    void showLoading();

    void dismissLoading();

    void showMessageRes(@StringRes int resId);

    void shareContent(String idShare, String createTime, String which, String order, int position);

    Activity getActivity();
}

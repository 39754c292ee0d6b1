/*
 * Contract for a paged sharing screen. It covers page display with a URL and page counts, the
 * adapter and current index, item summaries and details by index, and sharing as text or image.
 * Each share call takes the start and end times, title, user name and description, and carries an
 * isPicture flag.
 */
package app.ui.contract;

import android.app.Activity;

import androidx.viewpager.widget.PagerAdapter;

import app.api.core.Navigator;

public interface ShareView2 extends Navigator {

    void showLoading();

    void dismissLoading();

    void showPage(String url, int pageCount, int currentPage);

    void refreshPage();

    void setAdapter(PagerAdapter adapter);

    void setCurrentPage(int index);

    void clearPage();

    void showItem(String smallImagePath, String title, String description, String status, int index);

    void showItemDetail(String startTime, String endTime, String title, String description, int index);

    void shareText(String startTime, String endTime, String title, String username, String description, boolean isPicture);

    void shareImage(String startTime, String endTime, String title, String username, String description, boolean isPicture);

    Activity getActivity();
}

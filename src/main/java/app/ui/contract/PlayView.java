package app.ui.contract;

import android.content.Intent;
import android.graphics.Rect;

import androidx.annotation.StringRes;

import app.api.core.Navigator;

import com.beltatra.tici.module.bean.PlayScript;

import java.util.List;

/**
 * Contract for the scripts tab: the script list, its refresh and paging, and the overlay
 * permission and confirm dialogs.
 */
public interface PlayView extends Navigator {

    void showScripts(List<PlayScript> items);

    Rect getScreenBounds();

    void showOverlayPermissionDialog(String title, String message, String cancel, String toSetting);

    void notifyItemRangeChanged(int start, int count);

    void notifyScriptsChanged();

    void setHasMore(boolean hasMore);

    void finishRefresh(boolean success);

    void finishLoadMore(boolean success);

    void notifyItemRemoved(int position);

    void showNoScripts();

    void startActivityFor(Intent intent, Class<?> destination);

    void hideProgress();

    void showLoading();

    void dismissLoading();

    void scrollToTop();

    void showLocalScriptsDropped();

    /**
     * Button labels are string resource ids, while title and tips are raw text.
     */
    void showConfirm(String title, String tips, @StringRes int negativeText, @StringRes int positiveText);
}

/*
 * Edits the teleprompter overlay's font size, scroll speed and alpha from three seek bars. Each
 * change is stored in the cache, mirrored into the CounterView and posted as a typed
 * OverlayRefreshEvent so a running overlay can apply it. loadSettings maps cached values back to
 * bar positions using the inverse of each apply method: font size is progress + 10, speed is
 * progress * 2 and alpha is stored unchanged.
 */
package app.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.SeekBar;

import app.api.core.WeakHolder;
import app.cache.CacheManager;
import app.log.util.DensityUtil;
import app.log.util.Logger;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.CounterView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.event.OverlayRefreshEvent;

public class OverlayStylePresenter extends WeakHolder<CounterView> {

    public static final String TAG = "f1";

    /**
     * Defaults are font size 5, speed 1 and alpha 60. With the defaults the font bar count is 5 −
     * 10 = −5, and the speed unit is 1 / 2 = 0 by integer division.
     */
    public void loadSettings() {
        int fontSize = CacheManager.getInstance().getInt("ib_font_size", 5);

        int speed = CacheManager.getInstance().getInt("ib_speed", 1);

        int alpha = CacheManager.getInstance().getInt("ib_alpha", 60);
        // Undoes applySpeed's doubling. A stored 6 shows as unit 3; an odd stored value rounds
        // down.
        int unit = speed / 2;
        String alphaToHex = DensityUtil.alphaToHex(alpha);

        Logger.debugLong(TAG, "fontSize = " + fontSize + "|speed = " + speed + "|alpha = " + alpha + "|speedUnit = " + unit + "|alphaToHex = " + alphaToHex);

        if (isAlive()) {

            getView().setCount(fontSize - 10);
            getView().setLabelText("" + fontSize);
            getView().setStep(fontSize);
            getView().setLimit(unit);
            getView().showCaution("" + unit);
            getView().setMaxCount(speed);
            getView().showSuccess(alpha + "%");
            getView().setOffset(alpha);
            getView().showInfo(alphaToHex);
        }
    }

    /**
     * Progress 3 stores and posts 6, and shows 3.
     */
    public final void applySpeed(int seekBarProgress) {

        int kValue = seekBarProgress * 2;

        CacheManager.getInstance().putInt("ib_speed", kValue);

        if (isAlive()) {
            getView().showCaution("" + seekBarProgress);
            getView().setMaxCount(kValue);
        }

        OverlayRefreshEvent event = new OverlayRefreshEvent();
        event.setType(OverlayRefreshEvent.TYPE.SPEED);
        event.setSpeed(kValue);

        EventBusHelper.postEvent(event);
    }

    public final void applyAlpha(int seekBarProgress) {
        int alpha = seekBarProgress;
        CacheManager.getInstance().putInt("ib_alpha", alpha);
        String hex = DensityUtil.alphaToHex(alpha);
        if (isAlive()) {
            getView().showSuccess(seekBarProgress + "%");
            getView().showInfo(hex);
        }

        OverlayRefreshEvent event = new OverlayRefreshEvent();
        event.setType(OverlayRefreshEvent.TYPE.ALPHA);
        event.setAlpha(alpha);
        EventBusHelper.postEvent(event);
    }

    /**
     * Ignores changes not made by the user, so positions set from code never write back or post
     * events. The String cast means a missing tag throws in the switch, and an unknown tag does
     * nothing.
     */
    public void onSeekBarChanged(SeekBar seekBar, int seekBarProgress, boolean fromUser) {

        if (!fromUser) {
            return;
        }

        final String tag = (String) seekBar.getTag();

        Logger.debugLong(TAG, "tag = " + tag + "|progress = " + seekBarProgress + "|fromUser = " + fromUser);

        switch (tag) {
            case "0":
                applyFontSize(seekBarProgress);
                break;
            case "1":
                applySpeed(seekBarProgress);
                break;
            case "2":
                applyAlpha(seekBarProgress);
                break;
            default:
                break;
        }

    }

    /**
     * Progress 14 stores, shows and posts font size 24.
     */
    public final void applyFontSize(int seekBarProgress) {

        int textSize = seekBarProgress + 10;

        CacheManager.getInstance().putInt("ib_font_size", textSize);

        if (isAlive()) {

            getView().setLabelText(textSize + "");
            getView().setStep(textSize);
        }

        OverlayRefreshEvent event = new OverlayRefreshEvent();
        event.setType(OverlayRefreshEvent.TYPE.FONT_SIZE);
        event.setFontSize(textSize);
        EventBusHelper.postEvent(event);
    }

    /**
     * Uses the "content" extra, or the default preview string when it is missing or empty.
     */
    public void loadPreviewText(Intent intent) {

        String previewText = "";
        if (intent != null) {
            previewText = intent.getStringExtra("content");
        }

        if (TextUtils.isEmpty(previewText)) {
            previewText = AppContext.getString(R.string.modify_style_preview_text);
        }

        if (isAlive()) {
            getView().showFailure(previewText);
        }
    }

    public void showTitle() {
        if (isAlive()) {
            getView().showMessageRes(R.string.modify_style);
        }
    }
}

/*
 * Foreground service that hosts the floating teleprompter overlay and keeps it in step with stored
 * and live settings. onCreate posts the foreground notification and then builds the overlay view.
 * Every onStartCommand reapplies text, mode, line count, scroll speed and background alpha from
 * the intent and the cache, and only the first one shows the overlay and subscribes to the event
 * bus. After that, OverlayRefreshEvents change one setting at a time on the main thread, and
 * onDestroy removes the overlay and unsubscribes.
 */
package com.beltatra.tici.module.floating;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import androidx.core.app.NotificationCompat;

import app.account.OemManager;
import app.media.util.EventBusHelper;
import app.cache.CacheManager;
import app.event.OverlayCloseEvent;
import app.log.util.DensityUtil;
import app.log.util.Logger;

import com.beltatra.tici.R;
import com.beltatra.tici.module.event.OverlayRefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 悬浮窗服务
 */
public class FloatingService extends Service implements FloatingView.OperationListener {

    public static final String TAG = FloatingService.class.getSimpleName();

    public FloatingViewV2 floatingView;

    /**
     * Cleared by the first onStartCommand, so later start commands only reapply settings instead
     * of showing the overlay and registering on the bus again.
     */
    public boolean firstStart = true;

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;


    public FloatingService() {
    }


    /**
     * Builds the rounded, translucent black panel behind the board. alphaHex is put in front of
     * black as #AARRGGBB, so "80" gives #80000000, about half opacity. It must be exactly two hex
     * digits, or Color.parseColor throws IllegalArgumentException.
     */
    public final Drawable createBackground(String alphaHex) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int overlayBgColor = Color.parseColor("#" + alphaHex + "000000");
        Logger.debugLong(TAG, "color = " + overlayBgColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(this, 10.0F));
        gradientDrawable.setColor(overlayBgColor);
        return gradientDrawable;
    }

    /**
     * Only -1 (close) is acted on; any other operation code is ignored.
     */
    @Override
    public void onOperation(View view, int operation) {
        // -1：关闭悬浮提词板
        if (operation == -1) {
            EventBusHelper.postEvent(new OverlayCloseEvent());
        }
    }

    /**
     * Needed on API 26 and later, where a notification names a channel that must already exist.
     * Registering the same id again on a later build does not create a second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannel2(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription("This is App Floating Window Service");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Runs on every start command. A null intent, as a sticky restart delivers, or a missing
     * "content" extra leaves the board with empty text and an extra height of 0. floatingView must
     * already exist, which onCreate ensures.
     */
    public final void applyConfig(Intent intent) {
        String content = "";
        int extraHeight = 0;
        if (intent != null) {
            content = intent.getStringExtra("content");
            extraHeight = intent.getIntExtra("height", 0);
        }

        if (content == null) {
            content = "";
        }

        // Cached values win over these defaults: mode 2, 8 lines, speed 10 and alpha 60 when
        // nothing has been stored.
        int model = CacheManager.getInstance().getInt("ib_mode", 2);

        int lineCount = CacheManager.getInstance().getInt("ib_line_count", 8);
        int rollSpeed = CacheManager.getInstance().getInt("ib_roll_speed", 10);
        int alpha = CacheManager.getInstance().getInt("ib_alpha", 60);
        String alphaHex = DensityUtil.alphaToHex(alpha);

        floatingView.setIBoardModel(model);
        floatingView.setIBoardLineCount(lineCount);
        floatingView.setIBoardRollSpeed(rollSpeed);
        floatingView.setIBoardContent(content);
        floatingView.setOverlayBackground(createBackground(alphaHex));
        floatingView.setExtraHeight(extraHeight);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The notification is started before the view is built, and the view must exist before
     * onStartCommand calls applyConfig on it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        createFloatingView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloatingView();
    }

    public final void destroyFloatingView() {
        if (floatingView != null) {
            floatingView.removeOverlay();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reuses an existing view if one is set. The listener turns the close code -1 into an
     * OverlayCloseEvent, the same as onOperation does.
     */
    public final void createFloatingView() {
        if (floatingView == null) {
            floatingView = new FloatingViewV2(getApplicationContext());
        }
        floatingView.setOnOperationListener((view, operation) -> {
            if (operation == -1) {
                EventBusHelper.postEvent(new OverlayCloseEvent());
            }
        });

    }

    public final void buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel2("Floating", "Floating_Window_Service", NotificationManager.IMPORTANCE_HIGH);
        }

        OemManager.OemDetail oemDetail = OemManager.getInstance().getCurrentOemDetail();

        notificationBuilder = new NotificationCompat.Builder(this, "Floating");
        notificationBuilder.setContentTitle("" + getResources().getString(R.string.app_name))
                .setSmallIcon(oemDetail.getAppLogoRound())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), oemDetail.getAppLogo()))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("悬浮提词板正在运行...")
                .setOnlyAlertOnce(true);

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Posted under id 110, the same id startForeground uses, so both calls show one
        // notification.
        notificationManager.notify(110, notificationBuilder.build());
    }

    public final void showFloatingView() {
        if (floatingView != null) {
            floatingView.showOverlay();
        }
        // Registering only after showing means OverlayRefreshEvents are handled only once the
        // overlay is on screen. firstStart limits this to a single run.
        EventBus.getDefault().register(this);
    }

    public final void startForegroundNotification() {
        buildNotification();
        startForeground(110, notificationBuilder.build());
    }


    /**
     * Delivered on the main thread because it touches views. FONT_SIZE changes nothing here: the
     * board sizes its text by its line count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayChangedEvent(OverlayRefreshEvent event) {
        Logger.debugLong(TAG, "onOverlayChangedEvent = " + event);
        if (event != null) {
            OverlayRefreshEvent.TYPE type = event.getType();
            switch (type) {
                case MODE:
                    floatingView.setIBoardModel(event.getMode());
                    break;
                case CONTENT:
                    floatingView.setIBoardContent(event.getContent());
                    break;
                case FONT_SIZE:
                    break;
                case LINES:
                    floatingView.setIBoardLineCount(event.getLines());
                    break;
                case SPEED:
                    floatingView.setIBoardRollSpeed(event.getSpeed());
                    break;
                case ALPHA:
                    // Alpha is turned into a fresh background drawable through the same
                    // createBackground path that applyConfig uses.
                    floatingView.setOverlayBackground(createBackground(DensityUtil.alphaToHex(event.getAlpha())));
                    break;
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings are reapplied on every start, so a second start with new content updates the
        // visible board.
        applyConfig(intent);

        if (firstStart) {
            firstStart = false;
            showFloatingView();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again with a null intent, which applyConfig treats as empty content.
        return START_STICKY;
    }
}

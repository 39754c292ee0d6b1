/*
 * Keeps the script list behind a list screen in step with the server, the on-device cache and the
 * edit screen. The list is held in playScripts, with the unsent local scripts always at the front
 * and the cloud scripts after them. Every item carries the same server total in its all field.
 * Network pages arrive through fetchScripts and applyLoadedScripts, and edit results come back as
 * events to onScriptEvent. Local scripts are uploaded one after another from the last to the first
 * through uploadScriptAt, and the presenter also starts or refreshes a floating overlay service
 * once the overlay permission is granted. Each call to the view is guarded by isAlive, so
 * callbacks that arrive after the view is gone only change the data.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.account.UserSession;
import app.api.callback.PlayScriptCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.PlayScriptRepository;
import app.cache.CacheManager;
import app.event.EditPlayScriptEvent;
import app.event.OverlayCloseEvent;
import app.event.PlayScriptCountEvent;
import app.log.util.DecimalUtils;
import app.log.util.JsonUtils;
import app.log.util.Logger;
import app.common.core.util.RomUtils;
import app.media.util.AppContext;
import app.media.util.EventBusHelper;
import app.ui.contract.PlayView;

import com.google.gson.reflect.TypeToken;
import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.PlayScriptItemAdapter;
import com.beltatra.tici.module.bean.PlayScript;
import com.beltatra.tici.module.event.OverlayRefreshEvent;
import com.beltatra.tici.module.floating.FloatingService;
import com.beltatra.tici.module.holder.PlayScriptItemVH;
import com.beltatra.tici.module.view.impl.CameraShootActivity;
import com.beltatra.tici.module.view.impl.EditPlayScriptContainerActivity;
import com.beltatra.tici.module.view.impl.IdiotBoardV2Activity;
import com.beltatra.tici.module.view.impl.TutorialVideoActivity;
import com.beltatra.tici.module.view.impl.UpgradeMemberActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.overlay.OverlayRequest;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The view is held through WeakHolder, and getView is only called after isAlive returns true.
 */
public class PlayScriptPresenter extends WeakHolder<PlayView> {

    public static final String TAG = "h1";
    public PlayScriptCallback dataSource = new PlayScriptRepository();
    /**
     * Order rule: indices 0 to localScripts.size() - 1 hold the local scripts and the cloud
     * scripts follow. removeScript and onScriptUpdated rely on a local item having the same index
     * here as in localScripts.
     */
    public List<PlayScript> playScripts = new ArrayList<>();
    /**
     * 0 means a first-page refresh and 1 means load more. The result callbacks read it to decide
     * whether to roll back page and which finish call to make on the view.
     */
    public int loadMode = 0;
    /**
     * 1-based page number sent with a page size of 10. loadNextPage advances it before the
     * request.
     */
    public int page = 1;
    /**
     * Scripts that were not saved on the server, cached per user. It stays null until the cache
     * holds some or a failed create makes one.
     */
    public List<PlayScript> localScripts;
    /**
     * Blocks a second upload run while a chain of uploadScriptAt callbacks is still in progress.
     */
    public boolean uploading;
    /**
     * One flag per local script. Flags are prepended while uploads run from the last index down to
     * 0, so flag i ends up matching localScripts item i.
     */
    public List<Boolean> loadResults = new ArrayList<>();
    /**
     * Index of the item whose options are open, or -1 when none is open. Only the cue toggle
     * callback sets it.
     */
    public int selectedPosition = -1;
    /**
     * Flipped on every start and every close of the floating service, not assigned directly.
     */
    public boolean overlayShowing;
    /**
     * Screen area taken from the view after loads and deletes. While it is null, onTouchOutside
     * does nothing.
     */
    public Rect overlayBounds;
    public boolean tutorialPending; // 是否需要展示教程

    /**
     * Resets to the first page in refresh mode, so applyLoadedScripts replaces the list instead of
     * appending to it.
     */
    public void refreshScripts() {
        loadMode = 0;
        page = 1;
        fetchScripts();
    }

    /**
     * Routes each item callback from the adapter to the matching presenter action, by adapter
     * position.
     */
    public void bindAdapter(PlayScriptItemAdapter adapter) {
        // 绑定事件
        adapter.setListener(new PlayScriptItemVH.ClickListener() {
            // 选项开关
            @Override
            public void onCueToggled(View view, int position, boolean isOpen) {
                Logger.debugLong(TAG, "onOptionsSwitch：position = " + position + " | open = " + isOpen);
                // The size check keeps a stale position from throwing. The other items are still
                // closed below.
                if (playScripts.size() > position) {
                    playScripts.get(position).setOptions(isOpen);
                    playScripts.get(position).setAnim(false);
                }

                // 关闭其他！
                if (isOpen) {
                    // Only one item may have its options open. Each other open item is closed and
                    // redrawn with anim set just for that notify.
                    selectedPosition = position;
                    int size = playScripts.size();
                    for (int i = 0; i < size; i++) {
                        if (i != position) {
                            if (playScripts.get(i).isOptions()) {
                                playScripts.get(i).setOptions(false);
                                playScripts.get(i).setAnim(true);
                                if (isAlive()) getView().notifyItemRangeChanged(i, 1);
                                playScripts.get(i).setAnim(false);
                            }
                        }
                    }
                } else {
                    selectedPosition = -1;
                }
            }

            // 打开编辑内容
            @Override
            public void onItemClick(View view, int position) {
                Logger.debugLong(TAG, "onItemClick：position = " + position);
                // Open options are closed before leaving for the edit screen, so the list comes
                // back collapsed.
                closeAllOptions();
                // 打开编辑...
                openEditScript(position);
            }

            // 移除数据
            @Override
            public void onRemove(View view, int position) {
                Logger.debugLong(TAG, "onRemove：position = " + position);
                removeScript(position);
            }

            @Override
            public void onBoard(View view, int position) {
                Logger.debugLong(TAG, "onIdiotBoard：position = " + position);
                openIdiotBoard(position);
            }

            @Override
            public void onShoot(View view, int position) {
                Logger.debugLong(TAG, "onShoot：position = " + position);
                openCameraShoot(position);
            }

            // 申请权限
            @Override
            public void onOverlay(View view, int position) {
                Logger.debugLong(TAG, "onFloating：position = " + position);
                requestOverlayPermission(position);
            }
        });
    }

    // 兼容不同版本的滚动监听
    public void bindScrollListener(SwipeRecyclerView view) {
        // 滑动状态改变：
        if (Build.VERSION.SDK_INT >= 23) {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    PlayScriptPresenter.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
        } else addOnScrollListener(view);

    }

    /**
     * The permission library runs the flow: the rationale shows a dialog, a grant shows this
     * item's content in the overlay, and a denial reports a failure code.
     */
    public final void requestOverlayPermission(int position) {
        OverlayRequest request = AndPermission.
                with(AppContext.getAppContext()).
                overlay();

        request.rationale((context, v, executor) -> onOverlayPermissionRequest(context, v, executor));

        request.onGranted(new Action<Void>() {
            @Override
            public void onAction(Void v) {
                Logger.debugLong(TAG, "权限允许");
                showOverlayContent(position);
            }
        });

        request.onDenied(v -> onOverlayPermissionDenied(v));

        request.start();
    }

    private void onOverlayPermissionRequest(Context context, Void v, RequestExecutor executor) {
        Logger.debugLong(TAG, "权限申请");
        if (isAlive()) {
            String msg;
            // The dialog text depends on the ROM, and OPPO devices get a separate hint string.
            String title = AppContext.getString(R.string.warm_remind);
            // 是否为oppo
            if (RomUtils.isOppo()) {
                Logger.debugLong(TAG, "版本信息 = " + RomUtils.getRomVersion());
                msg = AppContext.getString(R.string.open_overlay_permission_tips2);
            } else {
                msg = AppContext.getString(R.string.open_overlay_permission_tips);
            }
            String cancel = AppContext.getString(R.string.cancel);
            String okay = AppContext.getString(R.string.to_setting);
            getView().showOverlayPermissionDialog(title, msg, cancel, okay);
        }
    }

    private void onOverlayPermissionDenied(Void v) {
        Logger.debugLong(TAG, "权限拒绝");
        if (isAlive()) getView().setResultCode(R.string.auth_failed);
    }

    // 点击区域外时收起已展开的选项
    public void onTouchOutside(float x, float y) {
        // Touches inside overlayBounds are ignored, and a touch outside closes every open item
        // with anim left on. Unlike the cue toggle callback, selectedPosition is not reset here.
        if (overlayBounds != null) {
            int left = overlayBounds.left;
            int top = overlayBounds.top;
            int right = overlayBounds.right;
            int bottom = overlayBounds.bottom;
            // The empty statement is the inside-the-bounds case, and only the else branch does
            // anything.
            if (x >= left && x <= right && y >= top && y <= bottom);
            else {
                if (playScripts != null) {
                    int size = playScripts.size();
                    for (int i = 0; i < size; i++) {
                        if (playScripts.get(i).isOptions()) {
                            playScripts.get(i).setOptions(false);
                            playScripts.get(i).setAnim(true);
                            if (isAlive()) getView().notifyItemRangeChanged(i, 1);
                        }
                    }
                }
            }
        }
    }

    // 加载数据（从网络请求列表）
    public void fetchScripts() {
        // Credentials are read from the session on each call. The request asks for the current
        // page with 10 items.
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        dataSource.fetchPlayScripts(userId, pass, page,
                10, new ResultCallback<List<PlayScript>, String>() {
                    @Override
                    public void onSuccess(List<PlayScript> data) {
                        applyLoadedScripts(data);
                    }

                    @Override
                    public void onFailure(String error, Exception e) {
                        // Only load more advanced the page, so only load more rolls it back. A
                        // failed refresh keeps page at 1.
                        if (loadMode == 1) page--;
                        if (isAlive()) {
                            getView().showMessage(error);
                            if (loadMode == 1) getView().finishLoadMore(false);
                            else getView().finishRefresh(false);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Same rollback and view handling as onFailure, for the error path that
                        // carries no exception.
                        if (loadMode == 1) page--;
                        if (isAlive()) {
                            getView().showMessage(error);
                            if (loadMode == 1) getView().finishLoadMore(false);
                            else getView().finishRefresh(false);
                        }
                    }
                });
    }

    /**
     * Passes the script text to the floating service, flips overlayShowing and reports the use to
     * the server.
     */
    public void startOverlayService(Context context, String content) {
        Intent intent = new Intent(context, FloatingService.class);
        intent.putExtra("content", content);
        context.startService(intent);
        overlayShowing = !overlayShowing;
        reportOverlayUsage();
    }

    // 关闭Overlay事件
    public void onOverlayStatus(Context context, OverlayCloseEvent event) {
        // Delayed close events return at once, with no service stop and no flag change. Only a
        // non-delayed event closes the overlay.
        if (event != null) {
            boolean delayed = event.isDelayed();
            if (delayed) return;
            // 关闭弹窗
            context.stopService(new Intent(context, FloatingService.class));
            // overlayShowing is flipped back here, which pairs with the flip in
            // startOverlayService.
            overlayShowing = !overlayShowing;
            // 申请购买会员
            if (event.isToRecharge()) if (isAlive())
                getView().startActivityFor(new Intent(), UpgradeMemberActivity.class);
        }
    }

    /**
     * Opens the overlay permission page on API 23 and above, and the app details page below that.
     * The Uri has the form package:<this app's package name>.
     */
    public void openOverlaySettings(Context context) {
        Logger.debugLong(TAG, "是否为OPPO设备 = " + RomUtils.isOppo());
        Intent intent = new Intent();
        // 6.0 及以上打开悬浮窗权限页，否则打开应用详情页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }

        String packageName = context.getPackageName();
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the overlay page fails to open on API 23 and above, the app details page is tried
            // next. The view gets the failure code only after both attempts fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent2.setData(uri);
                    context.startActivity(intent2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (isAlive()) getView().setResultCode(R.string.open_permissions_settings_failed);
                }
            } else {
                if (isAlive()) getView().setResultCode(R.string.open_permissions_settings_failed);
            }
        }
    }


    // 处理Edit事件
    public void onScriptEvent(EditPlayScriptEvent event) {
        // A null event is ignored.
        if (event != null) {
            int type = event.getType();
            // scrollToTop runs for every event, including types other than 0 (create) and 1
            // (edit), which are otherwise ignored.
            if (isAlive()) getView().scrollToTop();
            if (type == 1) { // Edit
                onScriptUpdated(event);
            } else if (type == 0) { // Create
                onScriptCreated(event);
            }
        }
    }

    // 加载更多
    public void loadNextPage() {
        loadMode = 1;
        int page = this.page;
        // The page is advanced before the request and is rolled back in fetchScripts if the
        // request fails.
        this.page = ++page;
        fetchScripts();
    }

    /**
     * 加载数据（从本地缓存读取）
     */
    public void loadScripts() {
        // Both cache keys include the user id, so each account reads its own cloud list and local
        // list.
        String userId = UserSession.getInstance().getUserId();
        String playKey = "play_script_" + userId;
        String localKey = "play_script_local_" + userId;
        List<PlayScript> playList = loadScriptsFromCache(playKey);
        List<PlayScript> localList = loadScriptsFromCache(localKey);
        // Local scripts are added first to keep the local-first order of playScripts.
        localScripts = localList;
        // 合并缓存数据（无云端缓存时记为 -1）
        int localCount = 0;
        // localCount becomes -1 whenever the cloud cache is empty, even if there are local
        // scripts. In that case all stays 0, hasMore is false and a count of 0 is posted.
        if (localScripts != null && localScripts.size() > 0) {
            localCount = localScripts.size();
            playScripts.addAll(localScripts);
        }
        if (playList != null && playList.size() > 0) playScripts.addAll(playList);
        else localCount = -1;

        int count = 0;
        if (playScripts.size() > 0) {
            updateDurations();
            if (isAlive()) {
                getView().hideProgress();
                int all = 0;
                // Example: 2 local items and 10 cached cloud items whose first item has all 25.
                // The list holds 12 items, hasMore is true because 25 > 12, and 25 is posted.
                if (localCount != -1) all = playScripts.get(0).getAll();
                getView().setHasMore(all > playScripts.size());
                count = all;
            }
            // count is only set while the view is alive, so with no view this posts 0.
            EventBusHelper.postEvent(new PlayScriptCountEvent(count));
        } else {
            if (isAlive()) getView().showNoScripts();
            EventBusHelper.postEvent(new PlayScriptCountEvent(0));
        }
        if (isAlive()) getView().showScripts(playScripts);
        // Lets the next successful network load schedule the tutorial once.
        tutorialPending = true;
    }

    // 加载Cache脚本
    public final List<PlayScript> loadScriptsFromCache(String playKey) {
        // An empty or missing string gives null, not an empty list, which is why callers
        // null-check.
        String json = CacheManager.getInstance().getString(playKey, "");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJsonType(json, new TypeToken<List<PlayScript>>() {
            });
        } else return null;
    }

    // 更新时长字段
    public final void updateDurations() {
        // duration
        if (playScripts.size() > 0) {
            // Recomputes each item's duration text from its content, so items from the cache or
            // the server show the same estimate.
            int len = playScripts.size();
            for (int i = 0; i < len; i++) {
                PlayScript item = playScripts.get(i);
                String content = item.getContent();
                item.setDuration(computeDuration(content));
            }
        }
    }

    // 处理create事件
    public final void onScriptCreated(EditPlayScriptEvent event) {
        // Any exception, such as null content at content.length(), is printed and the event is
        // dropped without a view update.
        try {
            // 处理事件
            long scriptId = event.getId();
            String content = event.getContent();
            int create = event.getCreate();
            // result is true when the server created the script. When it is false, the script is
            // kept as a local one.
            boolean result = event.isResult();
            // 创建并缓存到本地
            PlayScript item = new PlayScript();
            item.setContent(content);
            item.setPlayscriptId(scriptId);
            item.setUserId(UserSession.getInstance().getUserId());
            int length = content.length();
            item.setLength(length);
            // 创建失败时不设置时间
            if (result) {
                // Created and modified time are set only on success, in minute precision.
                String itemTime = currentTimeString();
                item.setModifiedTime(itemTime);
                item.setTime(itemTime);
            }
            item.setCreate(create);
            String duration = computeDuration(content);
            item.setDuration(duration);
            item.setLocal(!result);
            int all;
            // A server create adds one to the shared total on every item. Example: all 7 becomes 8
            // on each item and the event posts 8. With an empty list the total is 1 on success and
            // 0 on failure.
            if (playScripts.size() > 0) {
                all = playScripts.get(0).getAll();
                if (result) {
                    all++;
                    int size = playScripts.size();
                    for (int i = 0; i < size; i++) {
                        playScripts.get(i).setAll(all);
                    }
                }
                item.setAll(all);
            } else {
                all = result ? 1 : 0;
                item.setAll(all);
            }

            // 通知更改
            EventBusHelper.postEvent(new PlayScriptCountEvent(all));

            String userId = UserSession.getInstance().getUserId();
            // 添加至列表
            playScripts.add(result && localScripts != null ? localScripts.size() : 0, item);

            // 创建云端失败时保存至本地
            if (!result) {
                if (localScripts == null) {
                    localScripts = new ArrayList<>();
                }
                localScripts.add(0, item);
                dataSource.cacheLocalPlayScripts(userId, localScripts);
            }

            // All options are closed before the delayed expand of the first row.
            int size = playScripts.size();
            for (int i = 0; i < size; i++) {
                playScripts.get(i).setOptions(false);
            }
            if (isAlive()) {
                getView().hideProgress();
                getView().notifyScriptsChanged();
            }
            // 延迟展开首项
            AppContext.getMainHandler().postDelayed(() -> animateFirstItem(), 400L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public final String currentTimeString() {
        long currentTime = System.currentTimeMillis();
        // A new formatter is built on each call, with the pattern yyyy-MM-dd HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(currentTime));
    }

    // 处理更新事件
    public final void onScriptUpdated(EditPlayScriptEvent event) {
        // Exceptions, such as a stale index, are printed and the update is dropped.
        try {
            boolean result = event.isResult();
            boolean local = event.isLocal();
            int position = event.getPosition();
            long id = event.getId();
            String content = event.getContent();

            // 云端数据按 id 查找位置
            if (!local) {
                position = -1;
                int size = playScripts.size();
                for (int i = 0; i < size; i++) {
                    long pScriptId = playScripts.get(i).getPlayscriptId();
                    if (id == pScriptId) {
                        position = i;
                        break;
                    }
                }
            }

            if (position != -1) {
                // 修改数据到item
                PlayScript item = playScripts.get(position);
                item.setContent(content);
                String duration = computeDuration(content);
                item.setDuration(duration);
                // A local script that failed again stays local and loses its modified time.
                // Anything saved on the server is marked cloud, gets the current time and has its
                // modified count raised by one.
                if (local && !result) {
                    item.setLocal(true);
                    item.setModifiedTime("");
                } else {
                    item.setLocal(false);
                    item.setModifiedTime(currentTimeString());
                    int modifiedCount = item.getModifiedCount();
                    item.setModifiedCount(++modifiedCount);
                }
                playScripts.remove(position);

                // A still-local item goes back to the top of the list, at the top of the local
                // block.
                if (local && !result) playScripts.add(0, item);
                else {
                    // 考虑放到本地数据的最后一条！
                    int modifyPos = 0;
                    if (localScripts != null && localScripts.size() > 0)
                        modifyPos = local ? localScripts.size() - 1 : localScripts.size();
                    // Otherwise the item is inserted right after the local scripts: index
                    // localScripts.size() - 1 for an uploaded local script (it leaves that list
                    // below), localScripts.size() for a cloud script, or 0 when there are no
                    // local scripts. Example: 3 local scripts gives index 2 or 3.
                    playScripts.add(modifyPos, item);
                }
                String userId = UserSession.getInstance().getUserId();
                if (local) {
                    // This needs position to be the same index in localScripts as in playScripts.
                    // A local item that failed again is put first there too, then the local cache
                    // is rewritten.
                    localScripts.remove(position);
                    if (!result) localScripts.add(0, item);
                    dataSource.cacheLocalPlayScripts(userId, localScripts);
                }
            }

            int all = -1;
            int size = playScripts.size();
            for (int i = 0; i < size; i++) {
                PlayScript script = playScripts.get(i);
                script.setOptions(false);

                // When a local script has just reached the server, the total on every item grows
                // by one.
                if (local && result) script.setAll(script.getAll() + 1);

                // The count posted is the total of the first cloud item, or -1 when every item is
                // local.
                if (all == -1 && !script.isLocal()) all = script.getAll();
            }
            // 通知更改
            EventBusHelper.postEvent(new PlayScriptCountEvent(all));
            if (isAlive()) getView().notifyScriptsChanged();
            // 通知动画
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Expands the first row 500 ms after the list is redrawn.
                    refreshFirstItem();
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除数据：
    public void removeScript(int position) {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        // A position inside the local block is deleted only on the device: from both lists and
        // from the local cache, with no server call.
        if (localScripts != null && localScripts.size() > position) {
            localScripts.remove(position);
            dataSource.cacheLocalPlayScripts(userId, localScripts);
            playScripts.remove(position);
            if (isAlive()) {
                getView().notifyItemRemoved(position);
                getView().notifyItemRangeChanged(position - 1, playScripts.size());
                // 无内容，去录制吧
                if (playScripts.size() == 0) getView().showNoScripts();
            }
            if (isAlive()) overlayBounds = getView().getScreenBounds();
        } else {
            // A cloud item is deleted through the repository first. The list changes only in the
            // success callback, using the position captured now.
            long playscriptId = playScripts.get(position).getPlayscriptId();
            dataSource.verifyPlayScript(
                    userId, pass, playscriptId, new ResultCallback<String, String>() {
                        @Override
                        public void onSuccess(String data) {
                            playScripts.remove(position);
                            // Only the cloud part is cached, which is the slice after the local
                            // block when local scripts exist.
                            dataSource.cachePlayScripts(userId, localScripts == null ? playScripts
                                    : new ArrayList<>(playScripts.subList(localScripts.size(), playScripts.size())));
                            if (isAlive()) {
                                getView().notifyItemRemoved(position);
                                getView().notifyItemRangeChanged(position - 1, playScripts.size());

                                // 无内容，提示录制
                                if (playScripts.size() == 0) {
                                    getView().showNoScripts();
                                    // count Event
                                    EventBusHelper.postEvent(new PlayScriptCountEvent(0));
                                } else {
                                    // Every remaining item's total drops by one, and the first new
                                    // value is posted. Example: 8 becomes 7 on each item and 7 is
                                    // posted.
                                    int size = playScripts.size();
                                    int all = -1;
                                    // 总数减一
                                    for (int i = 0; i < size; i++) {
                                        PlayScript script = playScripts.get(i);
                                        int newAll = script.getAll() - 1;
                                        script.setAll(newAll);
                                        if (all == -1) {
                                            all = newAll;
                                        }
                                    }
                                    // 通知删除数量变化
                                    EventBusHelper.postEvent(new PlayScriptCountEvent(all));
                                }
                            }
                            // The screen area is read again because the list just changed size.
                            if (isAlive()) overlayBounds = getView().getScreenBounds();
                        }

                        @Override
                        public void onFailure(String error, Exception e) {
                            if (isAlive()) getView().showMessage(error);
                        }

                        @Override
                        public void onError(String error) {
                            if (isAlive()) getView().showMessage(error);
                        }
                    });
        }
    }

    // 打开编辑窗口
    public void openEditScript(int position) {
        // Passes everything the edit screen needs. type 1 and the position come back in
        // EditPlayScriptEvent, where onScriptUpdated uses them.
        PlayScript script = playScripts.get(position);
        String content = script.getContent();
        long id = script.getPlayscriptId();
        String time = script.getModifiedTime();
        int create = script.getCreate();
        boolean local = script.isLocal();
        // 打开Edit
        Intent intent = new Intent();

        intent.putExtra("type", 1);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        intent.putExtra("create", create);
        intent.putExtra("time", time);
        intent.putExtra("position", position);
        intent.putExtra("local", local);

        if (isAlive()) getView().startActivityFor(intent, EditPlayScriptContainerActivity.class);
    }

    // 打开Idiot Board
    public final void openIdiotBoard(int position) {
        // Sends only the script text to the board screen.
        String content = playScripts.get(position).getContent();

        Intent intent = new Intent();
        intent.putExtra("content", content);

        if (isAlive()) getView().startActivityFor(intent, IdiotBoardV2Activity.class);
    }

    // 打开相机录制
    public final void openCameraShoot(int position) {
        // Sends only the script text to the camera screen.
        String content = playScripts.get(position).getContent();

        Intent intent = new Intent();
        intent.putExtra("content", content);

        if (isAlive()) getView().startActivityFor(intent, CameraShootActivity.class);
    }

    // 关闭所有options
    public final void closeAllOptions() {
        // Collapses open rows without setting anim, so the close is redrawn without the animation
        // flag.
        int size = playScripts.size();
        for (int i = 0; i < size; i++) {
            if (playScripts.get(i).isOptions()) {
                playScripts.get(i).setOptions(false);

                if (isAlive()) getView().notifyItemRangeChanged(i, 1);
            }
        }
    }

    // 计算时长
    public final String computeDuration(CharSequence text) {
        int length = 0;
        // Null or empty text counts as length 0.
        if (!TextUtils.isEmpty(text)) length = text.length();
        String duration;
        // Texts of 5 characters or fewer show the character count through text_sum. Longer texts
        // are estimated: 110 characters / 5.5 = 20, giving 约20秒, and 660 characters give 120,
        // giving 约2.0分钟.
        if (length > 5) {
            // 按每秒 5.5 字估算秒数
            duration = "约" + formatDuration(DecimalUtils.divideDouble(length, 5.5, 0, 4).longValue());
        } else {
            duration = MessageFormat.format(AppContext.getString(R.string.text_sum), length);
        }
        return duration;
    }

    /**
     * Runs 400 ms after a create. Options and anim stay set on item 0 until something else closes
     * them.
     */
    private void animateFirstItem() {
        if (playScripts.size() > 0) {
            playScripts.get(0).setOptions(true);
            playScripts.get(0).setAnim(true);
            if (isAlive()) getView().notifyItemRangeChanged(0, 1);
        }
    }

    /**
     * Same effect as animateFirstItem, and runs 500 ms after an update.
     */
    private void refreshFirstItem() {
        if (playScripts.size() > 0) {
            playScripts.get(0).setOptions(true);
            playScripts.get(0).setAnim(true);
            if (isAlive()) getView().notifyItemRangeChanged(0, 1);
        }
    }

    public final void scheduleTutorial() {
        // The repository decides whether the tutorial is due. It opens 300 ms later.
        if (dataSource.shouldShowTutorialVideo()) {
            AppContext.getMainHandler().postDelayed(() -> startTutorial(), 300);
        }
    }

    private void startTutorial() {
        if (isAlive()) {
            Intent intent = new Intent();
            intent.putExtra("auto_skip", true);
            getView().startActivityFor(intent, TutorialVideoActivity.class);
        }
        // The skip time is recorded even when the view is gone and the tutorial did not open.
        dataSource.recordTutorialSkipTime();
    }

    // 处理加载事件
    public final void applyLoadedScripts(List<PlayScript> data) {
        // Load more appends the page after the current items. A refresh replaces the list and then
        // adds the local block back below.
        if (loadMode == 1) {
            playScripts.addAll(data); // 添加网络数据
            if (isAlive()) getView().finishLoadMore(true);
        } else {
            playScripts.clear();
            playScripts.addAll(data); // 覆写网络数据
            if (isAlive()) getView().finishRefresh(true);
        }
        updateDurations();

        String userId = UserSession.getInstance().getUserId();
        // 缓存到本地
        dataSource.cachePlayScripts(userId, playScripts);
        int all = 0;
        // The server total comes from the first loaded item, before the merge, and is copied onto
        // every local item so all rows share it.
        if (playScripts.size() > 0) all = playScripts.get(0).getAll();
        Logger.debugLong(TAG, "all =============== " + all);
        // 云数据 + 本地数据 + count
        if (localScripts != null && localScripts.size() > 0) {
            int size = localScripts.size();
            for (int i = 0; i < size; i++) {
                localScripts.get(i).setAll(all);
            }
            // 在第一页，才需要合并
            if (loadMode == 0) {
                playScripts.addAll(0, localScripts);
            }
        }

        // 通知更改
        EventBusHelper.postEvent(new PlayScriptCountEvent(all));

        if (isAlive()) {
            getView().notifyScriptsChanged();
            // 有内容
            if (playScripts.size() > 0) {
                // Example: a total of 25 with 12 items shown leaves hasMore true. A total of 0
                // always gives false.
                getView().setHasMore(all > playScripts.size());
                getView().hideProgress();
                // The tutorial is scheduled at most once, and only after a load that has content
                // and a live view.
                if (tutorialPending) {
                    tutorialPending = false;
                    scheduleTutorial();
                }
            } else {
                // 无内容，提示录制
                getView().showNoScripts();
                getView().setHasMore(false);
            }
        }

        // Cleared whatever happened, so an empty result or a missing view gives up the tutorial
        // until loadScripts sets it again.
        tutorialPending = false;
        if (isAlive()) overlayBounds = getView().getScreenBounds();
    }

    /**
     * Starts uploading from the last local index. uploadScriptAt then walks down to 0, one request
     * at a time.
     */
    public void uploadCachedScripts() {
        // 上传本地数据
        Logger.debugLong(TAG, "checkUploadCachePlayScript()");
        // 不重复上传
        if (uploading) return;
        if (localScripts != null && localScripts.size() > 0) {
            // Results from an earlier run are cleared so the count check in uploadScriptAt matches
            // this run.
            loadResults.clear();
            if (isAlive()) getView().showLoading();
            uploading = true;
            uploadScriptAt(UserSession.getInstance().getUserId(),
                    UserSession.getInstance().getPass(), localScripts.size() - 1);
        }
    }

    /**
     * Empties the local list in memory and in the user's cache, then tells the view the local
     * scripts were dropped.
     */
    public void reloadLocalScripts() {
        if (localScripts != null) {
            localScripts.clear();
            String userId = UserSession.getInstance().getUserId();
            dataSource.cacheLocalPlayScripts(userId, localScripts);
        }

        if (isAlive()) getView().showLocalScriptsDropped();
    }

    public void onActivityResult(ActivityResult result) {
        Logger.debugLong(TAG, "onActivityResult = " + result);
        if (result != null) {
            // -1 is RESULT_OK. Any other result discards the local scripts instead of uploading
            // them.
            if (result.getResultCode() == -1) {
                uploadCachedScripts();
            } else {
                reloadLocalScripts();
            }
        }
    }

    public final void uploadScriptAt(String userId, String pass, int position) {
        // Out-of-range positions, including -1 after index 0, end the run. The results are applied
        // only when there is one flag per local script.
        if (localScripts == null || localScripts.size() <= position || position < 0) {
            boolean refresh = false;
            // 上传结束，考虑是否需要保存本地
            if (localScripts != null) {
                int playScriptSize = localScripts.size();
                int resultSize = loadResults.size();
                Logger.infoLong(TAG, "playScriptSize = " + playScriptSize + " | resultSize = " + resultSize);

                // 结果数量与本地数量一致时，移除上传成功的数据并持久化
                if (playScriptSize == resultSize) {
                    List<PlayScript> newList = new ArrayList<>();
                    for (int i = 0; i < resultSize; i++) {
                        Boolean result = loadResults.get(i);
                        if (!result) {
                            newList.add(localScripts.get(i));
                        } else refresh = true;
                    }
                    dataSource.cacheLocalPlayScripts(userId, newList);
                    localScripts = newList;
                }
            }
            // 刷新本地（移除已存云端的记录）
            if (refresh) refreshScripts();

            // 上传结束
            if (isAlive()) getView().dismissLoading();
            // Cleared last so a new upload can start only after this run has ended.
            uploading = false;

            return;
        }

        PlayScript script = localScripts.get(position);
        long playscriptId = script.getPlayscriptId();
        String content = script.getContent();
        int create = script.getCreate();
        // Sends the script's id, text and create value, and each callback moves on to position - 1
        // in a chain.
        dataSource.createPlayScript(userId, pass, playscriptId,
                content, create, new ResultCallback<String, Map<String, Object>>() {
                    @Override
                    public void onSuccess(String data) {
                        // OK
                        loadResults.add(0, true);
                        uploadScriptAt(userId, pass, position - 1);
                    }

                    @Override
                    public void onFailure(String error, Exception e) {
                        loadResults.add(0, false);
                        uploadScriptAt(userId, pass, position - 1);
                    }

                    @Override
                    public void onError(Map<String, Object> map) {
                        // Error responses carry a map, and the next step depends on its code.
                        handleUploadResponseAt(map, userId, pass, position);
                    }
                });
    }

    /**
     * Codes 400 and 401 stop the batch. Any other code marks only this script as failed and
     * continues.
     */
    public final void handleUploadResponseAt(Map<String, Object> map, String userId, String pass, int position) {
        String tips = "";
        int code = 0;
        try {
            tips = (String) map.get("tips");
            Object obCode = map.get("code");
            // A value that is not an Integer throws and is caught, leaving code 0, so the script
            // is treated as an ordinary failure.
            if (obCode != null) code = (int) obCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 400 || code == 401) {
            // 0 ~ position
            for (int i = position; i >= 0; i--) {
                loadResults.add(0, false);
            }
            // The run is finished first, with -1, and then the dialog is shown.
            uploadScriptAt(userId, pass, -1);
            // 400：提示领取；401：提示更新
            int resId;
            String title = AppContext.getString(R.string.remind);
            if (code == 400) {
                // 400 offers a button to receive and 401 offers a button to update, both with the
                // server's tips text.
                resId = R.string.to_receive;
                // The dialog is shown only while the view is alive.
                if (isAlive()) getView().showConfirm(title, tips, R.string.cancel, resId);
            } else {
                resId = R.string.to_update;
                if (isAlive()) getView().showConfirm(title, tips, R.string.cancel, resId);
            }
        } else {
            // 其它
            loadResults.add(0, false);
            uploadScriptAt(userId, pass, position - 1);
        }
    }

    public final void showOverlayContent(int position) {
        String content = playScripts.get(position).getContent();

        // When the overlay is already shown, its text is swapped through an event. Otherwise the
        // service is started with this text.
        if (overlayShowing) {
            OverlayRefreshEvent event = new OverlayRefreshEvent();
            event.setType(OverlayRefreshEvent.TYPE.CONTENT);
            event.setContent(content);
            EventBusHelper.postEvent(event);
        } else {
            // 启动Overlay悬浮窗
            startOverlayService(AppContext.getAppContext(), content);
        }
    }

    public final void reportOverlayUsage() {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        // Success and failure are both ignored.
        dataSource.submitPlayScript(userId, pass, 3, new ResultCallback<String, String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String error, Exception e) {

            }

            @Override
            public void onError(String error) {
                // The server refuses the overlay: the board counts down, then closes and opens
                // the membership screen.
                OverlayCloseEvent event = new OverlayCloseEvent();
                // isDelayed makes onOverlayStatus ignore this event, and count 4 is set for the
                // listener that counts down.
                event.isDelayed = true;
                event.count = 4;
                EventBusHelper.postEvent(event);
            }
        });
    }

    /**
     * Fallback below API 23: any change of scroll state closes the open item.
     */
    private void addOnScrollListener(SwipeRecyclerView view) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                clearSelectedOption();
            }
        });
    }

    /**
     * Any scroll change on API 23 and above closes the open item.
     */
    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        clearSelectedOption();
    }

    // 清除之前的选择---即-关闭
    public final void clearSelectedOption() {
        try {
            // The bounds check skips a stale index after deletes, and selectedPosition is left
            // unchanged.
            if (selectedPosition != -1 && selectedPosition < playScripts.size()) {
                PlayScript script = playScripts.get(selectedPosition);
                script.setOptions(false);
                script.setAnim(true);
                if (isAlive()) getView().notifyItemRangeChanged(selectedPosition, 1);
                // anim is raised only around the notify call, as in the cue toggle callback.
                script.setAnim(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 时长
    public final String formatDuration(long duration) {
        StringBuilder tSb = new StringBuilder();

        // Under 60 is shown in seconds, for example 45 gives 45秒. From 60 up it is shown in
        // minutes with one decimal, for example 90 gives 1.5分钟.
        if (duration < 60) tSb.append(duration).append("秒");
        else if (duration >= 60) {
            // 取分钟
            float tValue = DecimalUtils.divideDouble(duration, 60.0, 1, 4).floatValue();
            tSb.append(tValue).append("分钟");
        }
        if (tSb.length() == 0) tSb.append("1秒");
        return tSb.toString();
    }
}

/*
 * Shows the user's scripts in a swipe-refresh list with load-more paging. Data, paging and row
 * actions are left to PlayScriptPresenter, which calls back through the PlayView methods. The
 * adapter is created here but given to the presenter before the list receives it, so the presenter
 * can fill it and wire its rows. EventBus edit and overlay-close events are delivered on the main
 * thread and also passed to the presenter; the fragment registers in initData and unregisters in
 * onDestroy. The title bar's add and tutorial buttons start their screens directly, while the
 * membership screen goes through a result launcher whose outcome the presenter handles.
 */
package com.beltatra.tici.module.view.impl;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.EditPlayScriptEvent;
import app.event.OverlayCloseEvent;
import app.media.util.EventBusHelper;
import app.presenter.PlayScriptPresenter;
import app.ui.contract.PlayView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.PlayScriptItemAdapter;
import com.beltatra.tici.module.base.BaseFragment;
import com.beltatra.tici.module.bean.PlayScript;
import com.beltatra.tici.module.custom.CustomTabTitleBar;
import com.beltatra.tici.widgets.dialog.CustomAlertDialog;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Scripts tab: the script list with refresh, load more and each row's options.
 */
public class PlayScriptFragment extends BaseFragment<PlayView, PlayScriptPresenter> implements PlayView {

    public CustomTabTitleBar titleBar;
    public SwipeRefreshLayout refreshLayout;
    public SwipeRecyclerView scriptList;
    public ProgressBar loadingBar;
    public PlayScriptItemAdapter adapter;
    /**
     * Set once in onCreate and used only by showConfirm; its whole result is handed to the
     * presenter.
     */
    public ActivityResultLauncher<Intent> upgradeLauncher;

    /**
     * Arguments go through setArguments so the system can restore them when it recreates the
     * fragment.
     */
    public static PlayScriptFragment newInstance(Bundle args) {
        PlayScriptFragment fragment = new PlayScriptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PlayScriptPresenter createPresenter() {
        return new PlayScriptPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play_script;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because a launcher must be registered while the fragment is being
        // created; registering after that throws IllegalStateException.
        upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> presenter.onActivityResult(result));
    }

    @Override
    public void bindViews() {
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refresh_layout);
        scriptList = findViewById(R.id.rv_scripts);
        loadingBar = findViewById(R.id.pb_loading);
    }

    @Override
    public void initView() {
        titleBar.setActivity(getActivity());
        // The value 0 is passed to the title bar as is; the add button below also passes type 0 to
        // the edit screen.
        titleBar.setOriginType(0);
        titleBar.setAddPlayScriptListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            startActivity(intent, EditPlayScriptContainerActivity.class);
        });
        titleBar.setCourseListener(v -> startActivity(new Intent(), TutorialVideoActivity.class));
        scriptList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Adds the library's default load-more footer; when the list reaches its end, the listener
        // below asks the presenter for the next page.
        scriptList.useDefaultLoadMore();
        scriptList.setLoadMoreListener(() -> presenter.loadNextPage());
        adapter = new PlayScriptItemAdapter(requireContext());
        // Handed to the presenter before the list gets it, so whatever the presenter sets up on it
        // is in place before the first rows are bound.
        presenter.bindAdapter(adapter);
        presenter.bindScrollListener(scriptList);
        scriptList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Paired with the unregister call in onDestroy, so the @Subscribe methods below only
        // receive events while the fragment is alive.
        EventBusHelper.registerIfNeeded(this);
        refreshLayout.setOnRefreshListener(() -> presenter.refreshScripts());
        rootView.setOnTouchListener(this::onRootTouch);
        presenter.loadScripts();
        presenter.refreshScripts();
        presenter.uploadCachedScripts();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the fragment while it is being
        // torn down.
        EventBusHelper.unregisterEvent(this);
        super.onDestroy();
    }

    /**
     * Only ACTION_DOWN is passed on, with raw screen coordinates rather than view-relative ones,
     * so the presenter can compare the touch with on-screen bounds such as getScreenBounds.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            presenter.onTouchOutside(event.getRawX(), event.getRawY());
        }
        // Returning false leaves the event unconsumed, so the root view still handles the touch as
        // usual.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditPlayScriptEvent(EditPlayScriptEvent event) {
        presenter.onScriptEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayCloseEvent(OverlayCloseEvent event) {
        // requireContext throws if the fragment is detached; MAIN delivery keeps this call on the
        // UI thread.
        presenter.onOverlayStatus(requireContext(), event);
    }

    @Override
    public void showScripts(List<PlayScript> items) {
        // Replaces the adapter's data and redraws every row; the notify methods below handle
        // smaller changes.
        adapter.setScripts(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public Rect getScreenBounds() {
        // Returns the part of the list currently visible, in window-global coordinates.
        Rect rect = new Rect();
        scriptList.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * The overlay permission is missing: offer its settings page.
     */
    @Override
    public void showOverlayPermissionDialog(String title, String message, String cancel, String toSetting) {
        CustomAlertDialog dialog = showAlertDialog(title, message);
        dialog.setPositiveButton(toSetting, v -> presenter.openOverlaySettings(requireContext()));
        dialog.setNegativeButton(cancel, v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void notifyItemRangeChanged(int start, int count) {
        adapter.notifyItemRangeChanged(start, count);
    }

    @Override
    public void notifyScriptsChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Whether the server holds more pages.
     */
    @Override
    public void setHasMore(boolean hasMore) {
        // hasMore decides whether the load-more footer will ask for another page.
        scriptList.loadMoreFinish(false, hasMore);
    }

    /**
     * The refresh ended.
     */
    @Override
    public void finishRefresh(boolean success) {
        // Stops the spinner whether the refresh worked or not; success is ignored.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The next page arrived, or failed.
     */
    @Override
    public void finishLoadMore(boolean success) {
        // On failure, hasMore stays true so scrolling to the end can retry the page. On success
        // nothing happens here, and setHasMore reports the paging state.
        if (!success) scriptList.loadMoreFinish(false, true);
    }

    /**
     * The row at this position was removed.
     */
    @Override
    public void notifyItemRemoved(int position) {
        // Only animates the removal; the row must already be gone from the adapter's data, or
        // RecyclerView finds the item count inconsistent.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void showNoScripts() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startActivityFor(Intent intent, Class<?> destination) {
        startActivity(intent, destination);
    }

    @Override
    public void hideProgress() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void scrollToTop() {
        // Jumps to the first row without animating.
        scriptList.scrollToPosition(0);
    }

    @Override
    public void showLocalScriptsDropped() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The script quota is used up: the membership screen, whose result decides what becomes of
     * the scripts kept on the device.
     */
    @Override
    public void showConfirm(String title, String tips, int negativeText, int positiveText) {
        // negativeText and positiveText are string resource ids, resolved here with getString.
        CustomAlertDialog dialog = showAlertDialog(title, tips);
        dialog.setPositiveButton(getString(positiveText),
                v -> upgradeLauncher.launch(new Intent(requireContext(), UpgradeMemberActivity.class)));
        dialog.setNegativeButton(getString(negativeText), v -> dialog.dismiss());
        dialog.show();
    }
}

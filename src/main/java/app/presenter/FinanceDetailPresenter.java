/*
 * Loads a paged list of finance details for the current session, twenty items per page, into one
 * list that is shared with a RecyclerView adapter. refresh resets to page 1 and replaces the list,
 * while loadNextPage advances the page and appends to it; both go through loadDetails. On success,
 * loadDetails' callbacks hand results to updateList. On error or failure, they undo the page step
 * and end the refresh or load-more state as failed. loadMode and page are read when a callback
 * runs, so they reflect the most recent call rather than the one that started the request.
 */
package app.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.account.UserSession;
import app.api.callback.FinanceDetailCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.FinanceListLoader;
import app.ui.contract.StateView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.adapter.FinanceDetailsAdapter;
import com.beltatra.tici.module.bean.FinanceDetail;

import java.util.ArrayList;
import java.util.List;

public class FinanceDetailPresenter extends WeakHolder<StateView> {

    private FinanceDetailCallback loader = new FinanceListLoader();
    private FinanceDetailsAdapter adapter;
    /**
     * This same list instance is given to the adapter in setupList, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<FinanceDetail> details = new ArrayList<>();
    /**
     * 0 means refresh, which replaces the list; 1 means load more, which appends to it.
     */
    private int loadMode = 0;
    /**
     * One-based page number sent to the loader; refresh sets it back to 1.
     */
    private int page = 1;


    private void updateList(List<FinanceDetail> response) {
        if (loadMode == 1) {
            details.addAll(response);
            if (isAlive()) {
                getView().finishLoadMore(true);
            }
        } else {
            details.clear();
            details.addAll(response);
            if (isAlive()) {
                getView().finishRefresh(true);
            }
        }
        //adapter 内部使用这个details没有发生变化，所以需要提示adapter刷新
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        if (isAlive()) {
            // The total count comes from the first item's getAll(). For example, all = 45 with 40
            // loaded keeps load-more enabled, while 45 loaded disables it.
            if (details.size() > 0) {
                FinanceDetail first = details.get(0);
                int all = first.getAll();
                boolean noMore = all <= details.size();
                getView().setLoadMoreEnabled(!noMore);
                getView().showContent();
            }else{
                // An empty result after a refresh shows the empty state and turns load-more off.
                getView().showEmpty();
                getView().setLoadMoreEnabled(false);
            }
        }
    }

    public void refresh() {
        loadMode = 0;
        page = 1;
        loadDetails();
    }

    /**
     * The page is incremented before the request and rolled back if the load-more fails, so the
     * next attempt requests the same page again.
     */
    public void loadNextPage() {
        loadMode = 1;
        page++;
        loadDetails();
    }

    /**
     * Requests the current page with a fixed page size of 20; the callbacks decide append or
     * replace from loadMode as it stands when they run.
     */
    public void loadDetails() {
        UserSession account = UserSession.getInstance();
        String userId = account.getUserId();
        String userPass = account.getPass();
        loader.loadPage(userId, userPass, page, 20, new ResultCallback<List<FinanceDetail>, String>() {
            @Override
            public void onSuccess(List<FinanceDetail> result) {
                if (isAlive()) {
                    // Dismisses the loading indicator that showDetailTitle put up for the first
                    // load.
                    getView().dismissLoading();
                }
                updateList(result);
            }

            @Override
            public void onError(String errors) {
                // A failed refresh leaves page unchanged, since refresh already set it to 1.
                if (loadMode == 1) {
                    page--;
                }
                if (isAlive()) {
                    getView().showToast(errors);
                    getView().dismissLoading();
                    if (loadMode == 1) {
                        getView().finishLoadMore(false);
                    } else {
                        getView().finishRefresh(false);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, Exception exception) {
                // Same rollback and completion handling as onError; only the message source
                // differs.
                if (loadMode == 1) {
                    page--;
                }
                if (isAlive()) {
                    getView().showToast(errorMsg);
                    getView().dismissLoading();
                    if (loadMode == 1) {
                        getView().finishLoadMore(false);
                    } else {
                        getView().finishRefresh(false);
                    }
                }
            }
        });
    }

    /**
     * Creates the adapter over the shared details list; updateList notifies it only once it
     * exists.
     */
    public void setupList(Context context, RecyclerView list) {
        adapter = new FinanceDetailsAdapter(context);
        adapter.setDetails(details);
        list.setAdapter(adapter);

    }

    public void showDetailTitle() {
        if (isAlive()) {
            getView().setTitle(R.string.detail);
            // This indicator stays up until the first load's success or error callback dismisses
            // it.
            getView().showLoading();
        }
    }
}

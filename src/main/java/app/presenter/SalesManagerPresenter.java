/*
 * Loads a paged list of sales users, 20 per page, into a list that setupAdapter hands to a
 * RecyclerView adapter. refresh and loadMore set loadMode and page and then call loadSalesUsers.
 * On failure, a load-more page step is undone and the matching pull indicator ends as failed.
 * handleSalesUsers replaces or appends the list, notifies the adapter and decides whether more
 * pages remain.
 */
package app.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.account.UserSession;
import app.api.callback.SalesUserCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.SysConfigRepository;
import app.ui.contract.NavigationView;

import com.beltatra.tici.module.adapter.SalesManagerListAdapter;
import com.beltatra.tici.module.bean.SalesUser;

import java.util.ArrayList;
import java.util.List;

public class SalesManagerPresenter extends WeakHolder<NavigationView> {
    public SalesUserCallback model = new SysConfigRepository();

    /**
     * This same list instance is given to the adapter, and it is cleared and refilled in place
     * rather than replaced.
     */
    public List<SalesUser> salesUsers = new ArrayList<>();
    public SalesManagerListAdapter adapter;

    /**
     * 0 means refresh and 1 means load-more; both the callbacks and handleSalesUsers read it.
     */
    public int loadMode = 0;//LOAD_REFRESH

    /**
     * Page number starting at 1, sent to the server.
     */
    public int page = 1;

    public void loadSalesUsers() {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        model.getSalesUsers(userId, pass, page, 20, new ResultCallback<List<SalesUser>, String>() {
            @Override
            public void onFailure(final String tips, Exception e) {
                // Rolling back keeps page at the last page that loaded, so the next loadMore asks
                // for the same page again. Example: page 3 fails, page returns to 2, and the next
                // loadMore requests 3.
                if (loadMode == 1) {
                    page -= 1;
                }
                if (isAlive()) {
                    getView().showMessage(tips);
                    if (loadMode == 1) {
                        getView().finishLoadMore(false);
                    } else {
                        getView().finishRefresh(false);
                    }
                }
            }

            @Override
            public void onError(final String tips) {
                if (loadMode == 1) {
                    page -= 1;
                }
                if (isAlive()) {
                    getView().showMessage(tips);
                    if (loadMode == 1) {
                        getView().finishLoadMore(false);
                    } else {
                        getView().finishRefresh(false);
                    }
                }
            }

            @Override
            public void onSuccess(List<SalesUser> value) {
                handleSalesUsers(value);
            }
        });
    }

    public final void handleSalesUsers(List<SalesUser> value) {
        // Load-more appends to the list, while refresh clears it first.
        if (loadMode == 1) {//LOAD_MORE
            // A failed load more rolls back the page that loadMore already incremented.
            salesUsers.addAll(value);
            if (isAlive())
                getView().finishLoadMore(true);
        } else {
            salesUsers.clear();
            salesUsers.addAll(value);
            if (isAlive())
                getView().finishRefresh(true);
        }

        // adapter stays null until setupAdapter runs, but the list is still updated.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (isAlive()) {
            if (salesUsers.size() > 0) {
                SalesUser salesUser = salesUsers.get(0);
                // The total is taken from the first item's getAll(). Example: a total of 45 with
                // 40 items loaded gives hasMore true; once a third page brings the count to 45, it
                // becomes false.
                int totalItem = salesUser.getAll();
                boolean hasMore = totalItem > salesUsers.size();
                getView().setHasMore(hasMore);

                getView().showContent();
            } else {
                // When the list is empty, setHasMore is not called.
                getView().showEmpty();
            }
        }
    }

    public void setupAdapter(Context context, RecyclerView recyclerView) {
        adapter = new SalesManagerListAdapter(context);
        adapter.setSalesUsers(salesUsers);
        recyclerView.setAdapter(adapter);
    }



    public void sendAutoCue() {
        // Reports the fixed name "AUTOCUE" and ignores every outcome.
        model.reportAppName("AUTOCUE", new ResultCallback<String, String>() {
            @Override
            public void onFailure(final String tips, Exception e) {

            }

            @Override
            public void onError(final String tips) {

            }

            @Override
            public void onSuccess(final String value) {

            }
        });
    }

    public void loadMore() {
        // loadMode is set before the request so the callbacks know which kind of load is running.
        loadMode = 1;
        page += 1;
        loadSalesUsers();
    }

    public void refresh() {
        loadMode = 0;
        page = 1;
        loadSalesUsers();
    }
}

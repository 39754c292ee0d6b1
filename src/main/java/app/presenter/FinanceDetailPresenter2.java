/*
 * Keeps a paged list of finance detail records for a view. refresh and loadMore set the mode and
 * page, and loadDetails then requests 20 rows for that page with the session credentials. Its
 * callback either appends rows to details or replaces them, then notifies the adapter and the
 * view. loadMode and page are shared fields that the callbacks read when they run, so a response
 * is handled under whatever mode the latest call set. The adapter is notified only after
 * bindDetailList has created it; before that, only the view callbacks fire.
 */
package app.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.account.UserSession;
import app.api.callback.FinanceListCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.api.impl.FinanceListFetcher;
import app.ui.contract.VisibilityView;

import com.beltatra.tici.module.adapter.FinanceDetailsAdapter;
import com.beltatra.tici.module.bean.FinanceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务明细Presenter层
 */
public class FinanceDetailPresenter2 extends WeakHolder<VisibilityView> {

    public FinanceListCallback model = new FinanceListFetcher();
    public List<FinanceDetail> details = new ArrayList<>();
    public FinanceDetailsAdapter adapter;

    /**
     * 0 means refresh, which replaces the rows; 1 means load more, which appends them.
     */
    public int loadMode = 0;
    public int page = 1;

    public void refresh(){
        loadMode = 0;
        page = 1;
        loadDetails();
    }

    public void loadMore(){
        loadMode = 1;
        page++;
        loadDetails();
    }

    public void bindDetailList(Context context,RecyclerView detailList){
        adapter = new FinanceDetailsAdapter(context);
        adapter.setDetails(details);
        detailList.setAdapter(adapter);
    }

    public void loadDetails() {
        String userId = UserSession.getInstance().getUserId();
        String pass = UserSession.getInstance().getPass();
        // Page size is fixed at 20, and pages count from 1, since refresh starts at page 1.
        model.fetchFinanceList(userId, pass, page, 20,
                new ResultCallback<List<FinanceDetail>, String>() {
            @Override
            public void onSuccess(List<FinanceDetail> result) {
                handleDetails(result);
            }

            @Override
            public void onError(String failure) {
                // A failed load more steps page back, so the next loadMore asks for the same page
                // again; for example, a failure on page 3 returns page to 2.
                if(loadMode == 1) page--;
                if(isAlive()){
                    getView().showMessage(failure);
                    // 请求出错
                    if(loadMode == 1){
                        getView().finishLoadMore(false);
                    }else{
                        getView().finishRefresh(false);
                    }
                }
            }

            @Override
            public void onFailure(String reason, Exception e) {
                if(loadMode == 1) page--;
                if(isAlive()){
                    getView().showMessage(reason);
                    // 请求出错
                    if(loadMode == 1){
                        getView().finishLoadMore(false);
                    }else{
                        getView().finishRefresh(false);
                    }
                }
            }
        });
    }

    public final void handleDetails(List<FinanceDetail> result) {
        if (loadMode == 1) {
            details.addAll(result);
            //加载完成
            if(isAlive()) getView().finishLoadMore(true);
        } else {
            details.clear();
            details.addAll(result);
            //加载完成
            if(isAlive()) getView().finishRefresh(true);
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if(isAlive()){
            if (details.size() > 0) {
                // getAll on the first row is taken as the total record count: with all = 45, 40
                // loaded rows keep load more enabled, and 45 loaded rows turn it off.
                int all = details.get(0).getAll();
                getView().setLoadMoreEnabled(all > details.size());
                //加载成功的页面
                getView().showContent();
            } else {
                //空数据页面
                getView().showEmpty();
            }
        }
    }
}

/*
 * Loads the user's order records a page at a time into a list shared with a RecyclerView adapter.
 * refreshOrders and loadMore set the loadingMore mode and pageNumber before loadOrders. showOrders
 * or the error callbacks then read that mode to replace or append the list and close the matching
 * indicator.
 */
package app.presenter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.OrderRecordCallback;
import app.api.core.ResultCallback;
import app.api.core.WeakHolder;
import app.account.UserSession;
import app.api.impl.OrderRecordApi;
import app.ui.contract.ToggleStateView;

import com.beltatra.tici.module.adapter.OrderRecordDetailsAdapter;
import com.beltatra.tici.module.bean.OrderRecordDetail;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordPresenter extends WeakHolder<ToggleStateView> {
	public OrderRecordCallback orderApi = new OrderRecordApi();
	public List<OrderRecordDetail> records = new ArrayList<>();
	public OrderRecordDetailsAdapter orderAdapter;
	/**
	 * 1 while a load-more request is in flight, 0 for a refresh.
	 */
	public int loadingMore = 0;
	public int pageNumber = 1;
	public final void showOrders(List<OrderRecordDetail> records) {
		// Load-more appends the new page; a refresh replaces the list.
		if (loadingMore == 1) { this.records.addAll(records); if (isAlive()) getView().finishLoadMore(true); }
		else { this.records.clear(); this.records.addAll(records); if (isAlive()) getView().finishRefresh(true); }
		// The adapter is notified even when the view is gone, since it holds the same records
		// list.
		if (orderAdapter != null) orderAdapter.notifyDataSetChanged();
		boolean hasMore = false; if (!isAlive()) return;
		if (this.records.size() > 0) {
			// The total count is read from the first record. For example, a total of 45 with 40
			// loaded enables load-more, and 40 of 40 disables it.
			OrderRecordDetail record = this.records.get(0); int total = record.getAll();
			hasMore = total > this.records.size(); getView().setLoadMoreEnabled(hasMore); getView().showContent();
		} else {
			getView().showEmpty();
		}
	}
	public void loadOrders() {
		String userId = UserSession.getInstance().getUserId();
		String passToken = UserSession.getInstance().getPass();
		// Requests pages of 20 for the current pageNumber; "99" is passed through unchanged.
		orderApi.fetchOrderRecords(userId, passToken, "99", pageNumber, 20, new ResultCallback<List<OrderRecordDetail>, String>() {
			@Override
			public void onSuccess(List<OrderRecordDetail> result) { showOrders(result); }
			@Override
			public void onError(String error) {
				// Only a load-more bumped pageNumber, so only that mode steps it back.
				if (loadingMore == 1) pageNumber--;
				if (!isAlive()) return; getView().showMessage(error);
				if (loadingMore == 1) getView().finishLoadMore(false);
				else getView().finishRefresh(false);
			}
			@Override
			public void onFailure(String msg, Exception e) {
				if (loadingMore == 1) pageNumber--;
				if (!isAlive()) return; getView().showMessage(msg);
				if (loadingMore == 1) getView().finishLoadMore(false);
				else getView().finishRefresh(false);
			}
		});
	}
	public void bindOrderList(Context context, RecyclerView recyclerOrders) {
		orderAdapter = new OrderRecordDetailsAdapter(context);
		orderAdapter.setDetails(records);
		recyclerOrders.setAdapter(orderAdapter);
	}
	/**
	 * Resets to page 1 in refresh mode, so the response replaces the whole list.
	 */
	public void refreshOrders() { loadingMore = 0;pageNumber = 1; loadOrders(); }
	/**
	 * pageNumber is incremented before the request and is rolled back if the request fails.
	 */
	public void loadMore() { loadingMore = 1; pageNumber++; loadOrders(); }
}

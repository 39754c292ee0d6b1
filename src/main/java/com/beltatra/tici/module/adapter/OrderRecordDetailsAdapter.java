/*
 * Shows OrderRecordDetail rows, or a single empty-state row with the no_record text when there are
 * none. getItemCount and getItemViewType share one test: a null or empty list means exactly one
 * row of type 20, otherwise one type-21 row per detail. Holders are created per type and cast back
 * to that type when bound.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.AppContext;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.OrderRecordDetail;
import com.beltatra.tici.module.holder.EmptyDataVH;
import com.beltatra.tici.module.holder.OrderRecordDetailItemVH;
import com.beltatra.tici.module.holder.RvBaseViewHolder;

import java.util.List;

// view types: 21 = order record item, 20 = empty placeholder
public class OrderRecordDetailsAdapter extends RecyclerView.Adapter<RvBaseViewHolder<?>> {

    public LayoutInflater inflater;
    /**
     * Null and empty both lead to the placeholder row. The reference is stored without notifying
     * the adapter.
     */
    public List<OrderRecordDetail> details;

    public OrderRecordDetailsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseViewHolder<?> holder, int position) {
        // The type decides whether details is indexed. The placeholder branch never reads the
        // list, which may be null.
        int type = getItemViewType(position);

        if (type == 21){
            OrderRecordDetail detail = details.get(position);
            OrderRecordDetailItemVH vh = (OrderRecordDetailItemVH) holder;
            vh.bind(detail);
        }else if (type == 20){
            EmptyDataVH vh = (EmptyDataVH) holder;
            vh.setEmptyText(AppContext.getString(R.string.no_record));
        }
    }

    @NonNull
    @Override
    public RvBaseViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = null;
        RvBaseViewHolder<?> holder = null;

        if (viewType == 21){
            rootView = inflater.inflate(R.layout.item_order_record_detail_layout, parent, false);
            holder = new OrderRecordDetailItemVH(rootView);
        }else if (viewType == 20){
            rootView = inflater.inflate(R.layout.view_empty_layout, parent, false);
            holder = new EmptyDataVH(rootView);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        if (details != null){
            // An empty list still reports 1 for the placeholder. For example, 3 records report 3
            // and none report 1.
            if (details.size() < 1){
                return 1;
            }
            return details.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so all rows are either records or the lone placeholder.
        if (details != null && details.size() > 0){
            return 21;
        }
        return 20;
    }

    public void setDetails(List<OrderRecordDetail> details) {
        this.details = details;
    }
}

/*
 * Shows FinanceDetail rows, or a single empty-state row with the no_record text when there are no
 * details. getItemCount and getItemViewType apply the same test: a null or empty list means one
 * row of type 20, otherwise one type-21 row per detail. onCreateViewHolder inflates the layout for
 * that type and onBindViewHolder casts the holder back to match.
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
import com.beltatra.tici.module.bean.FinanceDetail;
import com.beltatra.tici.module.holder.EmptyDataVH;
import com.beltatra.tici.module.holder.FinanceDetailItemVH;
import com.beltatra.tici.module.holder.RvBaseViewHolder;

import java.util.List;

// view types: 21 = finance detail item, 20 = empty placeholder
public class FinanceDetailsAdapter extends RecyclerView.Adapter<RvBaseViewHolder<?>> {

    public LayoutInflater inflater;
    /**
     * Null and empty are treated alike, since both produce the placeholder row.
     */
    public List<FinanceDetail> details;

    public FinanceDetailsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseViewHolder holder, int position) {
        // The type decides whether the position indexes into details. For the placeholder, details
        // may be null, so it is left untouched.
        int type = getItemViewType(position);

        if (type == 21){
            FinanceDetail detail = details.get(position);
            FinanceDetailItemVH vh = (FinanceDetailItemVH) holder;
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
            rootView = inflater.inflate(R.layout.item_finance_detail_layout, parent, false);
            holder = new FinanceDetailItemVH(rootView);
        }else if (viewType == 20){
            rootView = inflater.inflate(R.layout.view_empty_layout, parent, false);
            holder = new EmptyDataVH(rootView);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        if (details != null){
            // An empty list still reports 1 so the placeholder gets laid out. A list of 4 reports
            // 4.
            if (details.size() < 1){
                return 1;
            }
            return details.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on whether the list has entries and ignores the position, so every row
        // shares one type.
        if (details != null && details.size() > 0){
            return 21;
        }
        return 20;
    }

    public void setDetails(List<FinanceDetail> details) {
        this.details = details;
    }
}

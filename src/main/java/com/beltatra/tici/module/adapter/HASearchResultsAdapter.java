/*
 * Shows search results, or a single no_data placeholder when the results are null or empty, or
 * nothing at all while hidden is set. getItemCount checks the hidden flag first, then the same
 * empty test that getItemViewType uses, so counts and types stay consistent. onCreateViewHolder
 * and onBindViewHolder then branch on type 11 or 10, and result holders also receive the shared
 * click listener.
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
import com.beltatra.tici.module.bean.HASearchResultItem;
import com.beltatra.tici.module.holder.EmptyDataVH;
import com.beltatra.tici.module.holder.HASearchResultVH;
import com.beltatra.tici.module.holder.RvBaseViewHolder;

import java.util.List;

// view types: 11 = search result item, 10 = empty placeholder
public class HASearchResultsAdapter extends RecyclerView.Adapter<RvBaseViewHolder<?>> {

    public final LayoutInflater inflater;
    public List<HASearchResultItem> results;
    /**
     * When true the list reports zero rows whatever results holds. It is read only in
     * getItemCount, and setHidden does not notify the adapter.
     */
    public boolean hidden;
    public HASearchResultVH.OnResultClickListener listener;

    public HASearchResultsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseViewHolder<?> holder, int position) {
        // Type 11 only occurs with a non-empty results list, so the get below never sees a null
        // list.
        int viewType = getItemViewType(position);
        if (viewType == 11){
            HASearchResultItem result = results.get(position);
            HASearchResultVH vh = (HASearchResultVH) holder;
            vh.bind(result);
            vh.setListener(listener);
        }else if (viewType == 10){
            EmptyDataVH vh = (EmptyDataVH) holder;
            vh.setEmptyText(AppContext.getString(R.string.no_data));
        }
    }

    @NonNull
    @Override
    public RvBaseViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = null;
        RvBaseViewHolder<?> holder = null;

        if (viewType == 11){
            rootView = inflater.inflate(R.layout.item_ha_search_result_layout, parent, false);
            holder = new HASearchResultVH(rootView);
        }else if (viewType == 10){
            rootView = inflater.inflate(R.layout.view_empty_layout, parent, false);
            holder = new EmptyDataVH(rootView);
        }

        return holder;
    }

    public void setResults(List<HASearchResultItem> results) {
        this.results = results;
    }

    public void setListener(HASearchResultVH.OnResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Checked before the results, so hiding also removes the placeholder. For example, hidden
        // false with an empty list gives 1 row of type 10, hidden false with 5 results gives 5
        // rows of type 11, and hidden true gives 0 either way.
        if (hidden){
            return 0;
        }
        if (results != null){
            if (results.size() < 1){
                return 1;
            }
            return results.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (results != null && results.size() > 0){
            return 11;
        }
        return 10;
    }
}

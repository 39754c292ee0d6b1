/*
 * Renders IBoardContentItem entries with one content layout per row and no click listener. Each
 * holder is bound to the item at its position. The list comes from setContents, and a null list
 * gives no rows.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.IBoardContentItem;
import com.beltatra.tici.module.holder.IdiotBoardContentItemVH;

import java.util.List;

public class IdiotBoardContentsAdapter extends RecyclerView.Adapter<IdiotBoardContentItemVH> {

    public LayoutInflater inflater;
    /**
     * Held by reference, and setContents does not notify the adapter of the change.
     */
    public List<IBoardContentItem> contents;

    public IdiotBoardContentsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull IdiotBoardContentItemVH holder, int position) {
        // Runs only for positions below getItemCount, so contents is non-null here.
        holder.bind(contents.get(position));
    }

    @NonNull
    @Override
    public IdiotBoardContentItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_idiot_board_content_layout, parent, false);
        IdiotBoardContentItemVH holder = new IdiotBoardContentItemVH(rootView);

        return holder;
    }

    public void setContents(List<IBoardContentItem> contents){
        this.contents = contents;
    }

    @Override
    public int getItemCount() {
        if (contents != null){
            return contents.size();
        }
        return 0;
    }
}

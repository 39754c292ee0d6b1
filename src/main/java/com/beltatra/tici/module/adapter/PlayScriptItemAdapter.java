/*
 * Lists PlayScript entries, or one empty-state row with the no_play_script text when there are
 * none, logging each count, create and bind call under TAG. Counting and typing share one rule: a
 * null or empty list gives a single row of type 20, otherwise every row is type 21. Script holders
 * get the Context and the shared click listener, while the empty holder only gets text.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.log.util.Logger;
import app.media.util.AppContext;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.PlayScript;
import com.beltatra.tici.module.holder.EmptyDataVH;
import com.beltatra.tici.module.holder.PlayScriptItemVH;
import com.beltatra.tici.module.holder.RvBaseViewHolder;

import java.util.List;

// view types: 21 = play script item, 20 = empty placeholder
public class PlayScriptItemAdapter extends RecyclerView.Adapter<RvBaseViewHolder<?>> {
    public static final String TAG = "PlayScriptItemAdapter";

    /**
     * Kept because PlayScriptItemVH takes a Context in its constructor, unlike the empty holder.
     */
    public Context context;
    public LayoutInflater inflater;
    public List<PlayScript> scripts;
    public PlayScriptItemVH.ClickListener listener;

    public PlayScriptItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseViewHolder holder, int position) {
        // Logged on every bind, so scrolling writes one line per bound row.
        Logger.debugLong(TAG, "onBindViewHolder");
        int type = getItemViewType(position);

        if (type == 21){
            PlayScriptItemVH vh = (PlayScriptItemVH) holder;
            vh.bind(scripts.get(position));
            vh.setListener(listener);
        }else if (type == 20){
            EmptyDataVH vh = (EmptyDataVH) holder;
            vh.setEmptyText(AppContext.getString(R.string.no_play_script));
        }
    }

    @NonNull
    @Override
    public RvBaseViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.debugLong(TAG, "onCreateViewHolder");
        View rootView = null;
        RvBaseViewHolder<?> holder = null;

        if (viewType == 21){
            rootView = inflater.inflate(R.layout.item_play_script_layout, parent, false);
            holder = new PlayScriptItemVH(context, rootView);
        }else if (viewType == 20){
            rootView = inflater.inflate(R.layout.view_empty_layout, parent, false);
            holder = new EmptyDataVH(rootView);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        Logger.debugLong(TAG, "getItemCount");
        if (scripts != null){
            // An empty list still returns 1 for the placeholder. For example, 3 scripts return 3
            // and none return 1.
            if (scripts.size() < 1){
                return 1;
            }
            return scripts.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so the whole list is either script rows or the single
        // placeholder.
        if (scripts != null && scripts.size() > 0){
            return 21;
        }
        return 20;
    }

    public void setScripts(List<PlayScript> scripts) {
        this.scripts = scripts;
    }

    /**
     * The listener is attached to script holders only at bind time. Rows bound before this call
     * keep the earlier listener until they are bound again.
     */
    public void setListener(PlayScriptItemVH.ClickListener listener) {
        this.listener = listener;
    }
}

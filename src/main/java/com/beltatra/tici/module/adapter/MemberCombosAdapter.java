/*
 * Lists MemberCombo entries using the same item_version_option_layout that ComboVersionsAdapter
 * inflates, but with MemberComboItemVH holders and their own click listener. The combos list and
 * listener are stored by setters and read on each count and bind.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.MemberCombo;
import com.beltatra.tici.module.holder.MemberComboItemVH;

import java.util.List;

public class MemberCombosAdapter extends RecyclerView.Adapter<MemberComboItemVH> {

    public List<MemberCombo> combos;
    public LayoutInflater inflater;
    public MemberComboItemVH.OnMemberComboClickListener listener;

    public MemberCombosAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberComboItemVH holder, int position) {
        // Called only when combos is non-null, since getItemCount returns 0 otherwise. The
        // listener is set on every bind so recycled holders carry the current one.
        holder.bind(combos.get(position));
        holder.setListener(listener);
    }

    @NonNull
    @Override
    public MemberComboItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_version_option_layout, parent, false);
        MemberComboItemVH holder = new MemberComboItemVH(rootView);

        return holder;
    }

    /**
     * Stores the reference as is. Changes appear only after the caller notifies the adapter.
     */
    public void setCombos(List<MemberCombo> combos) {
        this.combos = combos;
    }

    public void setListener(MemberComboItemVH.OnMemberComboClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (combos != null){
            return combos.size();
        }
        return 0;
    }
}

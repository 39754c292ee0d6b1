/*
 * Shows a list of SalesUser rows. The list set through setSalesUsers is read on each bind, and
 * every row is inflated from one layout into a SalesManagerItemVH that binds its own user.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.SalesUser;
import com.beltatra.tici.module.holder.SalesManagerItemVH;

import java.util.List;

/**
 * Adapter for the sales team list; one row per invited user.
 */
public class SalesManagerListAdapter extends RecyclerView.Adapter<SalesManagerItemVH> {

    public final LayoutInflater inflater;
    public List<SalesUser> salesUsers;

    public SalesManagerListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesManagerItemVH holder, int position) {
        holder.bind(salesUsers.get(position));
    }

    @NonNull
    @Override
    public SalesManagerItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rootView = inflater.inflate(R.layout.item_sales_manager_layout, parent, false);
        return new SalesManagerItemVH(rootView);
    }

    public void setSalesUsers(List<SalesUser> salesUsers) {
        // Keeps the reference as given, so rows change only once the caller notifies the adapter;
        // null shows an empty list.
        this.salesUsers = salesUsers;
    }

    @Override
    public int getItemCount() {
        return salesUsers == null ? 0 : salesUsers.size();
    }
}

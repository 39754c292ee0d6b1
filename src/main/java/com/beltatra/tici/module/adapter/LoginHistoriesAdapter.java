/*
 * Lists saved logins together with an add-account entry, all held as LoginHistory objects in one
 * list. Each entry's getType sets its view type, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on the values 1 and 2. The two holder kinds take different
 * listeners, stored by separate setters and applied at bind time.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.LoginHistory;
import com.beltatra.tici.module.holder.LoginHistoryAddVH;
import com.beltatra.tici.module.holder.LoginHistoryItemVH;
import com.beltatra.tici.module.holder.RvBaseViewHolder;

import java.util.List;

// view types come from LoginHistory.getType(): 1 = login history item, 2 = add account
public class LoginHistoriesAdapter extends RecyclerView.Adapter<RvBaseViewHolder> {

    public LayoutInflater inflater;
    public List<LoginHistory> histories;
    /**
     * Given only to type-2 holders.
     */
    public LoginHistoryAddVH.OnAddClickListener addListener;
    /**
     * Given only to type-1 holders.
     */
    public LoginHistoryItemVH.OnLoginHistoryListener itemListener;

    public LoginHistoriesAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RvBaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Fetched before the switch because both holder kinds bind a LoginHistory, including the
        // add-account row.
        LoginHistory history = histories.get(position);

        switch (type){
            case 1:
                LoginHistoryItemVH itemVH = (LoginHistoryItemVH) holder;
                itemVH.bind(history);
                itemVH.setListener(itemListener);
                break;
            case 2:
                LoginHistoryAddVH addVH = (LoginHistoryAddVH) holder;
                addVH.bind(history);
                addVH.setListener(addListener);
                break;
        }
    }

    @NonNull
    @Override
    public RvBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = null;

        // Each type inflates its own layout. The holder class created here must match the cast
        // made in onBindViewHolder for that type.
        switch (viewType){
            case 1:
                rootView = inflater.inflate(R.layout.item_login_history_layout, parent, false);
                return new LoginHistoryItemVH(rootView);
            case 2:
                rootView = inflater.inflate(R.layout.item_add_account_layout, parent, false);
                return new LoginHistoryAddVH(rootView);
        }

        return null;
    }

    public void setHistories(List<LoginHistory> histories){
        this.histories = histories;
    }

    public void setAddListener(LoginHistoryAddVH.OnAddClickListener addListener) {
        this.addListener = addListener;
    }

    public void setItemListener(LoginHistoryItemVH.OnLoginHistoryListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        if (histories != null){
            return histories.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read per entry, so an entry's place in the list decides where the
        // add-account row appears. For example, a list whose last entry has type 2 ends with that
        // row. With a null list the count is 0, so no rows are drawn from the super fallback.
        if (histories != null){
            return histories.get(position).getType();
        }
        return super.getItemViewType(position);
    }
}

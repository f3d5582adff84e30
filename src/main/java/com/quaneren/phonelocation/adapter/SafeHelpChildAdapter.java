/*
 * Binds the name and phone of up to six entries from one category into RecyclerView rows inflated
 * from item_safe_help_child. The list is handed in once at construction and never replaced, so
 * changes show only if the caller edits that same list and notifies the adapter. Each holder sends
 * clicks on its phone text to the adapter's listener field, which is read at click time, so
 * setOnPhoneClickListener can be called after rows exist.
 */
package com.quaneren.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneren.phonelocation.bean.SafeHelpModel;
import com.yxxinglin.xzid414301.R;

import java.util.List;

public class SafeHelpChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean> items;
    private OnPhoneClickListener listener;

    public SafeHelpChildAdapter(Context context, List<SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    public SafeHelpChildAdapter setOnPhoneClickListener(OnPhoneClickListener listener) {
        this.listener = listener;
        return this;
    }

    // Shows at most six entries.
    @Override
    public int getItemCount() {
        // A null list gives 0 rather than throwing.
        int count = 0;
        if (items == null) {
            count = 0;
        } else if (items.size() <= 6) {
            count = items.size();
        } else {
            // For example, a list of ten entries reports 6, so only indexes 0 to 5 are bound.
            count = 6;
        }

        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // position is always below getItemCount, so with a long list this get never goes past
        // index 5.
        SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean bean = items.get(position);
        viewHolder.phoneView.setText(bean.getPhone());
        viewHolder.nameView.setText(bean.getName());

        // Odd positions 1, 3 and 5 show the divider and even ones hide it. Both branches set
        // visibility because a recycled row keeps its previous state.
        if (position % 2 == 1) {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_safe_help_child, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView phoneView;
        private View lineView;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvName);
            lineView = view.findViewById(R.id.line);
            phoneView = view.findViewById(R.id.tvPhone);

            // Attaches this holder only when the phone view has no click handler yet, so a handler
            // already there is kept.
            if (!phoneView.hasOnClickListeners()) {
                phoneView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Sends the text currently displayed, trimmed, rather than reading the list, so
                // the value is whatever onBindViewHolder last set.
                listener.onPhoneSelected(phoneView.getText().toString().trim());
            }
        }
    }

    public interface OnPhoneClickListener {
        void onPhoneSelected(String phone);
    }
}

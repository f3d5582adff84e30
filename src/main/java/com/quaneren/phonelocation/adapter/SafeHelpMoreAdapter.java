/*
 * Lists every name and phone entry of one category in RecyclerView rows inflated from
 * item_safe_help_more. The list starts null, so the count is 0 until setItems supplies one and
 * calls notifyDataSetChanged to redraw. Clicks on a row's phone text reach the listener as the
 * trimmed phone being displayed, and both setters return the adapter so setup can be chained.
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

public class SafeHelpMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean> items;
    private OnPhoneClickListener listener;

    public SafeHelpMoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given reference, so a later edit to that list needs another setItems or notify
     * call before it appears.
     */
    public SafeHelpMoreAdapter setItems(List<SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
        return this;
    }

    public SafeHelpMoreAdapter setOnPhoneClickListener(OnPhoneClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // position comes from getItemCount, which is 0 while items is null, so this get never runs
        // on a null list.
        SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean bean = items.get(position);
        viewHolder.nameView.setText(bean.getName());
        viewHolder.phoneView.setText(bean.getPhone());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_safe_help_more, parent, false);
        return new ViewHolder(view);
    }

    public interface OnPhoneClickListener {
        void onPhoneSelected(String phone);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView phoneView;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvName);
            phoneView = view.findViewById(R.id.tvPhone);

            // Attaches the holder only when the phone view has no click handler yet.
            if (!phoneView.hasOnClickListeners()) {
                phoneView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The listener is read here on each click, so it can be set or changed after rows
                // exist.
                listener.onPhoneSelected(phoneView.getText().toString().trim());
            }
        }
    }
}

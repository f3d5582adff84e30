/*
 * Adapter for the help screen's outer list. Each row is one category with a title, an optional
 * "more" marker and a nested two-column grid of numbers. The grid is backed by a new
 * SafeHelpChildAdapter on every bind, and phone taps in it are forwarded to this adapter's
 * PhoneClickListener. When the category reports more entries, tapping its title opens
 * SafeHelpMoreActivity with that category's full list and name.
 */
package com.quaneren.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneren.phonelocation.activity.SafeHelpMoreActivity;
import com.quaneren.phonelocation.bean.SafeHelpModel;
import com.yxxinglin.xzid414301.R;

import java.util.List;

public class SafeHelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SafeHelpModel.SafehelpBean.CategoryListBean> categories;
    /**
     * Read at tap time, so a listener set after binding still receives taps. When it is null, taps
     * are dropped.
     */
    private PhoneClickListener clickListener;

    public interface PhoneClickListener {
        void onPhoneClick(String phone);
    }

    public SafeHelpAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list and redraws all rows. Returns this for chaining, as does
     * setClickListener.
     */
    public SafeHelpAdapter setCategories(List<SafeHelpModel.SafehelpBean.CategoryListBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
        return this;
    }

    public SafeHelpAdapter setClickListener(PhoneClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SafeHelpModel.SafehelpBean.CategoryListBean item = categories.get(position);
        viewHolder.categoryView.setText(item.getCategory().getCategoryName());
        boolean hasMore = item.getCategory().isHasMore();
        // INVISIBLE rather than GONE keeps the space, so the title sits in the same place whether
        // or not a category has more.
        if (hasMore) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.moreView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowView.setVisibility(View.INVISIBLE);
            viewHolder.moreView.setVisibility(View.INVISIBLE);
        }

        // A new grid layout manager and child adapter are made on each bind, so a recycled row
        // never keeps the previous category's entries.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        SafeHelpChildAdapter safeHelpChildAdapter = new SafeHelpChildAdapter(context, item.getCategory().getList());
        viewHolder.childRecycler.setAdapter(safeHelpChildAdapter);
        viewHolder.childRecycler.setLayoutManager(layoutManager);
        safeHelpChildAdapter.setOnPhoneClickListener(new SafeHelpChildAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneSelected(String phone) {
                if (clickListener != null) {
                    clickListener.onPhoneClick(phone);
                }
            }
        });

        // The listener is cleared when there is no "more", because a recycled row may still hold a
        // listener for another category.
        if (hasMore) {
            viewHolder.categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start casts this list to ArrayList, so getList must return one.
                    SafeHelpMoreActivity.start(context, item.getCategory().getList(), item.getCategory().getCategoryName());
                }
            });
        } else {
            viewHolder.categoryView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_safe_help, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView categoryView;
        private TextView moreView;
        private ImageView arrowView;
        private RecyclerView childRecycler;

        public ViewHolder(View view) {
            super(view);
            categoryView = (TextView) view.findViewById(R.id.tvCategory);
            moreView = (TextView) view.findViewById(R.id.tvMore);
            arrowView = (ImageView) view.findViewById(R.id.arrow);
            childRecycler = (RecyclerView) view.findViewById(R.id.chileRecycler);
        }

        @Override
        public void onClick(View view) {

        }
    }
}

/*
 * Fills rows from item_xunren with each entry's name-and-province text, its summary, and an avatar
 * that Fresco's SimpleDraweeView loads from the head URL string. The list and listener are fixed
 * at construction, and a null list gives no rows. Each holder makes its whole row clickable and
 * reports the holder's current adapter position, so the listener must look the entry up in the
 * same list.
 */
package com.quaneren.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaneren.phonelocation.bean.XunrenBean;
import com.yxxinglin.xzid414301.R;

import java.util.List;

/**
 * Shows missing-person rows; a tapped row's position goes to the listener.
 */
public class XunrenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<XunrenBean.PeopleListBean> items;
    private OnItemClickListener listener;

    public XunrenAdapter(Context context, List<XunrenBean.PeopleListBean> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        XunrenBean.PeopleListBean bean = items.get(position);
        viewHolder.nameView.setText(bean.getNameAndProvince());
        viewHolder.summaryView.setText(bean.getSummary());

        String url = bean.getHeadUrl();
        // setImageURI takes the string form and the drawee view starts the load itself. A recycled
        // row is given the new URL on each bind.
        viewHolder.avatarView.setImageURI(url);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_xunren, parent,
                false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemSelected(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView summaryView;
        private SimpleDraweeView avatarView;

        public ViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.tvName);
            avatarView = view.findViewById(R.id.ivHead);
            // The summary view is found by the support library's text id, so item_xunren must give
            // it that id; otherwise summaryView is null and the setText in binding throws.
            summaryView = view.findViewById(android.support.v4.R.id.text);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or
                // the data is waiting for layout, so such a click is dropped instead of sending a
                // bad index.
                if (getAdapterPosition() < 0) {
                    return;
                }

                listener.onItemSelected(getAdapterPosition());
            }
        }
    }
}

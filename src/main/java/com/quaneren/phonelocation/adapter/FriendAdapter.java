/*
 * RecyclerView adapter for the friends list. Each row shows the friend's remark, or a fixed
 * placeholder when the remark is empty, and the user name in the phone field. Tapping a row's
 * location view passes that row's UserVO to the registered UserClickListener. With no list set,
 * the adapter shows zero rows.
 */
package com.quaneren.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneren.phonelocation.net.net.common.vo.UserVO;
import com.yxxinglin.xzid414301.R;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> users;

    public interface UserClickListener {
        void onUserClick(UserVO userVO);
    }

    /**
     * May stay null. Taps are then ignored.
     */
    private UserClickListener clickListener;

    public FriendAdapter(Context context) {
        this.context = context;
    }

    /**
     * The view argument is not used. Only the UserVO reaches the listener.
     */
    private void notifyItemClick(UserVO userVO, View view) {
        if (clickListener != null) {
            clickListener.onUserClick(userVO);
        }
    }

    public List<UserVO> getUsers() {
        return users;
    }

    /**
     * Keeps the given list reference and redraws all rows. Returns this so that calls can be
     * chained.
     */
    public FriendAdapter setUsers(List<UserVO> users) {
        this.users = users;
        notifyDataSetChanged();
        return this;
    }

    public void setClickListener(UserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * The listener is set again on every bind. A recycled row therefore reports the user it now
     * shows, not the one it was first bound to.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        UserVO userVO = users.get(position);

        // null and "" both count as empty here and show the placeholder.
        viewHolder.nameView.setText(TextUtils.isEmpty(userVO.getFriendRemark()) ? "还未命名" : userVO.getFriendRemark());
        viewHolder.phoneView.setText(userVO.getUserName());

        viewHolder.locationView.setOnClickListener(view -> notifyItemClick(userVO, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView locationView;
        private TextView nameView;
        private TextView phoneView;

        public ViewHolder(View view) {
            super(view);
            locationView = (TextView) view.findViewById(R.id.tvLocation);
            nameView = (TextView) view.findViewById(R.id.tvName);
            phoneView = (TextView) view.findViewById(R.id.tvPhone);
        }
    }
}

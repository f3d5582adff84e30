// Stand-in for SmartRefreshLayout's load-more listener, as the app's FriendFragment names it:
// called when the user scrolls to the end of the list.
package refreshlistener;

import android.support.annotation.NonNull;

import refresh.PullRefreshView;

public interface PullLoadMoreListener {
    void onPullLoadMore(@NonNull PullRefreshView refreshLayout);
}

// Stand-in for SmartRefreshLayout's refresh listener, as the app's FriendFragment names it: called
// when the user pulls the list down to reload it.
package refreshlistener;

import android.support.annotation.NonNull;

import refresh.PullRefreshView;

public interface PullRefreshListener {
    void onPullRefresh(@NonNull PullRefreshView refreshLayout);
}

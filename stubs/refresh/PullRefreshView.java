// Stand-in for SmartRefreshLayout's refresh layout handle (the view a pull happened on), as the
// app's FriendFragment names it; com.scwang.smartrefresh.layout.SmartRefreshLayout implements it.
package refresh;

public interface PullRefreshView {
}

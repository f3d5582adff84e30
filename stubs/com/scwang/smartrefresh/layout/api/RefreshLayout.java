// Stand-in for SmartRefreshLayout's refresh layout handle (the view a pull happened on);
// com.scwang.smartrefresh.layout.SmartRefreshLayout implements it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}

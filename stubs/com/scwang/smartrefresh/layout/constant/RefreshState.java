// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the state SmartRefreshLayout
// reports from getState(); None means no pull, refresh or load-more is under way.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): marker type of the view shown
// below the content while pulling up to load more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the refresh layout interface
// handed to the default header/footer creators and to the refresh/load-more listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /**
     * Colour resources for the header and footer: the first is their background, the second their
     * text colour.
     */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}

/*
 * Serves the pages of a FragmentPagerItems: the count and titles come from its two parallel lists,
 * and each page is created by class name with that object's context.
 */
package com.renvora.deviceOrder.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter that creates each page's Fragment from its class and gives the tab titles.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The new instance gets no arguments, so each page class needs a public no-argument
        // constructor.
        return Fragment.instantiate(pages.getContext(), pages.fragmentClasses.get(position).getName());
    }

    @Override
    public int getCount() {
        return pages.fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.titles.get(position);
    }
}

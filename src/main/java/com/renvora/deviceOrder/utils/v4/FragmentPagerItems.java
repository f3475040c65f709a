package com.renvora.deviceOrder.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a FragmentPagerItemAdapter: each a tab title and the Fragment class shown under it,
 * in the order added.
 */
public class FragmentPagerItems {

    private final Context context;
    final List<CharSequence> titles = new ArrayList<>();
    final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();

    private FragmentPagerItems(Context context) {
        this.context = context;
    }

    public static FragmentPagerItems with(Context context) {
        return new FragmentPagerItems(context);
    }

    public FragmentPagerItems add(int titleRes, Class<? extends Fragment> fragmentClass) {
        titles.add(context.getString(titleRes));
        fragmentClasses.add(fragmentClass);
        return this;
    }

    public FragmentPagerItems create() {
        return this;
    }

    Context getContext() {
        return context;
    }
}

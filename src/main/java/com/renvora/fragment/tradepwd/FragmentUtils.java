/*
 * Static helpers that each open a single transaction on the given FragmentManager to add, remove
 * or replace one fragment. Each one commits with commitAllowingStateLoss, so the call does not
 * throw after the activity has saved its state, but the change can be lost if that state is later
 * restored.
 */
package com.renvora.fragment.tradepwd;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvora.mpos.R;

public class FragmentUtils {


    /**
     * 添加fragment
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }


    /**
     * 移除fragment
     */
    public static void removeFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                                @NonNull Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Works like the add helper, but it swaps out any fragment already in frameId and plays
     * push_left_in for the fragment coming in and push_left_out for the fragment going out.
     */
    public static void replaceFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                                 @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.push_left_in,
                R.anim.push_left_out);
        transaction.replace(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }
}

/*
 * Base Fragment that gives each subclass its own progress dialog, centered toasts and a back-press
 * hook. showProgress cancels any previous dialog before showing a new one and dismissProgress
 * closes it; BackHandledInterface lets a host be told which fragment is selected so it can call
 * that fragment's onBackPressed.
 */
package com.renvora.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvora.businessdeal.CustomProgressDialog;

public class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Belongs to each fragment, unlike the single static dialog in BaseApp.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * Cancels any earlier dialog before creating one through createNetworkCustomProgressDialog;
     * errors are only logged.
     */
    public void showProgress(String msg, Context context) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = CustomProgressDialog.createNetworkCustomProgressDialog(context, msg);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("showProgress", e.toString());
        }
    }

    /**
     * 关闭进度条
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("dismissProgress", e.toString());
        }
    }

    public void showProgress(Context context) {
        showProgress(null, context);
    }

    /**
     * Null or empty messages are skipped; the toast is centered and shifted 80 pixels down by the
     * y offset.
     */
    public void toastShort(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 80);
        toast.show();
    }

    public void toastLong(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 80);
        toast.show();
    }


    public interface BackHandledInterface {
        void setSelectedFragment(BaseFragment selectedFragment);
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressed() {
        return false;
    }


}

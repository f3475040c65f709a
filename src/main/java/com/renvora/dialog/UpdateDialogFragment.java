package com.renvora.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvora.base.BaseActivity;
import com.renvora.base.UpdateMessageEvent;
import com.renvora.mpos.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * New-version dialog. Confirm hands over to the listener (which starts the download); a normal
 * update then closes, a forced one stays with the download progress that DownloadService posts,
 * and offers the button again when the download fails. A forced update has no close button.
 */
public class UpdateDialogFragment extends DialogFragment {

    public interface UpdateListener {
        void onConfim();

        void onCancle();
    }

    TextView tv_update_info;
    ImageView im_close;
    TextView btn_progress_info;
    Button btn_confirm;

    private String versionInfo;
    private boolean forceUpdate;
    private UpdateListener listener;
    private Unbinder unbinder;

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setForeceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Shows the dialog over the given screen, or over the top screen when the context is not
     * one (the update check can run with the application context).
     */
    public void showDialog(Context context, UpdateListener listener) {
        this.listener = listener;
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else if (BaseActivity.GetTopActivity() instanceof FragmentActivity) {
            activity = (FragmentActivity) BaseActivity.GetTopActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), UpdateDialogFragment.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.uibase_dialog_update, container, false);
        unbinder = ButterKnife.bind(this, view);
        tv_update_info.setText(versionInfo);
        im_close.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        btn_progress_info.setVisibility(View.GONE);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    void cancle() {
        dismiss();
        if (listener != null) {
            listener.onCancle();
        }
    }

    /**
     * Back or a touch outside (possible only when not forced) counts as the close button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancle();
        }
    }

    void confirm() {
        if (listener != null) {
            listener.onConfim();
        }
        if (forceUpdate) {
            btn_confirm.setVisibility(View.GONE);
            btn_progress_info.setVisibility(View.VISIBLE);
            btn_progress_info.setText(getString(R.string.uibase_update_progress, 0));
        } else {
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMessageEvent(UpdateMessageEvent event) {
        if (btn_progress_info == null) {
            return;
        }
        if (!event.getDownloadResult()) {
            btn_progress_info.setVisibility(View.GONE);
            btn_confirm.setVisibility(View.VISIBLE);
            return;
        }
        btn_progress_info.setText(getString(R.string.uibase_update_progress, event.getProgress()));
    }
}

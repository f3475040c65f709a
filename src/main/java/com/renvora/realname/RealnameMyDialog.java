/*
 * Shows a ListView with whatever adapter setContent supplies, inside a titled Dialog. A tapped row
 * closes the dialog and passes the row's position to the Dialogcallback, if one is set. With no
 * callback, a tap only closes it.
 */
package com.renvora.realname;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvora.mpos.R;

/**
 * List dialog for picking one of several bank branches. A tap reports the row's position to the
 * callback and closes the dialog.
 */
public class RealnameMyDialog extends Dialog {

    public interface Dialogcallback {
        void dialogdo(int position);
    }

    private final ListView listView;
    private Dialogcallback dialogcallback;

    public RealnameMyDialog(Context context) {
        super(context);
        setTitle(R.string.uibase_choose_branch);
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another dialog does not find this one still on top.
                dismiss();
                if (dialogcallback != null) {
                    dialogcallback.dialogdo(position);
                }
            }
        });
        setContentView(listView);
    }

    public void setContent(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }
}

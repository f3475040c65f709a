/*
 * Shows one notification's title, content and release date. onCreate reads these from the
 * launching intent's TITLE, CONTENT and DATE extras, and init then fills in the views.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 说明：消息详情
 */

public class NotiDetailsActivity extends BaseActivity {
    private String notiTitle, notiContent, notiDate;
    private TextView tv_noti_title, tv_noti_content, tv_noti_date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notification_details_activity);
        // getExtras must be non-null, so the launching intent has to carry these extras; a missing
        // key yields null for that field.
        notiTitle = getIntent().getExtras().getString("TITLE");
        notiContent = getIntent().getExtras().getString("CONTENT");
        notiDate=getIntent().getExtras().getString("DATE");
        findView();
        init();
        mStackList.add(this);
    }

    private void findView() {
        tv_noti_title = (TextView)findViewById(R.id.noti_title);
        tv_noti_content = (TextView)findViewById(R.id.noti_content);
        tv_noti_date = (TextView)findViewById(R.id.noti_date);
    }


    /*显示消息信息*/
    private void init() {
        TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
        tv.setText(this.getResources().getString(R.string.settting_noti));
        tv_noti_title.setText(notiTitle);
        tv_noti_content.setText(notiContent);
        // The date is appended to the release-date label; if DATE was missing, string
        // concatenation adds the text null.
        tv_noti_date.setText(getResources().getString(R.string.release_date) + notiDate);
    }

}

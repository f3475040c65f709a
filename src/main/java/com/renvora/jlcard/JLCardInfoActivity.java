/*
 * Shows a screen that inflates jlcard_open_account_activity and sets its title to a fixed
 * service-agreement heading. It has no other behaviour.
 */
package com.renvora.jlcard;

import android.os.Bundle;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class JLCardInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlcard_open_account_activity);
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("百信钱包服务协议");
    }
}

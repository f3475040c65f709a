/*
 * Sets the title of a personal credit-query authorization form and binds its button, agreement
 * checkbox and name and ID fields. No click listener is registered here, and onClick has no cases,
 * so this code only lays out the screen.
 */
package com.renvora.creditBorrow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class PersonCreditAuthActivity extends BaseActivity implements View.OnClickListener {

    Button mPostBtn;
    private CheckBox mAgreeOrNot;
    private EditText mEdName,mEdIdNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_credit_auth_activity);
        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(com.moxie.client.R.id.title);
        textView.setText("授权查询个人征信");
        mPostBtn = (Button) findViewById(R.id.post);
        mAgreeOrNot = (CheckBox) findViewById(R.id.agree_or_not);
        mEdName = (EditText) findViewById(R.id.real_name);
        mEdIdNo = (EditText) findViewById(R.id.id_no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}

/*
 * Hosts the phone verification-code fragment in its content frame and turns the results that
 * fragment reports into this activity's result for the caller. Callers start it through
 * startVerticalPhoneCode with a request code and an optional heading. The fragment reports back
 * through setActionResult. A ret of 0 for the INPUT_PHONE_CODE step finishes with RESULT_OK. A ret
 * of -2 removes the fragment held in mCurrentFragment and, for that step, finishes with
 * RESULT_CANCELED. mCurrentFragment holds whatever fragment was last passed to
 * setSelectedFragment.
 */
package com.renvora.fragment.tradepwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvora.base.BaseFragment;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.information.password.action.ActionResult;
import com.renvora.information.password.action.ActionStep;
import com.renvora.information.password.action.OnActionListener;
import com.renvora.loan.bean.ApplayLoanBean;
import com.renvora.mpos.R;

public class VerticalPhoneCodeActivity extends BaseFragmentActivity
        implements BaseFragment.BackHandledInterface, OnActionListener {

    protected BaseFragment mCurrentFragment;

    private String title = "";
    private Context mContext;

    private ApplayLoanBean applayLoanBean;

    public static final int LOAN_REQUEST_CODE = 111;

    /**
     * The title extra becomes the screen heading in onCreate, and the caller receives the outcome
     * in onActivityResult under the same requestCode.
     */
    public static void startVerticalPhoneCode(int requestCode, Activity activity, String title) {
        Intent intent = new Intent(activity, VerticalPhoneCodeActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays while the
        // code is being typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        mContext = this;
        setContentView(R.layout.activity_transaction);

        title = getIntent().getStringExtra("title");

        initViews();
        inputPhoneCode();

        applayLoanBean = (ApplayLoanBean) getIntent().getExtras().getSerializable("LOANDATA");


    }

    private void initViews() {
        // A missing or empty title falls back to the default heading text.
        if (TextUtils.isEmpty(title)) {
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("校验验证码");
        } else {
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        mCurrentFragment = selectedFragment;
    }

    @Override
    public void setActionResult(ActionResult actionResult) {
        Object data = actionResult.getData();

        String strData = null;
        // Any data that is not a String leaves strData null.
        if (data instanceof String)
            strData = (String) data;

        ActionStep actionStep = (ActionStep) actionResult.getAction().getActionStep();

        int ret = actionResult.getRet();

        // A result that carries no step is ignored, so the activity stays open.
        if (actionStep == null)
            return;

        //退出
        if (ret != 0) {
            // A non-zero ret other than -2, for example -1, matches neither branch and leaves the
            // activity as it is.
            if (ret == -2) {
                FragmentUtils.removeFragmentToActivity(getSupportFragmentManager(), mCurrentFragment);
                //增加退出的功能
                switch (actionStep) {
                    case INPUT_PHONE_CODE:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                }
            }
        }

        if (ret == 0) {
            switch (actionStep) {
                case INPUT_PHONE_CODE: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }

            }
        }
    }
    private void inputPhoneCode() {
        // runOnUiThread runs the block immediately when it is called from the main thread, as it
        // is from onCreate, so the fragment transaction is queued before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                VerticalPhoneCodeFragment fragment = VerticalPhoneCodeFragment.newInstance();
                // An empty frame gets the fragment added. A frame that already holds a fragment
                // gets it replaced with animation, so every call shows a new fragment instance.
                if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
                    FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
                } else {
                    FragmentUtils.replaceFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
                }
            }
        });
    }

}

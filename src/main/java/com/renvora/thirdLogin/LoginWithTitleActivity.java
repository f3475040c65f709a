/*
 * Shows an account login screen: the user types a phone number, and the password is typed on an
 * in-app secure keyboard. Setup ties the keyboard helper to the root layout and the username
 * field, and the password field opens that keyboard when touched. A tap on next that passes the
 * checks hashes the trimmed password with MD5, clears the stored access token and passes the phone
 * and hash to AppUtils.loginFromBackground. A second button opens the reset-password screen.
 */
package com.renvora.thirdLogin;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.wxpay.MD5Util;
import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseTitleActivity;
import com.renvora.information.password.ForgetLoginPwdActivity;
import com.renvora.mpos.R;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.utils.AppUtils;
import com.renvora.utils.ToastUtils;

public class LoginWithTitleActivity extends BaseTitleActivity {
    @BindView(R.id.et_username)
    EditText et_username;
    @BindView(R.id.et_pwd)
    SafeEditText et_pwd;
    BindAccountRequest request;
    @BindView(R.id.root_view)
    RelativeLayout root_view;
    private KeyboardUtil keyboardUtil;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_title;
    }

    @Override
    public String getTitleStr() {
        return "账号登录";
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        initSafeKeyBoard();
    }

    private void initSafeKeyBoard(){
        keyboardUtil = new KeyboardUtil(this, root_view, null);
        keyboardUtil.setOtherEdittext(et_username);
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new InputOverListener());
        // Touching the password field opens the secure keyboard, and the field accepts at most 20
        // characters.
        et_pwd.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
        et_pwd.setMaxLength(20);
    }

    @OnClick(R.id.btn_next)
    public void next() {
        if (!checkInput()) {
            return;
        }
        String phone = et_username.getText().toString();
        // The password is read with getValue() rather than getText(), trimmed and MD5-hashed as
        // UTF-8, so only the hash is passed to the login call.
        String pwd= MD5Util.MD5Encode(et_pwd.getValue().trim(), "utf-8");
        AccountManager.getInstance().getBussinessInfo().setAccessToken("");
        AppUtils.loginFromBackground(phone, pwd,this,true,true);
    }

    @OnClick(R.id.btn_reset_pwd)
    public void resetPwd(){
        // The reset screen is added to the foreground manager's exclude list before it starts, so
        // the entry is already there when it opens.
        AppForegroundStateManager.getInstance().addExcludeActivity(ForgetLoginPwdActivity.class);
        Intent intent = new Intent(this, ForgetLoginPwdActivity.class);
        intent.putExtra("TITLE", getResources().getString(R.string.information_reset_pwd));
        startActivity(intent);
        switchPage();
    }


    /**
     * The checks run in order: username not empty, username a phone number according to
     * Util.isPhone, password not empty. The first one that fails shows its toast and stops.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(et_username.getText().toString())) {
            ToastUtils.showToast(this, "请输入用户名!");
            return false;
        }
        if (!Util.isPhone(et_username.getText().toString())) {
            ToastUtils.showToast(this, "手机号不合法");
            return false;
        }
        if (TextUtils.isEmpty(et_pwd.getText().toString())) {
            ToastUtils.showToast(this, "请输入账户密码!");
            return false;
        }
        return true;
    }

    /**
     * Both keyboard listeners are registered but have empty bodies, so state changes and finished
     * input are ignored.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener{
        @Override
        public void KeyBoardStateChange(int state, EditText edit) {
        }
    }

    class InputOverListener implements KeyboardUtil.InputFinishListener{
        @Override
        public void inputHasOver(int onclickType, EditText edit) {
        }
    }
}

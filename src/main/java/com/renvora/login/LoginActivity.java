/*
 * Login screen that takes a user name from a plain EditText and a password from a SafeEditText fed
 * by a custom on-screen keyboard, hashes the password with MD5 and passes both to
 * BaseApp.loginFromBackground. Two focus listeners and two TextWatchers share user_et, pwd_et and
 * btn_login. They show or hide each field's clear icon and enable the login button only while both
 * fields hold text. onCreate must run initView before anything that reads those fields, and
 * rootView must be looked up before initSafeKeyBoard, which hands it to KeyboardUtil. Other public
 * handlers switch server roots, open registration or password recovery, and onActivityResult moves
 * on to the main screen.
 */
package com.renvora.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.mpos.wxpay.MD5Util;
import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.information.password.ForgetLoginPwdActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    public static String result_map = "result_map.txt";
    /**
     * Shows VolleyHelper.rootUrl after one of the loginNN handlers switches the server roots.
     */
    private TextView mShowRootUrl;

    private EditText user_et;

    /**
     * The password is read in login() through getValue() rather than getText(), and its text is
     * typed on the KeyboardUtil keyboard set up in initSafeKeyBoard.
     */
    private SafeEditText pwd_et;
    private Button btn_login;
    private CheckBox remember_name;
    /*
     * 上次输入的用户名和密码
     */
    private String user_name, user_pwd;

    /**
     * 密码键盘对象
     */
    private KeyboardUtil keyboardUtil;
    /**
     * 根布局
     */
    private RelativeLayout rootView;
    private String TAG = LoginActivity.class.getName();
    public static final String db_name = "jlacc.db";

    private ImageView login_pwd_cancel;
    private ImageView login_phone_cancel;

    /**
     * Gaining focus on the user name field hides the password clear icon, so at most the focused
     * field's icon is shown; the views are fetched by id on each call.
     */
    private View.OnFocusChangeListener user_ed_listener =  new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ImageView login_pwd_cancel = (ImageView) findViewById(R.id.login_pwd_cancel);
                login_pwd_cancel.setVisibility(View.INVISIBLE);
            }

            // Example: focus arrives with "abc" typed, so the phone clear icon is shown; focus
            // arrives on an empty field, or focus leaves, so it is hidden.
            if (hasFocus
                    && !TextUtils.isEmpty(user_et.getText().toString())) {
                ImageView login_phone_cancel = (ImageView) findViewById(R.id.login_phone_cancel);
                login_phone_cancel.setVisibility(View.VISIBLE);
            } else {
                ImageView login_phone_cancel = (ImageView) findViewById(R.id.login_phone_cancel);
                login_phone_cancel.setVisibility(View.INVISIBLE);
            }

        }

    };
    /**
     * Mirror of user_ed_listener for the password field: gaining focus hides the user name clear
     * icon, and its own icon shows only while focused and non-empty.
     */
    private View.OnFocusChangeListener pwd_ed_listener =  new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ImageView login_phone_cancel = (ImageView) findViewById(R.id.login_phone_cancel);
                login_phone_cancel.setVisibility(View.INVISIBLE);
            }

            if (hasFocus
                    && !TextUtils.isEmpty(pwd_et.getText().toString())) {
                ImageView login_pwd_cancel = (ImageView) findViewById(R.id.login_pwd_cancel);
                login_pwd_cancel.setVisibility(View.VISIBLE);
            } else {
                ImageView login_pwd_cancel = (ImageView) findViewById(R.id.login_pwd_cancel);
                login_pwd_cancel.setVisibility(View.INVISIBLE);

            }

        }

    };
    /**
     * The clear icon follows only the emptiness of the text here, with no focus check. The cast is
     * to ImageButton while the focus listeners cast the same id to ImageView; both casts succeed
     * because ImageButton extends ImageView.
     */
    private TextWatcher user_ed_watcher =  new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                ImageButton login_phone_cancel = (ImageButton) findViewById(R.id.login_phone_cancel);
                login_phone_cancel.setVisibility(View.INVISIBLE);

            } else {
                ImageButton login_phone_cancel = (ImageButton) findViewById(R.id.login_phone_cancel);
                login_phone_cancel.setVisibility(View.VISIBLE);

            }

            // Re-checks both fields on every edit, so the button state is correct whichever field
            // changed. Example: user "abc", password empty gives disabled; typing one password
            // character enables it.
            if (!TextUtils
                    .isEmpty(user_et.getText())
                    && !TextUtils.isEmpty(pwd_et.getText())) {
                btn_login.setEnabled(true);
            } else {
                btn_login.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * Same logic as user_ed_watcher for the password field, so either field becoming empty
     * disables the login button again.
     */
    private TextWatcher pwd_ed_watcher =  new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                ImageButton login_pwd_cancel = (ImageButton) findViewById(R.id.login_pwd_cancel);
                login_pwd_cancel.setVisibility(View.INVISIBLE);
            } else {
                ImageButton login_pwd_cancel = (ImageButton) findViewById(R.id.login_pwd_cancel);
                login_pwd_cancel.setVisibility(View.VISIBLE);
            }

            if (!TextUtils
                    .isEmpty(user_et.getText())
                    && !TextUtils.isEmpty(pwd_et.getText())) {
                btn_login.setEnabled(true);
            } else {
                btn_login.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views are bound first, then stored values are written into
        // them, then the keyboard is attached to rootView.
        super.onCreate(savedInstanceState);
        // 禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login);
        // getActionBar() returns null when the theme has no action bar, hence the guard.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Must come before the setText and setChecked calls below, which use the fields initView
        // assigns.
        initView();
        // If the local directory can neither be found nor created, a dialog is shown whose only
        // button kills the process. show() does not block, so setup continues underneath it.
        if (!initMkdirs(Constants.local_file)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(getResources().getString(
                    R.string.sdCard_not_allow));
            builder.setTitle(getResources().getString(R.string.waring));
            builder.setPositiveButton(
                    getResources().getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            android.os.Process
                                    .killProcess(android.os.Process.myPid());
                        }
                    }).create().show();
        }

        // A stored user name pre-checks the remember box. setChecked calls onCheckedChanged, which
        // does nothing.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getUserName())) {
            remember_name.setChecked(true);
        }
        // setText fires user_ed_watcher, which makes the clear icon visible for a non-empty stored
        // name; the next two lines hide it again until the field is focused or edited.
        user_et.setText(AccountManager.getInstance().getUserName());
        ImageButton pwd_login_phon = (ImageButton) findViewById(R.id.login_phone_cancel);
        pwd_login_phon.setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_change).setVisibility(View.GONE);

        // Assigned before initSafeKeyBoard because KeyboardUtil receives rootView as its
        // container.
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        initSafeKeyBoard();
        // Touching the background hides the system soft input. The touch counts as consumed only
        // when hideSoftInputFromWindow reports that a keyboard was actually hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                return imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);// 强制隐藏键盘
            }
        });

    }

    /**
     * Binds the custom keyboard to this screen and registers user_et as the other field it deals
     * with. A touch on pwd_et opens the keyboard through KeyboardTouchListener, and at most 20
     * characters are accepted.
     */
    private void initSafeKeyBoard() {
        // 初始化软键盘
        keyboardUtil = new KeyboardUtil(LoginActivity.this, rootView, null);
        keyboardUtil.setOtherEdittext(user_et);// 设置用户名输入框
        // 监听键盘状态
        keyboardUtil
                .setKeyBoardStateChangeListener(new KeyBoardStateListener());
        // 监听是否输入完成
        keyboardUtil.setInputOverListener(new InputOverListener());
        // 点击弹出键盘
        pwd_et.setOnTouchListener(new KeyboardTouchListener(keyboardUtil,
                6, -1));
        // 设置最大可输入字符个数
        pwd_et.setMaxLength(20);
    }

    /**
     * Receives keyboard state changes and takes no action on them.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editText) {
        }

    }

    /**
     * Receives the input-finished callback and takes no action on it.
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {

        @Override
        public void inputHasOver(int onclickType, EditText editText) {
        }
    }

    /**
     * 初始化视图控件
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // Watchers and focus listeners are attached here, before onCreate sets any text, so that
        // initial setText already runs them.
        user_et = (EditText) findViewById(R.id.user_name);
        user_et.addTextChangedListener(user_ed_watcher);
        user_et.setOnFocusChangeListener(user_ed_listener);
        pwd_et = ((SafeEditText) findViewById(R.id.user_pwd));
        // Disabling long click keeps the system text selection and copy/paste actions from opening
        // on the password field.
        pwd_et.setLongClickable(false);
        remember_name = (CheckBox) findViewById(R.id.remember_name);

        pwd_et.addTextChangedListener(pwd_ed_watcher);
        pwd_et.setOnFocusChangeListener(pwd_ed_listener);
        remember_name.setOnCheckedChangeListener(this);
        btn_login = (Button) findViewById(R.id.login);

        mShowRootUrl = ((TextView) findViewById(R.id.show_rooturl));

    }

    /**
     * Looks the login button up by id again; it is the same view held in btn_login.
     */
    public void setAppUnable() {
        Button btn = (Button) findViewById(R.id.login);
        btn.setEnabled(false);
    }

    /**
     * Returns true when the path already exists or mkdirs creates it, and false when mkdirs fails
     * or any exception is thrown, for example a SecurityException.
     */
    private boolean initMkdirs(String fileName) {
        try {

            File file = new File(fileName);
            if (!file.exists()) {
                return file.mkdirs();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * onResume, onPause and onDestroy only defer to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * No menu item is handled here; everything goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * 取消输入框中的内容
     */
    public void phoneCancel(View view) {
        // Setting empty text fires user_ed_watcher, which hides the clear icon and disables the
        // login button.
        user_et.setText("");
    }

    /**
     * Clears through SafeEditText's own clear() instead of setText.
     */
    public void pwdCancel(View view) {
        pwd_et.clear();
    }

    /**
     * 用户开始登录
     */
    public void login(View view) {

        // Delegates to the private login(), which does the reading, checking and hashing.
        login();
    }
    /**
     * Points VolleyHelper at path_21 with path_h5_test and at path_loan21, shows the resulting
     * root URL and blanks both AES keys held by AccountManager.
     */
    public void login21(View view) {
        VolleyHelper.getInstance();
        VolleyHelper.setInitUrl(VolleyHelper.path_21, VolleyHelper.path_h5_test);
        VolleyHelper.getInstance();
        VolleyHelper.setInitLoanUrl(VolleyHelper.path_loan21);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");

    }
    /**
     * Same pattern with path_23_en and path_h5_pro; unlike the other three handlers it also blanks
     * the stored ticket.
     */
    public void login23(View view) {
        VolleyHelper.setInitUrl(VolleyHelper.path_23_en, VolleyHelper.path_h5_pro);
        VolleyHelper.setInitLoanUrl(VolleyHelper.path_loan21);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
        AccountManager.getInstance().setTicket("");
    }

    /**
     * Same pattern with path_17_en, path_h5_pro and path_loan1.
     */
    public void login17(View view) {
        VolleyHelper.getInstance();
        VolleyHelper.setInitUrl(VolleyHelper.path_17_en, VolleyHelper.path_h5_pro);
        VolleyHelper.getInstance();
        VolleyHelper.setInitLoanUrl(VolleyHelper.path_loan1);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
    }
    /**
     * Same pattern with path_1_en, path_h5_pro and path_loan1.
     */
    public void login1(View view) {
        VolleyHelper.getInstance();
        VolleyHelper.setInitUrl(VolleyHelper.path_1_en, VolleyHelper.path_h5_pro);
        VolleyHelper.getInstance();
        VolleyHelper.setInitLoanUrl(VolleyHelper.path_loan1);
        mShowRootUrl.setText(VolleyHelper.rootUrl);
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setAesAppKey("");
    }


    /**
     * Reads both fields and hashes the password as UTF-8 MD5. The user name is not checked here;
     * the watchers only enable the button when both fields are non-empty.
     */
    private void login() {
        user_name = user_et.getText().toString();

        user_pwd = pwd_et.getValue();
        String login_pwd = MD5Util.MD5Encode(user_pwd, "utf-8");
        // The hash is computed first but is used only once this check passes; an empty password
        // shows a short toast and stops.
        if (user_pwd.length() <= 0) {
            toastShort(getResources().getString(
                    R.string.information_login_pwd_not_be_null));
            return;
        }
        // Only the MD5 hash reaches loginFromBackground; the plain password stays in user_pwd.
        BaseApp.loginFromBackground(user_name, login_pwd, this, true, true);
    }



    /**
     * Static helper returning the lowercase hex MD5 of the string's bytes in the platform default
     * charset. It returns "" if no MD5 provider exists. The JCA looks up algorithm names
     * case-insensitively, so "md5" works.
     */
    public static String md5Password(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] result = digest.digest(password.getBytes());
            StringBuffer sb = new StringBuffer();
            // byte数组转换成十六进制
            for (byte b : result) {
                // Masking turns the signed byte into 0 to 255: byte -1 becomes 255 and gives "ff".
                // Byte 10 gives "a", which the next check pads to "0a" so each byte always yields
                // two characters.
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Request code 1 goes to the main screen whatever the result code is. For the ENABLE_BLUETOOTH
     * request, a long toast is shown unless the result is OK and
     * BluetoothManageService.enableBuletooth() returns true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            toMainFragment(null);
        } else if (requestCode == ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK && BluetoothManageService.enableBuletooth()) {
                // 蓝牙已打开
            } else {
                // 蓝牙未打开
                toastLong("蓝牙权限被拒绝，无法与POS机通讯");
            }
        }
    }

    /**
     * Starts MainFragmentActivity with a slide animation, then asks the base class to remove this
     * screen by the name "LoginActivity".
     */
    private void toMainFragment(JSONObject json) {
        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APPISUPDATE extra is added only for a non-null JSON object; the call from
        // onActivityResult passes null, so no extra is set there.
        if (null != json && !TextUtils.isEmpty(json.toString())) {
            intent.putExtra("APPISUPDATE", json.toString());
        }
        AppLogger.i("TAG", "JSONSTR______" + json);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        RemoveActivity("LoginActivity");
    }


    /**
     * Opens RegisterActivity, and switchPage from the base class handles the transition.
     */
    public void reg(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
        switchPage();
    }

    public void backpwd(View view) {
        // ForgetLoginPwdActivity is registered as excluded with AppForegroundStateManager before
        // it is started, and it receives its title through the TITLE extra.
        AppForegroundStateManager.getInstance().addExcludeActivity(ForgetLoginPwdActivity.class);
        Intent intent = new Intent(LoginActivity.this, ForgetLoginPwdActivity.class);
        intent.putExtra("TITLE", getResources().getString(R.string.retrieve_password));
        startActivity(intent);
        switchPage();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and reported as handled; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The remember-name checkbox state is not acted on here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

}

/*
 * Checks a drawn gesture against the one that LockPatternUtils.readGestureLock returns, and closes
 * itself when no gesture is stored. The int extra "from" decides what happens on a match, after
 * too many misses, on Back and on a tap of the bottom tip. A splash entry hands a match to
 * BaseApp.loginFromBackground. A background entry discards the gesture after five misses and opens
 * LoginActivity. Other entries finish with RESULT_OK through the overridden finish once
 * checkSuccess is set, and the login-password dialog gives those entries a second route to
 * success.
 */
package com.renvora.gestureLock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AppUtils;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验图案解锁
 *
 */
public class CheckGestureLockActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {
    private static final String TAG = CheckGestureLockActivity.class.getSimpleName();

    /**
     * Number of misses before the check gives up; with 5, the tip counts down 4, 3, 2, 1 and the
     * fifth miss ends the screen.
     */
    private static final int MAX_WRONG_TIME_ALLOWED = 5;

    TextView tv_top_tip;
    TextView tv_bottom_tip;
    LockPatternView lock_pattern;
    List<LockPatternView.Cell> lockPattern;
    /**
     * Misses counted in this activity instance only; it starts again at 0 whenever the activity is
     * created anew.
     */
    int countWrong = 0;
    /**
     * Must be set before finish() is called so the override reports RESULT_OK; it stays false on
     * failure, Back and the splash path.
     */
    private boolean checkSuccess = false;
    /**
     * Entry mode read from the "from" extra; it is 1 when the extra is absent, and values other
     * than FROM_BACKGROUND and FROM_SPLASH take the plain verify-and-return path.
     */
    private int from = 1;
    private Bundle jpush_bundle=null;
    /**
     * Password dialog, built on the first tap of the bottom tip and shown again on later taps.
     */
    CustomDialog dialog;
    public static final int FROM_BACKGROUND = 2;//由回到前台进入
    public static final int FROM_SPLASH = 3;//开屏页进入
    /** 头像*/
    CircleImageView iv_head;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gesturelock_check);

        tv_top_tip = (TextView) this.findViewById(R.id.tv_top_tip);
        tv_bottom_tip = (TextView) this.findViewById(R.id.tv_bottom_tip);
        tv_bottom_tip.setOnClickListener(this);
        lock_pattern = (LockPatternView) this.findViewById(R.id.lock_pattern);

        // The view is reset and given this listener before the stored pattern is read, so it
        // accepts input even while the warning dialog below is open.
        lock_pattern.clearPattern();
        lock_pattern.enableInput();
        lock_pattern.setOnPatternListener(this);

        // Null or an empty list means no gesture has been saved yet.
        lockPattern = LockPatternUtils.readGestureLock(this);

        if (lockPattern == null || lockPattern.size() < 1) {
            CustomDialog.Builder builder=new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("请先设置手势");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            CustomDialog dialog=builder.create();
            // Any dismissal, not only the button, closes the screen, because the check cannot run
            // without a stored gesture.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CheckGestureLockActivity.this.finish();
                }
            });
            dialog.show();
        }
        setHeadImage();
        // This step still runs when the warning dialog was shown, because show() does not block.
        Intent intent=this.getIntent();
        if(intent!=null){
            from=intent.getIntExtra("from", 1);
        }
    }

    //设置头像
    private void setHeadImage() {
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        // The data-URI prefix is removed so that only the base64 payload goes to ImageUtil.
        String imgString = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
        try {
            // The file at Constants.headPhotoPath is decoded only when GenerateImage reports true;
            // otherwise the default avatar is used, and exceptions are only logged.
            if(!TextUtils.isEmpty(imgString) && ImageUtil.GenerateImage(imgString, Constants.headPhotoPath)){
                Bitmap bitmap = ImageUtil.getimage(new File(Constants.headPhotoPath).getPath());
                iv_head.setImageBitmap(bitmap);
            }else{
                iv_head.setImageResource(R.drawable.touxiang);
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // List.equals compares cell by cell in order, so the same cells drawn in a different order
        // count as a miss.
        if (pattern.equals(lockPattern)) {

            // From the splash screen a match does not set checkSuccess; the stored user name and
            // password are passed to BaseApp.loginFromBackground instead.
            if(from==FROM_SPLASH){
                BaseApp.loginFromBackground(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getUserPwd(), this,true,true);
            }else{
                Toast.makeText(this, "验证成功", Toast.LENGTH_SHORT).show();
                checkSuccess = true;
                this.finish();
            }
        } else {
            // The wrong pattern stays visible with input blocked, and the delayed task clears the
            // view and re-enables input 1000 ms later.
            lock_pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lock_pattern.disableInput();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    lock_pattern.clearPattern();
                    lock_pattern.enableInput();
                }
            }, 1000);

            // For example, after the third miss the tip reads 5 - 3 = 2 tries left.
            countWrong++;
            if (countWrong >= MAX_WRONG_TIME_ALLOWED) {
                // Only a background entry deletes the stored gesture, re-enables the setup tip and
                // routes to LoginActivity; other entries just finish without RESULT_OK.
                if(from==FROM_BACKGROUND){
                    Toast.makeText(this, "错误次数达到上限，手势密码作废", Toast.LENGTH_SHORT).show();
                    LockPatternUtils.removeGestureLock(this);
                    LockPatternUtils.setAllowTip(this,true);
                    RemoveAll();
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(this, "错误次数达到上限", Toast.LENGTH_SHORT).show();
                }
                this.finish();
                // Returning here stops the tip and the shake from updating on a screen that is
                // already finishing.
                return;
            }

            tv_top_tip.setText("密码错了，还可输入" + (MAX_WRONG_TIME_ALLOWED - countWrong) + "次");

            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(tv_top_tip);
            tv_top_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键,直接返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For background and splash entries, Back sends the whole task to the background and
            // consumes the event, so it cannot skip the check; other entries finish and still pass
            // the key to super.
            if(from==FROM_BACKGROUND || from==FROM_SPLASH){
                moveTaskToBack(true);
                return true;
            }else{
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Without a success the result is left at the Activity default, RESULT_CANCELED.
        if (checkSuccess == true) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.tv_bottom_tip){
            // Background entry starts the login screen without finishing this one; splash entry
            // finishes it; any other entry asks for the login password instead.
            if(from==FROM_BACKGROUND){
                RemoveAll();
                startActivity(new Intent(this,LoginActivity.class));
            }else if(from==FROM_SPLASH){
                startActivity(new Intent(this,LoginActivity.class));
                finish();
            }else{
                if(dialog==null){
                    final EditText editText=new EditText(this);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editText.setHint("请输入登录密码");
                    dialog=new CustomDialog.Builder(this)
                    .setTitle("请输入登录密码")
                    .setContentView(editText)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String password=editText.getText().toString().trim();
                            // A blank or whitespace-only entry sends no request.
                            if(!TextUtils.isEmpty(password)) {
                                login(password);
                            }

                        }
                    })
                    .create();
                }
                dialog.show();
            }
        }
    }

    /**
     * 登录接口
     */
    public void login(String pwd){
        // The customer id serves as the account name, and the password goes through
        // Util.MD5_BASE64 before it is placed in the request.
        String name=AccountManager.getInstance().getCustomerId();
        JSONObject json = WebJsonHelper.webJson(CommandBean.USER_LOGIN,
                WebJsonHelper.loginJson(name, Util.MD5_BASE64(pwd),"LSP"));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String error_code, String error_msg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int id, String msg, JSONObject body) throws JSONException {
                // Any body response counts as a match: checkSuccess is set so that finish()
                // returns RESULT_OK to the caller.
                dismissProgress();
                try {
                    LogUtil.d(TAG, "登录成功");
                    checkSuccess = true;
                    CheckGestureLockActivity.this.finish();
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * 登录接口
     */
    public void loginFromBackground(){
        // Uses the stored user name and password; if either is empty, the login screen replaces
        // this one and no request is made.
        String name=AccountManager.getInstance().getUserName();
        String pwd=AccountManager.getInstance().getUserPwd();
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            startActivity(new Intent(this,LoginActivity.class));
            this.finish();
            return;
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.USER_LOGIN,
                WebJsonHelper.loginJson(name, Util.MD5str2Base64(pwd),"LSP"));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_code, String error_msg) {
                // A failed login sends the user to the login flow through AppUtils.gotoLogin.
                dismissProgress();
                AppUtils.gotoLogin();
            }

            @Override
            public void onResponse_Body(int id, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // Profile fields are copied from the response into bInfo; optString gives an
                    // empty string for keys missing from the body.
                    AccountManager.getInstance().bInfo.setCUSTOMER_ID(body.optString("CUSTOMER_ID"));
                    AccountManager.getInstance().bInfo.setMERNO(body.optString("MERNO"));
                    AccountManager.getInstance().bInfo.setPOSSN(body.optString("POSSN"));
                    AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setTERMNO(body.optString("TERMNO"));
                    AccountManager.getInstance().bInfo.setINVITECODE(body.optString("INVITECODE"));
                    AccountManager.getInstance().bInfo.setNICKNAME(body.optString("NICKNAME"));
                    AccountManager.getInstance().bInfo.setHEADPHOTO(body.optString("USERIMG"));
                    AccountManager.getInstance().bInfo.setUSERNAME(body.optString("REALNAME"));
                    AccountManager.getInstance().bInfo.setISHAVETRADEPWD(body.optString("HASPWD"));
                    AccountManager.getInstance().bInfo.setLEVEL(body.optString("LEVEL"));
                    // Marked before the main screen opens, and this screen finishes right after so
                    // that Back does not return to it.
                    AccountManager.getInstance().setFirst(false);
                    Intent newIntent=new Intent(CheckGestureLockActivity.this,MainFragmentActivity.class);
                    startActivity(newIntent);
                    CheckGestureLockActivity.this.finish();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });

    }
}

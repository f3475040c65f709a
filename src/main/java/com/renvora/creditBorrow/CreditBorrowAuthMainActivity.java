/*
 * Shows a loan checklist screen with one status button per verification step: real name, face,
 * personal info, work, housing fund, credit report and phone. Statuses come in through the
 * "authbean" extra in onCreate, the real-name code is checked against the account's USER_STATUS in
 * onStart, and initData then paints every button. After that the fields and buttons change through
 * onActivityResult, through the server query callbacks and through liveness messages on the
 * Handler. Taps are gated as a chain, so each later row needs the earlier steps passed. Housing
 * fund and credit report go through MoxieSDK and then post the task to the server, while face
 * capture goes through LiveCheckMethod with request code 1118.
 */
package com.renvora.creditBorrow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.creditBorrow.AuthBean.AccountAuitBean;
import com.renvora.creditBorrow.AuthBean.FoundBean;
import com.renvora.creditBorrow.AuthBean.PersonAuthBean;
import com.renvora.creditBorrow.AuthBean.PersonCreditBean;
import com.renvora.creditBorrow.AuthBean.PhoneBean;
import com.renvora.creditBorrow.AuthBean.WorkAuthBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameBase;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditBorrowAuthMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to QueryRealname when the real-name row is tapped. It is compared only inside
     * that query's callback and is never used as an activity request code.
     */
    private static final int REALNAME = 0x1111;
    /**
     * The request codes for the personal, work and phone pages are those buttons' view ids, cut to
     * the 16 bits a request code may have.
     * onActivityResult matches on these constants, so a page started with any other code gets no
     * status update.
     */
    private static final int WORKAUTH = R.id.rl_work_btn & 0xffff;
    private static final int PHONEREQUESTCODE = R.id.rl_phone_btn & 0xffff;
    private static final int PERSONAUTH = R.id.rl_person_btn & 0xffff;

    /**
     * These are only tags compared with == in setBtnDrawable. BTN_HIGH and BTN_LOW choose the icon
     * and style. TEXT_RED and text_default choose the text colour for the low style only. The
     * values only need to differ within each pair.
     */
    private static final int BTN_HIGH = 0x11111111;
    private static final int BTN_LOW = 0x11111110;
    private static final int TEXT_RED = 0x11111112;
    private static final int text_default = 0x11111113;
    /**
     * initData paints codes 01, 05, 06, 11 and 14 as completed. isRealnamePassed accepts only 01
     * and 11, so a row can look completed while the later steps stay locked.
     */
    public static final String REALNAME_PASSED = "01"; //未实名过，刚实名过,异步接口认证中,异步接口认证通过, 则显示认证完成
    public static final String REALNAME_AUDITING = "02"; //跳转实名认证页面，但实名认证页面点击返回，
    public static final String REALNAME_UNPASSED_TRY_AGAIN = "03"; //实名认证失败了，返回到实名认证页面点击提交后，实名认证失败,图片审核认证不通过
    public static final String CUSTOMER_NEED_AUTHOR = "04"; //客户需要认证
    public static final String SETTLEMENT_INFORMATION_UPDATE_AUDITING = "05"; //联合接口情况，进行结算信息修改，这时候需要认证
    public static final String SETTLEMENT_INFORMATION_UPDATE_UNPASSED = "06"; //联合接口情况，结算信息修改了
    public static final String REALNAME_PASSED_COM = "11"; //实名过，人脸未识别，继续进行人脸识别
    public static final String REALNAME_PASSED_PIC_UNPASSED = "12"; //实名认证、照片审核认证不通过，让进行实名认证
    public static final String REALNAME_PASSED_PIC_AUDITING = "13"; //实名认证、人脸已经识别、照片审核中，
    public static final String REALNAME_PASSED_FACE_UNDETECT = "14"; //实名认证、人脸未识别，照片未上传，
    private Context mContext;
    private LinearLayout mRealnameLayout;
    private LinearLayout mFacedetectLayout;
    private LinearLayout mPersonLayout;
    private LinearLayout mWorkLayout;
    private LinearLayout mAccumulationLayout;
    private LinearLayout mPhoneLayout;
    private LinearLayout mTaxLayout;
    private Button mBtn;//放款按钮
    /**
     * Colours and the agreement link are handed to MxParam in go2PFAuth to style the MoxieSDK
     * pages.
     */
    private String mBannerColor = "#000000"; //魔蝎手机固定的颜色，
    private String mTextColor = "#ffffff";
    private String mThemeColor = "#ff9500";
    private String mAgreementUrl = "https://api.51datakey.com/h5/fsAgreement.html";

    /**
     * A single Gson instance turns each query response Body into its bean class.
     */
    private Gson gson = new Gson();
    private AccountAuitBean auitbean;
    private WorkAuthBean workAuthBean;
    private PersonAuthBean personAuthBean;
    private PhoneBean phonebean;
    private PersonCreditBean creditbean;
    private FoundBean foundbean;
    /**
     * Status strings shared by onClick, initData, onActivityResult and the query callbacks. For
     * the step rows, an empty or null value sends a tap to the entry page, the same as a failed
     * "3".
     */
    private String faceStatues;
    private String realnamestatues;
    private String personstatues;
    private String workstatues;
    private String foundstatues;
    private String phonestatues;
    private String personcreditstatues;
    private String auditStatus;
    private Button rl_name_btn;
    private Button rl_face_btn;
    private Button rl_person_btn;
    private Button rl_work_btn;
    private Button rl_phone_btn;
    private Button rl_found_btn;
    private Button rl_credit_btn;

    private LiveCheckMethod liveCheck;
    private HashMap<String, String> images_url = new HashMap<>();//图片上传后的返回url
    /**
     * Liveness attempt counter, mirrored as a string in PaperworkPicture's FACE_COUNT. It starts
     * at 1, is reset to 0 on success, and is read back from FACE_COUNT on failure.
     */
    private int facecount = 1;
    public static String TAG = "JAMY";

    private Thread newThread;
    /**
     * Handed to LiveCheckMethod in initFaceDetectData. Because it is built with no arguments while
     * the activity object is constructed, it runs on the main thread's looper. For cases 2111 and
     * 111111, msg.obj is expected to carry the face status string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2111://活体检测成功
                    toastShort("活体检测成功!");
                    // On success the counter is stored as "0" before the cached face image is
                    // uploaded with request code 1118. The face row is then repainted from msg.obj
                    // only if that string is non-empty.
                    facecount = 0;
                    PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
                    liveCheck.setFaceChache();
                    liveCheck.postFacePic(1118);
                    faceStatues = (String) msg.obj;
                    if (!TextUtils.isEmpty(faceStatues)) {
                        updateView(faceStatues);
                    }
                    break;
                case 2112://活体检测失败
                    toastShort("活体检测失败,请重试!");
                    facecount = Integer.parseInt(PaperworkPicture.getInstance().getFACE_COUNT());
                    AppLogger.e("JAMY", "facecount: " + facecount);
                    // When the stored count equals 4, the same cache-and-upload path as success
                    // runs. Any other count goes to dealFaceFail. For example, a stored "2" leads
                    // to dealFaceFail.
                    if (4 == facecount) {
                        liveCheck.setFaceChache();
                        liveCheck.postFacePic(1118);
                    } else {
                        liveCheck.dealFaceFail();
                    }
                    break;
                case 111111://刷新实名及人脸认证状态
                    // The real-name query runs with the FACEDECT tag, so its answer repaints the
                    // buttons through initData. The face status carried in the message is then
                    // applied right away.
                    QueryRealname(FACEDECT);
                    faceStatues = (String) msg.obj;
                    if (!TextUtils.isEmpty(faceStatues)) {
                        updateView(faceStatues);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Face codes: "0" and "-1" both mean not verified, "1" means completed and "2" means failed.
     * The step codes below use "2" for passed, so a face code must go to updateView and never to
     * updateViews.
     */
    private  String UNAUTHFACE = "0"; //未认证
    private  String UNAUTHFACED = "-1";//未认证
    /**
     * Step codes for the personal, work, housing fund, credit and phone rows: "0" and "1" both
     * show in progress, "2" means passed and "3" means failed. updateViews hard-codes the same
     * four literals.
     */
    public static final String UNAUTHING = "0";
    public static final String AUTHING = "1";
    public static final String AUTHPASSED = "2";
    public static final String AUTHUNPASSED = "3";
    private  String AUTHEDFACE  = "1";//认证完成
    private  String UNPASSEDAUTH = "2";//认证未通过
    /**
     * Tag passed to QueryRealname from the face row and from the handler's refresh message. Like
     * REALNAME, it makes the answer repaint all buttons through initData.
     */
    private static final int FACEDECT = 0x1110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before any painting, because setBtnDrawable dereferences the button
        // fields. getAllStatues only fills fields, and the first repaint waits for onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_borrow_auth_main);
        mContext = this;
        initView();
        getAllStatues();
    }

    private void getAllStatues() {
        // Copies the seven status strings from the serializable "authbean" extra. If the extra is
        // missing, every status stays null, initData returns early, and the buttons keep their
        // layout look.
        Intent i = getIntent();
        if (null != i) {
            auitbean = (AccountAuitBean) i.getSerializableExtra("authbean");
            if (null == auitbean) {
                return;
            }
            realnamestatues = auitbean.getAuthStatus();
            personstatues = auitbean.getCustomerInfoStatus();
            workstatues = auitbean.getWorkInfoStatus();
            foundstatues = auitbean.getHouseFundStatus();
            phonestatues = auitbean.getMobileAuthStatus();
            personcreditstatues = auitbean.getCreditStatus();
            faceStatues = auitbean.getFaceStatus();
            AppLogger.e("JAMY", "realnamestatues: " + realnamestatues);
            AppLogger.e("JAMY", "personstatues: " + personstatues);
            AppLogger.e("JAMY", "workstatues: " + workstatues);
            AppLogger.e("JAMY", "foundstatues: " + foundstatues);
            AppLogger.e("JAMY", "phonestatues: " + phonestatues);
            AppLogger.e("JAMY", "personcreditstatues: " + personcreditstatues);
            AppLogger.e("JAMY", "faceStatues: " + faceStatues);
        }
    }

    /**
     * Paints only the face button from a face code. A code other than "-1", "0", "2" or "1" leaves
     * it as it was. For example, "2" gives the low icon, the failed label and red text.
     */
    private void updateView(String status) {
        if ((UNAUTHFACED.equals(status)) || (UNAUTHFACE.equals(status))) {
            setBtnDrawable(rl_face_btn, "未认证", BTN_LOW, text_default);
        } else if (UNPASSEDAUTH.equals(status)) {
            setBtnDrawable(rl_face_btn, "未通过认证", BTN_LOW, TEXT_RED);
        } else if (AUTHEDFACE.equals(status)) {
            setBtnDrawable(rl_face_btn, "认证完成", BTN_HIGH, text_default);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds the LiveCheckMethod singleton and its handler on every start. onActivityResult
        // arrives after onStart, so liveCheck is already set when a liveness result is handled.
        initFaceDetectData();
        String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
        // The account's USER_STATUS replaces the real-name code only when one was already loaded,
        // so a null code stays null. For example, an extra of "04" with an account status of "01"
        // makes the row show completed.
        if (realnamestatues != null && !realnamestatues.equals(status)){
            realnamestatues = status;
        }
        initData();
    }

    /**
     * Click listeners go on the seven row layouts and the loan button, not on the status buttons,
     * so onClick switches on layout ids. The title lookup uses an id from com.moxie.client.R, not
     * from the app's R.
     */
    private void initView() {
        //初始化标题
        TextView mTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        mTitle.setText("认证");
        mBtn = (Button) findViewById(R.id.borrow_btn);
        //实名认证按钮
        mRealnameLayout = (LinearLayout) findViewById(R.id.rl_realname);
        //人脸认证按钮
        mFacedetectLayout = (LinearLayout) findViewById(R.id.rl_face);
        //个人信息认证
        mPersonLayout = (LinearLayout) findViewById(R.id.rl_personal);
        //工作认证按钮
        mWorkLayout = (LinearLayout) findViewById(R.id.rl_work);
        //公积金认证按钮
        mAccumulationLayout = (LinearLayout) findViewById(R.id.rl_accumulation);
        //手机认证按钮
        mPhoneLayout = (LinearLayout) findViewById(R.id.rl_phone);
        //个人征信认证
        mTaxLayout = (LinearLayout) findViewById(R.id.rl_tax);

        rl_name_btn = (Button) findViewById(R.id.rl_name_btn);
        rl_face_btn = (Button) findViewById(R.id.rl_face_btn);
        rl_person_btn = (Button) findViewById(R.id.rl_person_btn);
        rl_work_btn = (Button) findViewById(R.id.rl_work_btn);
        rl_phone_btn = (Button) findViewById(R.id.rl_phone_btn);
        rl_found_btn = (Button) findViewById(R.id.rl_found_btn);
        // The credit status button is found under rl_person_credit, not an rl_*_btn id.
        rl_credit_btn = (Button) findViewById(R.id.rl_person_credit);

        mBtn.setOnClickListener(this);
        mRealnameLayout.setOnClickListener(this);
        mFacedetectLayout.setOnClickListener(this);
        mPersonLayout.setOnClickListener(this);
        mWorkLayout.setOnClickListener(this);
        mAccumulationLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mTaxLayout.setOnClickListener(this);
    }

    /**
     * Repaints every button from the fields. An empty real-name code stops the method at once, so
     * no other row is painted either.
     */
    private void initData() {
        if (TextUtils.isEmpty(realnamestatues)) {
            return;
        }
        // A real-name code not listed here, for example "07", leaves the real-name button
        // unchanged.
        switch (realnamestatues) {
            // 实名已通过及结算信息修改的情况, 显示认证完成
            case REALNAME_PASSED:
            case SETTLEMENT_INFORMATION_UPDATE_UNPASSED:
            case REALNAME_PASSED_COM:
            case SETTLEMENT_INFORMATION_UPDATE_AUDITING:
                setBtnDrawable(rl_name_btn, "认证完成", BTN_HIGH, text_default);
                break;
            //跳转实名认证页面，但实名认证页面点击返回，
            case REALNAME_AUDITING:
                setBtnDrawable(rl_name_btn, "认证中", BTN_LOW, text_default);
                break;
            //实名认证失败了，返回到实名认证页面点击提交后，实名认证失败
            case REALNAME_UNPASSED_TRY_AGAIN:
                setBtnDrawable(rl_name_btn, "认证不通过", BTN_LOW, TEXT_RED);
                break;
            case CUSTOMER_NEED_AUTHOR:
                setBtnDrawable(rl_name_btn, "未认证", BTN_LOW, text_default);
                break;
            case REALNAME_PASSED_PIC_AUDITING:
                setBtnDrawable(rl_name_btn, "照片审核中", BTN_LOW, text_default);
                break;
            case REALNAME_PASSED_PIC_UNPASSED:
                setBtnDrawable(rl_name_btn, "认证未通过", BTN_LOW, TEXT_RED);
                break;
            case REALNAME_PASSED_FACE_UNDETECT:
                setBtnDrawable(rl_name_btn, "认证完成", BTN_HIGH, text_default);
                break;
        }

        // These literals equal REALNAME_PASSED_COM, REALNAME_PASSED and the two settlement codes.
        // Only for these is the face row painted here, so code 14 leaves the face button as it
        // was. Any face code other than "1" or "2", including null, is shown as not verified.
        if (realnamestatues.equals("11") || realnamestatues.equals("01")
                || realnamestatues.equals("05") || realnamestatues.equals("06")){
            if ((AUTHEDFACE.equals(faceStatues))){
                setBtnDrawable(rl_face_btn, "认证完成", BTN_HIGH, text_default);
            }else{
                if ((UNPASSEDAUTH.equals(faceStatues))) {
                    setBtnDrawable(rl_face_btn, "未通过认证", BTN_LOW, TEXT_RED);
                } else {
                    setBtnDrawable(rl_face_btn, "未认证", BTN_LOW, text_default);
                }
            }
        }
        //个人身份认证
        if (!TextUtils.isEmpty(personstatues)) {
            // "0" and "1" share one label, so a step that has not begun looks the same as one
            // under review. An unknown non-empty code leaves the button unchanged.
            if (personstatues.equals(AUTHING)||personstatues.equals(UNAUTHING)) {
                setBtnDrawable(rl_person_btn, "认证中", BTN_LOW, text_default);
            } else if (personstatues.equals(AUTHUNPASSED)) {
                setBtnDrawable(rl_person_btn, "认证未通过", BTN_LOW, TEXT_RED);
            } else if (personstatues.equals(AUTHPASSED)) {
                setBtnDrawable(rl_person_btn, "认证完成", BTN_HIGH, text_default);
            }
        }
        //个人工作认证
        if (!TextUtils.isEmpty(workstatues)) {
            if (workstatues.equals(AUTHING)||workstatues.equals(UNAUTHING)) {
                setBtnDrawable(rl_work_btn, "认证中", BTN_LOW, text_default);
            } else if (workstatues.equals(AUTHUNPASSED)) {
                setBtnDrawable(rl_work_btn, "认证未通过", BTN_LOW, TEXT_RED);
            } else if (workstatues.equals(AUTHPASSED)) {
                setBtnDrawable(rl_work_btn, "认证完成", BTN_HIGH, text_default);
            }
        }
        //手机认证
        if (!TextUtils.isEmpty(phonestatues)) {
            if (phonestatues.equals(AUTHING)||phonestatues.equals(UNAUTHING)) {
                setBtnDrawable(rl_phone_btn, "认证中", BTN_LOW, text_default);
            } else if (phonestatues.equals(AUTHUNPASSED)) {
                setBtnDrawable(rl_phone_btn, "认证未通过", BTN_LOW, TEXT_RED);
            } else if (phonestatues.equals(AUTHPASSED)) {
                setBtnDrawable(rl_phone_btn, "认证完成", BTN_HIGH, text_default);
            }
        }
        //公积金认证
        if (!TextUtils.isEmpty(foundstatues)) {
            if (foundstatues.equals(AUTHING)||foundstatues.equals(UNAUTHING)) {
                setBtnDrawable(rl_found_btn, "认证中", BTN_LOW, text_default);
            } else if (foundstatues.equals(AUTHUNPASSED)) {
                setBtnDrawable(rl_found_btn, "认证未通过", BTN_LOW, TEXT_RED);
            } else if (foundstatues.equals(AUTHPASSED)) {
                setBtnDrawable(rl_found_btn, "认证完成", BTN_HIGH, text_default);
            }
        }
        //个人征信认证
        if (!TextUtils.isEmpty(personcreditstatues)) {
            if (personcreditstatues.equals(AUTHING)||personcreditstatues.equals(UNAUTHING)) {
                setBtnDrawable(rl_credit_btn, "认证中", BTN_LOW, text_default);
            } else if (personcreditstatues.equals(AUTHUNPASSED)) {
                setBtnDrawable(rl_credit_btn, "认证未通过", BTN_LOW, TEXT_RED);
            } else if (personcreditstatues.equals(AUTHPASSED)) {
                setBtnDrawable(rl_credit_btn, "认证完成", BTN_HIGH, text_default);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.borrow_btn://放款接口
                BorrowNow();
                break;
            case R.id.rl_realname://实名认证
                // OperateRealname switches on realnamestatues; real-name codes it does not list do
                // nothing on tap.
                OperateRealname(realnamestatues);
                break;
            case R.id.rl_personal://个人身份认证
                // The personal row needs real name 01 or 11 and face "1". Empty or "3" opens
                // PersonAuthActivity under PERSONAUTH so onActivityResult picks up the new status.
                // "0" or "1" only refreshes the button through QueryPersonAuth(""). Any other
                // code, including "2", reopens the page filled with the fetched data.
                if (!isRealnamePassed()) {
                    toastShort("请先完成实名认证和人脸认证");
                    return;
                }
                if (TextUtils.isEmpty(personstatues) || personstatues.equals(AUTHUNPASSED)) {
                    //未认证或未通过时进入认证页面
                    Intent intent_person = new Intent(this, PersonAuthActivity.class);
                    startActivityForResult(intent_person, PERSONAUTH);
                    switchPage();
                } else if (personstatues.equals(UNAUTHING) || personstatues.equals(AUTHING)) {
                    QueryPersonAuth("");
                } else {
                    QueryPersonAuth("2");
                }
                break;
            case R.id.rl_face://人脸认证
                // For the passed or settlement codes, liveness starts only when the face code is
                // "0", "2" or "-1", so tapping a completed face does nothing. Codes 02 and 13
                // refresh through QueryRealname, code 14 starts liveness directly, and the rest
                // show a toast.
                switch (realnamestatues) {
                    case SETTLEMENT_INFORMATION_UPDATE_UNPASSED:
                    case SETTLEMENT_INFORMATION_UPDATE_AUDITING:
                    case REALNAME_PASSED_COM:
                    case REALNAME_PASSED:
                        AppLogger.e("JAMY", "faceStatus: " + faceStatues);
                        //未认证未通过，
                        if (UNAUTHFACE.equals(faceStatues)||UNPASSEDAUTH.equals(faceStatues)||UNAUTHFACED.equals(faceStatues)){
                            LiveCheckMethod instance = LiveCheckMethod.getInstance();
                            // Request code 1118 must match the liveness case in onActivityResult
                            // and the code set in initFaceDetectData. Setting the code and context
                            // before startLiveness re-targets the shared singleton.
                            instance.setLiveRequestCode(1118);
                            instance.initContext(mContext);
                            instance.startLiveness();
                        }
                        break;
                    //刷新
                    case REALNAME_PASSED_PIC_AUDITING:
                    case REALNAME_AUDITING:
                        QueryRealname(FACEDECT);
                        break;
                    case REALNAME_PASSED_FACE_UNDETECT:
                        //人脸识别
                        LiveCheckMethod instance1 = LiveCheckMethod.getInstance();
                        instance1.setLiveRequestCode(1118);
                        instance1.initContext(mContext);
                        instance1.startLiveness();
                        break;
                    case CUSTOMER_NEED_AUTHOR:
                        toastShort("亲,先完成实名认证,才能进行人脸认证哦!");
                        break;
                    case REALNAME_UNPASSED_TRY_AGAIN:
                    case REALNAME_PASSED_PIC_UNPASSED:
                        toastShort("亲,您的实名认证失败了,请先完成实名认证吧!");
                        break;
                }
                break;
            case R.id.rl_work://个人工作认证
                // Beyond the real-name gate, the work row requires personal info "2". It uses the
                // same three-way split as the personal row, with WorkAuthActivity, WORKAUTH and
                // QueryWorkAuth.
                if (!isRealnamePassed()) {
                    toastShort("请先完成实名认证和人脸认证");
                    return;
                }
                //个人信息未通过，不能进入
                if (!AUTHPASSED.equals(personstatues)) {
                    toastShort("请先完成个人信息认证");
                    return;
                }
                if (TextUtils.isEmpty(workstatues) || workstatues.equals(AUTHUNPASSED)) {
                    //未认证或未通过时进入认证页面
                    Intent intent_person = new Intent(this, WorkAuthActivity.class);
                    startActivityForResult(intent_person, WORKAUTH);
                    switchPage();
                } else if (workstatues.equals(UNAUTHING) || workstatues.equals(AUTHING)) {
                    QueryWorkAuth("");
                } else {
                    QueryWorkAuth("2");
                }
                break;
            case R.id.rl_accumulation://公共积金认证
                //实名认证和个人信息通过之后，才能进入
                if (!isRealnamePassed()) {
                    toastShort("请先完成实名认证和人脸认证");
                    return;
                }
                if (!AUTHPASSED.equals(personstatues)) {
                    toastShort("请先完成个人信息认证");
                    return;
                }
                if (!AUTHPASSED.equals(workstatues)) {
                    toastShort("请先完成工作信息认证");
                    return;
                }

                if (TextUtils.isEmpty(foundstatues) || foundstatues.equals(AUTHUNPASSED)) {
                    //公积金信息认证
                    go2PFAuth(R.id.rl_accumulation);//公积金认证
                }else if (foundstatues.equals(UNAUTHING)||foundstatues.equals(AUTHING)) {
                    //查询公积金认证状态
                    QueryFound();
                }
                break;
            case R.id.rl_tax://个人征信认证
                // The credit row also requires housing fund "2". Empty or "3" starts the
                // "zhengxin" flow, "0" or "1" calls QueryPersonCredit, and "2" does nothing.
                if (!isRealnamePassed()) {
                    toastShort("请先完成实名认证和人脸认证");
                    return;
                }
                if (!AUTHPASSED.equals(personstatues)) {
                    toastShort("请先完成个人信息认证");
                    return;
                }
                if (!AUTHPASSED.equals(workstatues)) {
                    toastShort("请先完成工作信息认证");
                    return;
                }
                if (!AUTHPASSED.equals(foundstatues)) {
                    toastShort("请先完成公积金认证");
                    return;
                }
                if (TextUtils.isEmpty(personcreditstatues) || personcreditstatues.equals(AUTHUNPASSED)) {
                    go2PFAuth(R.id.rl_tax);//个人征信认证
                }else if (personcreditstatues.equals(UNAUTHING)||personcreditstatues.equals(AUTHING)){
                    QueryPersonCredit();
                }
                break;
            case R.id.rl_phone://手机号码认证
                // The phone row is last in the chain and requires all five earlier steps passed.
                // Empty or "3" opens PhoneAuthActivity under PHONEREQUESTCODE, and "0" or "1"
                // calls QueryPhone.
                if (!isRealnamePassed()) {
                    toastShort("请先完成实名认证和人脸认证");
                    return;
                }
                if (!AUTHPASSED.equals(personstatues)) {
                    toastShort("请先完成个人信息认证");
                    return;
                }
                if (!AUTHPASSED.equals(workstatues)) {
                    toastShort("请先完成工作信息认证");
                    return;
                }
                //公积金信息未通过，不能进入
                if (!AUTHPASSED.equals(foundstatues)) {
                    toastShort("请先完成公积金认证");
                    return;
                }
                if (!AUTHPASSED.equals(personcreditstatues)) {
                    toastShort("请先完成个人征信认证");
                    return;
                }
                if (TextUtils.isEmpty(phonestatues) || phonestatues.equals(AUTHUNPASSED)) {
                    Intent intent_phone = new Intent(this, PhoneAuthActivity.class);
                    startActivityForResult(intent_phone, PHONEREQUESTCODE);
                    switchPage();
                } else if (phonestatues.equals(UNAUTHING)||phonestatues.equals(AUTHING)){
                    QueryPhone();
                }
                break;
        }
    }

    /**
     * Codes 02 and 13 re-fetch USER_STATUS with the REALNAME tag, so the row repaints from the
     * server answer. Codes 12 and 03 go to CommonMethodOfEnterMoney.getUserInfos, and 04 opens
     * RealnameBase. The passed and settlement codes fall through and do nothing.
     */
    public void OperateRealname(String status) {
        switch (status) {
            case REALNAME_AUDITING:
            case REALNAME_PASSED_PIC_AUDITING:
                QueryRealname(REALNAME);
                break;
            case REALNAME_PASSED_PIC_UNPASSED:
            case REALNAME_UNPASSED_TRY_AGAIN:
                CommonMethodOfEnterMoney.getUserInfos(mContext);
                break;
            case CUSTOMER_NEED_AUTHOR:
                Intent bank_intent = new Intent(mContext, RealnameBase.class);
                mContext.startActivity(bank_intent);
                switchPage();
                break;
        }
    }

    /**
     * Returns true only for real name 01 or 11 together with face "1". For example, code 05 with
     * face "1" returns false, although initData paints both rows as completed.
     */
    private boolean isRealnamePassed() {
        if (REALNAME_PASSED_COM.equals(realnamestatues) || REALNAME_PASSED.equals(realnamestatues)){
            if (AUTHEDFACE.equals(faceStatues)){
                return true;
            }else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On every result, whatever the request code, this activity is removed from
        // AppForegroundStateManager's exclude list before dispatch.
        AppForegroundStateManager.getInstance().removeExcludeActivity(
                CreditBorrowAuthMainActivity.class);
        switch (requestCode) {
            case 1118://活体检测
                // Even RESULT_OK needs the directory at MotionLivenessActivity.RESULT_PATH to
                // exist and to list. Otherwise it is handled like a cancel: a toast, FACE_DECT
                // cleared, then dealFaceFail. A result code of 3 shows a camera-permission toast,
                // and other codes do nothing.
                if (resultCode == RESULT_OK) {
                    // 检查本地缓存
                    File cache = new File(MotionLivenessActivity.RESULT_PATH);
                    if (!cache.exists() || cache.list() == null) {
                        this.toastShort((this.getResources()).getString(R.string.cancel_liveness));
                        PaperworkPicture.getInstance().setFACE_DECT("");
                        liveCheck.dealFaceFail();
                        return;
                    }
                    liveCheck.postFacePic(resultCode);
                } else if (resultCode == RESULT_CANCELED || resultCode == 1) {
                    this.toastShort((this.getResources()).getString(R.string.cancel_liveness));
                    PaperworkPicture.getInstance().setFACE_DECT("");
                    liveCheck.dealFaceFail();
                } else if (resultCode == 3) {
                    this.toastShort( "无法获取相机权限");
                }
                break;
            case PERSONAUTH:
                // For the three step pages, a null data returns without a repaint. With RESULT_OK
                // the field is overwritten by the extra even when that extra is null, and only the
                // repaint is skipped for an empty value.
                if (null == data) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    personstatues = data.getStringExtra("personstatues");
                    AppLogger.e("JAMY", "personstatues2: " + personstatues);
                    if (!TextUtils.isEmpty(personstatues)) {
                        updateViews(personstatues, rl_person_btn);
                    }
                }
                break;
            case WORKAUTH:
                if (null == data) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    workstatues = data.getStringExtra("workstatues");
                    AppLogger.e("JAMY", "workstatues: " + workstatues);
                    if (!TextUtils.isEmpty(workstatues)) {
                        updateViews(workstatues, rl_work_btn);
                    }
                }
                break;
            case PHONEREQUESTCODE:
                if (null == data) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    phonebean = (PhoneBean) data.getSerializableExtra("PhoneBean");
                    // The status is first taken from the PhoneBean extra and then overwritten by
                    // the "phonestatues" string extra, so the string extra decides both the field
                    // and the button.
                    phonestatues = phonebean.getMobileAuthStatus();
                    AppLogger.e("JAMY", "phonestatues1: " + phonestatues);
                    phonestatues = data.getStringExtra("phonestatues");
                    AppLogger.e("JAMY", "phonestatues2: " + phonestatues);
                    if (!TextUtils.isEmpty(phonestatues)) {
                        AppLogger.e("JAMY", "phonestatues is not null");
                        updateViews(phonestatues, rl_phone_btn);
                    }
                }
                break;
        }
    }

    /**
     * Sends the customer id as USERMP to /AccountSave. On a response body it stores auditStatus
     * and starts the Intent built there. Any exception in the body handler is logged and not
     * rethrown.
     */
    private void BorrowNow() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        // Every request in this class has this shape: USERMP in a JSONObject, wrapped by
        // WebJsonHelper.webJson with a CommandBean. showProgress is called before the task is
        // queued, and dismissProgress comes first in both callbacks, so the spinner closes on
        // error or success.
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/AccountSave", params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    auditStatus =Body.optString("auditStatus");
                    Intent payIntent = new Intent();
                    startActivity(payIntent);
                    switchPage();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Called after MoxieSDK reports code 1. It saves the SDK's account and taskId with operate
     * "save". The Id picks the path, /HouseFund or /CreditReport, and also picks which bean and
     * button the answer updates. With any other Id the path stays empty and the response updates
     * nothing.
     */
    private void post2PF(MoxieCallBackData response, final int Id) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
            _bean.put("operate", "save");
            _bean.put("account", response.getAccount());
            _bean.put("searchId", "");
            _bean.put("taskId", response.getTaskId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        String type = "";
        if (Id == R.id.rl_accumulation) {
            type = "/HouseFund";
        } else if (Id == R.id.rl_tax) {
            type = "/CreditReport";
        }
        VolleyHelper.getInstance().addSSLTask(type, params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    if (Id == R.id.rl_accumulation) {
                        // The whole Body is parsed into FoundBean. The field takes the status even
                        // when it is empty, but the button repaints only for a non-empty code.
                        foundbean = gson.fromJson(Body.toString(), FoundBean.class);
                        foundstatues = foundbean.getHouseFundStatus();
                        if (!TextUtils.isEmpty(foundstatues)) {
                            updateViews(foundstatues, rl_found_btn);
                        }
                    } else if (Id == R.id.rl_tax) {
                        creditbean = gson.fromJson(Body.toString(), PersonCreditBean.class);
                        personcreditstatues = creditbean.getCreditStatus();
                        if (!TextUtils.isEmpty(personcreditstatues)) {
                            updateViews(personcreditstatues, rl_credit_btn);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 启动魔蝎认证（公积金或个人征信）
     */

    private void go2PFAuth(final int Id) {
        // Builds an MxParam with this screen's colours and agreement text, then sets the function
        // from the row id: "fund" for the housing fund row and "zhengxin" for the credit row. Only
        // callback code 1 returns true after posting the task and finishing the SDK page. Every
        // other path returns false.
        Bundle bundle = new Bundle();
        MxParam mxParam = new MxParam();
        // 设置userId
        mxParam.setUserId("YOUR_MOXIE_USER_ID");
        // 设置ApiKey
        mxParam.setApiKey("YOUR_MOXIE_API_KEY");
        mxParam.setBannerBgColor(mBannerColor);
        mxParam.setBannerTxtColor(mTextColor);
        mxParam.setThemeColor(mThemeColor);
        mxParam.setAgreementUrl(mAgreementUrl);
        mxParam.setAgreementEntryText("同意《用户使用协议》");
        if (Id == R.id.rl_accumulation) {
            mxParam.setFunction("fund");  //公积金
        } else if (Id == R.id.rl_tax) {
            mxParam.setFunction("zhengxin"); //个人征信
        }
        MoxieSDK.getInstance().start(this, mxParam, new MoxieCallBack() {
            @Override
            public boolean callback(MoxieContext context, MoxieCallBackData response) {
                // A null response skips every toast and returns false.
                if (null != response) {
                    Log.e("JAMY", response.toString());
                    Log.d("BigdataFragment", "MoxieSDK Callback Data : " + response.toString());
                    switch (response.getCode()) {
                        case 1:
                            Log.d(TAG, "任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            toastShort("导入成功");
                            // post2PF is queued before context.finish(), so the save request
                            // starts while the SDK page is still open. Its callback later repaints
                            // the button on this activity.
                            post2PF(response, Id);
                            // 任务采集成功后，关闭魔蝎页面
                            context.finish();
                            return true;
                        // Code 2 only logs whether login finished and toasts a failure. Codes 0,
                        // -2, -3 and -4 share the failure toast, -1 shows the cancel toast, and
                        // any other code is silent.
                        case 2:
                            if (response.isLoginDone()) {
                                Log.d(TAG, "任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            } else {
                                Log.d(TAG, "任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            }
                            toastShort("导入失败");
                            break;
                        case -1:
                            // 用户取消操作
                            toastShort("用户取消操作");
                            break;
                        case 0:
                        case -4:
                        case -3:
                        case -2:
                            toastShort("导入失败");
                            break;
                    }
                }
                return false;
            }

            @Override
            public boolean onError(MoxieContext context, int errorCode, Throwable exception) {
                // Errors are left to the default handling of MoxieCallBack.
                return super.onError(context, errorCode, exception);
            }
        });
    }

    /**
     * BTN_HIGH always uses the credit_main_right icon and the pass_auth colour, whatever textcolor
     * is. BTN_LOW uses mine_item_enter and picks main_radio_button_normal or dark_red from
     * textcolor. The label is set in both branches.
     */
    private void setBtnDrawable(Button button, String btntext, int btn, int textcolor) {
        Drawable d = null;
        Resources resources = getResources();
        if (btn == BTN_HIGH) {
            d = resources.getDrawable(R.drawable.credit_main_right);
            button.setTextColor(getResources().getColor(R.color.pass_auth));
            button.setText(btntext);
        } else if (btn == BTN_LOW) {
            d = resources.getDrawable(R.drawable.mine_item_enter);
            if (textcolor == text_default) {
                button.setTextColor(getResources().getColor(R.color.main_radio_button_normal));
            } else if (textcolor == TEXT_RED) {
                button.setTextColor(getResources().getColor(R.color.dark_red));
            }
            button.setText(btntext);
        }
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // the drawable's minimum size before it is placed on the right.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        button.setCompoundDrawables(null, null, d, null);
    }

    /**
     * 判断状态
     * 0、1是认证中，2是认证完成，3是认证未通过
     */

    private void updateViews(String personstatues, Button button) {
        // The parameter shadows the personstatues field, so this method reads only its argument
        // and never writes a field. For example, "3" gives the failed label in red with the low
        // icon, and "5" changes nothing.
        if (personstatues.equals("0") || personstatues.equals("1")) {
            setBtnDrawable(button, "认证中", BTN_LOW, text_default);
        } else if (personstatues.equals("2")) {
            setBtnDrawable(button, "认证完成", BTN_HIGH, text_default);
        } else if (personstatues.equals("3")) {
            setBtnDrawable(button, "认证未通过", BTN_LOW, TEXT_RED);
        }
    }

    /**
     * 个人征信查询
     */
    private void QueryPersonCredit() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
            _bean.put("operate", "query");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/CreditReportQuery", params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    creditbean = gson.fromJson(Body.toString(), PersonCreditBean.class);
                    personcreditstatues = creditbean.getCreditStatus();
                    if (!TextUtils.isEmpty(personcreditstatues)) {
                        updateViews(personcreditstatues, rl_credit_btn);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }
    /**
     * Fetches USER_STATUS. With REALNAME or FACEDECT as operate, the buttons are repainted
     * through initData. Any other value only stores the status.
     */
    private void QueryRealname(final int operate) {
        // The request body is built by WebJsonHelper.QUERY_USERINFO("1") under NEW_MER_INFO and
        // sent through the addSSLTask overload that takes no path. Progress is shown through
        // whichever base class mContext belongs to.
        JSONObject params = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, WebJsonHelper
                .QUERY_USERINFO("1"));
        if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        }
        VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                // On error the progress is only dismissed. There is no toast, and realnamestatues
                // and the buttons keep their old values.
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }
                try {
                    String status = Body.optString("USER_STATUS");
                    if (!TextUtils.isEmpty(status)) {
                        AccountManager.getInstance().bInfo.setUSER_STATUS(status);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // The finally block runs even if the try block throws, so storing the status,
                    // copying it into realnamestatues and repainting all happen whenever
                    // USER_STATUS is non-empty. An empty status changes nothing.
                    String status = Body.optString("USER_STATUS");
                    if (!TextUtils.isEmpty(status)) {
                        AccountManager.getInstance().bInfo.setUSER_STATUS(status);
                        realnamestatues = status;
                        // The two-digit real-name code is painted by initData.
                        if (operate == REALNAME) {
                            initData();
                        } else if (operate == FACEDECT) {
                            initData();
                        }
                    }
                }
            }
        });
    }

    /**
     * 个人信息查询
     */
    private void QueryPersonAuth(final String personstate) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
            _bean.put("operate", "query");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/CustomerInfoQuery", params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    personAuthBean = gson.fromJson(Body.toString(), PersonAuthBean.class);
                    if (TextUtils.isEmpty(personstate)) {
                        if (!TextUtils.isEmpty(personAuthBean.getCustomerInfoStatus())) {
                            personstatues = personAuthBean.getCustomerInfoStatus();
                            updateViews(personstatues, rl_person_btn);
                        }
                    } else {
                        if (personstate.equals("2")) {
                            Intent intent_person = new Intent(CreditBorrowAuthMainActivity.this, PersonAuthActivity.class);
                            // Integer.parseInt("2") puts the int 2 in the extra, so the page reads
                            // "flag" as an int, not a string.
                            intent_person.putExtra("flag", Integer.parseInt("2"));
                            intent_person.putExtra("PersonAuthBean", personAuthBean);
                            startActivityForResult(intent_person, PERSONAUTH);
                            switchPage();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 工作信息查询
     */
    private void QueryWorkAuth(final String workstate) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
            _bean.put("operate", "query");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/WorkInfoQuery", params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    workAuthBean = gson.fromJson(Body.toString(), WorkAuthBean.class);
                    if (TextUtils.isEmpty(workstate)) {
                        if (!TextUtils.isEmpty(workAuthBean.getWorkInfoStatus())) {
                            workstatues = workAuthBean.getWorkInfoStatus();
                            updateViews(workstatues, rl_work_btn);
                        }
                    } else {
                        if (workstate.equals("2")) {
                            Intent intent_person = new Intent(CreditBorrowAuthMainActivity.this, WorkAuthActivity.class);
                            intent_person.putExtra("flag", Integer.parseInt("2"));
                            intent_person.putExtra("WorkAuthBean", workAuthBean);
                            startActivityForResult(intent_person, WORKAUTH);
                            switchPage();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 手机认证查询
     */
    private void QueryPhone() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
            _bean.put("operate", "query");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/MobileQuery", params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    phonebean = gson.fromJson(Body.toString(), PhoneBean.class);
                    if (!TextUtils.isEmpty(phonebean.getMobileAuthStatus())) {
                        phonestatues = phonebean.getMobileAuthStatus();
                        updateViews(phonestatues, rl_phone_btn);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 公积金认证查询
     */
    private void QueryFound() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject _bean = new JSONObject();
        try {
            _bean.put("USERMP", AccountManager.getInstance().getCustomerId());
            _bean.put("operate", "query");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject params = WebJsonHelper.webJson(CommandBean.COMMONBEAN, _bean);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask("/HouseFundQuery", params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String ErrorNo, String ErrorInfo) {
                dismissProgress();
                toastShort(ErrorInfo);
            }

            @Override
            public void onResponse_Body(int MsgClass, String Msg, JSONObject Body) throws JSONException {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + Body.toString());
                    foundbean = gson.fromJson(Body.toString(), FoundBean.class);
                    foundstatues = foundbean.getHouseFundStatus();
                    if (!TextUtils.isEmpty(foundstatues)) {
                        updateViews(foundstatues, rl_found_btn);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 初始化人脸检测的数据
     */
    private void initFaceDetectData() {
        // The local facecount shadows the field. The field is updated only when FACE_COUNT is
        // non-empty, so otherwise it keeps its earlier value, which starts at 1.
        liveCheck = LiveCheckMethod.getInstance();
        liveCheck.initContext(this);
        liveCheck.setLiveRequestCode(1118);
        liveCheck.setHandler(handler);
        String facecount = PaperworkPicture.getInstance().getFACE_COUNT();
        if (!TextUtils.isEmpty(facecount)) {
            this.facecount = Integer.parseInt(facecount);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The static LiveCheckMethod.sequence is saved under this key so that a recreated activity
        // can restore it. The restore below ignores an empty value and keeps the current static.
        outState.putString("com.sensetime.liveness.motionSequence", LiveCheckMethod.sequence);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        String data = savedInstanceState.getString("com.sensetime.liveness.motionSequence");
        if(!TextUtils.isEmpty(data)) {
            LiveCheckMethod.sequence = data;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}

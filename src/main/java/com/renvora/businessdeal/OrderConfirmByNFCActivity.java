/*
 * Drives the confirm-and-sign step of a card payment: the screen receives a request signature and
 * a trade JSON from the previous screen, shows the masked card, amount and fee, may quote an
 * insurance add-on, and collects the cardholder's drawn signature. On submit, initDealData decides
 * whether a card-flag query, and possibly the ThawFund1 screen, must come first. signData then
 * adds the signature image, location and insurance choice to trade_json and posts it under a
 * command picked by order type. For replies carrying BIT55 the card reader runs a second
 * authorization, whose answer uploads the TC and opens the result screen; otherwise
 * toResultActivity opens it directly.
 */
package com.renvora.businessdeal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.renvora.base.BaseApp;
import com.renvora.bean.DepositInfo;
import com.renvora.cert.PinCaManager;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.loan.LoanSwipeSuccessActivity;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thawfund.ThawFund1;
import com.renvora.utils.Base64Coder;
import com.renvora.utils.JpushTools;
import com.renvora.utils.SpUtils;
import com.renvora.vipcard.PayVipSuccessActivity;
import com.vellavia.util.XGDByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 确认交易页面（NFC）
 */
public class OrderConfirmByNFCActivity extends BaseBusinessActivity implements View.OnTouchListener,
        View.OnClickListener {

    /**
     * Reader handle, fetched again in each onResume and used to reset the reader and to pass the
     * second-authorization data; it is null until the first onResume.
     */
    public RequestCardInterface requestCard;

    private Button clear_btn, save_btn, back_btn;
    private TextView mSignText, money_textView, bank_card_number;
    /**
     * Card flag from the server reply in getFlag; it stays -1 until that query answers.
     */
    int flag = -1;
    /**
     * sign is the request signature passed to WebJsonHelper.webJson with the trade; trade_json_str
     * is the raw JSON string, kept so it can be handed on to ThawFund1 unchanged.
     */
    private String sign = "", trade_json_str = "", orderNo = "";
    private DrawView drv;
    private JSONObject trade_json;
    private Logger tLogger;
    /**
     * cardNo and amunt hold the decoded BIT2 and BIT4 values; amunt is in cents. In the shown code
     * audit and ocr are always set to "2" before they are sent.
     */
    private String cardNo = "", amunt = "", ocr = "", audit = "";
    private String OrderID;
    private View rl_fee;
    private TextView tv_fee;
    // ---------保险相关-----------
    private View rl_insurance;
    private CheckBox cb_insurance;
    private TextView tv_insurance;
    private TextView tv_insurance_detail;
    private String insurance;
    private ImageView im_tips;
    private static final String signature = "signature.png";

    /*
     * MAC 校验错误的返回码
     */
    private static final String ERR_LEFT_MAC = "L1";

    PinCaManager pinCa = null;

    /**
     * Turns message codes into a failure reply with BIT39 "CA": code 1 reports a successful
     * certificate update and asks for a new trade, code 2 reports that the update failed. Both go
     * through the failure branch of toResultActivity, and other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("BIT39", "CA");
                        jsonObject.put("RETURNMSG", "证书更新成功，请重新交易");
                        toResultActivity(false, jsonObject);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("BIT39", "CA");
                        jsonObject.put("RETURNMSG", "证书更新失败，请重试");
                        toResultActivity(false, jsonObject);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.businessdeal_order_confirm_by_nfc_layout);
        LocationUtil.getInstance().isLocationTimeValid(this);
        // Trade events are logged under the "trade" logger name, so later debug lines in this
        // class go to that channel.
        tLogger = LoggerFactory.getLogger("trade");
        initView();
        // BIT2 and BIT4 arrive encoded and are decoded with Util.stringDeBaseStr. If parsing
        // fails, the exception is only logged, so trade_json may stay null and the order-type
        // checks below then fall back to false.
        Intent intent = getIntent();
        if (intent != null) {
            sign = intent.getStringExtra("sign");
            trade_json_str = intent.getStringExtra("trade_json");
            try {
                trade_json = new JSONObject(trade_json_str);
                cardNo = Util.stringDeBaseStr(trade_json.optString("BIT2"));
                OrderID = trade_json.optString("ORDERID");
                bank_card_number.setText(handleCardno(cardNo));
                amunt = Util.stringDeBaseStr(trade_json.optString("BIT4"));
                money_textView.setText(formatAmunt(amunt) + "元");
                // The fee shown here comes from the account's stored info and not from the trade;
                // the real fee used on the result screen is read from the server reply.
                tv_fee.setText(DoubleUtil.doubleToStr(AccountManager.getInstance().bInfo.getFEE())
                        + "元");// 手续费
                audit = "2";
                ocr = "2";
            } catch (Exception e) {
                tLogger.debug("{}", e);
            }

        }
        // The checkbox first takes its default from the function config's select value; a STATUS
        // value in the insurance quote reply can override it later.
        if (isEnableInsurance()){
            if ("1".equals(BaseApp.getgFunctionData().getInsurance().getSelect())){
                cb_insurance.setChecked(true);
            } else {
                cb_insurance.setChecked(false);
            }
            queryInsuranceInfo();
        }
        // 如果交易是 VIP 缴费、充值加盟费或贷款还款，则不显示手续费
        if (isVipOrder() || isDepositOrder() || isLoanPayOrder()) {
            rl_fee.setVisibility(View.GONE);
        }
    }

    /**
     * Retry limit for queryInsuranceInfo. curQurery_Time counts calls, so with 3 the quote is
     * tried once and then retried at most twice.
     */
    int MAX_QUERY_TIMES = 3;
    int curQurery_Time = 0;

    /**
     * Set only when a quote with a positive fee arrives; signData and toResultActivity both
     * require it before they send or deduct insurance.
     */
    boolean isEnsuranceSuccess = false;

    /**
     * Asks the server for an insurance quote on the trade amount. On an error reply the method
     * calls itself until curQurery_Time reaches MAX_QUERY_TIMES; only the last failure hides the
     * progress and shows the error text.
     */
    private void queryInsuranceInfo() {
        curQurery_Time++;
        JSONObject json = WebJsonHelper.webJson(CommandBean.INSURANCE_QUERY_INFO, WebJsonHelper.getInsuranceInfo(amunt+""));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                if (curQurery_Time < MAX_QUERY_TIMES) {
                    queryInsuranceInfo();
                }else {
                    dismissProgress();
                    toastShort(errorMsg);
                }
            }

            @Override
            public void onResponse_Body(int statusCode, String body, JSONObject jsonObject) throws JSONException {
                dismissProgress();
                String retCode = jsonObject.getString("RETCODE");
                String retMsg = jsonObject.getString("RETMSG");
                // STATUS rules: empty shows the row when the fee is above zero; "0" keeps it
                // hidden; "1" shows it checked; any other value shows it unchecked. FEE is in
                // cents, so "250" is shown as 2.5.
                String status = jsonObject.optString("STATUS");//为空时按费用决定是否显示，0 不显示，1 默认勾选
                if ("00".equals(retCode)) {
                    String fee = jsonObject.getString("FEE"); //分为单位
                    jsonObject.getString("PAYFEE");
                    // The raw cent value is kept in insurance so that toResultActivity can
                    // subtract it from the credited amount.
                    insurance = fee;
                    tv_insurance_detail.setText(R.string.insurance_info);
                    tv_insurance.setText(String.format(getString(R.string.insurance_price), Double.parseDouble(fee) / 100));
                    if (TextUtils.isEmpty(status)) {
                        if (Double.parseDouble(fee) > 0 ) {
                            isEnsuranceSuccess = true;
                            initInsuranceView();
                        }
                    } else {
                        if (Double.parseDouble(fee) > 0 && !status.equals("0")) {
                            isEnsuranceSuccess = true;
                            initInsuranceView();
                            if ("1".equals(status)) {
                                cb_insurance.setChecked(true);
                            }else {
                                cb_insurance.setChecked(false);
                            }
                        }
                    }
                } else {
                    toastLong(retMsg);
                }
            }
        });
    }

    /**
     * Turns cents into a two-decimal yuan string, for example "12345" becomes "123.45". Empty
     * input gives "0.00"; text that is not a number makes Double.valueOf throw.
     */
    private String formatAmunt(String amunt) {
        if (TextUtils.isEmpty(amunt)) {
            return "0.00";
        }
        return String.format("%.02f", Double.valueOf(amunt) / 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestCard = APIProxy.getCard(this);
    }

    @Override
    protected void onDestroy() {

        try {
            requestCard = APIProxy.getCard(null);
        } catch (Exception e) {
        } finally {
            super.onDestroy();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onResetMPos();
        File file = new File(Constants.local_file + orderNo + signature);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Masks the middle digits, for example "6222021234567890" becomes "6222 **** **** 7890". The
     * input needs at least four characters, or substring throws; empty input gives an empty
     * string.
     */
    private String handleCardno(String card_number) {
        String card_no = "";
        if (!TextUtils.isEmpty(card_number)) {
            int length = card_number.length();
            card_no = card_number.substring(0, 4) + " **** **** " + card_number.substring(length - 4, length);
        }
        return card_no;
    }

    private void initView() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("刷卡");
        money_textView = (TextView) findViewById(R.id.money_textView);
        bank_card_number = (TextView) findViewById(R.id.bank_card_number);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        ScrollView mScrollView = (ScrollView) findViewById(com.moxie.client.R.id.scrollView);
        drv = (DrawView) findViewById(R.id.DrawView);
        // The drawing view gets the enclosing scroll view.
        drv.setSrollView(mScrollView);
        mSignText = (TextView) findViewById(R.id.sign);
        clear_btn = (Button) findViewById(R.id.clear_btn);
        save_btn = (Button) findViewById(R.id.save_btn);
        back_btn = (Button) findViewById(R.id.back);
        back_btn.setSelected(true);

        // onTouch only hides the hint text and returns false, so DrawView still handles the
        // strokes.
        drv.setOnTouchListener(this);
        rl_insurance = findViewById(R.id.rl_insurance);
        rl_fee = findViewById(R.id.rl_fee);
        cb_insurance = (CheckBox) findViewById(R.id.cb_insurance);
        tv_insurance = (TextView) findViewById(R.id.tv_insurance);
        tv_insurance_detail = (TextView) findViewById(R.id.tv_insurance_detail);
        im_tips = (ImageView) findViewById(R.id.im_tips);
        im_tips.setOnClickListener(this);
        rl_insurance.setOnClickListener(this);
    }

    /**
     * The insurance row is never made visible for loan repayment orders, which also keeps INSFLAG
     * and the deduction out of those trades.
     */
    private void initInsuranceView() {
        if (!isLoanPayOrder()) {
            rl_insurance.setVisibility(View.VISIBLE);
        }
    }

    public void back_to_first(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void clear(View view) {
        drv.clear();
        mSignText.setVisibility(View.VISIBLE);
    }

    /**
     * 禁用提交按钮
     */
    private void closeBtn() {
        save_btn.setEnabled(false);
    }

    /**
     * Asks the server for the FLAG of this card and order, used for magnetic-stripe cards. FLAG 0
     * goes straight to signData. FLAG 1 opens ThawFund1 for ordinary trades, and signData runs
     * when that screen returns RESULT_OK; special order types sign directly. Any other FLAG only
     * dismisses the progress.
     */
    private void getFlag(String mCardShowNo, String order_no) {
        JSONObject params = WebJsonHelper.webJson(CommandBean.TRADECARD_FREEZE_FLAG,
                WebJsonHelper.getFlag(mCardShowNo, order_no));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                toastShort(errorMsg);
            }

            @Override
            public void onResponse_Body(int statusCode, String body, JSONObject jsonObject)
                    throws JSONException {
                dismissProgress();
                flag = Integer.parseInt(jsonObject.opt("FLAG").toString());
                if (flag == 0) {
                    audit = "2";
                    ocr = "2";
                    signData();
                } else if (flag == 1) {
                    if (!isVipOrder() && !isDepositOrder() && !isLoanPayOrder()) {
                        DeliverBean deliverBean = new DeliverBean();
                        deliverBean.setOrder_no(OrderID);
                        deliverBean.setSign(sign);
                        deliverBean.setCard_no(cardNo);
                        deliverBean.setAmount(formatAmunt(amunt));
                        deliverBean.setTrade_json(trade_json_str);
                        deliverBean.setIsInquire(true);
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ThawFund1.class);
                        // ThawFund1 gets the order, signature, card, formatted amount and raw
                        // trade JSON, with isInquire set to true and OCR set to "0".
                        deliverBean.setOCR("0");
                        intent.putExtra("DeliverBean", deliverBean);
                        startActivityForResult(intent, 0);
                    } else {
                        audit = "2";
                        ocr = "2";
                        signData();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            signData();
        }
    }

    @Override
    public void onBack(View v) {
        finish();
        onResetMPos();
    }

    /**
     * The hardware back key is consumed: the reader is reset and this activity is removed through
     * RemoveActivity instead of the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onResetMPos();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For POS serials that do not start with "GW", it waits 200 ms and then asks the reader to
     * reset. The activity is removed in both cases, and any error, such as a null requestCard, is
     * only logged.
     */
    private void onResetMPos() {
        try {
            if (!AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
                Thread.sleep(200);
                requestCard.requestReset();
            }
            RemoveActivity("OrderConfirmByNFCActivity");
        } catch (Exception e) {
            tLogger.debug("{}", e);
        }
    }

    /**
     * Despite its name, saveBitmap writes nothing. It only checks that the cardholder has drawn on
     * DrawView and makes sure the drawing cache is enabled, so getSignBitmap can read it later.
     */
    private boolean saveBitmap() {
        if (!drv.isModify) {
            mSignText.setText("请持卡人在此签名");
            toastShort("请持卡人签名");
            return false;
        }
        if (drv.getDrawingCache() == null) {
            drv.setDrawingCacheEnabled(true);
            tLogger.debug("getDrawingCache==null");
        }
        return true;
    }

    /**
     * Writes the bitmap as a PNG. Android ignores the quality value for PNG. The finally block
     * recycles the bitmap and disables the drawing cache whatever happens, so the caller must not
     * use the bitmap afterwards. It returns false when the bitmap is null, storage is not mounted,
     * or opening or closing the file fails.
     */
    private boolean savePhotoToLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            tLogger.debug("sdStatus!=MEDIA_MOUNTED");
            return false;
        }
        FileOutputStream b = null;

        File targetDir = new File(Constants.local_file);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File targetFile = new File(Constants.local_file + orderNo + signature);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            b = new FileOutputStream(Constants.local_file + orderNo + signature);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            tLogger.debug("{}", e);
            return false;
        } finally {
            try {
                /**
                 * 一定要清理
                 */
                bitmap.recycle();
                this.drv.setDrawingCacheEnabled(false);
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                tLogger.debug("{}", e);
                return false;
            }
        }
        return true;

    }

    /**
     * 校验订单号、卡号，磁条卡需先查询卡片标识
     *
     * @return 是否可直接提交签名交易
     */
    private boolean initDealData() {
        // A missing order ID or card number stops the submit before any request is made.
        if (TextUtils.isEmpty(OrderID) || TextUtils.isEmpty(cardNo)) {
            toastShort("卡号或订单号不能为空");
            return false;
        }
        try {
            if (isVipOrder() || isDepositOrder() || isLoanPayOrder()) { //VIP缴费, 直接签名。
                return true;
            } else {
                // An empty BIT55 marks a magnetic-stripe card. getFlag continues on its own and
                // this method returns false so onDone does not sign twice. If BIT55 is absent,
                // getString throws; the catch shows a toast and execution still reaches the final
                // return true.
                if (TextUtils.isEmpty(trade_json.getString("BIT55"))) {
                    getFlag(Base64Coder.encodeString(cardNo), OrderID);
                    return false;
                } else { // IC卡
                    return true;
                }
            }
        } catch (Exception e) {
            toastShort("交易数据异常");
        }
        return true;
    }

    /**
     * Submit handler: it signs at once only when initDealData returns true; otherwise signing
     * waits for getFlag or ThawFund1.
     */
    public void onDone(View v) {
        if (initDealData()) {
            signData();
        }
    }

    /**
     * The order of checks matters: signature drawn, then location obtained, then location time
     * valid. Each failure returns before anything is added to trade_json or sent.
     */
    private void signData() {

        if (!saveBitmap()) {
            toastShort("签名处理失败!");
            return;
        }

        if (!LocationUtil.getInstance().isLocationSuccess(this)) {
            return;
        }
        if (!LocationUtil.getInstance().isLocationTimeValid(this)) {
            return;
        }
        try {
            trade_json.put("PAYMONEY", amunt);
            /**
             * 签名图片
             */
            trade_json.put("SIGNPIC", IMAGE_TITLE + ImageUtil.bitmapToBase64(getSignBitmap()));
            trade_json.put("AUDIT", audit);
            trade_json.put("OCR", ocr);
            trade_json.put("LATITUDE", LocationUtil.getLatitude());
            trade_json.put("LONGITUDE", LocationUtil.getLongtitude());
            trade_json.put("ADDR", LocationUtil.getCity());
            trade_json.put("ADDRESS_DETAIL", LocationUtil.getAddressDetail());
            trade_json.put("TIMESTAMP", "" + LocationUtil.getLocationTime());
            // Loan repayment trades never carry INSFLAG. Other trades send "1" only when a quote
            // succeeded, the row is visible and the box is checked; otherwise they send "0".
            if (isLoanPayOrder()) {
                trade_json.put("PAYMONEY", amunt);
                trade_json.remove("RATEID");
            } else {
                //购买保险
                if(isEnsuranceSuccess && rl_insurance.getVisibility() == View.VISIBLE){//有保险
                    String ins = "0";
                    if (cb_insurance.isChecked()){
                        ins = "1";
                    }
                    trade_json.put("INSFLAG", ins);
                }else{
                    trade_json.put("INSFLAG", "0");
                }
            }
        } catch (JSONException e) {
            tLogger.debug("{}", e);
            return;
        }

        // The command defaults to the consume command. Each special order type then sets its own
        // command and drops RATEID; the checks run in sequence, so when more than one is true the
        // last matching one, loan repayment, wins.
        int requestCmd = CommandBean.MPOS_CONSUME;
        if (isVipOrder()) {
            requestCmd = 3105;
            if (trade_json.has("RATEID")) {
                trade_json.remove("RATEID");
            }
        }
        if (isDepositOrder()) {
            requestCmd = 3108;
            if (trade_json.has("RATEID")) {
                trade_json.remove("RATEID");
            }
        }
        if (isLoanPayOrder()) {
            requestCmd = CommandBean.LOAN_SWAPY;
            if (trade_json.has("RATEID")) {
                trade_json.remove("RATEID");
            }
        }
        JSONObject json = WebJsonHelper.webJson(requestCmd, trade_json, sign);
        // The submit button is disabled before the 60-second request, so a second tap cannot send
        // the trade twice.
        closeBtn();
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(60 * 1000, json, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                tLogger.debug("{}", "RetCode->" + retCode + "  ErrorMsg->" + errorMsg);
                Intent intent = new Intent(OrderConfirmByNFCActivity.this,
                        BizdealFailActivity.class);
                intent.putExtra("error_msg", errorMsg);
                startActivity(intent);
                RemoveActivity("ReadCardActivity");
                RemoveActivity("ThawFund1");
                RemoveActivity("ThawFund2");
                RemoveActivity("OrderConfirmByNFCActivity");
            }

            @Override
            public void onResponse_Body(int statusCode, String body, JSONObject jsonObject)
                    throws JSONException {
                dismissProgress();
                jsonObject.optString("KSTATUS");
                try {
                    // The reply is saved in bodyString because the result screen may only open
                    // later, from onReceivePbocSecondAuthorize.
                    bodyString = jsonObject.toString();
                    // The reader is only contacted when BIT39 is "00" and BIT55 is non-empty; the
                    // first two branches are intentionally empty and fall through to
                    // toResultActivity.
                    if (!jsonObject.has("BIT39")
                            || TextUtils.isEmpty(jsonObject.optString("BIT39"))
                            || !jsonObject.optString("BIT39").equals("00")) {
                    } else if (!jsonObject.has("BIT55")
                            || TextUtils.isEmpty(jsonObject.optString("BIT55"))) {
                    } else {
                        String five5Data = jsonObject.optString("BIT55");
                        if (!TextUtils.isEmpty(five5Data)) {
                            PbocSecondAuth pbocSecondAuth = new PbocSecondAuth();
                            String tlvDate = ByteUtils.bcd2AscStr(Base64.decode(five5Data,
                                    Base64.DEFAULT));

                            // The Base64 BIT55 is decoded and expanded to hex text, then prefixed
                            // with its byte count as four decimal digits. For example, 20 hex
                            // characters make 10 bytes, giving the prefix "0010".
                            tlvDate = String.format("%04d", tlvDate.length() / 2) + tlvDate;
                            pbocSecondAuth.setAuthenticate(tlvDate);
                            pbocSecondAuth.setAuthorizationResponse("3030");
                            byte[] bytes = pbocSecondAuth.getTLVData();
                            // "GW" serials pass the TLV as hex inside the JSON from
                            // getICSetSecondAuthJson through the account's device interface; other
                            // serials get the raw bytes through requestCard.
                            if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
                                AccountManager.getInstance()
                                        .getSmit()
                                        .exec(8776,
                                                getICSetSecondAuthJson(XGDByteUtils.byteArray2HexString(bytes)));
                            } else {
                                requestCard.requestPbocSecondAuthorize(bytes);
                            }
                            // Returning here skips toResultActivity: the reader's answer
                            // (onReceivePbocSecondAuthorize) opens the result screen.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // If the second-authorization setup throws, the exception is logged and the
                    // reply still reaches the result screen below.
                    Log.e("PbocSecondAuth--", e.toString());
                }
                toResultActivity(false, jsonObject);
            }
        });
    }

    /**
     * 获取签名数据
     */
    private Bitmap getSignBitmap() {
        // Returns the view's drawing cache, or null when there is no DrawView; signData relies on
        // saveBitmap having checked that a signature exists.
        Bitmap bm = null;
        if (drv != null) {
            this.drv.setDrawingCacheEnabled(true);
            bm = drv.getDrawingCache();
        }
        return bm;
    }

    /**
     * Last consume reply as a JSON string, replayed by onReceivePbocSecondAuthorize; it is empty
     * until signData gets a reply.
     */
    private String bodyString = "";
    private final String IMAGE_TITLE = "data:image/jpg;base64,";

    /**
     * @return 是否是续费加盟费订单
     */
    private boolean isDepositOrder() {
        if (trade_json != null && trade_json.has("ORDERID")) {
            try {
                String orderId = trade_json.getString("ORDERID");
                String depositId = AccountManager.getInstance().bInfo.getLastDepositOrderId();
                if (!TextUtils.isEmpty(depositId) && depositId.equals(orderId)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String rateId = null;
        try {
            rateId = trade_json.getString("RATEID");
            if (!TextUtils.isEmpty(rateId)) {
                return rateId.equals("-2000");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @return 是否是vip缴费
     */
    private boolean isVipOrder() {
        if (trade_json != null && trade_json.has("ORDERID")) {
            try {
                String orderId = trade_json.getString("ORDERID");
                String vipId = AccountManager.getInstance().bInfo.getVipOrderId();
                if (!TextUtils.isEmpty(vipId) && vipId.equals(orderId)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String rateId = null;
        try {
            rateId = trade_json.getString("RATEID");
            if (!TextUtils.isEmpty(rateId)) {
                return rateId.equals("-1000");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @return 是否是贷款还款订单
     */
    private boolean isLoanPayOrder() {
        if (trade_json != null && trade_json.has("ORDERID")) {
            try {
                String orderId = trade_json.getString("ORDERID");
                String vipId = AccountManager.getInstance().bInfo.getLoanPayOrderId();
                if (!TextUtils.isEmpty(vipId) && vipId.equals(orderId)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String rateId = null;
        try {
            rateId = trade_json.getString("RATEID");
            if (!TextUtils.isEmpty(rateId)) {
                return rateId.equals("-1000");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds the JSON for the device command used on "GW" serials: trade_status 1, tc_flag 0, and
     * the hex TLV in data. A JSONException is printed and a partial object is returned.
     */
    private String getICSetSecondAuthJson(String dataStr) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("trade_status", 1);
            jobj.put("tc_flag", 0);
            jobj.put("data", dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * A null reply returns early, and only in that case are the listed screens left open. On
     * success with an empty FUNDSTATE nothing is launched, but the screens are still removed.
     */
    private void toResultActivity(boolean isICC, JSONObject jobj) {

        if (jobj == null) {
            return;
        }
        if (jobj.optString("BIT39").equals("00")) {
            String funcstate = jobj.optString("FUNDSTATE");
            if (!TextUtils.isEmpty(funcstate)) {
                // Amounts in cents become yuan. For example, amount 10000, FEE 60 and insurance
                // 250 give a swipe amount of 100, a fee of 0.6, insurance of 2.5 and a credited
                // amount of 96.9.
                double mount = Double.parseDouble(amunt) / 100;
                double insuranceMoney;
                // Insurance is deducted only when it is still enabled, the row was shown, the box
                // is checked and a fee was received.
                if (isEnableInsurance() && isEnsuranceSuccess && rl_insurance.getVisibility() == View.VISIBLE
                        && cb_insurance.isChecked() && !TextUtils.isEmpty(insurance)) {
                    insuranceMoney = Double.parseDouble(insurance) / 100;
                } else {
                    insuranceMoney = 0.0;
                }
                double service_charge = 0;
                if (jobj.has("FEE")) {
                    service_charge = jobj.optDouble("FEE") / 100;
                }
                String amount = DoubleUtil.doubleToStr(mount - service_charge - insuranceMoney);
                ResultBean resultBean = new ResultBean();
                resultBean.setCard_no(cardNo);
                resultBean.setFee(DoubleUtil.doubleToStr(service_charge));
                resultBean.setOrder_no(trade_json.optString("ORDERID"));
                resultBean.setSwipe_mount(DoubleUtil.doubleToStr(mount));
                resultBean.setAdd_mount(amount);
                resultBean.setIs_offen_use_card(jobj.optString("FLAG"));
                resultBean.setInsurance(DoubleUtil.doubleToStr(insuranceMoney));

                // FUNDSTATE "1" sends the result to the freeze screen. "0" marks the account for
                // refresh and picks a success screen by order type, checking deposit, then VIP,
                // then loan repayment; any other value only shows a toast.
                if ("1".equals(funcstate)) {
                    Intent intent = new Intent(this, BizdealFreezeActivity.class);
                    intent.putExtra("ResultBean", resultBean);
                    startActivity(intent);
                } else if ("0".equals(funcstate)) {
                    String tradeType = "0";
                    BaseApp.IS_REFRESH_ACCOUNT = true;
                    // A non-empty BIT55 in the original trade marks an IC card, and the success
                    // screen receives "1" instead of "0".
                    if (!TextUtils.isEmpty(trade_json.optString("BIT55"))) { // IC卡
                        tradeType = "1";
                    }
                    if (isDepositOrder()) {// 加盟费缴费

                        // A paid deposit sets the stored deposit status to 1 and opens the
                        // authentication result page.
                        DepositInfo depositInfo = AccountManager.getInstance().getBussinessInfo().getDepositInfo();
                        depositInfo.setSTATUS(1);
                        AccountManager.getInstance().bInfo.setDepositInfo(depositInfo);
                        H5Activity.newInstance(this, "认证申请", VolleyHelper.URL_AUTH_SUCCESS, false);

                    } else if (isVipOrder()) {// vip缴费
                        startActivity(new Intent(this, PayVipSuccessActivity.class));
                    } else if (isLoanPayOrder()) {//放款成功
                        startActivity(new Intent(this, LoanSwipeSuccessActivity.class));
                    } else {
                        Intent intent = new Intent(this, BizdealSuccessActivity.class);
                        intent.putExtra("ResultBean", resultBean);
                        intent.putExtra("isIcc", tradeType);
                        startActivity(intent);
                    }
                } else {
                    toastShort("未知的结果状态FUNDSTATE：" + funcstate);
                }
            }
        } else {
            String message = jobj.optString("RETURNMSG");
            String err_code = jobj.optString("BIT39");
            // An empty BIT39 is shown as a timeout, with both the code and the message set to the
            // timeout text.
            if (TextUtils.isEmpty(err_code)) {
                err_code = "交易超时";
                message = "交易超时";
            }
            // On the "L1" code the sign time is set to "00", and a MAC_ERROR flag is stored for
            // this POS serial.
            if (ERR_LEFT_MAC.equals(err_code)) {
                BusinessConfig.getInstance().setSignTime("00");
                // 记录 MAC 错误并保存在本地
                SpUtils.setPrefBoolean("MAC_ERROR" + AccountManager.getInstance().bInfo.getPOSSN(),
                        true);
            }
            Intent intent = new Intent(this, BizdealFailActivity.class);
            intent.putExtra("error_msg", message);
            intent.putExtra("error_code", err_code);
            startActivity(intent);
        }
        // Every screen of the payment flow is removed, so going back after the result cannot reach
        // a spent trade.
        RemoveActivity("EnterMoneyFragmentActivity");
        RemoveActivity("OrderActivity");
        RemoveActivity("ReadCardActivity");
        RemoveActivity("ThawFund1");
        RemoveActivity("ThawFund2");
        RemoveActivity("OrderConfirmByNFCActivity");
        RemoveActivity("SignatureDealActivity");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hint text is hidden on the first move over the signature area. Returning false lets
        // DrawView still receive the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mSignText.getVisibility() == View.VISIBLE) {
                    mSignText.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * The reader's answer to the second authorization: the card's TC (tag 9F26) is uploaded and the
     * consume reply kept in bodyString goes to the result screen.
     */
    @Override
    public void onReceivePbocSecondAuthorize(byte[] data) {
        try {
            // The reader's reply is decoded from hex into a TLV map, and the 9f26 entry is passed
            // on as the TC.
            TC_UP((String) BusinessDealUtil.TLVListToMap(BusinessDealUtil.decodingTLV(
                    XGDByteUtils.byteArray2HexString(data))).get("9f26"));
            // The result screen opens without waiting for the TC upload, which runs on its own.
            toResultActivity(true, new JSONObject(bodyString));
        } catch (Exception e) {
            AppLogger.e(e.toString());
        }
    }

    /**
     * 上送TC
     */
    private void TC_UP(String tlvData) {

        // The upload copies ORDERID, BIT2, BIT4, BIT22, BIT23 and BIT62 from the trade, with an
        // empty BIT64. If any of these keys is missing, getString throws, the error is logged and
        // no upload is sent.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonObject.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());
            jsonObject.put("ORDERID", trade_json.getString("ORDERID"));
            jsonObject.put("BIT2", trade_json.getString("BIT2"));
            jsonObject.put("BIT4", trade_json.getString("BIT4"));
            jsonObject.put("BIT22", trade_json.getString("BIT22"));
            jsonObject.put("BIT23", trade_json.getString("BIT23"));
            jsonObject.put("BIT62", trade_json.getString("BIT62"));
            jsonObject.put("BIT64", "");
            jsonObject.put("TC", tlvData);
            JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_TC_UPLOAD, jsonObject);
            // Both the reply and any error from the TC upload are ignored.
            VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String s, String s1) {

                }

                @Override
                public void onResponse_Body(int i, String s, JSONObject jsonObject) throws JSONException {
                }
            });
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

    }

    /**
     * 是否展示保险，vip缴费、充值加盟费不展示
     */
    private boolean isEnableInsurance() {
        // Checks run in order: the logged-in device check, then order type, then the config switch
        // isOpen equal to "1", then the exception list. Any except entry contained in the POS
        // serial disables insurance; empty entries are skipped.
        if (!JpushTools.isK100SByLogin(this)) {
            return false;
        }
        if (isVipOrder() || isDepositOrder()){
            return false;
        }
        if (BaseApp.getgFunctionData().getInsurance() != null
                && "1".equals(BaseApp.getgFunctionData().getInsurance().getIsOpen())){
            ArrayList<String> excepts = BaseApp.getgFunctionData().getInsurance().getExcept();
            if (excepts != null && AccountManager.getInstance().bInfo != null) {
                String pos_sn = AccountManager.getInstance().bInfo.getPOSSN();
                if (!TextUtils.isEmpty(pos_sn)) {
                    for (String except : excepts) {
                        if (!TextUtils.isEmpty(except) && pos_sn.contains(except)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The tips icon opens the insurance info page in H5Activity. A tap anywhere on the
        // insurance row flips the checkbox, so the whole row works as a toggle.
        switch (v.getId()) {
            case R.id.im_tips:
                Intent intent = new Intent(this, H5Activity.class);
                intent.putExtra("url", VolleyHelper.URL_DELAY_INSURANCE_INFO);
                intent.putExtra("title", "账户资金损失险");
                startActivity(intent);
                break;
            case R.id.rl_insurance:
                boolean checked = cb_insurance.isChecked();
                cb_insurance.setChecked(!checked);
                break;
        }
    }

    @Override
    public void onReceiveReset() {
    }

}

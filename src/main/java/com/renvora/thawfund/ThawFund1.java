/*
 * Runs a screen where the user enters a real name and ID number and photographs a card, then
 * submits them with the order's card number to a server certificate command. A camera capture goes
 * to a timestamped file, which onActivityResult scales into a large "C" image and a "CS"
 * thumbnail. The large one is base64-encoded into C_Base and saved in the ThawFundPicture
 * singleton, so reopening the same order restores the name, ID and picture. checkData must pass
 * before submitUnFreeze sends the payload from readyData. The response then shows a message, opens
 * a failure screen, or closes the flow with RESULT_OK.
 */
package com.renvora.thawfund;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.ThawFundPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.BizdealFailActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.PermissionUtil;
import com.renvora.view.CustomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ThawFund1 extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static String TAG1 = "JAMY";
    /**
     * onActivityResult acts only on this request code, and goToCamera always starts the camera
     * with this constant whatever argument it receives.
     */
    public static final int REQUESTCODE_C = 1114; //真值必须在65535之内
    /**
     * readyData prepends this data-URI prefix to C_Base. C_Base itself is kept and saved to the
     * singleton without the prefix.
     */
    private final String IMAGE_TITLE = "data:image/jpg;base64,";

    private EditText ed1;
    private EditText ed2;
    private Button bt1;
    private ImageButton imgbtn1;
    private ImageButton imgbtn2;
    private LinearLayout layout;// 下拉条点隐藏键盘
    private LinearLayout layout1;
    /**
     * Cover over the picture area; it is hidden once a picture has been captured or restored.
     */
    private View ll_uplod_cover;
    private ImageView Card_C_IMG;
    private Dialog dialog;
    /**
     * Order data from the "DeliverBean" intent extra. It supplies the order number, card number
     * and trade JSON, and receives the OCR flag and the AUDIT value from the server.
     */
    private DeliverBean bean;

    private String userName;    // 真实姓名
    private String userNumber;  // 证件号码
    Bitmap bitmap;
    /**
     * Keys used here: "C0" is the raw camera file, "C" the 800x480 scaled copy and "CS" the 125x75
     * thumbnail.
     */
    private HashMap<String, String> images_url = new HashMap<>(); // 保存图片路径名称

    /**
     * Base64 of the "C" image without the data-URI prefix. While it is empty, checkData rejects
     * submission.
     */
    private String C_Base = "";
    private String bankCard = "";
    /**
     * Number of FLAG 0 responses since this activity instance was created. submitUnFreeze compares
     * it with 4 to decide when to stop retries.
     */
    private int countFail = 0;
    private String amunt = "";

    public static final int THAW_SUCCES = 0;
    public static final int THAW_FAIL = 1;

    /**
     * Trade JSON string from bean, parsed in submitUnFreeze to read BIT4. It stays empty when the
     * extra carries no bean.
     */
    private String trade_json_str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thaw_fund1_activity);
        // Views are bound before the intent is read because the restore branch writes into ed1,
        // ed2 and Card_C_IMG.
        initViews();

        Intent intent = getIntent();
        if (null != intent) {
            bean = (DeliverBean) intent.getSerializableExtra("DeliverBean");
            if (bean != null) {
                trade_json_str = bean.getTrade_json();
            }
            AppLogger.d(TAG1 + trade_json_str);

            // 同一订单则恢复已保存的输入和图片
            if (bean.getOrder_no().equals(ThawFundPicture.getInstance().getOrderID())) {
                if (!TextUtils.isEmpty(ThawFundPicture.getInstance().getName())) {
                    userName = ThawFundPicture.getInstance().getName();
                    // setText fires ed1_watcher, which writes the same name back into the
                    // singleton and shows the clear button.
                    ed1.setText(userName);
                }
                if (!TextUtils.isEmpty(ThawFundPicture.getInstance().getIDNumber())) {
                    userNumber = ThawFundPicture.getInstance().getIDNumber();
                    ed2.setText(userNumber);
                }
                // The saved image is stored without the prefix, so replaceFirst leaves it
                // unchanged in that case. It only strips a prefixed value.
                C_Base = ThawFundPicture.getInstance().getBANK_FRONT().replaceFirst("data:image/jpg;base64,", "");
                // GenerateImage reports whether the decoded file was written. Only on success are
                // the paths recorded and the thumbnail shown; otherwise C_Base keeps the restored
                // text but no image is displayed.
                if (ImageUtil.GenerateImage(C_Base, Constants.local_file + "C.JPG")) {
                    images_url.put("C", Constants.local_file + "C.JPG");
                    //生成压缩图
                    write_bmp(images_url.get("C"), "CS", 125, 75);
                    // write_bmp already records this path when it succeeds. This put sets the same
                    // path even if the thumbnail could not be written.
                    images_url.put("CS", Constants.local_file + "CS.JPG");
                    File file = new File(images_url.get("CS"));
                    Uri temp = null;
                    // From API 24 a FileProvider content URI is used; earlier versions take a
                    // plain file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        temp = FileProvider.getUriForFile(this, "com.prisator.feishua.fileprovider", file);
                    } else {
                        temp = Uri.fromFile(file);
                    }
                    Card_C_IMG.setImageURI(temp);

                    ll_uplod_cover.setVisibility(View.GONE);
                }
            } else {
                ThawFundPicture.getInstance().clear();
            }
        }
        //订单号
        ThawFundPicture.getInstance().setOrderID(bean.getOrder_no());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        // Sets the header title of the screen.
        tv_title.setText("卡片认证");
        ed1 = (EditText) findViewById(R.id.realname_base_activity_ed1);
        ed2 = (EditText) findViewById(R.id.realname_base_activity_ed2);
        bt1 = (Button) findViewById(R.id.realname_base_activity_bt1);
        imgbtn1 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn1);
        imgbtn2 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn2);
        layout = (LinearLayout) findViewById(R.id.realname_base_activity_layout);
        layout1 = (LinearLayout) findViewById(R.id.realname_base_activity_layout1);
        ll_uplod_cover = findViewById(R.id.ll_uplod_cover);


        bt1.setOnClickListener(this);
        imgbtn1.setOnClickListener(this);
        imgbtn2.setOnClickListener(this);
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_listener);
        ed2.addTextChangedListener(ed2_watcher);
        ed2.setOnFocusChangeListener(ed2_listener);
        // Touching either layout hides the soft keyboard through onTouch.
        layout.setOnTouchListener(this);
        layout1.setOnTouchListener(this);

        // 卡片图像
        Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the layout's normal touch handling still
        // runs.
        hideSKB();
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_base_activity_bt1: {
                // Nothing is sent unless every check in checkData passes.
                if (checkData()) {
                    submitUnFreeze();
                }
            }
            break;

            case R.id.realname_base_activity_imgbtn1: {
                // Clearing the text fires ed1_watcher, which hides this button and stores the
                // empty name in the singleton.
                ed1.setText("");
            }
            break;

            case R.id.realname_base_activity_imgbtn2: {
                ed2.setText("");
            }
            break;

            default:
                break;
        }
    }

    /***
     * 数据校验
     *
     * @return true--通过
     */
    private boolean checkData() {
        // Checks run in order: name present, name pattern, ID present, ID valid, picture present.
        // The first failure shows a message and returns false. userName and userNumber are stored
        // here for readyData to send.
        userName = ed1.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_LONG).show();
            return false;
        }

        // Requires 2 to 20 ideographs from U+4E00 to U+9FA5, optionally followed by more groups of
        // 2 to 20 joined by a middle dot "·". A single ideograph fails, two dot-joined
        // two-character groups pass, and Latin letters fail.
        if (!Pattern.matches("[\\u4E00-\\u9FA5]{2,20}(?:·[\\u4E00-\\u9FA5]{2,20})*", userName)) {
            toastLong("你输入姓名不合规则，请重新输入");
            // The red colour stays until the next edit, when ed1_watcher resets it to black.
            ed1.setTextColor(getResources().getColor(R.color.red));
            return false;
        }
        userNumber = ed2.getText().toString();
        if ("".equals(userNumber)) {
            Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
            return false;
        } else if (!Util.isIdentifyId(userNumber)) {
            Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
            ed2.setTextColor(getResources().getColor(R.color.red));
            return false;
        }

        // 图像检查
        if (C_Base.equals("")) {
            toastShort("证件信息不全");
            return false;
        }
        return true;
    }


    /***
     * 隐藏系统键盘
     */
    private void hideSKB() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught below and only printed.
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests camera and both storage permissions together, and RxPermissions delivers a single
     * result that is true only if all are granted. For the card image view, an existing "C" image
     * offers view-or-retake, otherwise the camera opens directly. Other view IDs do nothing after
     * the grant.
     */
    public void deal_pic(final View v) {
        final int viewid = v.getId();
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            PermissionUtil.showCameraAndStorageNoti(ThawFund1.this);
                            return;
                        }
                        if (viewid == R.id.realname_photo_activity_iv3) {
                            if (!TextUtils.isEmpty(images_url.get("C"))) {
                                lookOrForScan(images_url.get("C"), REQUESTCODE_C);
                            } else {
                                goToCamera(REQUESTCODE_C);
                            }
                        }
                    }
                });
    }

    private void goToCamera(int REQUESTCODE) {
        // Adds this activity to AppForegroundStateManager's exclusions while the camera app is in
        // front; onActivityResult removes it again.
        AppForegroundStateManager.getInstance().addExcludeActivity(ThawFund1.class);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Each capture gets a new timestamped file, so earlier raw captures are not overwritten.
        // The parent directory is created if needed.
        String path = Constants.local_file + System.currentTimeMillis() + ".JPG";
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        Uri temp = null;
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the camera app receives a content URI and needs the read grant flag to
            // use it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            temp = FileProvider.getUriForFile(this, "com.prisator.feishua.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, temp);
        } else {
            temp = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, temp);
        }
        // Records the raw capture path under "C0" so onActivityResult can scale it.
        images_url.put("C0", file.getPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, temp);
        startActivityForResult(intent, REQUESTCODE_C);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d(TAG1, "onActivityResult");
        AppLogger.d(TAG1 + "------------->" + resultCode);
        // The exclusion is removed for every result before the request code is checked.
        AppForegroundStateManager.getInstance().removeExcludeActivity(ThawFund1.class);
        // resultCode is not consulted. write_bmp returns without change when "C0" is missing or
        // zero length, so "C" and "CS" then keep any earlier paths and the earlier picture is
        // reloaded.
        if (requestCode == REQUESTCODE_C) {
            // Both outputs come from the raw capture: 800x480 for upload and 125x75 for the
            // on-screen preview.
            write_bmp(images_url.get("C0"), "C", 800, 480);
            write_bmp(images_url.get("C0"), "CS", 125, 75);
            String image_C = images_url.get("C");
            String image_C_s = images_url.get("CS");
            if (image_C != null) {
                // CS.JPG keeps the same path across captures, and ImageView skips reloading an
                // unchanged URI. Clearing it first forces the new thumbnail to load.
                Card_C_IMG.setImageURI(null);
                File file = new File(image_C_s);
                Uri temp = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    temp = FileProvider.getUriForFile(this, "com.prisator.feishua.fileprovider", file);
                } else {
                    temp = Uri.fromFile(file);
                }
                Card_C_IMG.setImageURI(temp);
                // The upload encodes the 800x480 image, not the thumbnail.
                C_Base = picToBase64(image_C);
                // Sets the OCR field that readyData sends to "0" for a picture taken here.
                bean.setOCR("0");

                // Saved without prefix so onCreate can regenerate C.JPG if the same order is
                // reopened.
                ThawFundPicture.getInstance().setBANK_FRONT(C_Base);
                ll_uplod_cover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the bytes of the last file encoded by picToBase64.
     */
    byte[] fbyte = null;

    /**
     * Sizes a buffer to the file length and reads it with one read call. An open or read failure
     * returns "", which checkData treats as no picture. NO_WRAP keeps the base64 free of line
     * breaks, so it can sit in a data URI inside JSON.
     */
    private String picToBase64(String filename) {
        String resultStr = "";
        File file = new File(filename);
        // A missing file has length 0, so an empty buffer is made before FileNotFoundException
        // returns "".
        fbyte = new byte[Long.valueOf(file.length()).intValue()];
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            fin.read(fbyte);
        } catch (FileNotFoundException e) {
            AppLogger.e(e.toString());
            return "";
        } catch (IOException e) {
            AppLogger.e(e.toString());
            return "";
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    AppLogger.e(e.toString());
                }
            }
            // Requests garbage collection after each read, whether or not it succeeded.
            System.gc();
        }

        resultStr = Base64.encodeToString(fbyte, Base64.NO_WRAP);
        return resultStr;
    }


    /**
     * Writes a resized JPEG (quality 85) named title + ".JPG" into Constants.local_file, replacing
     * any existing file, and records its path under the title key. A null, missing or empty source
     * returns early and records nothing.
     */
    private void write_bmp(String local_path, String title, float width, float high) {
        if (local_path == null || "".equals(local_path)) {
            return;
        } else if (!new File(local_path).exists() || new File(local_path).length() <= 0) {
            return;
        }

        FileOutputStream out = null;
        Bitmap newBitmap = null;
        try {
            // compWithSize builds the bitmap from local_path using the given width and height. A
            // null result is only logged, so the title key keeps its previous path.
            newBitmap = ImageUtil.compWithSize(local_path, width, high); //内存够大
            if (newBitmap != null) {
                File file = new File(Constants.local_file, title + ".JPG");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                out = new FileOutputStream(file);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                // The path is recorded before the stream is flushed and closed in finally.
                images_url.put(title, file.getPath());
            } else {
                AppLogger.e("/////////////////图片处理中丢失");
            }
        } catch (FileNotFoundException e) {
            AppLogger.e(e.toString());
        } catch (IOException e) {
            AppLogger.e(e.toString());
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    AppLogger.e(e.toString());
                }
            }

            if (newBitmap != null) {
                // The bitmap is only needed for the write, so it is recycled once the stream is
                // closed.
                newBitmap.recycle(); //手工回收newBitmap
            }
        }
    }


    /**
     * Opens ZoomActivity with the large image path under the "imge_url" extra. It adds the same
     * foreground exclusion as the camera path.
     */
    private void goToView(String image_zoom) {
        AppForegroundStateManager.getInstance().addExcludeActivity(ThawFund1.class);
        Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
        intent.putExtra("imge_url", image_zoom);
        startActivity(intent);
    }

    //是拍照还是查看大图
    private void lookOrForScan(String image_scan, int REQUESTCODE) {
        final String url = image_scan;
        final int REQUESTCODE_last = REQUESTCODE;
        new CustomDialog.Builder(this).setTitle("证件照").setMessage("查看图片或重新拍照")
                .setNegativeButton("查看", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goToView(url);
                        dialog.dismiss();
                    }
                }).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goToCamera(REQUESTCODE_last);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 提交服务器认证
     */
    private void submitUnFreeze() {
        // Wraps readyData's fields in the MPOS_CERTIFICATE command and sends them through
        // VolleyHelper's SSL task. A progress indicator shows until either callback dismisses it.
        final JSONObject sent_param = readyData();
        JSONObject json_param = WebJsonHelper.webJson(CommandBean.MPOS_CERTIFICATE, sent_param);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json_param, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String error_code, String error_msg) {
                dismissProgress();
                try {
                    new CustomDialog.Builder(ThawFund1.this)
                            .setTitle("提示信息")
                            .setMessage(error_msg)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    }).create().show();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }

            @Override
            public void onResponse_Body(int request_code, String success_msg, JSONObject body)
                    throws JSONException {

                dismissProgress();
                try {
                    AppLogger.d("---------------------->" + body.toString());
                    // FLAG and AUDITNUM default to -1 when absent. A non-numeric value throws
                    // NumberFormatException, which the outer catch only logs, so no dialog
                    // appears.
                    String notifyInfoStr = body.optString("MESSAGE");
                    int openSource = -1;
                    int auditNum = -1;
                    if (!TextUtils.isEmpty(body.optString("FLAG"))) {
                        openSource = Integer.valueOf(body.optString("FLAG")).intValue();
                    }

                    if (!TextUtils.isEmpty(body.optString("AUDITNUM"))) {
                        auditNum = Integer.valueOf(body.optString("AUDITNUM")).intValue();
                    }

                    if (!TextUtils.isEmpty(body.optString("AUDIT"))) {
                        bean.setAUDIT(body.optString("AUDIT"));
                    }

                    // AUDITNUM 1 ends the flow: the failure screen opens and the listed
                    // activities, including this one, are removed.
                    if (auditNum == 1) {
                        Intent intent = new Intent(ThawFund1.this, BizdealFailActivity.class);
                        intent.putExtra("error_msg", "认证超过3次，请重新发起交易");
                        intent.putExtra("error_code", "");
                        startActivity(intent);
                        RemoveActivity("AccountBalanceDetailActivity");
                        RemoveActivity("AccountBalanceActivity");
                        RemoveActivity("ThawFund1");
                        RemoveActivity("OrderConfirmActivity");
                        RemoveActivity("IncomeStatementActivity");
                    } else {
                        JSONObject trade_json = new JSONObject(trade_json_str);
                        // BIT4 is decoded by Util.stringDeBaseStr and scaled by formatAmunt. For
                        // example "300000" becomes "3000.00" and then the double 3000.0.
                        amunt = formatAmunt(Util.stringDeBaseStr(trade_json.optString("BIT4")));
                        Double double_amount = Double.parseDouble(amunt);
                        AppLogger.d(TAG1, "" + double_amount);
                        // FLAG 0 means failure. Any other value, including a missing FLAG (-1),
                        // takes the success branch below.
                        if (openSource == 0) {//失败信息提示
                            countFail++;
                            // Only amounts of 3000 or more have a retry limit. At 3000.00 the
                            // first three failures show MESSAGE and the fourth opens the failure
                            // screen. Below 3000, every failure shows the dialog.
                            if (double_amount >= 3000 && countFail >= 4) {
                                Intent intent = new Intent(ThawFund1.this, BizdealFailActivity.class);
                                intent.putExtra("error_msg", "提交资料失败超过3次，请重新发起交易");
                                intent.putExtra("error_code", "");
                                startActivity(intent);
                                RemoveActivity("AccountBalanceDetailActivity");
                                RemoveActivity("AccountBalanceActivity");
                                RemoveActivity("IncomeStatementActivity");
                                RemoveActivity("ThawFund1");
                                RemoveActivity("OrderConfirmActivity");
                            } else {
                                new CustomDialog.Builder(ThawFund1.this)
                                        .setTitle("提示信息")
                                        .setMessage(notifyInfoStr)
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.cancel();
                                                    }
                                                }).create().show();
                            }

                        } else {
                            // On success OrderConfirmActivity is left in place, unlike the two
                            // failure paths.
                            setResult(RESULT_OK);
                            RemoveActivity("AccountBalanceDetailActivity");
                            RemoveActivity("AccountBalanceActivity");
                            RemoveActivity("IncomeStatementActivity");
                            RemoveActivity("ThawFund1");
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Treats the input as hundredths and formats it with two decimals. Empty input returns "0.00",
     * and "12345" returns "123.45". Locale.US keeps the dot separator so Double.parseDouble can
     * read it back. Non-numeric input throws to the caller's catch.
     */
    private String formatAmunt(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        }

        double am_double = Double.valueOf(amount) / 100;
        return String.format(Locale.US, "%.02f", am_double);
    }

    /***
     * 打包认证提交的数据
     *
     * @return
     */
    private JSONObject readyData() {
        // Sends the merchant ID, the card number encoded by Util.strToBaseString, the order
        // number, the name and ID from checkData, the prefixed picture and the OCR flag. Any
        // JSONException returns null instead of a partial object.
        JSONObject json = new JSONObject();

        try {
            json.put("USERMP", AccountManager.getInstance().getCustomerId()); //商户编号
            json.put("BIT2", Util.strToBaseString(bean.getCard_no())); //卡号
            json.put("ORDERID", bean.getOrder_no()); //订单号
            json.put("NAME", userName); //姓名
            json.put("SIGNPIC", IMAGE_TITLE + C_Base); //证件照片
            json.put("OCR", bean.getOCR()); //是否OCR识别
            json.put("IDCARD", userNumber); //证件号码
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return null;
        }
        return json;
    }

    @Override
    public void onBack(View v) {
        // Reports RESULT_CANCELED and removes the listed activities before the base class handles
        // the back action.
        this.setResult(RESULT_CANCELED);
        RemoveActivity("AccountBalanceDetailActivity");
        RemoveActivity("AccountBalanceActivity");
        RemoveActivity("IncomeStatementActivity");
        RemoveActivity("ThawFund1");
        super.onBack(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key gets the cancel result and removals. Every key is still passed to
        // super, so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按钮的响应代码
            this.setResult(RESULT_CANCELED);
            RemoveActivity("AccountBalanceDetailActivity");
            RemoveActivity("AccountBalanceActivity");
            RemoveActivity("IncomeStatementActivity");
            RemoveActivity("ThawFund1");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听真实姓名
     */
    private TextWatcher ed1_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Resets the red colour set by checkData as soon as the user edits.
            ed1.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit is saved to the singleton, so the text is restored if the same order is
            // reopened.
            ThawFundPicture.getInstance().setName(s.toString());

            if (TextUtils.isEmpty(s.toString())) {
                imgbtn1.setVisibility(View.GONE);
            } else {
                imgbtn1.setVisibility(View.VISIBLE);
            }
        }
    };
    private android.view.View.OnFocusChangeListener ed1_listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus change, the clear button shows only when the field is focused and
            // non-empty. The watcher shows it on any non-empty text regardless of focus.
            if (hasFocus == true && !TextUtils.isEmpty(ed1.getText().toString())) {
                imgbtn1.setVisibility(View.VISIBLE);
            } else {
                imgbtn1.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 监听身份证号
     */
    private TextWatcher ed2_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Resets the red colour set when checkData rejects the ID number.
            ed2.setTextColor(getResources().getColor(R.color.black));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saves the ID number for restoring the same order, as ed1_watcher does for the name.
            ThawFundPicture.getInstance().setIDNumber(s.toString());

            if (TextUtils.isEmpty(s.toString())) {
                imgbtn2.setVisibility(View.GONE);
            } else {
                imgbtn2.setVisibility(View.VISIBLE);
            }

        }
    };

    private android.view.View.OnFocusChangeListener ed2_listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == true && !TextUtils.isEmpty(ed2.getText().toString())) {
                imgbtn2.setVisibility(View.VISIBLE);
            } else {
                imgbtn2.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 展示大图
     *
     * @param v
     */
    public void showPhoto(View v) {
        // Does nothing while dialog is null or already showing. The close view's listener is
        // attached each time the dialog is shown.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            ImageView img = (ImageView) dialog.getWindow().findViewById(R.id.realname_photo_close);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows content in a dialog with a single button that cancels it.
     */
    public void showDialog(String content) {
        new CustomDialog.Builder(ThawFund1.this)
                .setTitle("提示信息")
                .setMessage(content)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    @Override
    protected void onDestroy() {
        // Drops C_Base, clears the path map and releases the order bean once the activity is
        // destroyed. The files on disk and the singleton's saved data are kept.
        super.onDestroy();
        if (C_Base != null) {
            C_Base = null;
        }
        if (images_url != null || bean != null) {
            images_url.clear();
            bean = null;
        }
    }

    /**
     * Recycles the bitmap of a BitmapDrawable, then detaches it from the view and clears its
     * callback. Other drawable types are left alone, and any exception is ignored.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        try {
            Drawable drawable = imageView.getDrawable();
            if (null != drawable && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                imageView.setImageBitmap(null);
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        } catch (Exception e) {

        }
    }
}

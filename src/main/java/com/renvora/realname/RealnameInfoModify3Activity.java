/*
 * Lets the user review and resubmit withdrawal details. It shows the bank name, card type and card
 * number, and displays the ID-front and bank-card photos held in PaperworkPicture. Either photo
 * can be viewed or retaken with the camera, and the bank-card image is posted to the server. On
 * creation the stored base64 images are decoded to local files and shrunk into thumbnails; the
 * images_url map then tracks each photo's raw camera file, full-size file and thumbnail across
 * goToCamera, onActivityResult and write_bmp. onDone starts the upload, and httpFlag blocks the
 * back key and back button until a server callback clears it.
 */
package com.renvora.realname;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Annotation: 修改提现信息
 */
public class RealnameInfoModify3Activity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request codes passed to the camera; onActivityResult uses them to tell whether the new
     * picture replaces the ID-front image (key "A") or the bank-card image (key "B"). lookOrNew
     * hands them back to goToCamera unchanged.
     */
    public static final int REQUESTCODE_A = 1112;
    public static final int REQUESTCODE_B = 1113;

    private String cardType;
    private String cardNo;
    private String bankName;
    private String tokenID = "";
    private TextView tv1, tv2, tv3;
    private Button btn1;
    private ImageView iv1, iv2;

    /**
     * Kept in a field so that onStart can show the success dialog again when the activity comes
     * back to the foreground after the dialog was created.
     */
    CustomDialog successDialog = null;

    /**
     * True from onDone until a server callback runs; while set, both back paths are refused with a
     * toast.
     */
    private boolean httpFlag = false;

    /**
     * Data-URI prefix: initAllFile strips it from the stored images before decoding, and readyData
     * puts it back in front of B_Base.
     */
    private final String IMAGE_TITLE = "data:image/jpg;base64,";

    /**
     * Maps keys to file paths: "A"/"B" hold the full-size images, "AS"/"BS" the 125x75 thumbnails,
     * and "A0"/"B0" the file the camera was told to write to. A missing "A" or "B" key makes a tap
     * on that image go straight to the camera.
     */
    private HashMap<String, String> images_url = new HashMap<String, String>();
    /**
     * Base64 of each image without the IMAGE_TITLE prefix; only B_Base is sent by readyData.
     */
    private String A_Base = "", B_Base = "";

    /**
     * File names inside Constants.local_file for the decoded stored images; initAllFile deletes
     * them first, so a failed decode cannot leave an older image in place.
     */
    private String sPic = "xgd_idcard.jpg";
    private String bPic = "xgd_bankcard.jpg";
    private String imagePath_A = null, imagePath_B = null;
    private String bankCard = "";
    /**
     * Sent unchanged as the TYPE field of the request.
     */
    String type = "2";
    private String IdNo = "";
    private Boolean is_id_front_cash_ok = false;
    /**
     * Buffer that picToBase64 fills with a whole file's bytes.
     */
    byte[] fbyte = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_info_modify3_activity);

        // Extras and account values are only read when an intent exists; otherwise cardType,
        // cardNo, bankName and IdNo stay null and tokenID stays "".
        Intent intent = getIntent();
        if (intent != null) {
            cardType = intent.getStringExtra("CARDTYPE");
            cardNo = intent.getStringExtra("cardNO");
            tokenID = intent.getStringExtra("TokenID");
            bankName = AccountManager.getInstance().bInfo.getBRANCHNAME();
            IdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
        }

        AppLogger.d("cardType:" + cardType + "  cardNo:" + cardNo
                + "  bankName" + bankName);

        inintViews();
        // Must run after inintViews, because it sets images on iv1 and iv2.
        initAllFile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null until an upload succeeds, so nothing is shown on the first start.
        if (successDialog != null) {
            successDialog.show();
        }
    }

    private void inintViews() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("提现信息修改");

        tv1 = (TextView) findViewById(R.id.realname_info_modify3_tv1);
        tv2 = (TextView) findViewById(R.id.realname_info_modify3_tv2);
        tv3 = (TextView) findViewById(R.id.realname_info_modify3_tv3);

        btn1 = (Button) findViewById(R.id.realname_info_modify3_btn1);

        iv1 = (ImageView) findViewById(R.id.realname_info_modify3_iv1);
        iv2 = (ImageView) findViewById(R.id.realname_info_modify3_iv2);

        btn1.setOnClickListener(this);

        tv1.setText(bankName);
        tv2.setText(cardType);
        tv3.setText(cardNo);

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
    }

    private void initAllFile() {

        initFile(Constants.local_file + sPic);
        initFile(Constants.local_file + bPic);

        // replaceFirst treats IMAGE_TITLE as a regular expression, but none of its characters are
        // special, so it removes the literal prefix. A string without the prefix is left
        // unchanged.
        A_Base = PaperworkPicture.getInstance().getID_FRONT()
                .replaceFirst(IMAGE_TITLE, "");

        B_Base = PaperworkPicture.getInstance().getBANK_FRONT()
                .replaceFirst(IMAGE_TITLE, "");

        // The path is recorded under "A" only when GenerateImage returns true. In that case a
        // 125x75 thumbnail is also written as AS.JPG and shown. On failure "A" stays absent, so
        // tapping iv1 opens the camera directly.
        if (ImageUtil.GenerateImage(A_Base, Constants.local_file + sPic)) {
            images_url.put("A", Constants.local_file + sPic);
            write_bmp(images_url.get("A"), "AS", 125.0F, 75.0F);
            images_url.put("AS", Constants.local_file + "AS.JPG");
            iv1.setImageURI(Uri.fromFile(new File(images_url.get("AS"))));
        }

        if (ImageUtil.GenerateImage(B_Base, Constants.local_file + bPic)) {
            images_url.put("B", Constants.local_file + bPic);
            write_bmp(images_url.get("B"), "BS", 125.0F, 75.0F);
            images_url.put("BS", Constants.local_file + "BS.JPG");
            iv2.setImageURI(Uri.fromFile(new File(images_url.get("BS"))));
        }
    }

    @Override
    public void onClick(View v) {
        // Each image tap offers view-or-retake when a full-size path exists; otherwise it opens
        // the camera at once.
        switch (v.getId()) {

            case R.id.realname_info_modify3_btn1:
                onDone();
                break;
            case R.id.realname_info_modify3_iv1:

                if (null != images_url.get("A")) {
                    lookOrNew(images_url.get("A"), REQUESTCODE_A);
                } else {
                    goToCamera(REQUESTCODE_A);
                }
                break;
            case R.id.realname_info_modify3_iv2:
                if (null != images_url.get("B")) {
                    lookOrNew(images_url.get("B"), REQUESTCODE_B);
                } else {
                    goToCamera(REQUESTCODE_B);
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Undoes the exclusion added in goToCamera, so foreground tracking resumes once the camera
        // returns.
        AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameInfoModify3Activity.class);
        // resultCode is not checked. If capture was cancelled, the A0 or B0 file is missing or
        // empty, so write_bmp does nothing and the previous full-size image, if any, is simply
        // reloaded.
        if (requestCode == REQUESTCODE_A) {
            // Compresses the raw capture named under "A0" into A.JPG in Constants.local_file and
            // repoints "A" to it.
            write_bmp(images_url.get("A0"), "A");
            String pathA = images_url.get("A");
            if (pathA != null) {
                // Clearing first makes the ImageView reload, since every retake writes to the same
                // A.JPG path and ImageView skips a URI equal to its current one.
                iv1.setImageURI(null);
                iv1.setImageURI(Uri.fromFile(new File(pathA)));
                // A_Base is updated here but, unlike in the bank-card branch, is not written back
                // to PaperworkPicture.
                A_Base = ImageUtil.picToBase64(pathA);
            }
        } else if (requestCode == REQUESTCODE_B) {
            write_bmp(images_url.get("B0"), "B");
            String path = images_url.get("B");
            if (path != null) {
                iv2.setImageURI(null);
                iv2.setImageURI(Uri.fromFile(new File(path)));
                B_Base = ImageUtil.picToBase64(path);
                // Writes the new bank-card image back to PaperworkPicture, without the data-URI
                // prefix, and sets its cache flag to "1".
                PaperworkPicture.getInstance().setCacheIsBANK_FRONT_REC("1");
                PaperworkPicture.getInstance().setBANK_FRONT(B_Base);
            }
        }
    }

    /*
     * 按指定尺寸压缩图片并保存为 head.JPG
     */
    private void write_bmp(String imgPath, String head, float bitmapwidth,float bitmapheight) {
        // A null or empty path, or a missing or empty file, leaves images_url and the disk
        // unchanged. On success, images_url[head] points to the new file; for example, initAllFile
        // passes "AS", 125 and 75 to get the ID-front thumbnail, scaled through
        // ImageUtil.compWithSize and saved at JPEG quality 85.
        Bitmap mBitmap = null;
        FileOutputStream fos = null;
        if (imgPath != null && !"".equals(imgPath)) {
            File file = new File(imgPath);
            if (file.exists() && file.length() > 0) {
                try {
                    mBitmap = ImageUtil.compWithSize(imgPath, bitmapwidth, bitmapheight);
                    if (mBitmap != null) {
                        File pic = new File(Constants.local_file, head + ".JPG");
                        // An old file with the same name is removed first, so the new JPEG fully
                        // replaces it.
                        if (pic.exists()) {
                            pic.delete();
                        }
                        pic.createNewFile();
                        fos = new FileOutputStream(pic);
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                        images_url.put(head, pic.getPath());
                    } else {
                        AppLogger.e("/////////////////图片处理中丢失");
                    }
                } catch (FileNotFoundException e) {
                    AppLogger.e(e.toString());
                } catch (IOException e) {
                    AppLogger.e(e.toString());
                } finally {
                    // The stream and bitmap are released in finally whether or not the write
                    // succeeded; if it failed, images_url keeps its old entry for head.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            AppLogger.e(e.toString());
                        }
                    }

                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Reads the whole file into fbyte, sized from file.length(), and returns it as Base64 with no
     * line breaks. A missing file or a read error is logged and gives "".
     */
    private String picToBase64(String filePath) {
        File file = new File(filePath);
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
            System.gc();
        }

        return Base64.encodeToString(fbyte, Base64.NO_WRAP);
    }



    /**
     * Opens the system camera with an output file in Constants.local_file named after the current
     * time in milliseconds plus ".JPG". The path is stored under "A0" or "B0" so onActivityResult
     * knows where the camera wrote; any other request code stores nothing. The activity is
     * excluded from foreground tracking until onActivityResult removes it.
     */
    private void goToCamera(int requestCode) {
        AppForegroundStateManager.getInstance().addExcludeActivity(RealnameInfoModify3Activity.class);
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String photoName = Constants.local_file + System.currentTimeMillis()+ ".JPG";
        File file = new File(photoName);
        Uri imageUri = null;
        // Creates the parent directories so the camera can write into Constants.local_file even if
        // that folder does not exist yet.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
        if (requestCode == REQUESTCODE_A) {
            images_url.put("A0", imageUri.getPath());

        } else if (requestCode == REQUESTCODE_B) {
            images_url.put("B0", imageUri.getPath());
        }
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent1, requestCode);
    }

    /**
     * Opens ZoomActivity on the given file path for a larger view, and excludes this activity from
     * foreground tracking while it is away.
     */
    private void goToView(String path) {
        AppForegroundStateManager.getInstance().addExcludeActivity(RealnameInfoModify3Activity.class);
        Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
        intent.putExtra("imge_url", path);
        startActivity(intent);
    }

    /**
     * Shown when an image already exists: the negative button ("查看") opens the full-size file
     * through goToView, and the positive one ("重拍") retakes it with the same request code.
     */
    private void lookOrNew(final String path, final int requestCode) {
        new CustomDialog.Builder(this)
                .setTitle("证件照")
                .setMessage("查看图片或重新拍照")
                .setNegativeButton("查看",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goToView(path);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("重拍",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (requestCode == REQUESTCODE_A) {
                                    goToCamera(requestCode);

                                } else if (requestCode == REQUESTCODE_B) {
                                    goToCamera(requestCode);
                                }
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Returns null on JSONException, and postDateToServe passes that null on. Both OCR flags are
     * "0", BANK_FRONT is the bank-card photo on screen and TYPE comes from the field type.
     */
    private JSONObject readyData() {
        // CARDNO is taken from the account's stored card number, not from the cardNo extra shown
        // on screen.
        JSONObject OneData = new JSONObject();
        try {
            OneData.put("USERMP", AccountManager.getInstance().getCustomerId());
            OneData.put("CARDNO", AccountManager.getInstance().bInfo.getCARDNO());// 银行卡卡号
            OneData.put("ID_FRONT_OCR", "0");
            OneData.put("BANK_FRONT_OCR", "0");
            OneData.put("BANK_FRONT", IMAGE_TITLE + B_Base);
            OneData.put("TYPE", type);

        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return null;
        }
        return OneData;
    }

    @Override
    public void onBack(View v){
        // While an upload is running, the back button only shows a toast asking the user to wait.
        if (httpFlag) {
            Toast.makeText(RealnameInfoModify3Activity.this, "正在提交数据中，请稍后...",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBack(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The same guard applies to the hardware back key; returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && httpFlag) {
            Toast.makeText(RealnameInfoModify3Activity.this, "正在提交数据中，请稍后...",
                    Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onDone() {
        // Set before the request goes out and cleared only in the callbacks of postDateToServe.
        httpFlag = true;
        btn1.setEnabled(false);// 防止连续点击提交
        // IdNo is refreshed from the account but is not part of the data readyData builds.
        IdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
        PaperworkPicture.getInstance().getCacheIdNo();
        postDateToServe();
    }

    private void postDateToServe() {
        JSONObject OneData = readyData();
        // Wraps readyData's result with the NEW_MERM_REG command and the token from the intent.
        JSONObject oJsonObject = WebJsonHelper.webJsonObject(CommandBean.NEW_MERM_REG, tokenID, OneData,"");
        showProgress(this);
        // Sends the request over SSL with a 40 000 ms timeout (40 × 1000); either callback
        // dismisses the progress indicator shown just above.
        VolleyHelper.getInstance().addSSLTask(40 * 1000, oJsonObject,
                new VolleyCallBack() {

                    @Override
                    public void onResponse_Error(String CODE, String MESSAGE) {
                        // On a server error, the button and flag are reset and a dialog that
                        // ignores outside touches shows the server message. "回去重试" just closes it
                        // so the user can submit again; "暂不提交" closes this screen and two related
                        // ones by name and calls switchPage.
                        dismissProgress();
                        btn1.setEnabled(true);
                        CustomDialog tmpDialog = new CustomDialog.Builder(
                                RealnameInfoModify3Activity.this)
                                .setTitle(getResources().getString(R.string.realname_wenxin_tishi))
                                .setMessage(MESSAGE)
                                .setNegativeButton("回去重试",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("暂不提交",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                RemoveActivity("RealnameInfo2Activity");
                                                RemoveActivity("RealnameInfoModify2Activity");
                                                RemoveActivity("RealnameInfoModify3Activity");
                                                switchPage();
                                            }
                                        }).create();

                        tmpDialog.setCanceledOnTouchOutside(false);
                        tmpDialog.show();
                        btn1.setEnabled(true);
                        httpFlag = false;
                    }

                    @Override
                    public void onResponse_Body(int CODE, String MESSAGE,
                                                JSONObject data) throws JSONException {

                        dismissProgress();
                        try {
                            AppLogger.d("返回的信息：" + data.optString("MESSAGE"));

                            btn1.setEnabled(true);

                            // Stored in successDialog so onStart can show it again; its only
                            // button closes the three screens by name and calls switchPage.
                            successDialog = new CustomDialog.Builder(
                                    RealnameInfoModify3Activity.this)
                                    .setTitle("提交成功")
                                    .setMessage("非常感谢您的支持，您的提现信息已修改成功")
                                    .setPositiveButton(
                                            "确定",
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    dialog.dismiss();
                                                    RemoveActivity("RealnameInfo2Activity");
                                                    RemoveActivity("RealnameInfoModify2Activity");
                                                    RemoveActivity("RealnameInfoModify3Activity");
                                                    switchPage();

                                                }
                                            }).create();
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();

                        } catch (Exception e) {
                            AppLogger.e(e.toString());
                        } finally {
                            // Runs even if building the dialog throws, so the button is re-enabled
                            // and back navigation is unlocked in every case.
                            btn1.setEnabled(true);
                            httpFlag = false;
                        }

                    }
                });
    }

    /**
     * Deletes the file at the given path if it exists. A null or empty path is ignored, so it
     * accepts a missing images_url entry.
     */
    private void initFile(String file){
        if (TextUtils.isEmpty(file))
            return;

        File _file = new File(file);
        if (_file.exists()){
            _file.delete();
        }
    }


    /**
     * Works like the four-argument write_bmp but shrinks with ImageUtil.comp and writes at JPEG
     * quality 100; onActivityResult uses it to turn the raw "A0" or "B0" capture into A.JPG or
     * B.JPG.
     */
    private void write_bmp(String imgPath, String head) {

        Bitmap mBitmap = null;
        FileOutputStream fos = null;
        if (imgPath != null && !"".equals(imgPath)) {
            File file = new File(imgPath);
            if (file.exists() && file.length() > 0) {
                try {
                    mBitmap = ImageUtil.comp(imgPath);
                    if (mBitmap != null) {

                        File pic = new File(Constants.local_file, head + ".JPG");
                        if (pic.exists()) {
                            pic.delete();
                        }
                        pic.createNewFile();
                        fos = new FileOutputStream(pic);
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        images_url.put(head, pic.getPath());
                    } else {
                        AppLogger.e("/////////////////图片处理中丢失");
                    }
                } catch (FileNotFoundException e) {
                    AppLogger.e(e.toString());
                } catch (IOException e) {
                    AppLogger.e(e.toString());
                } finally {

                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            AppLogger.e(e.toString());
                        }
                    }

                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Deletes the bank-card full-size, thumbnail and raw camera files; initFile skips any key that
     * was never set.
     */
    private void clearCashFiles(){
        initFile(images_url.get("B"));
        initFile(images_url.get("BS"));
        initFile(images_url.get("B0"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

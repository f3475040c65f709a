/*
 * Shows the signed-in user's invitation QR code and lets the user share it, send it by SMS,
 * replace it, or save it to the gallery. onCreate wires the views and then queues initTitle and
 * getLocalData. getLocalData reads the invitation JSON cached on AccountManager, or fetches it
 * through Volley if there is none. initViewFromData then fills the url, sharecontents and
 * invitationcode fields and draws the QR bitmap with createQRImage. Every share, SMS and save
 * action reads those shared fields, so each one depends on data having loaded first.
 * changeInvitation sends the same request with TYPE 1 and refreshes the fields and images from its
 * own response.
 */
package com.renvora.invitation.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.invitation.utils.ThreadManager;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the four bottom-row text views share one onClick, which
 * dispatches on the view id.
 */
public class ShowInvitationCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShowInvitationCodeActivity";

    private ImageView qrcode;
    private TextView tv_invitation_tip;
    private ImageView iv_qrcode;
    private  TextView tv_wechat;
    private  TextView tv_circle_of_friends;
    private  TextView tv_sms;
    private  TextView tv_save;
    private LinearLayout ll_qrcode;
    /**
     * Starts as the INVITECODE cached on AccountManager. It is replaced by a response's INVIDEURL
     * whenever that value is non-empty, and it is passed to SendMsgActivity.
     */
    private  String invitationcode;//邀请码
    private  PopupWindow choose;
    /**
     * Read once, when the activity object is constructed, and sent as the USERMP field in both the
     * initial request and the change request.
     */
    private  String USERMP = AccountManager.getInstance().getCustomerId();
    /**
     * Created on the first call to showShareDialog and reused after that; methods that may run
     * before then check it for null.
     */
    private Dialog mShareDialog = null;
    /**
     * Set from the response's URL field. It is encoded into the QR image and used as the shared
     * webpage; the share handlers put a fixed default here when it is empty.
     */
    private String url;
    /**
     * Text sent with shares and passed to SendMsgActivity. It comes from CONTENT, or from
     * INVIDEURL when CONTENT is empty.
     */
    private String  sharecontents;
    /**
     * Values of Message.what that the share listener posts to mHandler; each one maps to a toast.
     */
    private static final int ON_COMPLETE = 0;
    private static final int ON_ERROR = 1;
    private static final int ON_CANCEL = 2;
    /**
     * File name appended to Constants.local_file by isSaveIcon to build icon_path.
     */
    private static final String icon = "share_icon.png";
    //创建已二维码
    private Bitmap bmp;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * toasts for share results run there even when the listener fires elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            switch (message.what)
            {
                case ON_COMPLETE:
                    toastShort("分享完成");
                    break;
                case ON_ERROR:
                    toastShort("分享失败");
                    break;
                case ON_CANCEL:
                    toastShort("分享取消");
                    break;
            }
        }
    };
    private String icon_path = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_show);
        qrcode = (ImageView) findViewById(R.id.qrcode);
        tv_invitation_tip = (TextView) findViewById(R.id.tv_invitation_tip);
        // Shows the previously cached code at once; it is overwritten after the invitation data
        // loads.
        invitationcode = AccountManager.getInstance().bInfo.getINVITECODE();
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_circle_of_friends = (TextView) findViewById(R.id.tv_circle_of_friends);
        tv_sms = (TextView) findViewById(R.id.tv_sms);
        tv_save = (TextView) findViewById(R.id.tv_save);
        ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        tv_wechat.setOnClickListener(this);
        tv_circle_of_friends.setOnClickListener(this);
        tv_sms.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // Posting to the queue defers initTitle and getLocalData until after onCreate returns. The
        // views found above already exist at that point.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initTitle();
                getLocalData();
            }
        });

    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("邀请好友");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView more= (ImageView) findViewById(R.id.more);
        more.setImageResource(R.mipmap.wd_icon_more);
        more.setVisibility(View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
    }

    /**
     * 初始化分享dialog
     */
    private void showShareDialog()
    {
        // Listeners created here read the mShareDialog field. The field is assigned further down,
        // before show, so it is non-null by the time any click can arrive.
        if (mShareDialog == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.umeng_shares_layout, null);
            LinearLayout show_main = (LinearLayout) dialogView.findViewById(R.id.show_main);
            LinearLayout layout_close = (LinearLayout) dialogView.findViewById(R.id.layout_close);
            RelativeLayout layout_weixin = (RelativeLayout) dialogView.findViewById(R.id.layout_weixin);
            RelativeLayout layout_qq = (RelativeLayout) dialogView.findViewById(R.id.layout_qq);
            RelativeLayout layout_sms = (RelativeLayout) dialogView.findViewById(R.id.layout_sms);
            RelativeLayout layout_changge_qrcode = (RelativeLayout) dialogView.findViewById(R.id.layout_changge_qrcode);
            RelativeLayout layout_download_local = (RelativeLayout) dialogView.findViewById(R.id.layout_download_local);
            layout_close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mShareDialog.dismiss();
                }
            });
            layout_weixin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AppLogger.d("JAMY", "JAMY-->lauyout_weixin");
                    // With empty share text, the handler copies url into sharecontents and returns
                    // without sharing. For example, with url "U" and CONTENT empty, the first tap
                    // shows a toast and the second tap shares "U".
                    if (TextUtils.isEmpty(sharecontents))
                    {
                        sharecontents = url;
                        toastShort("分享内容为空");
                        return;
                    }

                    if (TextUtils.isEmpty(url)) {
                        url = "http://invite.example";
                    }
                    AppLogger.d("JAMY", "wechatShare");
                    // Registers this activity class with AppForegroundStateManager before control
                    // passes to the external share app.
                    AppForegroundStateManager.getInstance().addExcludeActivity(ShowInvitationCodeActivity.class);
                    mShareDialog.dismiss();
                    // A flag of 0 selects the session scene in wechatShare.
                    wechatShare(0, url, "立刷商户版", sharecontents);

                    AppLogger.d("JAMY", "finish");
                }
            });

            layout_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.d("JAMY", "JAMY-->lauyout_weixin");
                    if (TextUtils.isEmpty(sharecontents))
                    {
                        sharecontents = url;
                        toastShort("分享内容为空");
                        return;
                    }

                    if (TextUtils.isEmpty(url)) { //获取邀请码失败情况
                        url = "http://invite.example";

                    }
                    AppLogger.d("JAMY", "wechatShare");
                    AppForegroundStateManager.getInstance().addExcludeActivity(ShowInvitationCodeActivity.class);
                    mShareDialog.dismiss();

                    // A flag of 1 selects the timeline scene; the title comes from a string
                    // resource rather than a literal.
                    wechatShare(1, url, getString(R.string.title_share_pos), sharecontents);

                    AppLogger.d("JAMY", "finish");
                }
            });
            layout_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoSenMsgActivity();
                }
            });
            layout_changge_qrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeImg();
                }
            });
            layout_download_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImg();
                }
            });
            // Only show_main from the inflated layout becomes the dialog content, filling the
            // window under the invitation_dialog style.
            mShareDialog = new Dialog(this, R.style.invitation_dialog);
            mShareDialog.setCancelable(true);
            mShareDialog.setContentView(show_main, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mShareDialog.show();
    }

    private void saveImg() {
        // Dismisses the dialog only if one exists and is showing, because the bottom-row Save
        // button reaches this method without the dialog ever being created.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        // Uses a single-level directory under the external storage root. The result of mkdir is
        // not checked.
        File newfile = new File(Environment.getExternalStorageDirectory(),"lishua");
        if(!newfile.exists()){
            newfile.mkdir();
        }
        // The snapshot of the whole ll_qrcode container, tip text included, is what gets written
        // to disk, not bmp itself.
        Bitmap bitmap = getScreenViewBitmap(ll_qrcode);
        if (bmp == null) {
            toastLong("二维码图片生成失败，请稍等");
            return;
        }
        // Uses a fixed file name, so each save overwrites the previous file.
        File imagefile = new File(newfile,"立刷邀请码.jpg");
        FileOutputStream fos = null ;
        try {
            fos = new FileOutputStream(imagefile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            toastLong("二维码图片保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            toastLong("二维码图片保存失败");
            return;
        }

        try {
            // insertImage adds a separate gallery entry from the file. If it fails, the method
            // returns before the success toast and the scanner broadcast.
            MediaStore.Images.Media.insertImage(getContentResolver(), imagefile.getAbsolutePath(), "立刷邀请码.jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            toastLong("二维码图片保存失败");
            return;
        }
        //通知图库更新
        toastLong("二维码图片已成功保存至手机相册");
        Intent intent = null;
        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagefile.getPath()));
        sendBroadcast(intent);
    }

    /**
     * The new code arrives asynchronously, so the dialog closes before the refreshed images
     * appear.
     */
    private void changeImg() {
        changeInvitation();
        mShareDialog.dismiss();
    }

    /**
     * Hands the current code and share text to SendMsgActivity as the extras "invitation_code" and
     * "sharecontent".
     */
    private void gotoSenMsgActivity() {
        Intent intent = new Intent(this,SendMsgActivity.class);
        intent.putExtra("invitation_code",invitationcode);
        intent.putExtra("sharecontent",sharecontents);
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        startActivity(intent);
    }

    /**
     * Uses the cached JSON when present. Both an empty cache and a cache that fails to parse fall
     * through to getDataFromNetwork.
     */
    private void getLocalData() {
        String inviteJSON = AccountManager.getInstance().bInfo.getINVITEJSON();
        if (TextUtils.isEmpty(inviteJSON))
        {
            getDataFromNetwork();
        } else {
            JSONObject json = null;
            try {
                json = new JSONObject(inviteJSON);
                initViewFromData(json);
            } catch (JSONException e) {
                AppLogger.e(e.getMessage());
                getDataFromNetwork();
            }

        }

    }
    /**
     * 生产二维码图片
     */
    public Bitmap createQRImage(String url)
    {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The size is 300 dp in both dimensions; at a density of 3.0 this gives 900 pixels per
        // side.
        int QR_WIDTH = dip2px(300);
        int QR_HEIGHT = dip2px(300);
        try
        {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes non-ASCII characters in the url encode as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            // Buffer laid out row by row with index y * width + x. For example, with a width of
            // 900, pixel (10, 2) is at index 1810.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            //下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果

            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    if (bitMatrix.get(x, y))
                    {
                        // Set modules become opaque black and unset modules opaque white; the
                        // leading ff byte is full alpha in ARGB.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    }
                    else
                    {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            //生成二维码图片的格式，使用ARGB_8888
            bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH because the rows sit contiguously in the pixel buffer.
            bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            return bmp;
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The request body carries only USERMP and is wrapped by WebJsonHelper under
     * CommandBean.INVITE_URL. On success the response is cached as INVITEJSON, so the next
     * getLocalData call skips the network.
     */
    private void getDataFromNetwork() {
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP",USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONObject json = WebJsonHelper.webJson(CommandBean.INVITE_URL, jsonObject);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, jsonObject);

        // Both the error callback and the body callback dismiss this progress indicator.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode+"ErrorMsg："+errorMsg);
                CustomDialog mAlertDlg = new CustomDialog.Builder(ShowInvitationCodeActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                // Shows the alert only while the activity is not finishing, since a dialog shown
                // on a finishing activity can fail to attach.
                if (!ShowInvitationCodeActivity.this.isFinishing()) {
                    mAlertDlg.show();
                }
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject jsonObj) throws JSONException {

                dismissProgress();
                AccountManager.getInstance().bInfo.setINVITEJSON(jsonObj.toString());
                initViewFromData(jsonObj);
            }
        });
    }

    /**
     * Adding 0.5 before truncating to int rounds to the nearest pixel. For example, 300 dp at a
     * density of 1.5 gives 450.5, which becomes 450.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px: 450 px at a density of 1.5 gives 300.5, which becomes 300.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * optString returns an empty string for missing keys, so each absent field is treated as empty
     * rather than raising an exception.
     */
    private void initViewFromData(JSONObject jsonObj) {
        try {
            LogUtil.d(TAG, "返回参数：");
            LogUtil.debugJson(TAG, jsonObj);
            AppLogger.d(jsonObj.toString()+"---------------------------========");
            String invitecode = jsonObj.optString("INVIDEURL");
            String url = jsonObj.optString("URL");
            String content = jsonObj.optString("CONTENT");
            String codeContent = jsonObj.optString("CODE_CONTENT");
            // url is stored before the INVIDEURL check, so shares still carry the URL even when no
            // new code is rendered.
            this.url = url;
            // When CONTENT is empty, the share text becomes the invitation value. A non-empty
            // CONTENT becomes the share text.
            if (TextUtils.isEmpty(content)) {
                this.sharecontents = invitecode;
            } else {
                this.sharecontents = content;
            }

            // When INVIDEURL is empty, the method stops before drawing; the existing images, tip
            // text and invitationcode stay as they were.
            if (TextUtils.isEmpty(invitecode)) {
                return;
            }
            invitationcode = invitecode;
            // createQRImage runs once per view, so the two views hold separate bitmaps of the same
            // content, and bmp ends up referring to the second one.
            qrcode.setImageBitmap(createQRImage(url));
            iv_qrcode.setImageBitmap(createQRImage(url));
            // Writes the new code back to AccountManager, where onCreate reads it the next time
            // the activity opens.
            AccountManager.getInstance().bInfo.setINVITECODE(invitecode);
            tv_invitation_tip.setText(codeContent);
        } catch (Exception e) {

            AppLogger.e(e.toString());
        }

    }

    /**
     * Sends the same request as getDataFromNetwork with TYPE set to 1. Its response handling
     * differs: missing keys throw and are caught, CONTENT is not used for the share text, and the
     * tip text is not updated.
     */
    private void changeInvitation() {
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP",USERMP);
            jsonObject.put("TYPE",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONObject json = WebJsonHelper.webJson(CommandBean.INVITE_URL, jsonObject);

        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, jsonObject);

        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String retCode, String errorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + retCode+"ErrorMsg："+errorMsg);
                CustomDialog mAlertDlg = new CustomDialog.Builder(ShowInvitationCodeActivity.this)
                        .setTitle("提示")
                        .setMessage(errorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                if (!(ShowInvitationCodeActivity.this).isFinishing()) {
                    mAlertDlg.show();
                }
            }

            @Override
            public void onResponse_Body(int retCode, String retMsg, JSONObject jsonObj) throws JSONException {

                dismissProgress();
                // The raw response is cached before it is parsed, so even a response without the
                // expected keys becomes the INVITEJSON that getLocalData reads next time.
                AccountManager.getInstance().bInfo.setINVITEJSON(jsonObj.toString());
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, jsonObj);
                    // getString throws JSONException when the key is absent; the catch below logs
                    // the exception and leaves the remaining fields unchanged.
                    String invitecode = jsonObj.getString("INVIDEURL");
                    String content = jsonObj.optString("CONTENT");
                    // The share text always becomes the new invitation value here, and it is
                    // assigned before the emptiness check.
                    sharecontents = invitecode;
                    String url = jsonObj.getString("URL");
                    ShowInvitationCodeActivity.this.url = url;
                    if (TextUtils.isEmpty(invitecode)) {
                        return;
                    }
                    invitationcode = invitecode;
                    qrcode.setImageBitmap(createQRImage(url));
                    iv_qrcode.setImageBitmap(createQRImage(url));
                    AccountManager.getInstance().bInfo.setINVITECODE(invitecode);
                } catch (Exception e) {

                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Builds a webpage message with a thumbnail decoded from the asset share_logo.png and sends it
     * through BaseApp.msgApi. bmpToByteArray recycles the thumbnail after encoding it.
     */
    public void wechatShare(int flag,String url,String title,String content)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        Bitmap thumb = null ;
        InputStream is;
        try {
            is = getAssets().open("share_logo.png");
            thumb = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        msg.thumbData = bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is "webpage" followed by the current millisecond count, which
        // labels this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // A flag of 0 selects the session scene; any other value selects the timeline scene.
        req.scene = flag==0? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送消息到微信
        BaseApp.msgApi.sendReq(req);
    }


    /**
     * Packs the share fields into a Bundle and posts the call to the main handler. The listener's
     * three outcomes become ON_COMPLETE, ON_ERROR or ON_CANCEL messages for mHandler. Nothing
     * happens when BaseApp.mTencent is null.
     */
    private void shareToQQ(String url, String title, String content, String pic)
    {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, pic);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "");
        ThreadManager.getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (BaseApp.mTencent != null)
                {
                    BaseApp.mTencent.shareToQQ(ShowInvitationCodeActivity.this, params, new IUiListener()
                    {
                        @Override
                        public void onComplete(Object o)
                        {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ON_COMPLETE;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onError(UiError e)
                        {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ON_ERROR;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onCancel()
                        {
                            Message msg = mHandler.obtainMessage();
                            msg.what = ON_CANCEL;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }
        });
    }
    private String buildTransaction(final String type)
    {
        // A null type yields only the millisecond count; otherwise the type is used as a prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value of 50. The bitmap is recycled
     * only after its bytes have been written out, so callers passing true must not use it
     * afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 50, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Writes the share_logo drawable as a PNG to icon_path, deleting any previous file first.
     * Returns false when external storage is not mounted, or when the stream fails to open, flush
     * or close.
     */
    private boolean isSaveIcon(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        String state = Environment.getExternalStorageState();
        //外部存储未挂载时无法写入
        if(!state.equals(Environment.MEDIA_MOUNTED)){
            return false;
        }
        FileOutputStream fos = null;
        File dir = new File(Constants.local_file);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // Plain string concatenation, so Constants.local_file must already end with a separator
        // for the icon to land inside that directory.
        icon_path = Constants.local_file+icon;
        File file = new File(icon_path);
        if(file.exists()){
            file.delete();
        }
        try {
            fos = new FileOutputStream(icon_path);
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
            // The quality value is ignored for lossless PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 1, fos);
        } finally {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }


    /**
     * Handles the bottom-row buttons. The two share cases repeat the dialog's checks but have no
     * dialog to dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_wechat:
                AppLogger.d("JAMY", "JAMY-->lauyout_weixin");
                if (TextUtils.isEmpty(sharecontents))
                {
                    sharecontents = url;
                    toastShort("分享内容为空");
                    return;
                }

                if (TextUtils.isEmpty(url)) {
                    url = "http://invite.example";
                }
                AppLogger.d("JAMY", "wechatShare");
                AppForegroundStateManager.getInstance().addExcludeActivity(ShowInvitationCodeActivity.class);
                wechatShare(0, url, "立刷商户版", sharecontents);

                AppLogger.d("JAMY", "finish");
                break;
            // A flag of 1 sends to the timeline scene with the same literal title as the session
            // share.
            case R.id.tv_circle_of_friends:
                AppLogger.d("JAMY", "JAMY-->lauyout_weixin");
                if (TextUtils.isEmpty(sharecontents))
                {
                    sharecontents = url;
                    toastShort("分享内容为空");
                    return;
                }

                if (TextUtils.isEmpty(url)) {
                    url = "http://invite.example";
                }
                AppLogger.d("JAMY", "wechatShare");
                AppForegroundStateManager.getInstance().addExcludeActivity(ShowInvitationCodeActivity.class);
                wechatShare(1, url, "立刷商户版", sharecontents);

                AppLogger.d("JAMY", "finish");
                break;
            case R.id.tv_sms:
                gotoSenMsgActivity();
                break;
            case R.id.tv_save:
                saveImg();
                break;
            default:
                break;
        }
    }

    /**
     * 获取指定View的截图
     */
    private Bitmap getScreenViewBitmap(View view) {

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);


        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        // Turning the cache off right after copying leaves the view as it was before the call.
        view.setDrawingCacheEnabled(false);

        return b;
    }

}

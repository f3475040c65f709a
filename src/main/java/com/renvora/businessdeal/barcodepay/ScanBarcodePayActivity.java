/*
 * Runs a barcode-payment scan: it takes the amount from the launching intent, opens the camera
 * preview, and sends each decoded code with the amount and location in a signed request. The
 * camera is opened from onResume when the surface already exists, or from surfaceCreated
 * otherwise. The hasSurface flag and the handler field link those two paths. onPause stops and
 * drops the handler and closes the camera, so the next initCamera builds a new one. The server
 * reply decides between the success and failure screens. Codes that are not all digits go to a
 * separate screen without any request.
 */
package com.renvora.businessdeal.barcodepay;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.ResultBean;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.myDevice.activity.BaseScanningActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.SHA256Util;
import com.renvora.zxing.camera.CameraManager;
import com.renvora.zxing.decoding.CaptureActivityHandler;
import com.renvora.zxing.decoding.InactivityTimer;
import com.renvora.zxing.view.ScanBarcodePayViewfinderView;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付
 */
public class ScanBarcodePayActivity extends BaseScanningActivity implements SurfaceHolder.Callback
{
    private static final String TAG = "ScanBarcodePayActivity";
    
    /**
     * Set to this activity in onCreate; the success branch of the response callback uses it as the
     * Intent context.
     */
    private Context mContext = null;
    
    private ScanBarcodePayViewfinderView viewfinderView;
    
    /**
     * Tracks whether the flash is on so the light button knows which way to toggle; onPause sets
     * it back to false because closing the camera turns the light off.
     */
    private boolean lightStatus = false;
    
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    
    private InactivityTimer inactivityTimer;
    
    private MediaPlayer mediaPlayer;
    
    /**
     * Cleared in onResume when the ringer is not in normal mode. No code in this class sets it
     * back to true, so once cleared it stays false for this instance.
     */
    private boolean playBeep = true;
    
    private static final float BEEP_VOLUME = 1.0F;
    
    private boolean vibrate = true;
    
    private static final long VIBRATE_DURATION = 200L;
    
    private Vector<BarcodeFormat> decodeFormats;//启动后摄像头扫描的解码支持类型
    
    private String characterSet;
    
    private CaptureActivityHandler handler;
    
    /**
     * Holds the text of the most recent decode, set in handleDecode before it is submitted.
     */
    private String qr_code = "";
    
    private String amount = "";
    
    private String latitude = "";
    
    private String longitude = "";
    
    private String location_address = "";
    
    private String location_address_detail = "";
    
    /**
     * Intent extra key under which the caller must pass the amount; onCreate finishes the activity
     * if it is missing or empty.
     */
    public static final String AMOUNT = "AMOUNT";
    
    /**
     * Extra keys read by BarcodePayFailActivity; the network-error path puts an empty string under
     * RET_CODE.
     */
    public static final String RET_CODE = "ret_code";
    
    public static final String RET_MSG = "ret_msg";
    
    @Override
    public ScanBarcodePayViewfinderView getViewfinderView()
    {
        return viewfinderView;
    }
    
    @Override
    public Handler getHandler()
    {
        return handler;
    }
    
    @Override
    public void drawViewfinder()
    {
        viewfinderView.drawViewfinder();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode_pay);
        
        initTitle();
        
        mContext = this;
        
        //CameraManager.init()进行初始化
        try
        {
            // If camera setup throws, the user sees a permission toast and the activity ends
            // before any other field is set.
            CameraManager.init(getApplication());
        }
        catch (Exception e)
        {
            toastLong("无法获取相机权限");
            finish();
            return;
        }
        
        amount = getIntent().getStringExtra(AMOUNT);
        
        if (TextUtils.isEmpty(amount))
        {
            toastShort("金额为空");
            finish();
            return;
        }
        
        // Location comes from LocationUtil first. If the city, latitude or longitude is empty, all
        // three are replaced by the merchant's registered values. The detail address always stays
        // as LocationUtil returned it.
        latitude = LocationUtil.getLatitude();
        longitude = LocationUtil.getLongtitude();
        location_address = LocationUtil.getCity();
        location_address_detail = LocationUtil.getAddressDetail();
        
        // 定位信息不全时使用商户登记的位置
        if (TextUtils.isEmpty(location_address) || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
        {
            location_address = AccountManager.getInstance().bInfo.getLOCATIONADDRESS();
            latitude = AccountManager.getInstance().bInfo.getLATITUDE();
            longitude = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
        viewfinderView = (ScanBarcodePayViewfinderView)findViewById(R.id.viewfinder_view);
        hasSurface = false;
        // The timer is reset on each decode and by restartCamera, and it is shut down in
        // onDestroy.
        inactivityTimer = new InactivityTimer(this);
        
    }

    private void initTitle()
    {
        TextView textView = (TextView)findViewById(com.moxie.client.R.id.title);
        textView.setText("扫码收款");
        textView.setTextColor(getResources().getColor(R.color.white));
        ((ImageView)findViewById(R.id.back_btn)).setImageResource(R.drawable.ls_icon_arrow_white);
        findViewById(R.id.titlelayout).setBackgroundColor(Color.parseColor("#333333"));
        ((ImageView)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onBackPressed();
            }
        });

        // Toggles the flash through CameraManager and swaps the top drawable between the on and
        // off icons, keeping lightStatus in step with the icon.
        final TextView light = (TextView)findViewById(R.id.tv_ligth);
        light.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (lightStatus)
                {
                    // 关灯
                    CameraManager.get().closeLight();
                    lightStatus = false;
                    light.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.smsk_icon_light_off), null, null);
                }
                else
                {
                    // 开灯
                    CameraManager.get().openLight();
                    lightStatus = true;
                    light.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.smsk_icon_light_on), null, null);
                }
            }
        });

    }

    /**
     * Shows the viewfinder again and reopens the camera on the current preview holder. If a
     * handler still exists, initCamera keeps it and does not create another.
     */
    void restartCamera()
    {
        AppLogger.e(TAG, "hasSurface " + hasSurface);

        viewfinderView.setVisibility(View.VISIBLE);

        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        
        initCamera(surfaceHolder);
        
        inactivityTimer.onActivity();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the activity was only paused, the surface survives and surfaceCreated will not fire
        // again, so the camera must be opened here. Otherwise this activity registers as callback
        // and waits.
        if (hasSurface)
        {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        }
        else
        {
            //重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both are reset on each resume, so the CaptureActivityHandler created afterwards always
        // receives null formats and charset.
        decodeFormats = null;
        characterSet = null;
        
        //判断声音是否开启
        AudioManager audioService = (AudioManager)ScanBarcodePayActivity.this.getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
        {
            playBeep = false;
        }
        initBeepSound();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // The handler is stopped and nulled before the driver is closed. Nulling it lets
        // initCamera create a fresh one on the next resume, since initCamera only creates a
        // handler when the field is null.
        if (handler != null)
        {
            //quitSynchronously停止预览
            handler.quitSynchronously();
            handler = null;
        }
        //关闭摄像头，停止扫描
        CameraManager.get().closeDriver();
        // 关闭摄像头时闪光灯也随之关闭
        if (lightStatus)
        {
            lightStatus = false;
            ((TextView)findViewById(R.id.tv_ligth)).setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.smsk_icon_light_off), null, null);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Runs before super.onDestroy; both checks guard against onCreate having finished early,
        // before inactivityTimer was created.
        if (inactivityTimer != null)
        {
            inactivityTimer.shutdown();
        }
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    
    /**
     * Handler scan result
     * 
     * @param result
     * @param barcode
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode)
    {
        // Called for each successful decode. It resets inactivity, gives beep and vibration
        // feedback, and then hands the text to secondCodeSale, which either submits it or leaves
        // for another screen.
        inactivityTimer.onActivity();
        
        playBeepSoundAndVibrate();
        
        qr_code = result.getText();

        LogUtil.d(TAG, "扫描结果：" + qr_code);
        
        secondCodeSale(qr_code);
    }
    
    /**
     * Resumes scanning after a decode; it does nothing once onPause has nulled the handler.
     */
    public void continuePreview()
    {
        if (handler != null)
        {
            handler.restartPreviewAndDecode();
        }
    }
    
    private void initCamera(SurfaceHolder surfaceHolder)
    {
        try
        {
            CameraManager.get().openDriver(surfaceHolder);
            //创建预览handler
            if (handler == null)
            {
                // Created only once per camera session. decodeFormats and characterSet are null
                // here because onResume cleared them.
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }
        }
        catch (Exception ioe)
        {
            // Any failure to open the driver, not only a permissions error, ends the activity with
            // the same toast.
            toastLong("无法获取相机权限");
            finish();
            return;
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The guard keeps repeated surfaceCreated calls from opening the camera twice.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }
    
    //播放声音功能
    private void initBeepSound()
    {
        // The player is built only once and only while beeps are enabled. If loading the raw beep
        // resource throws IOException, mediaPlayer stays null and playBeepSoundAndVibrate skips
        // the sound but still vibrates.
        if (playBeep && mediaPlayer == null)
        {
            //音量键控制媒体流
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            //创建播放器
            mediaPlayer = new MediaPlayer();
            //设置音频流的类型为音乐
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try
            {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                //准备音频资源
                mediaPlayer.prepare();
            }
            catch (IOException e)
            {
                mediaPlayer = null;
            }
        }
    }
    
    /**
     * Rewinds after each playback so the next start() plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            //播放结束后回到开头
            mediaPlayer.seekTo(0);
        }
    };
    
    //播放声音和振动
    private void playBeepSoundAndVibrate()
    {
        if (playBeep && mediaPlayer != null)
        {
            //播放音频
            mediaPlayer.start();
        }
        // vibrate is always true in this class, so every decode vibrates for 200 ms.
        if (vibrate)
        {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
    
    /**
     * 二次扫码收单 .
     */
    private void secondCodeSale(String qr_code)
    {
        
        // Only codes made entirely of digits are paid here. Anything else, such as "ABC123", goes
        // to BarcodePayNoneActivity with the raw text, and this activity finishes. The empty
        // string matches this pattern and falls through to the empty check below.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(qr_code);
        if (!matcher.matches())
        {
            Intent intent = new Intent(this, BarcodePayNoneActivity.class);
            intent.putExtra("barcode", qr_code);
            startActivity(intent);
            finish();
            return;
        }
        
        if (TextUtils.isEmpty(qr_code))
        {
            toastShort("二维码为空");
            return;
        }
        
        if (TextUtils.isEmpty(amount))
        {
            toastShort("金额为空");
            return;
        }
        
        // The signature is computed over the raw code and amount, while the request body carries
        // both after Util.strToBaseString.
        String shaValue = encodeStringBySha256(qr_code, amount);
        
        JSONObject request = WebJsonHelper.webJson(
                1612,
                WebJsonHelper.SCANPAY_QUERY_CODE(Util.strToBaseString(qr_code), Util.strToBaseString(amount), latitude,
                        longitude, location_address, location_address_detail), shaValue);
        
        showProgress(this);
        
        // Passes 60 * 1000 (60000) as the first argument of the SSL task; the progress dialog
        // shown above is dismissed in both callbacks.
        VolleyHelper.getInstance().addSSLTask(60 * 1000, request, new VolleyCallBack()
        {
            
            @Override
            public void onResponse_Error(String errCode, String errMsg)
            {
                dismissProgress();
                toastShort(errMsg);
                
                Intent intent = new Intent(ScanBarcodePayActivity.this, BarcodePayFailActivity.class);
                intent.putExtra(RET_MSG, errMsg);
                intent.putExtra(RET_CODE, "");
                ScanBarcodePayActivity.this.startActivity(intent);
                
                switchPage();
                
                RemoveActivity("ScanPayAmountActivity");
                
                RemoveActivity("ScanBarcodePayActivity");
            }
            
            @Override
            public void onResponse_Body(int code, String message, JSONObject body) throws JSONException
            {
                String ret_code = "", ret_msg = "";
                dismissProgress();
                try
                {
                    ret_code = body.optString("STATUS");
                    ret_msg = body.optString("RET_MSG");
                    // Only STATUS "0" counts as success; a missing STATUS yields "" from optString
                    // and takes the failure branch.
                    if (!TextUtils.isEmpty(ret_code) && "0".equals(ret_code))
                    {//成功
                        
                        ResultBean bean = new ResultBean();
                        
                        // 金额以分为单位
                        double m_fee = 0.00;
                        
                        // FEE and AMOUNT arrive in cents and are shown in yuan with two decimals.
                        // For example, FEE "150" and AMOUNT "10000" give fee "1.50", swipe amount
                        // "100.00" and a net add_mount of 9850, shown as "98.50". A non-numeric
                        // value makes parseDouble throw, and the catch below then shows the
                        // failure page.
                        if (!TextUtils.isEmpty(body.optString("FEE")))
                        {
                            m_fee = Double.parseDouble(body.optString("FEE"));
                            
                            bean.setFee((m_fee > 0) ? String.format("%.02f", m_fee / 100) : "0.00");
                        }
                        
                        double swipe_mount = 0.00;
                        
                        if (!TextUtils.isEmpty(body.optString("AMOUNT")))
                        {
                            swipe_mount = Double.parseDouble(body.optString("AMOUNT"));
                            bean.setSwipe_mount((swipe_mount > 0) ? String.format("%.02f", swipe_mount / 100) : "0.00");
                        }
                        
                        // The net amount is set only when it is positive. A fee equal to or above
                        // the amount leaves add_mount unset on the bean.
                        double add_mount = swipe_mount - m_fee;
                        
                        if (add_mount > 0)
                        {
                            bean.setAdd_mount((swipe_mount > 0) ? String.format("%.02f", add_mount / 100) : "0.00");
                        }
                        
                        // The order number is copied only when AMOUNT is present, even though it
                        // is read from ORDER_ID.
                        if (!TextUtils.isEmpty(body.optString("AMOUNT")))
                        {
                            bean.setOrder_no(body.optString("ORDER_ID"));
                        }
                        
                        Intent intent = new Intent(mContext, BarcodePaySuccessActivity.class);
                        intent.putExtra("ResultBean", bean);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(ScanBarcodePayActivity.this, BarcodePayFailActivity.class);
                        intent.putExtra(RET_MSG, ret_msg);
                        intent.putExtra(RET_CODE, ret_code);
                        ScanBarcodePayActivity.this.startActivity(intent);
                        
                        switchPage();
                    }
                    
                    // Runs after both the success and failure branches, clearing the amount-entry
                    // and scan screens from the stack.
                    RemoveActivity("ScanPayAmountActivity");
                    
                    RemoveActivity("ScanBarcodePayActivity");
                }
                catch (Exception e)
                {
                    // Reached when parsing the body throws. ret_code and ret_msg hold whatever was
                    // read before the exception, or "" if nothing was.
                    Intent intent = new Intent(ScanBarcodePayActivity.this, BarcodePayFailActivity.class);
                    intent.putExtra(RET_MSG, ret_msg);
                    intent.putExtra(RET_CODE, ret_code);
                    ScanBarcodePayActivity.this.startActivity(intent);
                    
                    switchPage();
                    
                    // This path removes "BarcodePayActivity" rather than "ScanPayAmountActivity",
                    // unlike the other two exits.
                    RemoveActivity("BarcodePayActivity");
                    
                    RemoveActivity("ScanBarcodePayActivity");
                }
            }
        });
        
    }
    
    /**
     * Joins the customer id, code, amount and a fixed suffix with "|". It hashes the result with
     * SHA256Util, upper-cases the hash string, and returns it after Util.strToBaseString. The
     * fields must stay in this order for the same inputs to give the same signature.
     */
    private String encodeStringBySha256(String qr_code, String amount2)
    {
        StringBuffer strBuffer = new StringBuffer();
        
        strBuffer.append(AccountManager.getInstance().getCustomerId()).append("|").append(qr_code).append("|")
                .append(amount2).append("|").append("SCANPAY_SIGN_KEY_PLACEHOLDER");
        
        String temp = SHA256Util.getSHA256StrJava(strBuffer.toString());
        
        return Util.strToBaseString(temp.toUpperCase());
    }
}

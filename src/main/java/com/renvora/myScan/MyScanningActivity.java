/*
 * Runs the camera scan for this screen: the camera opens once the preview surface exists, a
 * CaptureActivityHandler decodes frames and calls handleDecode, and pausing stops the handler and
 * closes the camera. hasSurface links the surface callbacks to onResume, and handler is null
 * whenever the camera is closed. A torch button switches the light, and its state is reset to off
 * on every pause.
 */
package com.renvora.myScan;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.BaseScanningActivity;
import com.renvora.view.CustomDialog;
import com.renvora.zxing.camera.CameraManager;
import com.renvora.zxing.decoding.CaptureActivityHandler;
import com.renvora.zxing.decoding.InactivityTimer;
import com.renvora.zxing.view.ViewfinderView;

/**
 * 扫一扫 of the "mine" page. A scanned web address opens in the H5 page; any other text is shown
 * in a dialog, and scanning goes on after it is closed.
 */
public class MyScanningActivity extends BaseScanningActivity implements SurfaceHolder.Callback {

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private InactivityTimer inactivityTimer;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera at
     * once or wait for the surface.
     */
    private boolean hasSurface;
    /**
     * Reset with its icon in onPause, when the camera is closed, so the next press turns the light
     * on.
     */
    private boolean lightStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice_scanning);
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText(R.string.uiv_my_scan_title);
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs before the camera is used in initCamera and by the torch button, which all go
        // through CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        final TextView light = (TextView) findViewById(R.id.tv_ligth);
        light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lightStatus) {
                    CameraManager.get().closeLight();
                    light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.smsk_icon_light_off), null, null);
                } else {
                    CameraManager.get().openLight();
                    light.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.smsk_icon_light_on), null, null);
                }
                // Flipped after the call, so it records the state just set, matching the icon.
                lightStatus = !lightStatus;
            }
        });
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Back from a pause the surface can still exist and surfaceCreated will not fire again, so
        // the camera opens here; otherwise surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Needed by old Android versions for a camera preview surface; newer ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops decoding before the camera closes; nulling handler makes restartScan and
            // getHandler see no running scan.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        lightStatus = false;
        ((TextView) findViewById(R.id.tv_ligth)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.smsk_icon_light_off), null, null);
    }

    @Override
    protected void onDestroy() {
        // Stopped only here, since the timer lives for the whole screen across pauses.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            // A handler that already exists is kept, so opening again does not start a second
            // decoder.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, null, null);
            }
        } catch (Exception e) {
            toastLong(getString(R.string.uiv_camera_unavailable));
            finish();
        }
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        viewfinderView.setStopDraw();
        String text = result.getText();
        // An empty read goes straight back to scanning with no dialog.
        if (TextUtils.isEmpty(text)) {
            restartScan();
        } else if (text.regionMatches(true, 0, "http://", 0, 7) || text.regionMatches(true, 0, "https://", 0, 8)) {
            H5Activity.newInstance(this, getString(R.string.uiv_my_scan_title), text);
            // Finishing means back from the page returns to the screen before the scanner.
            finish();
        } else {
            CustomDialog dialog = new CustomDialog.Builder(this)
                    .setTitle(getString(R.string.uiv_scan_result))
                    .setMessage(text)
                    .setPositiveButton(getString(R.string.uiv_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            restartScan();
                        }
                    })
                    .create();
            // Not cancelable, so the only way out is the button, which always restarts the scan.
            dialog.setCancelable(false);
            // A read that arrives while the screen is closing shows no dialog.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    private void restartScan() {
        if (handler != null) {
            // Asks the handler to decode the preview again; does nothing while paused, when
            // handler is null.
            handler.sendEmptyMessage(R.id.restart_preview);
        }
    }

    @Override
    public Handler getHandler() {
        // Null while the camera is closed.
        return handler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guarded so the camera opens once per surface even if the callback repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause; this only makes the next onResume wait for a new
        // surface.
        hasSurface = false;
    }
}

/*
 * Lets the user pick front and back ID images from the gallery, shrinks each one and keeps it as a
 * base64 JPEG data URI string. Submit sends both strings with the customer id. On success it opens
 * AuthLoan2Activity and closes this screen. The request code given to the picker decides which
 * side a result fills, and a new pick for a side replaces the earlier image.
 */
package com.renvora.loan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loan application step for a missing or expired ID card: the user picks photos of the front and
 * the back, they are sent (LOAN_ID_CARD_AUTH) and the application goes on to AuthLoan2Activity.
 */
public class UploadIdPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix that makes each encoded image a data URI; the server receives the whole string.
     */
    private static final String IMAGE_TITLE = "data:image/jpg;base64,";
    /**
     * onActivityResult uses these codes to choose which side the picked image fills.
     */
    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;
    /** Longest side of the uploaded images, in pixels. */
    private static final int MAX_SIDE = 1280;

    private ImageView ivFront;
    private ImageView ivBack;
    /**
     * Stays null until a photo for that side decodes; submit refuses while either side is null.
     */
    private String frontBase64;
    private String backBase64;

    public static Intent getLoanInstance(Context context) {
        return new Intent(context, UploadIdPhotoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_upload_id_photo);
        ((TextView) findViewById(R.id.title)).setText(R.string.uibase_title_upload_id_photo);
        ivFront = (ImageView) findViewById(R.id.uibase_id_front);
        ivBack = (ImageView) findViewById(R.id.uibase_id_back);
        ivFront.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        findViewById(R.id.uibase_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uibase_id_front:
                pickPhoto(REQUEST_FRONT);
                break;
            case R.id.uibase_id_back:
                pickPhoto(REQUEST_BACK);
                break;
            case R.id.uibase_btn_submit:
                // The front is checked first, so with both missing only the front message appears.
                if (frontBase64 == null) {
                    toastShort(getString(R.string.uibase_id_front_missing));
                } else if (backBase64 == null) {
                    toastShort(getString(R.string.uibase_id_back_missing));
                } else {
                    upload();
                }
                break;
        }
    }

    private void pickPhoto(int requestCode) {
        // The gallery is not the app going to the background.
        AppForegroundStateManager.getInstance().addExcludeActivity(UploadIdPhotoActivity.class);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removed on every result, including a cancelled pick, before any early return.
        AppForegroundStateManager.getInstance().removeExcludeActivity(UploadIdPhotoActivity.class);
        // A cancelled or empty pick leaves the earlier image of that side untouched.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = decode(data.getData());
        } catch (IOException e) {
            // A read failure ends the same way as an undecodable image: the unreadable-photo
            // toast.
            AppLogger.e(e.toString());
            bitmap = null;
        }
        if (bitmap == null) {
            toastShort(getString(R.string.uibase_photo_unreadable));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 80; the bitmap itself stays shown in the image view.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the base64 text on one line, with no line breaks inside the JSON value.
        String base64 = IMAGE_TITLE + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        if (requestCode == REQUEST_FRONT) {
            frontBase64 = base64;
            ivFront.setImageBitmap(bitmap);
        } else if (requestCode == REQUEST_BACK) {
            backBase64 = base64;
            ivBack.setImageBitmap(bitmap);
        }
    }

    /**
     * Reads the picked image scaled down by powers of two to at most MAX_SIDE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        // First pass reads only the dimensions. The stream is consumed by it, so it is opened
        // again for the real decode.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side, divided by it (integer division), is at
        // most 1280. Example: 4000x3000 gives 4000, then 2000, then 1000, so it stops at 4 and
        // yields about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        // Can be null when the content is not a decodable image; the caller treats that as
        // unreadable.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    private void upload() {
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("ID_FRONT", frontBase64);
            params.put("ID_BACK", backBase64);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // The progress stays up until one of the two callbacks dismisses it.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.LOAN_ID_CARD_AUTH, params), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                // Errors only show the server message; the user stays here with both images kept
                // and can submit again.
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                // The reply body is not read; any successful reply moves the application on.
                startActivity(new Intent(UploadIdPhotoActivity.this, AuthLoan2Activity.class));
                switchPage();
                // Finishing removes this step, so going back from AuthLoan2Activity does not
                // return here.
                finish();
            }
        });
    }
}

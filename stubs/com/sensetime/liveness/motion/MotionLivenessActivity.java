// Stand-in for the liveness-check screen of the face SDK (com.sensetime.liveness.motion): a plain
// screen, built in code, that photographs the user's face with the device's camera app and leaves
// the photo as the only JPEG in RESULT_PATH, then returns RESULT_OK; its cancel button or Back
// returns RESULT_CANCELED. No motion is checked, so the callers' extras (extra_difficulty,
// extra_voice, extra_sequences) are not used.
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MotionLivenessActivity extends Activity {

    /**
     * Folder (ending in "/") holding the face photo of the last passed check.
     */
    public static final String RESULT_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/liveness/result/";

    private static final int REQUEST_PHOTO = 1;
    private static final String FACE_IMAGE = "face.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView tips = new TextView(this);
        tips.setGravity(Gravity.CENTER);
        tips.setText("请正对手机，拍摄一张本人正脸照片");
        layout.addView(tips);

        Button take = new Button(this);
        take.setText("拍照");
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        layout.addView(take);

        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    private void takePhoto() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
        } catch (ActivityNotFoundException | SecurityException e) {
            // No camera app, or the camera permission is not granted.
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A photo from the camera app (its "data" thumbnail) passes the check; a cancelled photo leaves
     * this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = data.getParcelableExtra("data");
        if (photo == null) {
            return;
        }
        if (saveFace(photo)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties RESULT_PATH of earlier files and writes the photo there.
     */
    private boolean saveFace(Bitmap photo) {
        File dir = new File(RESULT_PATH);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, FACE_IMAGE))) {
            return photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}

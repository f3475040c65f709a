// Stand-in for the ID-card OCR SDK (com.intsig.idcardscan.sdk): a plain screen, built in code, that
// shows the caller's tip ("EXTRA_KEY_TIPS"), lets the user say which side of the card is shown and
// photographs it with the device's camera app. The photo is written as a JPEG into the folder given
// in "EXTRA_KEY_IMAGE_FOLDER", and the fields of that side come from this stand-in's settings file
// idcard.properties (a class-path resource beside this class). Returns RESULT_OK with a ResultData
// in "EXTRA_KEY_RESULT", or RESULT_CANCELED without data. Frame colours, app key and the
// complete-card option are not used.
package com.intsig.idcardscan.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ISCardScanActivity extends Activity {

    private static final int REQUEST_PHOTO = 1;
    private static final String STATE_FRONT = "front";
    private static final String IMAGE_NAME = "trim.jpg";

    private boolean mFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFront = savedInstanceState.getBoolean(STATE_FRONT, true);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView tips = new TextView(this);
        tips.setGravity(Gravity.CENTER);
        tips.setText(getIntent().getStringExtra("EXTRA_KEY_TIPS"));
        layout.addView(tips);

        Button front = new Button(this);
        front.setText("拍摄正面");
        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(true);
            }
        });
        layout.addView(front);

        Button back = new Button(this);
        back.setText("拍摄反面");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(false);
            }
        });
        layout.addView(back);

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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FRONT, mFront);
    }

    private void takePhoto(boolean front) {
        mFront = front;
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
        } catch (ActivityNotFoundException | SecurityException e) {
            // No camera app, or the camera permission is not granted.
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A photo from the camera app (its "data" thumbnail) ends the scan; a cancelled photo leaves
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
        File image = saveImage(photo);
        if (image == null) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Properties card = loadCard();
        ResultData result;
        if (mFront) {
            result = new ResultData(true, card.getProperty("name"), card.getProperty("sex"),
                    card.getProperty("national"), card.getProperty("birthday"), card.getProperty("address"),
                    card.getProperty("id"), null, null, image.getAbsolutePath());
        } else {
            result = new ResultData(false, null, null, null, null, null, null,
                    card.getProperty("issueauthority"), card.getProperty("validity"), image.getAbsolutePath());
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_RESULT", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Writes the photo into the caller's folder (the app's cache folder when none is given).
     */
    private File saveImage(Bitmap photo) {
        String folder = getIntent().getStringExtra("EXTRA_KEY_IMAGE_FOLDER");
        File dir = folder != null ? new File(folder) : getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File image = new File(dir, IMAGE_NAME);
        try (FileOutputStream out = new FileOutputStream(image)) {
            if (!photo.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return image;
    }

    /**
     * The card fields of idcard.properties; empty when the file is missing.
     */
    private Properties loadCard() {
        Properties card = new Properties();
        InputStream in = ISCardScanActivity.class.getResourceAsStream("idcard.properties");
        if (in == null) {
            return card;
        }
        try (InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
            card.load(reader);
        } catch (IOException e) {
            card.clear();
        }
        return card;
    }
}

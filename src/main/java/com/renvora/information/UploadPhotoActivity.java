/*
 * Lets the user replace the profile head photo with a camera shot or a gallery image, cropped by
 * the system crop screen to a 300 by 300 square. onClick launches the camera (once camera
 * permission is granted) or the gallery picker. onActivityResult routes each result by request
 * code to startPhotoZoom and then to setPicToView, which copies the crop to the shared head-photo
 * path, uploads it as a base64 data URI and deletes the copy. imagePath must outlive a possible
 * activity restart while the camera is open, so it travels through the instance-state bundle. The
 * shown photo is rebuilt from the account's stored base64 string on every start and after each
 * successful upload.
 */
package com.renvora.information;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.PermissionUtil;
import com.renvora.view.CircleImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout select_photo_from_gallery, take_photo;
    private CircleImageView iv_photo;
    /**
     * Prefix put before the base64 JPEG on upload; initHeadView strips the same literal before
     * decoding.
     */
    private final String IMAGE_TITLE = "data:image/jpg;base64,";
    /**
     * The three request codes let onActivityResult tell gallery, camera and crop results apart.
     */
    private final int REQUEST_SELECT_PIC = 1; //从相册获取照片
    private final int REQUEST_TAKE_PHOTO = 2;//拍照
    private final int REQUEST_ZOOM = 3;//裁剪
    /**
     * Set true after a camera result and false after a gallery result.
     */
    boolean isClickCamera = false;
    private Bitmap selectedBitmap;
    /**
     * Fixed output file for the crop screen, so each crop overwrites the previous one.
     */
    String cropFilePath = Constants.local_file + "temp.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output file when the activity was recreated while the camera was
        // open; otherwise imagePath would be null when the camera result arrives.
        if (savedInstanceState != null && savedInstanceState.getString("imagePath") != null) {
            imagePath = new File(savedInstanceState.getString("imagePath"));
        }
        setContentView(R.layout.information_upload_photo_activity);
        mContext = this;
        findView();
        init();
        mStackList.add(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagePath != null) {
            outState.putString("imagePath", imagePath.getPath());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the camera, gallery or crop screen redraws the
        // photo from the account data.
        initHeadView();
    }

    private void findView() {
        iv_photo = (CircleImageView) findViewById(R.id.upload_pic);
        select_photo_from_gallery = (RelativeLayout) findViewById(R.id.gallery_photo);
        take_photo = (RelativeLayout) findViewById(R.id.take_photo);
    }

    /**
     * 初始化控件
     */
    private void init() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.information_upload_photo));

        select_photo_from_gallery.setOnClickListener(this);
        take_photo.setOnClickListener(this);
    }

    private void initHeadView() {
        //设置头像
        String photoBase64 = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
        try {
            if (!TextUtils.isEmpty(photoBase64) && ImageUtil.GenerateImage(photoBase64, Constants.headPhotoPath)) {
                // The file is decoded into the view and then deleted, so the head-photo path holds
                // a file only briefly; savePhotoToLocal reuses the same path for uploads.
                iv_photo.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath).getPath()));
                //删除原有的图片
                File oldPhoto = new File(Constants.headPhotoPath);
                if (oldPhoto.exists()) oldPhoto.delete();
            } else {
                // An empty stored photo or a failed write shows the default drawable.
                iv_photo.setImageResource(R.drawable.touxiang);
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
    }

    /**
     * 处理事件相应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                //拍照上传
                new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            toTakePhoto();
                        } else {
                            PermissionUtil.showCameraNoti(UploadPhotoActivity.this);
                        }
                    }
                });

                break;
            case R.id.gallery_photo:
                // Registers this class with AppForegroundStateManager before leaving for another
                // app; onActivityResult removes it again for every request code.
                AppForegroundStateManager.getInstance().addExcludeActivity(UploadPhotoActivity.class);

                //从相册中选取头像
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // ACTION_PICK on the external images collection returns the chosen image's content
                // Uri in the result Intent.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_SELECT_PIC);
                break;
        }
    }

    /**
     * Set before each camera launch and read when its result arrives; onSaveInstanceState keeps it
     * across recreation.
     */
    File imagePath;
    Uri uriForFile;

    private void toTakePhoto() {
        AppForegroundStateManager.getInstance().addExcludeActivity(UploadPhotoActivity.class);

        // A timestamp name gives each capture its own file, e.g. a clock reading of 123456 ms
        // names it 123456.jpg.
        imagePath = new File(Constants.local_file, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uriForFile = FileProvider.getUriForFile(this, "com.prisator.feishua.fileprovider", imagePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        } else {
            uriForFile = Uri.fromFile(imagePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        }
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppForegroundStateManager.getInstance().removeExcludeActivity(UploadPhotoActivity.class);
        switch (requestCode) {
            case REQUEST_SELECT_PIC:
                isClickCamera = false;
                // A cancelled pick returns null data, and nothing further happens.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;

            case REQUEST_TAKE_PHOTO:
                isClickCamera = true;
                // Any result but a cancel goes to the crop step, which reads the file named in
                // imagePath, because the camera writes there and returns no data.
                if (resultCode != RESULT_CANCELED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The Uri is rebuilt from imagePath instead of reusing the field, because
                        // uriForFile is not kept in the instance state.
                        uriForFile = FileProvider.getUriForFile(this, "com.prisator.feishua.fileprovider", imagePath);
                    } else {
                        uriForFile = Uri.fromFile(imagePath);
                    }
                    startPhotoZoom(uriForFile);
                }
                break;

            case REQUEST_ZOOM:
                // Only the presence of data is checked; the cropped image is read from
                // cropFilePath, where the crop screen was told to write.
                if (data != null) {
                    setPicToView(cropFilePath);
                }
                break;
        }
    }

    /**
     * Decodes the cropped file, copies it to the head-photo path, uploads that copy and then
     * removes it; a file that fails to decode stops here with no upload.
     */
    private void setPicToView(String cropFilePath) {
        if (!TextUtils.isEmpty(cropFilePath)) {
            selectedBitmap = BitmapFactory.decodeFile(cropFilePath);
            if (selectedBitmap != null) {
                savePhotoToLocal(selectedBitmap);
                //图片上传
                if (new File(Constants.headPhotoPath).exists()) {
                    updateHeadPhoto();
                }
                //删除原有的图片
                File oldPhoto = new File(Constants.headPhotoPath);
                // Deleting here does not cut the upload short, because updateHeadPhoto has already
                // read the file into a base64 string before queuing the request.
                if (oldPhoto.exists()) oldPhoto.delete();
            }
        }
    }

    /**
     * 调用系统裁剪方法
     */
    public void startPhotoZoom(Uri uri) {
        // The crop screen writes into cropFilePath, so its folder is created first.
        File file = new File(cropFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        Uri outUri = null;
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outUri = Uri.fromFile(new File(cropFilePath));
        } else {
            outUri = Uri.fromFile(new File(cropFilePath));
        }
        intent.setDataAndType(uri, "image/*");
        // These extras ask for a 1:1 crop scaled to 300 by 300 pixels, written as JPEG to outUri
        // rather than returned in the result Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);//图片宽高
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);//存放位置
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_ZOOM);
    }

    /**
     * 保存图片至本地
     */
    private void savePhotoToLocal(Bitmap bmp) {
        // With no mounted external storage nothing is written, and setPicToView then skips the
        // upload.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        FileOutputStream fos = null;
        new File(Constants.local_file).mkdirs();
        File cropPhoto = new File(Constants.headPhotoPath);
        // Any earlier file is removed so the new JPEG fully replaces it.
        if (cropPhoto.exists()) {
            cropPhoto.delete();
        }
        try {
            fos = new FileOutputStream(Constants.headPhotoPath);
            // Quality 100 keeps full JPEG quality, which also sets the size of the base64 string
            // sent.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传头像
     */
    private void updateHeadPhoto() {
        // Reads the saved file into base64 and adds IMAGE_TITLE, giving the same data-URI form
        // that initHeadView strips.
        final String base64PicStr = IMAGE_TITLE + ImageUtil.picToBase64(Constants.headPhotoPath);
        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with whatever
            // params holds.
            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("USERIMG", base64PicStr);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject js = WebJsonHelper.webJson(CommandBean.SUPPLY_INFORMATION, params);
        showProgress(this);
        // The request runs asynchronously; both callbacks dismiss the progress dialog.
        VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                toastShort(msg);
            }

            @Override
            public void onResponse_Body(int code, String targetClass, JSONObject json) throws JSONException {
                dismissProgress();
                String message = "";
                try {
                    // A missing MESSAGE key leaves an empty toast, and the photo is still stored
                    // as accepted.
                    message = json.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toastShort(message);
                // The local account copy takes the new data URI, and initHeadView redraws from it.
                AccountManager.getInstance().bInfo.setHEADPHOTO(base64PicStr);
                initHeadView();
            }
        });
    }
}

/*
 * Shows one product's price and detail picture fetched from the server, and opens
 * CreateOrderActivity when the buy button is pressed. The product ID arrives in the GOODSID extra.
 * getData sends a GOODS_DETAIL request with that ID and, on success, parses the reply into
 * GoodsDetailBean with Gson. The detail image arrives as base64 text. It is written to a local
 * file, decoded, and cut into three horizontal strips shown in three ImageViews. The buy button
 * stays disabled until a non-null reply has filled bean, and onDestroy recycles the strips and the
 * decoded source.
 */
package com.renvora.deviceOrder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.GoodsDetailBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.OverScrollView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GoodsDetailActivity";
    /**
     * 标题
     */
    private TextView mTitle;
    /**
     * 商品价格
     */
    private TextView mSinglePrice;
    /**
     * 立即购买按钮
     */
    private Button mComBuyBtn;
    /**
     * 图片说明 ImageView
     */
    private ImageView mDetail_ImageView;
    /**
     * Three stacked views that show, top to bottom, one third each of the detail image.
     */
    private ImageView mDetail_ImageView1;
    private ImageView mDetail_ImageView2;
    private ImageView mDetail_ImageView3;

    private LinearLayout mImage_layout;

    private OverScrollView ad_srcollView;
    /**
     * 商品详情类
     */
    private GoodsDetailBean bean;
    /**
     * 商品的ID
     */
    String GoodsID;
    /**
     * 头
     */
    private final String IMAGE_TITLE = "data:image/jpeg;base64,";

    /**
     * Strips cut from tempmap, kept in fields so onDestroy can recycle them.
     */
    Bitmap bitmap1;
    Bitmap bitmap2;
    Bitmap bitmap3;
    /**
     * Decoded full detail image that the three strips are cut from; no view shows it directly.
     */
    Bitmap tempmap;

    /**
     * Always two decimals: a price of "12.5" is shown as "12.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_layout);
        initView();
        // Runs before any image has loaded, so the bitmap fields are still null; only drawables
        // already set on the three views are released.
        setDefaultnull();
        getData();

    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key matches the extra GoodsListActivity puts on its intent; GoodsID stays null
            // when the extra is absent.
            GoodsID = intent.getStringExtra("GOODSID");
            AppLogger.d("JAMY", GoodsID + "");
        }
        ad_srcollView = (OverScrollView) findViewById(R.id.ad_srcollView);
        mTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        mImage_layout = (LinearLayout) findViewById(R.id.image_layout);
        mSinglePrice = (TextView) findViewById(R.id.tv_total_price);
        mComBuyBtn = (Button) findViewById(R.id.btn_com_buy);
        // Disabled until the detail reply arrives, because onClick reads from bean.
        mComBuyBtn.setEnabled(false);

        mDetail_ImageView1 = (ImageView) findViewById(R.id.image_detail1);
        mDetail_ImageView2 = (ImageView) findViewById(R.id.image_detail2);
        mDetail_ImageView3 = (ImageView) findViewById(R.id.image_detail3);

        mComBuyBtn.setOnClickListener(this);
        mTitle.setText("商品详情");

    }

    private void getData() {
        JSONObject jb = WebJsonHelper.webJson(CommandBean.GOODS_DETAIL, WebJsonHelper.getGOoodsDetail(GoodsID));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jb, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                Toast.makeText(GoodsDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int status, String message, JSONObject item) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", String.valueOf(item));
                // A null body closes the progress dialog but leaves the button disabled and the
                // page empty.
                if (item == null) {
                    return;
                }
                mComBuyBtn.setEnabled(true);
                String s = item.toString();
                Gson gson = new Gson();
                bean = gson.fromJson(s, GoodsDetailBean.class);
                // parseDouble throws for a missing or non-numeric price; with "99" the label reads
                // "￥99.00/台".
                String d = df.format(Double.parseDouble(bean.getGOODSPRICE()));
                mSinglePrice.setText("￥" + d + "/台");
                // The file name is fixed, so each load overwrites the previous detail image on
                // disk.
                String path = Constants.local_file + "gooddetail.jpg";
                // Strips the data-URI header so that only the base64 payload is written.
                String img = getImageStr(bean.getGOODSDETAIL_IMG());
                AppLogger.d("rece", img);
                // The image views are filled only if the file was written; otherwise they keep
                // whatever they showed.
                boolean succ = ImageUtil.GenerateImage(img, path);
                if (succ) {
                    AppLogger.d("JAMY", "JAMY");
                    // 详情图按高度三等分，分别显示在三个 ImageView 中
                    tempmap = ImageUtil.decodeSampledBitmapFromNet(path, 480, 840);
                    // Each strip is a third of the height, rounded down. For 840 rows the strips
                    // start at 0, 280 and 560, each 280 tall. For 841 rows the same offsets apply
                    // and row 840 is left out.
                    bitmap1 = Bitmap.createBitmap(tempmap, 0, 0, tempmap.getWidth(), tempmap.getHeight() / 3);
                    bitmap2 = Bitmap.createBitmap(tempmap, 0, tempmap.getHeight() / 3, tempmap.getWidth(), tempmap.getHeight() / 3);
                    bitmap3 = Bitmap.createBitmap(tempmap, 0, tempmap.getHeight() * 2 / 3, tempmap.getWidth(), tempmap.getHeight() / 3);

                    mDetail_ImageView1.setImageBitmap(bitmap1);
                    mDetail_ImageView2.setImageBitmap(bitmap2);
                    mDetail_ImageView3.setImageBitmap(bitmap3);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_com_buy) {
            Intent intent = new Intent(GoodsDetailActivity.this, CreateOrderActivity.class);
            // bean is non-null here because the button is enabled only after bean is set; the ID
            // goes both into the intent extra and to AccountManager.
            intent.putExtra("goodsid", bean.getGOODSID());
            AccountManager.getInstance().setGoodsid(bean.getGOODSID());
            AppLogger.d("JAMY", bean.getGOODSID());

            startActivity(intent);
            switchPage();
        }
    }

    /*
     * 过滤图片的流
     */
    private String getImageStr(String getImage) {
        // Keeps the text after the last comma: "data:image/jpeg;base64,AAA" gives "AAA", and text
        // with no comma comes back whole. A lone "," splits into an empty array, hence the ""
        // fallback; a null argument throws.
        String[] parts = getImage.split(",");
        if (parts.length != 0) {
            return parts[parts.length - 1];
        }

        return "";
    }

    @Override
    protected void onDestroy() {
        // Each view's bitmap is recycled and detached before the fields are recycled; tempmap is
        // shown by no view, so it is freed only here.
        super.onDestroy();
        if (mDetail_ImageView1 != null) {
            releaseImageViewResouce(mDetail_ImageView1);
        }
        if (mDetail_ImageView2 != null) {
            releaseImageViewResouce(mDetail_ImageView2);
        }
        if (mDetail_ImageView3 != null) {
            releaseImageViewResouce(mDetail_ImageView3);
        }
        if (bitmap1 != null) {
            bitmap1.recycle();
        }
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        if (bitmap3 != null) {
            bitmap3.recycle();
        }
        if (tempmap != null) {
            tempmap.recycle();
        }
        System.gc();

    }

    /**
     * Same cleanup as onDestroy, called from onCreate before any bitmap field has been assigned.
     */
    private void setDefaultnull() {
        if (mDetail_ImageView1 != null) {
            releaseImageViewResouce(mDetail_ImageView1);
        }
        if (mDetail_ImageView2 != null) {
            releaseImageViewResouce(mDetail_ImageView2);
        }
        if (mDetail_ImageView3 != null) {
            releaseImageViewResouce(mDetail_ImageView3);
        }
        if (bitmap1 != null) {
            bitmap1.recycle();
        }
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        if (bitmap3 != null) {
            bitmap3.recycle();
        }
        if (tempmap != null) {
            tempmap.recycle();
        }
        System.gc();
    }

    /**
     * 释放ImageView的资源
     */
    public void releaseImageViewResouce(ImageView imageView) {
        // Only BitmapDrawable contents are recycled; other drawable types stay on the view. Any
        // exception is swallowed, so cleanup never stops the caller.
        if (imageView == null)
            return;
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Detaches the recycled bitmap from the view, and clearing the callback drops the
                // drawable's link back to it.
                imageView.setImageBitmap(null);
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        } catch (Exception e) {
        }
    }

}

/*
 * Lists products fetched from the server, one image per row, and opens GoodsDetailActivity for the
 * tapped product. getData sends a GOODS_LIST request and parses the reply into goodsBean with
 * Gson. Only then is the adapter attached to the ListView, so no rows appear before the reply and
 * none after a request error. The inner GoodsAdapter reads rows straight from goodsBean. Each
 * getView call writes the row's base64 image to a local file and decodes it back into the row's
 * ImageView.
 */
package com.renvora.deviceOrder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.renvora.deviceOrder.bean.GoodsBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示商品列表页面
 */
public class GoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "GoodsListActivity";
    /**
     * 标题
     */
    private TextView mTitle;

    /**
     * ListView
     */
    private ListView mListView;

    private GoodsAdapter adapter;

    /**
     * Holds the whole list reply; it is null until the reply arrives, and getCount treats null as
     * zero rows.
     */
    private GoodsBean goodsBean;

    /**
     * 读取本地图片的头
     */
    private final String IMAGE_TITLE = "data:image/jpeg;base64,";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_list_layout);
        initView();
        getData();
    }

    private void initView() {
        mTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        mListView = (ListView) findViewById(R.id.lv_good);
        mTitle.setText("商品");
        // Created here but attached to the ListView only in onResponse_Body.
        adapter = new GoodsAdapter();
        mListView.setOnItemClickListener(this);

    }

    private void getData() {
        JSONObject jb = WebJsonHelper.webJson(CommandBean.GOODS_LIST, WebJsonHelper.MPOS_CONSUME());
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jb, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                Toast.makeText(GoodsListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int status, String message, JSONObject item) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", String.valueOf(item));
                Gson gson = new Gson();
                // A null body leaves goodsBean as it was, yet the adapter is still attached below.
                if (item != null) {
                    String s = item.toString();
                    goodsBean = gson.fromJson(s, GoodsBean.class);
                }

                mListView.setAdapter(adapter);
            }
        });
    }

    class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null bean or a null list both give zero rows rather than an exception.
            if (goodsBean == null || goodsBean.getGOODS() == null) {
                return 0;
            } else {
                return goodsBean.getGOODS().size();
            }

        }

        @Override
        public Object getItem(int position) {

            // Has no bounds check; positions come from the ListView, which keeps them below
            // getCount.
            return goodsBean.getGOODS().get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports ID 0, so onItemClick uses the position rather than the id.
            return 0;
        }

        @Override
        public View getView(int position, View mConvertView, ViewGroup parent) {
            ListItemView viewholder = null;
            View view = null;
            // Inflates a row only when the ListView has none to reuse; reused rows carry their
            // holder in the view tag.
            if (mConvertView == null) {
                viewholder = new ListItemView();
                view = LayoutInflater.from(GoodsListActivity.this)
                        .inflate(R.layout.goods_item, null);
                viewholder.mlistImage = (ImageView) view.findViewById(R.id.list_image);
                view.setTag(viewholder);
            } else {
                view = mConvertView;
                viewholder = (ListItemView) view.getTag();
            }
            // Every row writes to this one file and decodes it right away, so each call replaces
            // the previous row's image on disk.
            String path = Constants.local_file + "goods.JPG";
            Log.e("test==================", "" + path);

            AppLogger.d("JAMY", goodsBean.getGOODS().get(position).getIMG());

            // getImageStr drops the data-URI header before the payload is written.
            boolean succ = ImageUtil.GenerateImage(getImageStr(goodsBean.getGOODS().get(position).getIMG()), path);

            // If the write fails, the row shows the placeholder image.
            if (succ) {
                Bitmap bt = BitmapFactory.decodeFile(path);
                viewholder.mlistImage.setImageBitmap(bt);
            } else {
                viewholder.mlistImage.setImageResource(R.drawable.image_place_holder);
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
        // GOODSID is the key GoodsDetailActivity reads; the same ID also goes to AccountManager.
        intent.putExtra("GOODSID", goodsBean.getGOODS().get(postion).getGOODSID());

        AccountManager.getInstance().setGoodsid(goodsBean.getGOODS().get(postion).getGOODSID());

        startActivity(intent);
        switchPage();

    }

    /**
     * View holder kept in each row's tag, so reused rows skip findViewById.
     */
    public static final class ListItemView { // 自定义控件集合

        ImageView mlistImage;

    }

    //字符串的前缀：data:image/jpeg;base64,(注意有一个逗号)

    /*
     * 过滤图片的流
     */
    private String getImageStr(String getImage) {
        // Returns the text after the last comma: "data:image/jpeg;base64,AAA" gives "AAA", a
        // string with no comma comes back unchanged, and a null argument throws.
        String[] parts = getImage.split(",");
        if (parts.length != 0) {
            return parts[parts.length - 1];
        }

        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();

    }
}

/*
 * Shows the detail screen for one advertisement. onCreate reads the ad id and list position from
 * the launching intent and binds the views. It then looks the id up in the account manager's
 * cached ad list to load the ad's large image and decide whether the enter button appears. Tapping
 * enter opens the order-creation screen with the ad id and the ad's address as the goods id.
 */
package com.renvora.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bean.ADBean;
import com.renvora.deviceOrder.activity.CreateOrderActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.OverScrollView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	广告详情页面
 */
public class ADActivity extends BaseActivity implements View.OnClickListener{
	
	/**广告ID**/
	private String adId;
	private Button enter_btn;
	/**广告图**/
	private ImageView ad_iv,ad_iv2,ad_iv3;
	
	/**
	 * Address of the matched ad, passed on as the goods id when the enter button is tapped; it
	 * stays null until initADData finds a match.
	 */
	private String adAddress;

	/**广告列表的位置**/
	private int position;
	private OverScrollView ad_srcollView;
	private LinearLayout ad_ll_layout;
	private Bitmap bigADBit;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout_ad);
		
		Bundle bundle = getIntent().getExtras();
		adId = bundle.getString("ADID");
		position = bundle.getInt("position", -1);
		
		// initView must run before initADData, because initADData uses ad_srcollView, ad_iv and
		// enter_btn, which are found here.
		initView();
		initADData();
		init();
		mStackList.add(this);
	}

	private void initADData() {
		List<ADBean> adList = AccountManager.getInstance().adInfo.getADInfo();
		// Every entry whose id equals adId is applied, so with duplicate ids the last one's
		// address wins; with no match, the scroll view and button keep their layout state.
		for(final ADBean ad:adList){
			if(adId.equals(ad.getId())){
				this.adAddress = ad.getAddress();
				ad_srcollView.setVisibility(View.VISIBLE);
				// Glide loads the big image only when the URL is non-empty and matches the web URL
				// pattern; otherwise ad_iv shows whatever the layout gives it.
				if(!TextUtils.isEmpty(ad.getBigImg())&&Patterns.WEB_URL.matcher(ad.getBigImg()).matches()){
					Glide.with(ADActivity.this).load(ad.getBigImg()).into(ad_iv);
				}
				// Any tag other than exactly NORMAL, a null tag included, shows the enter button.
				if(!"NORMAL".equals(ad.getTag())){
					enter_btn.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void initView() {
		TextView head_title = (TextView) findViewById(com.moxie.client.R.id.title);
		head_title.setText(getResources().getString(R.string.main_title_feishua));
		enter_btn = (Button) findViewById(R.id.enter_ad);
		ad_iv = (ImageView) findViewById(R.id.ad_iv);
		ad_iv2 = (ImageView) findViewById(R.id.ad_iv2);
		ad_iv3 = (ImageView) findViewById(R.id.ad_iv3);
		ad_srcollView = (OverScrollView) findViewById(R.id.ad_srcollView);
	}
	
	private void init() {
		enter_btn.setOnClickListener(this);
	}
	
	/**
	 * Sends an ad-click record of customer id plus ad id as an SSL request and shows a progress
	 * dialog that either callback dismisses; the response body is not read.
	 */
	private void clickAD(){
		JSONObject body = new JSONObject();
		try {
			body.put("USERMP", AccountManager.getInstance().getCustomerId());
			body.put("ADID", adId);
		} catch (JSONException e1) {
			AppLogger.e(e1.toString());
		}
		JSONObject jo = WebJsonHelper.webJson(CommandBean.AD_CLICK_, body);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jo, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String message, String errorCode) {
				dismissProgress();
			}
			@Override
			public void onResponse_Body(int apiCode, String message,
					JSONObject jsonObj) throws JSONException {
				dismissProgress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_ad:
			Intent intent = new Intent(this, CreateOrderActivity.class);
			// Integer.valueOf throws NumberFormatException unless adId is a decimal integer, so
			// "12" becomes 12 but "ad12" fails.
			intent.putExtra("adid", Integer.valueOf(adId));
			intent.putExtra("goodsid",adAddress);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}

/*
 * Runs a lucky-draw wheel. On creation it requests the draw result for the current customer. The
 * response names the won prize and lists every gift, and each gift's Base64 image is written to a
 * local file and read back as a bitmap. Once at least one gift is parsed, a LuckyPanView built
 * from the list is centred in the layout with the start button over it. Taps then alternate
 * between spinning the wheel toward the won prize's slot and stopping it, after which the prize
 * name is toasted.
 */
package com.renvora.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bean.LuckyGiftBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.LuckyPanView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyTurnTableActivity extends BaseActivity{

	private RelativeLayout rl_lucky_layout;
	private LuckyPanView mLuckyPanView;
	private ImageView mStartBtn;
	//礼品列表
	private List<LuckyGiftBean> giftList = new ArrayList<LuckyGiftBean>();
	private LuckyGiftBean getGift;

	/**
	 * Slot of the wheel that the spin aims at; it stays 0 if no gift name matches the prize.
	 */
	private int selectIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_lcucky_turn_table_layout);
		getLuckyInfo();
		initView();
		mStackList.add(this);
	}
	
	
	private void initView(){
		TextView head_title = (TextView) findViewById(com.moxie.client.R.id.title);
		head_title.setText(getResources().getString(R.string.main_lucky_table));
		rl_lucky_layout = (RelativeLayout) findViewById(R.id.rl_lucky_layout);
        // The button is built in code rather than found in the layout, and it is added to the
        // screen only together with the wheel, so mLuckyPanView exists whenever the button can be
        // tapped.
        mStartBtn = new ImageView(this);
        mStartBtn.setImageResource(R.drawable.main_start);
        mStartBtn.setMaxWidth(30);
        mStartBtn.setMaxHeight(30);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mLuckyPanView.isStart()){
					mStartBtn.setImageResource(R.drawable.main_stop);
					mLuckyPanView.luckyStart(selectIndex);
				}else{
					// A later tap ends the spin only while isShouldEnd is false, so extra taps
					// during the slowdown do nothing.
					if(!mLuckyPanView.isShouldEnd()){
						mStartBtn.setImageResource(R.drawable.main_start);
						mLuckyPanView.luckyEnd();
						// The prize name shows 3000 ms later, after the wheel has slowed down to its stop.
						mStartBtn.postDelayed(new Runnable() {
							@Override
							public void run() {
								toastLong("获取奖品"+getGift.getGiftName());
							}
						}, 3000);
					}
				}
			}
		});
	}
	
	//获取中奖信息
	private void getLuckyInfo(){
		JSONObject join = new JSONObject();
		try {
			join.put("USERMP", AccountManager.getInstance().getCustomerId());
		} catch (JSONException e1) {
			AppLogger.e(e1.toString());
		}
		JSONObject jo = WebJsonHelper.webJson(
		CommandBean.LUCKY_TABLE, join);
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
				getGift = new LuckyGiftBean();
				jsonObj.optString("MESSAGE");
				JSONObject prize = jsonObj.optJSONObject("PRIZE");
				getGift.setGiftName(prize.optString("GIFTNAME"));
				getGift.setGiftValue(prize.optString("GIFTVALUE"));
				
				JSONArray gift = jsonObj.optJSONArray("GIFT");
				for(int i=0; i<gift.length(); i++){
					LuckyGiftBean lucky = new LuckyGiftBean();
					try {
						JSONObject jso=gift.getJSONObject(i);
						lucky.setGiftValue(jso.optString("GIFTVALUE"));
						String giftName = jso.optString("GIFTNAME");
						// Gifts are matched by name; if several gifts share the prize name, the
						// last index wins.
						if(giftName.equals(getGift.getGiftName())){
							selectIndex = i;
						}
						lucky.setGiftName(giftName);
						String pic = jso.optString("IMG");
						lucky.setGiftPic(pic);
						
						//将Base64图片保存到本地后再读取
						ImageUtil.GenerateImage(pic.substring(pic.indexOf(",")+1, pic.length()), Constants.local_file+"gift"+i+".jpg");
						lucky.setGiftBitmap(ImageUtil.copressImage(Constants.local_file+"gift"+i+".jpg"));
						
						// A gift whose entry throws JSONException is logged and left out of the
						// list.
						giftList.add(lucky);
						
					} catch (JSONException e) {
						AppLogger.e(e.getMessage());
					}
				}
				// With an empty gift list, neither the wheel nor the start button is added, so the
				// screen offers no draw.
				if(giftList.size()>0){
					mLuckyPanView = new LuckyPanView(LuckyTurnTableActivity.this, giftList);        
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        params.addRule(RelativeLayout.CENTER_IN_PARENT);
			        rl_lucky_layout.addView(mLuckyPanView, params);
			        rl_lucky_layout.addView(mStartBtn, params);
				}	
			}
		});
		    
	}

}

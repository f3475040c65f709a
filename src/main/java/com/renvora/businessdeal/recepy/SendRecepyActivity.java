/*
 * Asks the server to send the sales slip for the "ORDERID" extra to a phone number typed by the
 * user. onClick checks that the number is not empty and that Util.isPhone accepts it, then calls
 * sendRecpy. sendRecpy posts the user id, mobile number and order id. On success the server's
 * MESSAGE is shown and both this screen and RecepyActivity are closed by name.
 */
package com.renvora.businessdeal.recepy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.OverScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRecepyActivity extends BaseActivity implements View.OnClickListener{
	private Button enter_btn;
	private EditText phone_et;
	private OverScrollView ad_srcollView;
	private String orderId;
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_send_recepy_layout);
		// The order id is not checked here; RecepyActivity passes it only after its own check.
		orderId = getIntent().getExtras().getString("ORDERID");
		initView();
		init();
	}

	
	private void initView(){
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("发送签购单");
		enter_btn = (Button) findViewById(R.id.send_msg);
		phone_et = (EditText) findViewById(R.id.phone_ed);
		ad_srcollView = (OverScrollView) findViewById(R.id.ad_srcollView);
	}
	
	private void init(){
		enter_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg:
			// The empty check comes first so an empty field gets its own message rather than the
			// format error.
			if(TextUtils.isEmpty(phone_et.getText().toString())){
				this.toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
				return;
			}
			if(!Util.isPhone(phone_et.getText().toString())){
				this.toastLong(getResources().getString(R.string.informatoin_is_not_right));
				return;
			}
			sendRecpy();
			break;

		default:
			break;
		}
	}
	
	private void sendRecpy(){
		JSONObject webDataJson = new JSONObject();
        try {
            webDataJson.put("USERMP",AccountManager.getInstance().getCustomerId());
            webDataJson.put("MOBILE",phone_et.getText().toString());
            webDataJson.put("ORDERID", orderId);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
       
        asyClient.setTimeout(30);
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.SEND_POS_SLIP, webDataJson);
        // This call passes its own timeout argument of 30 * 1000 instead of the default.
        VolleyHelper.getInstance().addSSLTask(30 * 1000, jsonObject, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String errorCode, String msg) {
				// An error only clears the progress indicator; the user stays on the page and can
				// send again.
				dismissProgress();
			}
			
			@Override
			public void onResponse_Body(int respCode, String respMsg, JSONObject response)
					throws JSONException {
				dismissProgress();
				// optString yields an empty string when MESSAGE is missing, so the toast can be
				// blank.
				String respMsgs= response.optString("MESSAGE");
				toastShort(respMsgs);
				//短信发送成功，关闭打卡下单和发送签购单页面
				RemoveActivity("RecepyActivity");
				RemoveActivity("SendRecepyActivity");
			}
		});

	}
}

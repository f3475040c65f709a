/*
 * Edits one address passed in the launching intent under "addr". It fills the detail, recipient
 * and phone fields, and shows a region name built from the province, city and district, each
 * looked up by id in the "jlacc.db" asset database. Tapping the region row starts
 * SelectRegionActivity, and its result replaces the three RegionBean fields. Save runs checkData,
 * which copies the trimmed field text into detailAddr, receive_name and receive_phone, then
 * checkIfChanged, which compares them with the Address; an ADDR_SAVE request is sent only if
 * something changed. The title's delete text asks for confirmation and sends ADDR_DEL, and success
 * in either request returns the address id with RESULT_OK and finishes.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "EditAddressActivity";
	/**
	 * 详细地址
	 */
	private EditText et_detail_addr;
	/**
	 * 收货人
	 */
	private EditText et_receive_people;
	/**
	 * 电话
	 */
	private EditText et_receive_phoneno;
	private Button btn_update_addr;
	/**
	 * 所在地区
	 */
	private RelativeLayout rl_select_region;
	private TextView tv_address_name;
	
	/**
	 * Read once, when the activity instance is constructed, and sent as USERMP in both the save
	 * and the delete request.
	 */
	private String USERMP = AccountManager.getInstance().getCustomerId();
	
	private String detailAddr;
	private String receive_name;
	private String receive_phone;
	/**
	 * 当前传进来的地址
	 */
	private Address address;
	/**
	 * 当前的地址是否已经被修改过了
	 */
	private boolean hasChanged = false;
	
	/**
	 * These start as the Address's stored regions and are replaced by a selection. district stays
	 * null when the address has no district or the chosen city has none.
	 */
	private RegionBean province;
	private RegionBean city;
	private RegionBean district;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_update);
		// findViews must run first, because initTitle and setViews use the view fields it assigns.
		findViews();
		initTitle();
		setViews();
		
	}
	
	private void findViews() {
		et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
		et_receive_people = (EditText) findViewById(R.id.et_receive_people);
		et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);
		btn_update_addr = (Button) findViewById(R.id.btn_update_addr);
		rl_select_region = (RelativeLayout) findViewById(R.id.rl_select_region);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		
	}
	
	private void setViews() {
		address = (Address) getIntent().getSerializableExtra("addr");
		// The save button, the region row and the Done action are wired only when an address was
		// passed.
		if (address != null) {
			et_detail_addr.setText(address.getADDRESS_DETAIL());
			et_receive_people.setText(address.getACCEPT_PERSON());
			et_receive_phoneno.setText(address.getPHONE());
			btn_update_addr.setOnClickListener(this);
			rl_select_region.setOnClickListener(this);
			
			// Each region id from the Address is resolved to a RegionBean; district is looked up
			// only when its id is non-empty.
			province = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
			city = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
			if (! TextUtils.isEmpty(address.getDISTRICT())) {
				district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
			}
			// Names are joined with no separator, e.g. province "A", city "B" and no district give
			// "AB".
			String addressStr = "" + province.getREGION_NAME();
			if (city != null) {
				addressStr += city.getREGION_NAME();
			}
			if (district != null) {
				addressStr += district.getREGION_NAME();
			}
			
			tv_address_name.setText(addressStr);
			
			et_detail_addr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    	// The Done key reuses the save button's validation path. Returning false
			    	// leaves the keyboard's default handling in place.
			    	if(EditorInfo.IME_ACTION_DONE == actionId){
			    		btn_update_addr.performClick();
			        }
					return false;
			    }
			});
		}
	}
	
	private void initTitle() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("修改收货地址");
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditAddressActivity.this.onBackPressed();
			}
		});
		TextView tv_amount = (TextView) findViewById(R.id.title_tv_amount);
		// The title's amount view serves as the delete control, handled by the title_tv_amount
		// case in onClick.
		tv_amount.setOnClickListener(this);
		tv_amount.setText("删除");
		tv_amount.setTextColor(getResources().getColor(R.color.white));
		tv_amount.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_addr:
			if (checkData()) {
				// checkData must succeed first, because checkIfChanged reads the trimmed values it
				// stores.
				hasChanged = checkIfChanged();
				if (hasChanged) {
					updateAddress();
				} else {
					toastShort("没有任何修改");
				}
			}
			break;
		case R.id.rl_select_region:
			Intent intent = new Intent(this, SelectRegionActivity.class);
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.title_tv_amount:
			// 弹窗确认是否要删除地址
			new CustomDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定要删除该地址吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.setPositiveButton("刪除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteAddr(address);
				}
			})
			.create().show();
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection falls through and keeps the previous province,
		// city and district.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// Province and city are always read from the result. The district is read only when
			// its key is present.
			province = (RegionBean) bundle.get(SelectRegionActivity.KEY_PROVICE);
			String name = "" + province.getREGION_NAME();
			
			city = (RegionBean) bundle.get(SelectRegionActivity.KEY_CITY);
			name += city.getREGION_NAME();
			
			// Reset first so an old district is dropped when the newly chosen city has no
			// districts.
			district = null;
			if (bundle.containsKey(SelectRegionActivity.KEY_DISTRICT)) {
				district = (RegionBean) bundle.get(SelectRegionActivity.KEY_DISTRICT);
				name += district.getREGION_NAME();
			}
			tv_address_name.setText(name);
		}
	};
	
	private void deleteAddr(Address address) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDR_ID", address.getADDRESS_ID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// WebJsonHelper wraps the payload together with the delete command into the request
		// object.
		JSONObject obj = WebJsonHelper.webJson(CommandBean.ADDR_DEL, json);

		// The progress indicator is shown before the asynchronous call; both callbacks dismiss it
		// before doing anything else.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int retCode, String errMsg, JSONObject jsonBody)
					throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, jsonBody);
					// Delete success reuses onUpdateSuccess, so the caller receives the same
					// "addrid" result as after a save.
					onUpdateSuccess();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String retCode, String errMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errMsg);
				new CustomDialog.Builder(EditAddressActivity.this)
				.setTitle("提示")
				.setMessage(errMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
	}
	
	/**
	 * 检查信息是否有改变过
	 * @return true: 任何信息有一个改变了，将被认为更改过了。
	 */
	private boolean checkIfChanged() {
		// Any single difference returns true at once. String fields are compared with equals
		// against the Address's values.
		if (! detailAddr.equals(address.getADDRESS_DETAIL())) {
			return true;
		}
		if (! receive_name.equals(address.getACCEPT_PERSON())) {
			return true;
		}
		if (! receive_phone.equals(address.getPHONE())) {
			return true;
		}
		if (! province.getREGION_ID().equals(address.getPROVINCE())) {
			return true;
		}
		// A null city skips the city comparison, so it is not treated as a change.
		if (city != null && ! city.getREGION_ID().equals(address.getCITY())) {
			return true;
		}
		// An empty stored district matches a null district. A stored district versus null, e.g.
		// after picking a city without districts, counts as a change.
		if (TextUtils.isEmpty(address.getDISTRICT())) {
			if (district != null) {
				return true;
			}
		} else {
			if (district == null) {
				return true;
			}
			if (! district.getREGION_ID().equals(address.getDISTRICT())) {
				return true;
			}
		}
		return false;
	}
	private boolean checkData() {
		// Checks run in this order: name, phone, phone format, region text, detail. The first
		// failure shows a toast and returns false; e.g. a name of only spaces trims to empty and
		// fails the first check.
		detailAddr = et_detail_addr.getText().toString().trim();
		receive_name = et_receive_people.getText().toString().trim();
		receive_phone = et_receive_phoneno.getText().toString().trim();
		
		if (TextUtils.isEmpty(receive_name)) {
			toastShort("请填写收货人名称");
			return false;
		}
		if (TextUtils.isEmpty(receive_phone)) {
			toastShort("请填写收货人电话");
			return false;
		}
		if (!Util.isPhone(receive_phone)) {			
			toastShort("手机号格式不对");
			return false;
		}
		if (TextUtils.isEmpty(tv_address_name.getText().toString())) {
			toastShort("请选择所在地区");
			return false;
		}
		if (TextUtils.isEmpty(detailAddr)) {
			toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
			return false;
		}
		return true;
	}
	
	private void updateAddress() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDRESS_DETAIL", detailAddr);
			json.put("PROVINCE", province.getREGION_ID());
			// When city is null, the original address's city id is sent instead.
			json.put("CITY", city != null ? city.getREGION_ID() : address.getCITY());
			// The DISTRICT key is left out entirely when no district is selected.
			if (district != null) {
				json.put("DISTRICT", district.getREGION_ID());
			}
			json.put("ACCEPT_PERSON", receive_name);
			json.put("PHONE", receive_phone);
			json.put("ADDR_ID", address.getADDRESS_ID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject obj = WebJsonHelper.webJson(CommandBean.ADDR_SAVE, json);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int retCode, String errMsg, JSONObject jsonBody)
					throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, jsonBody);
					onUpdateSuccess();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String retCode, String errMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + retCode + "ErrorMsg：" + errMsg);
				new CustomDialog.Builder(EditAddressActivity.this)
				.setTitle("提示")
				.setMessage(errMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
	}
	
	private void onUpdateSuccess() {
		Intent intent = new Intent();
		// The caller receives the edited or deleted address's id under "addrid".
		intent.putExtra("addrid", address.getADDRESS_ID());
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Returns true only for a non-null bean whose REGION_ID equals one of four fixed ids.
	 */
	private boolean isMunicipality(RegionBean bean) {
		if (bean == null) {
			return false;
		}
		String id = bean.getREGION_ID();
		if ("310000".equals(id) || "500000".equals(id) || "110000".equals(id) ||
				"120000".equals(id)) {
			return true;
		}
		return false;
	}
}

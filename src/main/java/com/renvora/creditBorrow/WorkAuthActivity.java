/*
 * Form for the user's employer details: name, region, street address, phone, postcode and company
 * type. The region comes back from SelectRegionActivity through onActivityResult, and the type is
 * picked from the company_type array in a PopUtils popup. When started with flag 2 and a
 * WorkAuthBean extra, initData fills the fields first. The submit button checks the fields in
 * order, then SaveWork sends the field values to "/WorkInfo". On a response it hands
 * workInfoStatus back to the caller and finishes.
 */
package com.renvora.creditBorrow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.SelectRegionActivity;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.WorkAuthBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkAuthActivity extends BaseActivity implements View.OnClickListener {
	private EditText 	mEdCompanyName, 
						mEdCompanyAddressDetail,  
						mEdPostCode,
						mEdCompanyPhone;
	private TextView 	tv_unit_area ,
						tv_unit_type;
	private Button mPostBtn;
	private RelativeLayout mUnitTypeLayout, mUnitAreaLayout;
	private LinearLayout mCompanyAearLayout;
	private LinearLayout mCompanyTypeLayout;
	/**
	 * Request code matched in onActivityResult for the region picker, kept to the lower 16 bits
	 * that FragmentActivity accepts.
	 */
	private static final int REQUEST_ADDRESS = 629140 & 0xffff;
	/**
	 * Set to the type count when the type popup opens; selectContent ignores picks while it
	 * differs, so nothing is taken before that popup is shown.
	 */
	private int Max = 0;
	private Context mContext;
	/**
	 * Region ids, filled by prefill or the region picker and sent unchanged; an empty districtId
	 * means the picked region had no district.
	 */
	private String provinceId = "", cityId = "",districtId = "";
	private String[] UnitAttrs;
	private Intent intent;
	private WorkAuthBean  workAuthBean;
	private Gson gson = new Gson();
	private String companyname = "",addressdetails = "",
				   postcode = "",comNum = "",
				   comType = "",companyArea = "",workstatues ="";
	private RegionBean province, city, district;
	/**
	 * 2 marks an edit of existing work info that is prefilled from the intent.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_auth_activity);
		mContext = this;
		initView();
		// Loaded before initData runs, because initData uses comType as an index into this array.
		UnitAttrs = getResources().getStringArray(R.array.company_type);
		intent = this.getIntent();
		if(intent != null){
			flag = intent.getIntExtra("flag", -1);
			if(flag == Integer.parseInt("2")){
				workAuthBean = (WorkAuthBean) intent.getSerializableExtra("WorkAuthBean");
				if(workAuthBean != null){
					initData(workAuthBean);
				}
			}
		}

	}
	/**
	 * Puts the saved values into the form and into the fields SaveWork sends. The region and type
	 * texts replace their arrow layouts, just as a fresh pick would.
	 */
	private void initData(WorkAuthBean authBean) {
		String provinces = authBean.getProvinceName().trim();
		String citys = authBean.getCityName().trim();
		String district = authBean.getAreaName().trim();
		AppLogger.e("JAMY", "provinceName: "+ provinces + citys + district);
		mUnitAreaLayout.setVisibility(View.GONE);
		tv_unit_area.setVisibility(View.VISIBLE);
		tv_unit_area.setText(provinces+citys+district);
		
		companyname = authBean.getFullname().trim();
		mEdCompanyName.setText(companyname);
		
		provinceId = authBean.getProvinceid();
		cityId = authBean.getCityid();
		districtId = authBean.getAreaid();
		addressdetails = authBean.getAddressDetail();
		mEdCompanyAddressDetail.setText(addressdetails.trim());
		comNum = authBean.getPhone();
		mEdCompanyPhone.setText(comNum.trim());
		postcode = authBean.getZipCode();
		mEdPostCode.setText(postcode.trim());
		
		comType = authBean.getType();
		AppLogger.e("JAMY", "comType: " + comType);
		if(!TextUtils.isEmpty(comType)){
			tv_unit_type.setVisibility(View.VISIBLE);
			mUnitTypeLayout.setVisibility(View.GONE);
			// comType holds the index of the chosen entry, so "1" shows the second company type.
			tv_unit_type.setText(UnitAttrs[Integer.parseInt(comType)]);
		}
		workstatues = authBean.getWorkInfoStatus();
	}

	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("工作信息");
		mEdCompanyName = (EditText) findViewById(R.id.et_company_name);
		mEdCompanyAddressDetail = (EditText) findViewById(R.id.et_detail_addr);
		mEdPostCode = (EditText) findViewById(R.id.postcode);
		mEdCompanyPhone = (EditText) findViewById(R.id.company_phone);
		tv_unit_area =  (TextView) findViewById(R.id.tv_company_area);
		tv_unit_type = (TextView) findViewById(R.id.tv_company_type);
		mUnitTypeLayout = (RelativeLayout) findViewById(R.id.company_type_arrow_layout);
		mUnitAreaLayout = (RelativeLayout) findViewById(R.id.company_area_arrow_layout);
		mPostBtn = (Button) findViewById(R.id.post_btn);
		mCompanyAearLayout = (LinearLayout) findViewById(R.id.company_area_layout);
		mCompanyTypeLayout = (LinearLayout) findViewById(R.id.company_type_layout);
		mPostBtn.setOnClickListener(this);
		mCompanyAearLayout.setOnClickListener(this);
		mCompanyTypeLayout.setOnClickListener(this);
		// A picked type is stored as its position in text form, e.g. 2 becomes "2", the same
		// format initData reads back.
		PopUtils.getInstance().setContentInterface(
				new PopUtils.contentInterface() {
					@Override
					public void selectContent(String content, int position) {
						if (Max == UnitAttrs.length) {
							tv_unit_type.setVisibility(View.VISIBLE);
							tv_unit_type.setText(content);
							comType = position + "";
							mUnitTypeLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only region-picker results that the user confirmed are used; a cancelled pick leaves the
		// earlier region and ids as they were.
		if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
			Bundle bu = data.getExtras();
			String str = "";
			Object object = null;
			object = bu.get("province");
			province = (RegionBean) object;
			// The province, city and district names are joined with no separator for display,
			// while their ids are kept apart for the request.
			str += province.getREGION_NAME();
			provinceId = province.getREGION_ID();
			
			object = bu.get("city");
			city = (RegionBean) object;
			str += city.getREGION_NAME();
			cityId = city.getREGION_ID();
			
			if (bu.containsKey("district")) {
				object = bu.get("district");
				district = (RegionBean) object;
				str += district.getREGION_NAME();
				districtId = district.getREGION_ID();
			} else {
				// Without a district, districtId is reset to empty.
				districtId = "";
			}
			
			mUnitAreaLayout.setVisibility(View.GONE);
			tv_unit_area.setVisibility(View.VISIBLE);
			tv_unit_area.setText(str);
		}

	}

	/**
	 * Any exception, such as having no focused view, is caught and printed, so tapping a selector
	 * never fails because of the keyboard.
	 */
	private void hideSKB() {
		// 隐藏软键盘
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.company_area_layout:
			hideSKB();
			startActivityForResult(new Intent(WorkAuthActivity.this, SelectRegionActivity.class),REQUEST_ADDRESS);
			break;
		case R.id.company_type_layout:
			// Set before the popup opens so the selectContent check above accepts the pick.
			Max = UnitAttrs.length;
			hideSKB();
			PopUtils.getInstance().initPopwindow(mContext, mPostBtn,Max, UnitAttrs);
			break;
		case R.id.post_btn:
			// Each check stops at the first failure with a toast, so nothing is sent until all of
			// them pass.
			companyname = mEdCompanyName.getText().toString().trim();
			if (TextUtils.isEmpty(companyname)) {
				toastShort("请填写您的单位全称");
				return;
			}
			if(companyname.length() < 3 ){
				toastShort("单位全称不能少于3个字");
				return;
			}
			// The region is checked through its displayed text, which a region pick or prefill
			// sets.
			companyArea = tv_unit_area.getText().toString();
			if (TextUtils.isEmpty(companyArea)) {
				toastShort("请选择您的单位地区");
				return;
			}
			addressdetails = mEdCompanyAddressDetail.getText().toString().trim();
			if (TextUtils.isEmpty(addressdetails)) {
				toastShort("请填写您的单位详细地址");
				return;
			}
			if(addressdetails.length() < 5 ){
				toastShort("您的单位详细地址不能少于5个字");
				return;
			}
			comNum = mEdCompanyPhone.getText().toString().trim();
			if (TextUtils.isEmpty(comNum)) {
				toastShort("请填写您的单位电话");
				return;
			}
			// The postcode is read but not checked and may be sent empty.
			postcode = mEdPostCode.getText().toString().trim();

			// The whole number must be a 0, then 2–3 digits, then 7–8 digits, 10 to 12 digits in
			// all; "01012345678" passes, and an 11-digit number starting with 1 fails.
			String regex="^0[0-9]{2,3}[0-9]{7,8}";
			if(!Pattern.matches(regex, comNum)){
				toastLong("你填写的号码不合规则,请重新输入");
				mEdCompanyPhone.setText("");
				return;

			 }
			
			// The type is checked through its displayed text, which only a popup pick or prefill
			// sets.
			if (TextUtils.isEmpty(tv_unit_type.getText().toString().trim())) {
				toastShort("请选择您的单位类型");
				return;
			}
			SaveWork();
			
			break;
		default:
			break;	
		}
		
	}
	/**
	 * Sends operate "save" with the values collected by the click handler, the prefill and the
	 * region result.
	 */
	private void SaveWork() {
		AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
		JSONObject jobj= new JSONObject();
		try {
			jobj.put("USERMP",AccountManager.getInstance().getCustomerId());
			jobj.put("operate", "save");
			jobj.put("fullname",companyname);
			jobj.put("provinceid",provinceId);
			jobj.put("cityid",cityId);
			jobj.put("areaid", districtId);
			jobj.put("addressDetail",addressdetails);
			jobj.put("phone",comNum);
			jobj.put("zipCode",postcode);
			jobj.put("type",comType);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObj =WebJsonHelper.webJson(CommandBean.COMMONBEAN, jobj);	
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask("/WorkInfo", jsonObj,new VolleyCallBack() {
			@Override
			public void onResponse_Body(int statusCode, String errorInfo,JSONObject body) 
					 throws JSONException {
				dismissProgress();
				try {
					AppLogger.e("JAMY", "body："+body.toString());	
					workAuthBean = gson.fromJson(body.toString(),WorkAuthBean.class);
					if(!TextUtils.isEmpty(workAuthBean.getWorkInfoStatus())){
						workstatues = workAuthBean.getWorkInfoStatus();
						AppLogger.e("JAMY", "workstatues1: " + workstatues);
					}
					// This value is the one passed back, taken straight from the body; optString
					// gives an empty string when the key is missing.
					workstatues = body.optString("workInfoStatus");
					AppLogger.e("JAMY","workstatues: "+ workstatues );
					Intent intent = new Intent();
					intent.putExtra("workstatues", workstatues);
					// The caller receives the status through the result intent, and this screen
					// then closes.
					setResult(RESULT_OK,intent);
					finish();
				} catch (Exception e) {
					AppLogger.e(e.toString());	
				}
			}
			
			@Override
			public void onResponse_Error(String errorCode, String errorInfo) {
				// On error the form stays open with its values, so the user can submit again.
				dismissProgress();
				toastShort(errorInfo);
			}
		});
	}


}

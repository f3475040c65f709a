/*
 * Lets the user pick a region by stepping down the T_REGION table in "jlacc.db". The list first
 * shows rank-1 rows, and each tap queries the tapped row's children by REGION_SUPERIOR_ID and
 * swaps them into the same adapter. A rank-3 pick, or a rank-2 pick with no children, ends the
 * selection and returns the chosen RegionBeans in the launching intent under the KEY_ constants.
 * The header text builds up each chosen name; back always returns RESULT_CANCELED.
 */
package com.renvora.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.renvora.address.adapter.RegionListAdapter;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

import java.util.ArrayList;

/**
 * 选择地址
 */
public class SelectRegionActivity extends BaseActivity implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SelectRegionActivity";
	
	private ListView lv_address;
	private RegionListAdapter adapter;
	/**
	 * 添加或者修改地址界面，可以选择地域
	 */
	private TextView tv_addr_name;
	private ArrayList<RegionBean> data;
	/**
	 * Filled one level per tap; district stays null when the chosen city has no children.
	 */
	private RegionBean province, city, district;
	
	/**
	 * These keys are read by EditAddressActivity.onActivityResult.
	 */
	public static final String KEY_PROVICE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_DISTRICT = "district";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select_region);
		findViews();
		setViews();
		initTitle();
	}
	
	private void findViews() {
		tv_addr_name = (TextView) findViewById(R.id.tv_addr_name);
		lv_address = (ListView) findViewById(R.id.lv_address);
	}
	
	private void setViews() {
		String sql = "select * from T_REGION where REGION_RANK = '1'";
		data = BaseApp.Assets_Manager.query("jlacc.db", sql);
		adapter = new RegionListAdapter(data, this);
		lv_address.setAdapter(adapter);
		
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RegionBean item = adapter.getItem(position);
				/**
				 * 1-3：省市区
				 */
				switch (Integer.valueOf(item.getREGION_RANK().trim())) {
				case 1://省
					province = item;
					// setText starts the header afresh at the province level; deeper levels append
					// to it.
					tv_addr_name.setText(item.getREGION_NAME());
					String sql2 = "select * from T_REGION where REGION_SUPERIOR_ID = ";
					data = BaseApp.Assets_Manager.query("jlacc.db", 
							sql2 + "'" + item.getREGION_ID() + "'");
					adapter.clearItem();
					adapter.addAll(data);
					adapter.notifyDataSetChanged();
					break;
				case 2://市
					city = item;
					tv_addr_name.append(item.getREGION_NAME());
					sql2 = "select * from T_REGION where REGION_SUPERIOR_ID = ";
					data = BaseApp.Assets_Manager.query("jlacc.db", 
							sql2 + "'" + item.getREGION_ID() + "'");
					// A null or empty child list ends the selection at the city level, with no
					// district.
					if (data != null && data.size() >= 1) {
						adapter.clearItem();
						adapter.addAll(data);
						adapter.notifyDataSetChanged();
					} else {
						onSelectFinish();
					}
					break;
				case 3://区
					district = item;
					tv_addr_name.append(item.getREGION_NAME());
					onSelectFinish();
					break;
				default:
					break;
				}
				
			}
		});
		
	}

	private void onSelectFinish() {
		// A result is set only when the header has text. Otherwise the activity finishes without
		// setting one.
		if (! TextUtils.isEmpty(tv_addr_name.getText().toString())) {
			// The launching intent is reused to carry the result extras.
			Intent intent = getIntent();
			intent.putExtra(KEY_PROVICE, province);
			intent.putExtra(KEY_CITY, city);
			if (district != null) {
				intent.putExtra(KEY_DISTRICT, district);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// An explicit cancel lets the caller keep its previous region.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is routed through onBackPressed and consumed, so it too returns
			// RESULT_CANCELED.
			onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initTitle() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("选择地址");
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
		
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

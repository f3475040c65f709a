/*
 * Collects a user's debit card number, bank, province, city and branch, then stores them in
 * AccountManager's bInfo and opens the photo step. onCreate requests the provinces. Selecting a
 * province requests its cities, and selecting a city sets city and resets the branch. bt1 sends a
 * branch search built from bank_entity, city and the ed2 text; a single hit fills ed2 directly,
 * while other results go through RealnameMyDialog and dialogcallback. bt2 validates the card and
 * branch before calling setBusinessInfo. The shared state is bank_entity, city, zhihang_bean,
 * jsFlag and the four entity lists, which the network callbacks, listeners and buttons all read
 * and reset.
 */
package com.renvora.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.EntityBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnameMyDialog.Dialogcallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录入借记卡界面
 */
public class RealnameCard extends BaseActivity implements OnClickListener,
		OnTouchListener {

	/** 卡号 **/
	private EditText ed1;
	/** 支行名称 **/
	private EditText ed2;
	/** 开户银行 **/
	private Spinner sp1;
	/** 开户省份 **/
	private Spinner sp2;
	/** 开户城市 **/
	private Spinner sp3;

	/** 检索 **/
	private Button bt1;
	/** 下一步 **/
	private Button bt2;
	/** 清空 **/
	private ImageButton bt3;

	/**
	 * Touches on this layout, on the spinners and on tv1 all go to onTouch, which moves focus to
	 * ed2; that focus change makes ed1 lose focus and so runs ed1_listener's card check.
	 */
	private LinearLayout layout;// 监听触摸
	private LinearLayout layout1;
	private String cardNumber;// 卡号

	private TextView tv1;// 显示开户银行名称

	private String zhihangName;// 支行名称
	private final String JIANSUO = "检索";
	private final String QINGKONG = "清空";
	/**
	 * True while bt1 shows 检索 and searches; false after a branch has been chosen, when bt1 shows
	 * 清空 and clears the branch instead.
	 */
	private boolean jsFlag = true;// 检索flag
	/**
	 * Backs sp1; each response appends to it without clearing first.
	 */
	private List<EntityBean> mList_banks = new ArrayList<EntityBean>();
	/**
	 * Backs sp2 and is indexed by sp2's selected position in setBusinessInfo, so both must stay in
	 * the same order.
	 */
	private List<EntityBean> mList_p = new ArrayList<EntityBean>();
	/**
	 * Backs sp3 and is indexed by sp3's selected position; it is cleared whenever a new province
	 * is selected.
	 */
	private List<EntityBean> mList_c = new ArrayList<EntityBean>();
	/**
	 * Branch search results. The dialog's adapter wraps this same list, so dialogcallback can
	 * index it with the dialog position.
	 */
	private ArrayList<EntityBean> mList_z = new ArrayList<EntityBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_card);
		inintViews();
		// Only the province list is requested here; cities load from the province selection and
		// branches from a bt1 search, so nothing else is ready until this chain completes.
		getAllProvince();

		// When the stored user status is "3", the saved card number and bank name are shown again
		// and bank_entity is rebuilt from bInfo, so a branch search can run without picking a bank
		// in sp1.
		if ("3".equals(AccountManager.getInstance().bInfo.getUSER_STATUS())) {
			ed1.setText(AccountManager.getInstance().bInfo.getCARDNO());
			tv1.setText(AccountManager.getInstance().bInfo.getBANKNAME());
			bank_entity = new EntityBean();
			bank_entity.setNAME(AccountManager.getInstance().bInfo
					.getBANKNAME());
			bank_entity
					.setCODE(AccountManager.getInstance().bInfo.getBANKCODE());
		}
	}

	private void inintViews() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("实名认证");
		ed1 = (EditText) findViewById(R.id.realname_card_activity_ed1);
		sp1 = (Spinner) findViewById(R.id.realname_card_activity_sp1);
		sp2 = (Spinner) findViewById(R.id.realname_card_activity_sp2);
		sp3 = (Spinner) findViewById(R.id.realname_card_activity_sp3);
		ed2 = (EditText) findViewById(R.id.realname_card_activity_ed2);
		bt1 = (Button) findViewById(R.id.realname_card_activity_bt1);
		bt2 = (Button) findViewById(R.id.realname_card_activity_bt2);
		bt3 = (ImageButton) findViewById(R.id.realname_card_activity_bt3);
		layout = (LinearLayout) findViewById(R.id.realname_card_activity_layout);
		layout1 = (LinearLayout) findViewById(R.id.realname_card_activity_layout1);
		tv1 = (TextView) findViewById(R.id.realname_card_activity_tv1);

		// The hint includes the account's USERNAME, so the card entered is expected to belong to
		// that user.
		ed1.setHint("请输入【" + AccountManager.getInstance().bInfo.getUSERNAME()
				+ "】的借记卡");

		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);

		ed1.addTextChangedListener(new MyWatcher(ed1, bt3, this));
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);
		sp1.setOnTouchListener(this);
		sp2.setOnTouchListener(this);
		sp3.setOnTouchListener(this);

		layout.setOnTouchListener(this);
		// layout1 clicks reach onClick but match no case, so they only fall through to default.
		layout1.setOnClickListener(this);
		tv1.setOnTouchListener(this);
	}

	/**
	 * ed1焦点监听
	 */
	private OnFocusChangeListener ed1_listener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button is visible only while ed1 has focus and holds text.
			if (hasFocus
					&& !TextUtils.isEmpty(ed1.getText().toString())) {
				bt3.setVisibility(View.VISIBLE);
			} else {
				bt3.setVisibility(View.GONE);
			}

			// On blur, spaces are removed first, so "6222 0000" is checked as "62220000".
			// luhmCheck returns the string "true" on success and an error message otherwise, and
			// that message is what gets toasted.
			if (!hasFocus) {
				String numbers = ed1.getText().toString().replaceAll(" ", "");
				if (TextUtils.isEmpty(numbers)) {
					toastShort("卡号不能为空");
					return;
				}
				String result = CheckBankNumber.luhmCheck(numbers);
				if (!"true".equals(result)) {
					// A failed check drops bank_entity, so bt1 then stops with the bank-name error
					// until a bank is set again.
					tv1.setText("");
					bank_entity = null;
					toastShort(result);
					return;
				}
				getTBank(numbers);
			}
		}
	};

	/**
	 * ed2监听器
	 */
	private TextWatcher ed2_watcher = new TextWatcher() {

		// Any change to the branch name text, including setText from code, puts bt1 back into
		// search mode and drops the chosen branch. Code that fills in a chosen branch must
		// therefore call setText before it sets the branch and switches bt1 to clear mode, or this
		// watcher undoes both.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			bt1.setText(JIANSUO);
			jsFlag = true;
			zhihang_bean = null;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			bt1.setText(JIANSUO);
			jsFlag = true;
		}
	};

	/**
	 * Reads bank_entity and the current positions of sp2 and sp3. bt2 calls it only after checking
	 * that mList_p and mList_c are non-empty and that a branch is chosen. Branch code and name are
	 * not written here; the search and dialog paths have already put them into bInfo.
	 */
	private void setBusinessInfo() {
		AccountManager.getInstance().bInfo.setBANKCODE(bank_entity.getCODE());
		AccountManager.getInstance().bInfo.setBANKNAME(bank_entity.getNAME());
		AccountManager.getInstance().bInfo.setCARDNO(cardNumber);
		AccountManager.getInstance().bInfo
				.setPROVINCE(mList_p.get(sp2.getSelectedItemPosition())
						.getCODE());
		AccountManager.getInstance().bInfo.setCITY(mList_c.get(sp3
				.getSelectedItemPosition()).getCODE());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.realname_card_activity_bt1:// 检索
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the window token of whichever view currently has focus.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);

			if (bank_entity == null) {
				toastShort("开户银行名称错误");
				return;
			}
			// In clear mode this click only empties the branch and returns to search mode without
			// querying.
			if (!jsFlag) {
				ed2.setText("");
				zhihang_bean = null;
				bt1.setText(JIANSUO);
				jsFlag = true;
				return;
			}
			String filterText = ed2.getText().toString();// 输入的字符串
			// getAllBanks appends to mList_z, so old results are dropped first; an empty ed2 is
			// still sent as the filter.
			mList_z.clear();
			getAllBanks(filterText);
			break;

		case R.id.realname_card_activity_bt2:// 下一步
			cardNumber = ed1.getText().toString();
			if (TextUtils.isEmpty(cardNumber)) {
				toastLong("银行卡号不能为空");
				return;
			}
			AppLogger.d("银行卡号：" + cardNumber);
			// Both logs show the raw and the stripped value; the stripped number is what
			// setBusinessInfo stores as CARDNO.
			cardNumber = cardNumber.replaceAll(" ", "");
			AppLogger.d("银行卡号：" + cardNumber);

			String checkBankNumber = CheckBankNumber.luhmCheck(cardNumber);
			if (!"true".equals(checkBankNumber)) {
				toastShort(checkBankNumber);
				return;
			}
			zhihangName = ed2.getText().toString();
			if (TextUtils.isEmpty(zhihangName)) {
				toastShort("支行名称不能为空");
				return;
			}
			AppLogger.d("支行集合的长度为：" + mList_z.size());
			// If any list is empty, the provinces are requested again and the step stops. A
			// successful reload re-clears mList_p, and the province selection then rebuilds the
			// cities.
			if (mList_p.size() == 0 || mList_c.size() == 0
					|| mList_z.size() == 0) {
				toastShort("未获取到有效数据，正在重试");
				getAllProvince();
				return;
			}
			// zhihang_bean is set only by a single-result search or a dialog pick. It is cleared
			// when the bank, province, city or branch text changes, or when bt1 clears the branch.
			if (zhihang_bean == null) {// 支行名称未正确选择
				toastShort("支行名称错误，请检索选择");
				return;
			}
			setBusinessInfo();

			Intent intent=new Intent(RealnameCard.this, newRealnamPhoto.class);
			startActivity(intent);

			// switchPage comes from BaseActivity and runs after the next screen's intent is
			// started.
			switchPage();
			break;
		case R.id.realname_card_activity_bt3:// 清空按钮
			ed1.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * 触摸时将焦点移到ed2并隐藏软键盘
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The cursor is placed at the end of the branch text. Returning false lets the touched
		// view still handle the event, so a spinner still opens its list.
		ed2.requestFocus();
		ed2.setSelection(ed2.getText().toString().length());

		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0);
		return false;
	}

	private EntityBean bank_entity;

	/**
	 * 获取所有的银行
	 */
	private void getAllBank() {
		// Loads the bank list into sp1. Selecting a bank sets bank_entity and empties ed2, which
		// through ed2_watcher also clears zhihang_bean and returns bt1 to search mode.
		JSONObject jsonObject = WebJsonHelper.webJson(
				CommandBean.QUERY_BANK, WebJsonHelper.UserJsonNoPWD());
		showProgress(RealnameCard.this);

		VolleyHelper.getInstance().addSSLTask(jsonObject,
				new VolleyCallBack() {

					@Override
					public void onResponse_Body(int status_code,
							String status_message, JSONObject jsonObject)
							throws JSONException {
						dismissProgress();
						try {
							System.out.println(jsonObject.toString());
							JSONArray mJsonArray = jsonObject
									.optJSONArray("BANK_INFOS");
							for (int i = 0; i < mJsonArray.length(); i++) {
								EntityBean mEntityBean = new EntityBean();
								mEntityBean.setCODE(mJsonArray.getJSONObject(i)
										.optString("BANK_CODE"));
								mEntityBean.setNAME(mJsonArray.getJSONObject(i)
										.optString("BANK_NAME"));
								mList_banks.add(mEntityBean);
							}
							sp1.setAdapter(new MyAdapter(RealnameCard.this,
									mList_banks));

							sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									bank_entity = mList_banks.get(position);

									ed2.setText("");
									// 更新所有支行集合
									if (city != null) {
										mList_z.clear();
										zhihang_bean = null;
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}

					@Override
					public void onResponse_Error(String status_code,
							String status_message) {
						dismissProgress();
						toastShort(status_message);
					}
				});

	}

	/**
	 * 初始化省份数据
	 */
	private void getAllProvince() {
		// Requests the province list. The "1" argument is sent together with an empty parent code,
		// whereas getAllCity sends a province code with "2".
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY("", "1"));
		showProgress(RealnameCard.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject,
				new VolleyCallBack() {
					@Override
					public void onResponse_Body(int status_code,
							String status_message, JSONObject jsonObject)
							throws JSONException {
						dismissProgress();
						try {

							JSONArray mJsonArray = jsonObject
									.optJSONArray("INFOS");
							// Clearing before appending keeps a retry from bt2 from duplicating
							// provinces.
							if (mJsonArray != null)
								mList_p.clear();
							for (int i = 0; i < mJsonArray.length(); i++) {
								EntityBean mEntityBean = new EntityBean();
								mEntityBean.setNAME(mJsonArray.getJSONObject(i)
										.optString("NAME"));
								mEntityBean.setCODE(mJsonArray.getJSONObject(i)
										.optString("CODE"));
								mList_p.add(mEntityBean);
							}
							// 生成Spinner
							sp2.setAdapter(new MyAdapter(
									getApplicationContext(), mList_p));
							// A spinner also reports its initial selection, so the first
							// province's cities are requested once the adapter is set. Each later
							// change discards the city list and the chosen branch first.
							sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									zhihang_bean = null;
									mList_c.clear();
									getAllCity(mList_p.get(position));
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});

						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}

					@Override
					public void onResponse_Error(String status_code,
							String status_message) {
						dismissProgress();
					}
				});
	}

	/**
	 * 获取城市
	 * 
	 * @param bean 省份
	 */
	private void getAllCity(final EntityBean bean) {
		// The cities for bean's CODE are appended to mList_c, which the province listener has
		// already cleared, and a fresh adapter is set on sp3.
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY(bean.getCODE(), "2"));
		showProgress(RealnameCard.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject,
				new VolleyCallBack() {

					@Override
					public void onResponse_Body(int status_code,
							String status_message, JSONObject jsonObject)
							throws JSONException {
						dismissProgress();
						try {
							System.out.println(jsonObject.toString());
							JSONArray mJsonArray = jsonObject
									.optJSONArray("INFOS");
							for (int i = 0; i < mJsonArray.length(); i++) {
								EntityBean mEntityBean = new EntityBean();
								mEntityBean.setNAME(mJsonArray.getJSONObject(i)
										.optString("NAME"));
								mEntityBean.setCODE(mJsonArray.getJSONObject(i)
										.optString("CODE"));
								mList_c.add(mEntityBean);
							}
							// 生成Spinner
							sp3.setAdapter(new MyAdapter(
									getApplicationContext(), mList_c));
							sp3.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// A new city invalidates any branch found for the previous
									// one, so the results, the choice and the ed2 text are all
									// reset.
									city = mList_c.get(position);

									mList_z.clear();
									zhihang_bean = null;
									ed2.setText("");
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}

					@Override
					public void onResponse_Error(String status_code,
							String status_message) {
						dismissProgress();
					}
				});
	}

	private EntityBean city;
	private EntityBean zhihang_bean = null;

	/*
	 * 查询支行信息
	 */
	private void getAllBanks(final String lable) {
		// No query is sent without a bank and a city; both codes are part of the request.
		if (bank_entity == null || city == null)
			return;
		// The request combines the bank code, the city code and the filter text typed into ed2.
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.QUERY_SUBBANK,
				WebJsonHelper.QUERY_SUBBANK(bank_entity.getCODE(),
						city.getCODE(), lable));
		showProgress(RealnameCard.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String status_code,
							String status_message) {
						dismissProgress();
						toastShort(status_message);

					}

					@Override
					public void onResponse_Body(int status_code,
							String status_message, JSONObject jsonObject)
							throws JSONException {
						dismissProgress();
						try {
							JSONArray mJsonArray = jsonObject
									.optJSONArray("SUBBANK_LST");
							for (int i = 0; i < mJsonArray.length(); i++) {
								EntityBean mEntityBean = new EntityBean();
								mEntityBean.setNAME(mJsonArray.getJSONObject(i)
										.optString("SUBBANK_NAME"));
								mEntityBean.setCODE(mJsonArray.getJSONObject(i)
										.optString("SUBBANK_CODE"));
								mList_z.add(mEntityBean);
							}
							AppLogger.d("----------返回的支行集合长度为："+mList_z.size());

							// Exactly one result is taken without asking. ed2 is set before
							// zhihang_bean and bt1's mode, because ed2_watcher would otherwise
							// reset both. The branch code and name go into bInfo immediately.
							if (mList_z.size() == 1) {
								String name = mList_z.get(0).getNAME();
								String code = mList_z.get(0).getCODE();
								ed2.setText(name);
								zhihang_bean = mList_z.get(0);
								bt1.setText(QINGKONG);
								jsFlag = false;
								// 放入业务信息
								AccountManager.getInstance().bInfo
										.setSUBBANKCODE(code);
								AccountManager.getInstance().bInfo
										.setBRANCHNAME(name);
								return;
							}
							// 弹出dialog

							LayoutInflater layoutInflater = (LayoutInflater) RealnameCard.this
									.getSystemService(LAYOUT_INFLATER_SERVICE);
							View mView = layoutInflater.inflate(
									R.layout.realname_sub_bank, null);
							ListView mListView = (ListView) mView
									.findViewById(R.id.realname_sub_bank_lv);
							mListView.setAdapter(new MyAdapter(
									RealnameCard.this, mList_z));
							// Any other result count opens RealnameMyDialog with an adapter over
							// mList_z, and the user's pick comes back through dialogcallback.
							RealnameMyDialog realnameMyDialog = new RealnameMyDialog(
									RealnameCard.this);
							realnameMyDialog.setContent(new MyAdapter(
									RealnameCard.this, mList_z));
							realnameMyDialog.setDialogCallback(dialogcallback);
							realnameMyDialog.show();

						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}
				});
	}

	/**
	 * Lists EntityBean items by NAME only. It keeps the list it is given rather than a copy, and
	 * the item id is simply the row position.
	 */
	class MyAdapter extends BaseAdapter {

		private Context mContext;
		private List<EntityBean> mList;

		public MyAdapter(Context mContext, List<EntityBean> mList) {
			super();
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item_bank row and fills item_name from the entity at that
			// position.
			View mView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bank, null);
			TextView tv = (TextView) mView.findViewById(R.id.item_name);
			tv.setText(mList.get(position).getNAME());
			return mView;
		}

	}

	/**
	 * Applies a branch picked in the dialog in the same order as the single-result path: text
	 * first, then zhihang_bean and clear mode, then the bInfo fields. For example, picking row 2
	 * reads mList_z.get(2) for both the name and the code.
	 */
	Dialogcallback dialogcallback = new Dialogcallback() {

		@Override
		public void dialogdo(int postion) {

			String subName = mList_z.get(postion).getNAME();
			String code = mList_z.get(postion).getCODE();
			ed2.setText(subName);
			zhihang_bean = mList_z.get(postion);
			bt1.setText(QINGKONG);
			jsFlag = false;
			// 放入业务信息
			AccountManager.getInstance().bInfo.setSUBBANKCODE(code);
			AccountManager.getInstance().bInfo.setBRANCHNAME(subName);

			AppLogger.d("owen", "支行名称" + subName + "支行联号为：" + code);
		}
	};

	private void getTBank(String numbers) {
	}

}

/*
 * Collects a card-payment amount in yuan, shows the expected fee and limits from a server-supplied
 * rate list, creates an order and then opens a card-reading screen. onCreate fetches the rate
 * list, and setRatesList fills arrayList, loads the first rate into rate/min/max and stores the
 * single and daily limits in fen. Each edit of the amount field passes through the TextWatcher
 * from setPricePoint, which trims the text and recomputes the fee with getAmount and Fee. onDone
 * validates the amount and stores it as a 12-digit fen string in money; when the card reader is
 * online, creat_order requests an order id and intentToReadCard forwards money, that id and the
 * checked rate's id. Failed rate or order requests offer a retry dialog.
 */
package com.renvora.businessdeal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bean.RatesBean;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.numberkeyboard.NumberKeyboardEditText;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.view.CustomDialogNotiMoreMsg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷卡 输入金额界面
 */
public class EnterMoneyActivity extends BaseActivity implements View.OnTouchListener {
	private Context mContext;
	public Logger tLogger;
	/**
	 * Order id from the last CREATE_ORDER reply; reset to empty when each request starts, so the
	 * error callback can tell whether an id ever arrived.
	 */
	private String orderId = "";
	/**
	 * Amount in fen as produced by getAmount, e.g. "000000001250" for 12.50 yuan; set in onDone
	 * and sent unchanged to both the order request and the card reader.
	 */
	private String money = "";
	private String rateId = "";
	/**
	 * Rates parsed from RATELIST; the entry whose isChecked is true is the one charged, and only
	 * the first checked entry is read.
	 */
	private ArrayList<RatesBean> arrayList = new ArrayList<RatesBean>();
	/**
	 * Both limits are in fen as sent by the server; 0 means no limit is shown, and for SINGLELIMIT
	 * it also means onDone skips the per-order check.
	 */
	private Long SINGLELIMIT = 0l;// 单笔最大限额；
	private Long DAYLIMIT = 0l;// 单日最大限额；
	private NumberKeyboardEditText enter_money_et;
	/**
	 * Both bounds are in whole yuan and are compared against the typed text, not against the fen
	 * string.
	 */
	private static final int MAX_MONEY = 99999999;
	private static final int MIN_MONEY = 1;
	// 费率表数据显示 费率 最大最小 手续费
	private double rate = 0;
	private double max = 0;
	private double min = 0.01;
	private TextView msgTv;
	private TextView feeTv;// 预计手续费显示；
	private TextView limtTv;
	private LinearLayout rl_fee;
	/**
	 * Index last picked in the rate dialog; starting at -1 means the first pick is never ignored,
	 * even if it repeats the preselected entry 0.
	 */
	private int clickPosition = -1;
	private TextView msgText;
	private Button deal_business_btn;

	@Override
	public void onMore(View view) {

	}

	private Intent intent = null;

	private ImageView warm_noti_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_enter_money_layout_activity);
		mContext = EnterMoneyActivity.this;
		initView();
		tLogger = LoggerFactory.getLogger("trade");
		// The list is cleared before the first fetch because setRatesList only appends.
		arrayList.clear();
		getRates();
		// 监听键盘完成动作
		enter_money_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only action id -3 submits; returning false leaves the event unconsumed, so the
				// keyboard's own handling still runs.
				if (actionId == -3) {
					onDone(null);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// creat_order disables the button before leaving for the card reader, so returning to this
		// screen re-enables it.
		deal_business_btn.setEnabled(true);
	}

	/**
	 * 界面初始化控件
	 */
	private void initView() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("刷卡");
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		deal_business_btn = (Button) findViewById(R.id.deal_business_btn);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("刷卡说明");
		msgText.setTextSize(14);
		msgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(mContext);
				builder.setTitle("刷卡说明");
				builder.setMessage(getResources().getString(R.string.check_card_explain));
				builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		findViewById(R.id.root_layout).setOnTouchListener(this);
		enter_money_et = (NumberKeyboardEditText) findViewById(R.id.enter_money_et);
		enter_money_et.onTouchEvent(null);
		rl_fee=(LinearLayout) findViewById(R.id.layout_fee);
		rl_fee.setVisibility(View.GONE);
		msgTv = (TextView) findViewById(R.id.msg_tv);
		msgTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only with more than one rate; with a single rate there is
				// nothing to choose.
				if (arrayList.size() > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.layout_dialog_fee);
					ListView rates_lst = (ListView) window.findViewById(R.id.rates_lst);
					rlvap = new RatesListViewAdapter(mContext, arrayList);
					rates_lst.setAdapter(rlvap);
					rates_lst.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘

						}
					});
					rates_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// Re-picking the current entry just leaves the dialog open; the size
							// check guards against a list that changed under the adapter.
							if (clickPosition == position) {
								return;
							}
							if (position >= arrayList.size()) {
								return;
							}
							clickPosition = position;
							for (int i = 0; i < arrayList.size(); i++) {
								arrayList.get(i).setIsChecked(false);
							}
							arrayList.get(position).setIsChecked(true);
							setRateAndMax(arrayList.get(position));
							// An empty field yields "000000000000" from getAmount, so value is 0
							// and the fee shows 0.00 rather than the minimum fee.
							Long value = Long.parseLong(getAmount(enter_money_et.getText().toString()));
							if (value == 0) {
								feeTv.setText("预计手续费：" + "0.00" + "  元");
							} else {
								feeTv.setText("预计手续费：" + Fee(value, rate, min, max) + "  元");
							}
							rlvap.notifyDataSetChanged();
							alertDialog.dismiss();
							// Refreshes the rate summary line for the new selection after the
							// dialog closes.
							showSelectFee(position);
						}
					});
				}
			}
		});
		feeTv = (TextView) findViewById(R.id.fee);
		limtTv = (TextView) findViewById(R.id.limt);
		// The watcher must be attached after feeTv is looked up, since every edit writes to it.
		setPricePoint(enter_money_et);
		warm_noti_close = (ImageView) findViewById(R.id.wram_noti_close);
		findViewById(R.id.wram_noti_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout wram_noti_layout = (LinearLayout) findViewById(R.id.wram_noti_layout);
				if (wram_noti_layout.getVisibility() == View.VISIBLE) {
					wram_noti_layout.setVisibility(View.GONE);
					warm_noti_close.setSelected(true);
					warm_noti_close.setImageResource(R.drawable.select);
				} else {
					wram_noti_layout.setVisibility(View.VISIBLE);
					warm_noti_close.setSelected(false);
					warm_noti_close.setImageResource(R.drawable.select_up);
				}
			}
		});
		// 绑定银行卡
		findViewById(R.id.tv_bind_bank_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBindCard(null);
			}
		});
	}

	// 跳转至 我的银行卡界面
	public void onBindCard(View v) {
		Intent intent = new Intent(EnterMoneyActivity.this, MyBankCardActivity.class);
		EnterMoneyActivity.this.startActivity(intent);
		EnterMoneyActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 金额只能输入两位小数点
	 * 
	 * @param editText
	 */
	public void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = s.toString();
				if (TextUtils.isEmpty(editable)) {
					return;
				}
				// A leading dot or zero clears the field, so amounts below one yuan cannot be
				// typed at all.
				if (editable.startsWith(".")) {
					editText.setText("");
					return;
				}
				if (editable.startsWith("0")) {
					editText.setText("");
					return;
				}
				if (editable.contains(".")) {
					// Keeps at most two digits after the dot: "12.345" has three, so the text is
					// cut to "12.34".
					if ((s.length() - 1 - editable.indexOf(".")) > 2) {
						CharSequence cut = s.subSequence(0, editable.indexOf(".") + 3);
						editText.setSelection(cut.length());
						editText.setText(cut);
					}
				}
				// The fee uses the text as it was before any cut above; getAmount rounds it to two
				// decimals, so "12.345" is charged as 1234 fen.
				Long value = Long.parseLong(getAmount(editable));
				feeTv.setText("预计手续费：" + Fee(value, rate, min, max) + "  元");
				if (!TextUtils.isEmpty(editable)) {
					if (Double.parseDouble(editable) < MIN_MONEY) {
						editText.setText("");
						toastShort("最低交易金额" + MIN_MONEY + "元");
						return;
					}
				}
				if (!TextUtils.isEmpty(editable)) {
					if (Double.parseDouble(editable) > MAX_MONEY) {
						// An amount over the maximum loses its last typed character, e.g.
						// "999999990" becomes "99999999".
						editable = String.valueOf(editable.subSequence(0, editable.length() - 1));
						editText.setSelection(editable.length());
						editText.setText(editable);
						toastShort("输入金额不得大于" + MAX_MONEY + "元");
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString();
				if (TextUtils.isEmpty(editable)) {
					feeTv.setText("预计手续费：" + "0.00" + "  元");
				} else if (!editable.startsWith(".")) {
					// Strips a trailing dot from exactly the maximum, so "99999999." becomes
					// "99999999" and no cents can be added to it.
					if (Double.parseDouble(editable) == MAX_MONEY && editable.endsWith(".")) {
						editText.setSelection(s.length());
						editText.setText(editable.substring(0, editable.length() - 1));
					}
				}
				String content = editText.getText().toString();
				// 设置光标位置总是在最后
				if (!TextUtils.isEmpty(content)) {
					editText.setSelection(content.length());
				}
			}
		});
	}

	/**
	 * 根据金额和费率算出交易手续费用
	 * 
	 * @param money 金额（分）
	 * @param rate 费率
	 * @param min 最低手续费
	 * @param max 封顶手续费，不大于0时不封顶
	 * @return 手续费
	 */
	private double Fee(Long money, double rate, double min, double max) {
		// money is in fen and rate a percentage, so dividing by 10000 gives yuan: 10000 fen at 0.6
		// gives 0.6; the pattern "#.##" rounds the fee to two decimals.
		double tempRate = Double.parseDouble(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(money * rate / 10000));
		// The floor wins over the cap: a computed 0.005 rounds to 0 and returns min; with max 20,
		// a computed 35.5 returns 20, and with max 0 it stays 35.5.
		if (tempRate <= min) {
			return min;
		} else {
			if (max <= 0) {
				return tempRate;
			} else if (tempRate >= max) {
				return max;
			}
		}
		return tempRate;
	}

	private void setRateAndMax(RatesBean rate) {
		this.rate = rate.getChannelvalue();
		this.max = rate.getChannelrateceil();
		this.min = rate.getChannelMinValue();
	}

	/**
	 * 生成订单
	 * 
	 * @param view
	 */
	public void onDone(View view) {
		String enterMoney = enter_money_et.getText().toString();
		if (TextUtils.isEmpty(enterMoney)) {
			toastLong("金额不得为空");
			return;
		}
		// Rechecks the bounds because onDone can also be reached from the keyboard action, not
		// only from the button.
		if (Double.parseDouble(enterMoney) < MIN_MONEY) {
			toastLong("输入金额不小于" + MIN_MONEY + "元");
			return;
		}
		if (Double.parseDouble(enterMoney) > MAX_MONEY) {
			toastShort("输入金额不得大于" + MAX_MONEY + "元");
			return;
		}
		money = getAmount(enterMoney);
		// SINGLELIMIT and money are both in fen, so they compare directly; e.g. a limit of 5000000
		// rejects anything above 50000.00 yuan.
		if (SINGLELIMIT > 0) {
			if (Long.parseLong(money) > SINGLELIMIT) {
				toastLong("超过单笔金额" + formatAmunt("" + SINGLELIMIT) + "元的限制");
				return;
			}
		}
		// Without a connected reader no order is created; the context is handed to
		// macthBluetoothManageService instead.
		if (BluetoothManageService.isOnline()) {
			creat_order();
		} else {
			macthBluetoothManageService(mContext);
		}
	}

	/**
	 * 格式化金额，保留两位小数
	 * 
	 * @param amountMoney
	 * @return
	 */
	private String formatAmunt(String amountMoney) {
		// Converts fen to yuan with two decimals: "5000000" gives "50000.00"; an empty string
		// gives "0.00".
		return (TextUtils.isEmpty(amountMoney)) ? "0.00" : String.format("%.02f", Double.valueOf(Double.valueOf(amountMoney).doubleValue() / 100));
	}

	/**
	 * 设置交易金额 保留两位小数 并删除小数点
	 * 
	 * @param str
	 *            需要转换的金额字符串
	 * @return 以分为单位、左补零至12位的金额字符串
	 */
	public String getAmount(String str) {
		String ret = null;
		try {
			double tmp = Double.parseDouble(TextUtils.isEmpty(str) ? "0.00" : str);
			DecimalFormat DFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			DFormat.setRoundingMode(RoundingMode.HALF_DOWN);

			String money = DFormat.format(tmp);
			if (money.indexOf(".") > -1) {
				money = money.replace(".", "");
			}
			int size = 12 - money.length();
			String str_tpm = "";
			for (int i = 0; i < size; i++) {
				str_tpm = str_tpm.concat("0");

			}
			str_tpm = str_tpm.concat(money);
			ret = str_tpm;
			tLogger.debug("{}", ret);
		} catch (Exception e) {
			tLogger.debug("{}", e);
			ret = "000000000000";
		}
		return ret;
	}

	/**
	 * 创建订单失败时 提示重试
	 */
	private void tryAginDialog() {
		// The button is re-enabled before the dialog shows so the user can also resubmit by hand
		// after cancelling.
		deal_business_btn.setEnabled(true);
		CustomDialog.Builder builder = new CustomDialog.Builder(EnterMoneyActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				creat_order();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 创建 订单
	 */
	private void creat_order() {
		// Disabling the button blocks a second order while this request is in flight.
		deal_business_btn.setEnabled(false);
		orderId = "";
		JSONObject webJson = WebJsonHelper.webJson(CommandBean.CREATE_ORDER, WebJsonHelper.CREATE_ORDER(money));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
			@Override
			public void onResponse_Body(int count, String info, JSONObject jsonObj) throws JSONException {
				dismissProgress();
				// An empty ORDERID ends here without navigating or showing a message.
				orderId = jsonObj.optString("ORDERID");
				if (TextUtils.isEmpty(orderId)) {
					return;
				} else {
					intentToReadCard();
				}
			}

			/**
			 * 网络错误
			 */
			@Override
			public void onResponse_Error(String errorNo, String errorInfo) {
				dismissProgress();
				// The retry dialog only appears while orderId is empty; it is cleared when each
				// request starts.
				if (TextUtils.isEmpty(orderId)) {// 没有回来数据 直接进行弹框提示
					deal_business_btn.setEnabled(true);
					try {
						tryAginDialog();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * 创建订单后 跳转至 读卡界面
	 */
	private void intentToReadCard() {
		rateId = "";
		// Takes the first checked rate; setRatesList always checks entry 0, and the picker keeps
		// exactly one checked.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).isChecked()) {
				rateId = arrayList.get(i).getRateID();
				tLogger.debug("rate-rateId-->" + rateId);
				tLogger.debug("rate-RateMsg-->" + arrayList.get(i).getRateMsg());
				tLogger.debug("rate-Channelvalue-->" + arrayList.get(i).getChannelvalue());
				tLogger.debug("rate-Channelrateceil-->" + arrayList.get(i).getChannelrateceil());
				break;
			}
		}
		// Without a rate id the trade cannot proceed, so the rate list is offered for a fresh
		// fetch.
		if (TextUtils.isEmpty(rateId)) {
			toastLong("没有找到可用费率，无法继续进行交易！");
			tryAginRates();
			return;
		}
		// The serial number prefix "GW" selects the K200G reader screen; every other device uses
		// ReadCardActivity with the same arguments.
		if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
			ReadCardActivityByK200G.startReadCardActivityConsume(EnterMoneyActivity.this, BusinessDealBean.MICROMER_OWN, money, orderId,
					rateId,"", "");
		} else {
			ReadCardActivity.startReadCardActivityConsume(EnterMoneyActivity.this, BusinessDealBean.MICROMER_OWN, money, orderId, rateId,
					"", "");
		}
	}

	/**
	 * Raw JSON of the last successful rate reply; null until then, which is what lets the error
	 * callback offer a retry only when no rates have arrived.
	 */
	private String ratesJson;

	/**
	 * 获取费率
	 */
	private void getRates() {

		JSONObject webJsonNoPWD = WebJsonHelper.webJson(CommandBean.GET_RATE_LIST, WebJsonHelper.UserJsonNoPWD());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(webJsonNoPWD, new VolleyCallBack() {
			/**
			 * 网络错误
			 */
			@Override
			public void onResponse_Error(String errorNo, String errorInfo) {
				dismissProgress();
				if (TextUtils.isEmpty(ratesJson)) {
					try {
						tryAginRates();
					} catch (Exception e) {
						Log.d("", e.toString());
					}
				}
			}

			/**
			 * 成功返回数据
			 */
			@Override
			public void onResponse_Body(int dealRetCode, String dealRetMsg, JSONObject info) throws JSONException {
				dismissProgress();
				// The reply is also stored in AccountManager before parsing, so other code can
				// read the same rates.
				AccountManager.getInstance().setRatesJson(info.toString());
				setRatesList(info);
				ratesJson = info.toString();
			}
		});
	}

	private void tryAginRates() {
		CustomDialog.Builder builder = new CustomDialog.Builder(EnterMoneyActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getRates();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 获取当前可用费率列表
	 */
	@SuppressWarnings("deprecation")
	private void setRatesList(JSONObject info) {
		// A missing limit keeps its previous value; an unparseable one resets to 0, meaning no
		// limit.
		if (info.has("SINGLELIMIT")) {
			try {
				SINGLELIMIT = Long.parseLong(info.optString("SINGLELIMIT"));
			} catch (Exception e) {
				SINGLELIMIT = 0l;
			}
		}
		if (info.has("DAYLIMIT")) {
			try {
				DAYLIMIT = Long.parseLong(info.optString("DAYLIMIT"));
			} catch (Exception e) {
				DAYLIMIT = 0l;
			}
		}
		StringBuffer sb = new StringBuffer();
		if (SINGLELIMIT > 0) {
			// Limits are shown in yuan: 500000 fen is 5000.0, which bigDoubleToString prints as
			// "5000.0".
			sb.append("单笔限额  " + bigDoubleToString(SINGLELIMIT / 100.00) + " 元 ");
		}
		if (DAYLIMIT > 0) {
			// A comma separator is added only when the single limit text came first.
			if (TextUtils.isEmpty(sb.toString())) {
				sb.append("单日限额  " + bigDoubleToString(DAYLIMIT / 100.00) + " 元 ");
			} else {
				sb.append("，  单日限额  " + bigDoubleToString(DAYLIMIT / 100.00) + " 元 ");
			}
		}
		limtTv.setText(sb.toString());
		if (info.has("RATELIST")) {
			JSONArray array = info.optJSONArray("RATELIST");
			for (int i = 0; i < array.length(); i++) {
				RatesBean bean = new RatesBean();
				try {
					bean.setRateID(array.getJSONObject(i).optString("CHANNELCODE"));
					bean.setRateMsg(array.getJSONObject(i).optString("CHANNELNAME"));
					bean.setChannelrateceil(array.getJSONObject(i).optString("CHANNELRATECEIL"));
					bean.setChannelvalue(array.getJSONObject(i).optString("CHANNELVALUE"));
					if (array.getJSONObject(i).has("RATEBELOW")) {
						// 最低手续费
						bean.setChannelMinValue(array.getJSONObject(i).optString("RATEBELOW"));
					}
					arrayList.add(bean);
				} catch (JSONException e) {
					tLogger.debug("{}", e);
				} finally {
					// Entry 0 is checked and loaded into rate/min/max in the finally block, so it
					// happens even if reading that entry threw; in that case the bean is not added
					// to the list.
					if (i == 0) {
						bean.setIsChecked(true);
						setRateAndMax(bean);
					}
				}
			}
			// Shows entry 0's summary; with an empty list showSelectFee returns at its bounds
			// check.
			showSelectFee(0);
			// A single rate hides the fee picker row and its checkbox; two or more show the row so
			// msgTv can open the picker.
			if (arrayList.size() == 1) {
				rl_fee.setVisibility(View.GONE);
				findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
			}
			if (arrayList.size() > 1) {
				rl_fee.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 将金额转为不带科学计数法的字符串
	 * 
	 * @param d
	 *            金额
	 * @return 转化后的字符串，失败时返回空字符串
	 */
	public String bigDoubleToString(double d) {
		try {
			// Building from the double's string form keeps its printed digits, and toPlainString
			// drops exponent notation: 1.0E8 becomes "100000000".
			BigDecimal bigDecimal = new BigDecimal("" + d);
			return bigDecimal.toPlainString();
		} catch (Exception e) {
			tLogger.debug(e.toString());
		}
		return "";
	}

	private RatesListViewAdapter rlvap;

	private void showSelectFee(int postion) {
		if (postion >= arrayList.size()) {
			return;
		}
		RatesBean rates = arrayList.get(postion);
		// A cap of 0 means uncapped, so only the percentage is shown, e.g. "name    0.6% ";
		// otherwise the cap in yuan is appended.
		if (rates.getChannelrateceil() == 0) {
			msgTv.setText(rates.getRateMsg() + "    " + rates.getChannelvalue() + "% ");
		} else {
			msgTv.setText(rates.getRateMsg() + "    " + rates.getChannelvalue() + "%    封顶  " + rates.getChannelrateceil() + "  元");
		}
		// Uses INVISIBLE here, while setRatesList switches the same row to GONE right after
		// calling this method for a single rate.
		if (arrayList.size() == 1) {
			rl_fee.setVisibility(View.INVISIBLE);
			findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
		}
	}

	/**
	 * 输入触屏隐藏软键盘
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// The touch counts as handled only when the keyboard was actually hidden; otherwise it
		// passes on to the view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
	}
}

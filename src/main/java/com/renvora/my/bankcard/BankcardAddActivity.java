/*
 * A screen for adding a bank card: the user types a card number, picks a province and city,
 * searches for a branch, and submits. onCreate asks for provinces, and picking a province loads
 * its cities into sp3. When the card field loses focus, the number is checked and then looked up
 * to set bank_entity. bt1 searches branches using bank_entity, city and the typed branch text; the
 * branch is taken directly or picked from a dialog. bank_entity, city, zhihang_entity and mList_z
 * are shared between these callbacks, and bt2 submits only after a bank, a city and a branch are
 * set.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.renvora.realname.CheckBankNumber;
import com.renvora.realname.MyWatcher;
import com.renvora.realname.RealnameMyDialog;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankcardAddActivity  extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * These are the two labels bt1 shows, and they are always set together with jsFlag: JIANSUO
	 * with true, QINGKONG with false.
	 */
	private   final String JIANSUO = "检索";
	private   final String  QINGKONG="清空";
	/**
	 * This is true while bt1 searches for branches and false while it clears a chosen branch.
	 * ed2_watcher forces it back to true, and drops the chosen branch, on every edit of the branch
	 * text.
	 */
	private   boolean jsFlag=true;
	/**
	 * This list is filled only by getAllBank and is shown by sp1.
	 */
	private List<EntityBean> mList_banks = new ArrayList<EntityBean>();
	private Spinner sp1;
	private Spinner sp2;
	private Spinner sp3;
	/**
	 * Provinces for sp2, cities of the chosen province for sp3, and the results of the last branch
	 * search. Spinner positions index straight into these lists, which submitCard depends on.
	 */
	private   List<EntityBean> mList_p=new ArrayList<EntityBean>();
	private    List<EntityBean> mList_c=new ArrayList<EntityBean>();
	private    ArrayList<EntityBean> mList_z=new ArrayList<EntityBean>();
	private  EditText ed1;
	private EditText ed2;
	private Button bt1;
	private Button bt2;
	private ImageButton bt3;
	/**
	 * bank_entity is set by the card lookup in getTBank or by an sp1 pick; while it is null,
	 * search and submit are refused. zhihang_entity is the picked branch, and city is set when a
	 * city is picked in sp3.
	 */
	private EntityBean bank_entity=null;
	private EntityBean zhihang_entity=null;
	private   EntityBean city=null;
	/**
	 * cardNumber holds the number with spaces removed at submit time; zhihangName is used only for
	 * the empty check.
	 */
	private  String cardNumber;
	private  String zhihangName;
	private LinearLayout  layout;
	private LinearLayout  layout1;
	private TextView tv1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_card);
		// inintViews must run first, because the province callback writes into sp2.
		inintViews();
		getAllProvince();
	}

	private void inintViews()
	{

		TextView  t=(TextView) findViewById(com.moxie.client.R.id.title);
		t.setText("新增银行卡");
		ed1 = (EditText) findViewById(R.id.realname_card_activity_ed1);
		sp1 = (Spinner) findViewById(R.id.realname_card_activity_sp1);
		sp2 = (Spinner) findViewById(R.id.realname_card_activity_sp2);
		sp3 = (Spinner) findViewById(R.id.realname_card_activity_sp3);	
		ed2 = (EditText) findViewById(R.id.realname_card_activity_ed2);
		bt1 = (Button) findViewById(R.id.realname_card_activity_bt1);
		bt2 = (Button) findViewById(R.id.realname_card_activity_bt2);
		bt3 = (ImageButton) findViewById(R.id.realname_card_activity_bt3);
		layout=(LinearLayout) findViewById(R.id.realname_card_activity_layout);
		layout1=(LinearLayout) findViewById(R.id.realname_card_activity_layout1);
		tv1=(TextView) findViewById(R.id.realname_card_activity_tv1);

		// The hint reads the user name from the account's bInfo, so that info must already be
		// loaded when this screen opens.
		ed1.setHint("请输入【" + AccountManager.getInstance().bInfo.getUSERNAME()+ "】的银行卡");		
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		ed1.setOnClickListener(this);
		bt1.setText(JIANSUO);
		bt2.setText("提交");
		bt3.setOnClickListener(this);
		ed1.addTextChangedListener(new MyWatcher(ed1, bt3,this));	
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);	
		// Touching a spinner, the layout or tv1 goes through onTouch, which moves focus to ed2. If
		// ed1 had focus, this fires ed1_listener and so the card check.
		sp1.setOnTouchListener(this);
		sp2.setOnTouchListener(this);
		sp3.setOnTouchListener(this);
		layout.setOnTouchListener(this);
		layout1.setOnClickListener(this);
		tv1.setOnTouchListener(this);

	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Tapping the area around the card field makes ed1 focusable and opens the keyboard.
		case R.id.realname_card_activity_layout1:
			ed1.setFocusable(true);
			showSoftKeyBoard();	
			break;
		case R.id.realname_card_activity_bt3:
			ed1.setText("");
			break;
		case R.id.realname_card_activity_bt1:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0); //强制隐藏键盘
			// Searching needs a bank; without one nothing is sent.
			if(bank_entity==null)
			{
				toastShort("开户银行名称错误");
				return;
			}
			// In clear mode the button only empties the branch text and drops the picked branch,
			// then returns to search mode without sending a request.
			if(jsFlag==false)
			{
				ed2.setText("");
				zhihang_entity=null;
				bt1.setText(JIANSUO);
				jsFlag=true;
				break;
			}
			String branch=ed2.getText().toString();
			// getAllBanks appends to mList_z, so the list is emptied here. If it were not, an old
			// list of 3 plus 1 new result would give 4 entries, and a dialog would open instead of
			// a direct pick.
			mList_z.clear();			
			getAllBanks(branch);			
			break;
		case R.id.realname_card_activity_bt2:
			cardNumber = ed1.getText().toString();
			if (TextUtils.isEmpty(cardNumber))
			{
				toastShort("银行卡号不能为空");
				return;
			}
			// Spaces are removed so that "6222 1234" is checked and sent as "62221234". A result
			// of "true" means the check passed; any other text is shown as the error.
			cardNumber=cardNumber.replaceAll(" ","");
			String checkResult = CheckBankNumber.luhmCheck(cardNumber);
			if (!"true".equals(checkResult))
			{
				toastShort(checkResult);
				return;
			}	
			zhihangName = ed2.getText().toString();
			if (TextUtils.isEmpty(zhihangName))
			{
				toastShort("支行名称不能为空");
				return;
			}
			// If any of the three lists is empty, provinces are requested again and the submit
			// stops. An empty mList_z also means no branch search result exists.
			if (mList_p.size()==0||mList_c.size()==0||mList_z.size()==0)
			{
				toastShort("未获取到有效数据，正在重试");
				getAllProvince();
				return;
			}		
			// zhihang_entity is non-null only after a branch is picked and the branch text is left
			// unedited.
			if(zhihang_entity==null)
			{
				toastShort("支行名称错误，请检索选择");
				return;
			}
			submitCard();

			break;

		default:
			break;
		}
	}




	/**
	 * Returning false leaves the touch unconsumed, so the spinner or view still handles it as
	 * usual after the keyboard is hidden.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		AppLogger.d("进入ouTouch方法。。。。。");
		ed2.requestFocus();
		ed2.setSelection(ed2.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0); //强制隐藏键盘
		return false;
	}

	@Override
	public void onBack(View v)
	{
		backTo();
	}

	// 点击返回键
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed and goes through backTo instead of the default handling.
		if (keyCode == event.KEYCODE_BACK)
		{
			backTo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	 /**
	  * Opens MyBankCardActivity, closes this screen, and then calls the base class's switchPage.
	  */
	 private void backTo()
	{
			startActivity(new Intent(this, MyBankCardActivity.class));
			finish();
			switchPage();
	}

	/**
	 * The bank, card, province and city codes are written into the account's bInfo before the
	 * request is built. Province and city come from the spinners' selected positions indexed into
	 * mList_p and mList_c. Any exception, such as a position of -1 with no selection, is logged
	 * and the submit ends without sending.
	 */
	private void submitCard()
	{
		JSONObject o = new JSONObject();
		try
		{
			AccountManager.getInstance().bInfo.setBANKCODE(bank_entity.getCODE());
			AccountManager.getInstance().bInfo.setCARDNO(cardNumber);
			AccountManager.getInstance().bInfo.setPROVINCE(mList_p.get(sp2.getSelectedItemPosition()).getCODE());
			AccountManager.getInstance().bInfo.setCITY(mList_c.get(sp3.getSelectedItemPosition()).getCODE());
			o.put("USERMP",AccountManager.getInstance().getCustomerId());
			o.put("CARDNO", cardNumber);
			o.put("BANKCODE", bank_entity.getCODE());
			o.put("SUBBANKCODE", zhihang_entity.getCODE());
			o.put("BRANCHNAME", zhihang_entity.getNAME());
			o.put("PROVINCE", mList_p.get(sp2.getSelectedItemPosition()).getCODE());
			o.put("CITY", mList_c.get(sp3.getSelectedItemPosition()).getCODE());
			o.put("BANKNAME", bank_entity.getNAME());
		} catch (Exception e1)
		{
			AppLogger.e("BankcardAddActivity提交银行卡组json错误"+e1.toString());
			return;
		}
		// The fields are wrapped with the ADD_AUTH_CARD command before sending.
		JSONObject js = WebJsonHelper.webJson(CommandBean.ADD_AUTH_CARD, o);

		// The progress dialog is shown before sending, and both callbacks dismiss it first.
		showProgress(BankcardAddActivity.this);
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String code, String message)
			{
				dismissProgress();
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(BankcardAddActivity.this);
				customBuilder.setTitle("错误提示").setMessage(message)
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int id)
					{
						dialog.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.cancel();
						RemoveActivity("BankcardAddActivity");
						RemoveActivity("MyBankCardActivity");
						switchPage();												
					}
				}).create().show();		
			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject jsArray) throws JSONException
			{
				dismissProgress();			
				try
				{
					String MESSAGE=jsArray.optString("MESSAGE");			
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(BankcardAddActivity.this);
					customBuilder.setTitle("温馨提示").setMessage(MESSAGE)
					.setNegativeButton("退出添加", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int id)
						{
							dialog.cancel();	
							backTo();
						}
					})
					.setPositiveButton("继续添加", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
							ed1.setText("");
							ed2.setText("");
						}
					}).create().show();								
					
				} catch (Exception e)
				{
					AppLogger.e(e.toString());
				}

			}

		});
	}
	/**
	 * The card number is looked up to find its bank; the reply sets bank_entity and the bank name
	 * shown in tv1.
	 */
	private void getTBank(String cardNumber)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("CARDNO", cardNumber);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		JSONObject json = WebJsonHelper.webJson(CommandBean.FIND_BANK_BY_CARDNO, o);

		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String code, String message)
			{
				dismissProgress();
				toastLong(message);
				bank_entity=null;
				tv1.setText("请检查卡号是否错误");
				tv1.setTextColor(getResources().getColor(R.color.red));
			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject jsStr) throws JSONException
			{
				dismissProgress();			
				try
				{
					AppLogger.d(jsStr.toString());
					String BANKNAME = jsStr.optString("BANKNAME");
					String CARDTYPE = jsStr.optString("CARDTYPE");
					String BANKCODE = jsStr.optString("BANKCODE");
					// Branch state is dropped only when the bank changes. Re-entering a card of
					// the same bank code keeps the branch text, results and pick.
					if(bank_entity==null||!BANKCODE.equals(bank_entity.getCODE()))
					{
						ed2.setText("");
						mList_z.clear();
						zhihang_entity=null;
					}
					// bank_entity is always replaced with a new bean holding the reply's name and
					// code, even when the code is unchanged.
					bank_entity=new EntityBean();
					bank_entity.setNAME(BANKNAME);
					bank_entity.setCODE(BANKCODE);
					tv1.setText(BANKNAME);
					tv1.setTextColor(getResources().getColor(R.color.black));

				} catch (Exception e)
				{
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
				}

			}

		});
	}
	/**
	 * 所有银行卡
	 */
	private void getAllBank()
	{
		JSONObject js = WebJsonHelper.webJson(CommandBean.QUERY_BANK,WebJsonHelper.UserJsonNoPWD());

		showProgress(this.getParent());
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String code, String message)
			{
				dismissProgress();

			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject jsArray) throws JSONException
			{
				dismissProgress();			
				try
				{
					System.out.println(jsArray.toString());

					JSONArray js = jsArray.optJSONArray("BANK_INFOS");
					for (int i = 0; i < js.length(); i++)
					{
						EntityBean e = new EntityBean();
						e.setCODE(js.getJSONObject(i).optString("BANK_CODE"));
						e.setNAME(js.getJSONObject(i).optString("BANK_NAME"));
						mList_banks.add(e);
					}
					sp1.setAdapter(new MyAdapter(BankcardAddActivity.this, mList_banks));
					sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View view, int position, long id)
						{
							bank_entity=mList_banks.get(position);
							ed2.setText("");
							if(city!=null)
							{							
								mList_z.clear();		
								zhihang_entity=null;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});

				} catch (Exception e)
				{
					AppLogger.e(e.toString());
				}

			}

		});
	}

	/**
	 * 所有省份
	 */
	private void getAllProvince()
	{
		// Level "1" with an empty parent code asks for provinces. mList_p is cleared first, so a
		// retry from bt2 does not duplicate entries.
		JSONObject js = WebJsonHelper.webJson(CommandBean.QUERY_PROVINCE_CITY,WebJsonHelper.PROVINCE_CITY("","1"));

		showProgress(this.getParent());
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String code, String message)
			{
				dismissProgress();

			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject jsArray) throws JSONException
			{
				dismissProgress();			
				try
				{
					System.out.println(jsArray.toString());

					JSONArray js = jsArray.optJSONArray("INFOS");
					mList_p.clear();
					for (int i = 0; i < js.length(); i++)
					{
						EntityBean e = new EntityBean();
						e.setNAME(js.getJSONObject(i).optString("NAME"));
						e.setCODE(js.getJSONObject(i).optString("CODE"));
						mList_p.add(e);
					}
					sp2.setAdapter(new MyAdapter(getApplicationContext(), mList_p));
					// Setting the adapter makes the spinner report its first selection, which
					// loads the cities of the first province without user action.
					sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View view, int position, long id)
						{
							// getAllCity appends, so the old province's cities are removed first.
							mList_c.clear();
							getAllCity(mList_p.get(position));

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});

				} catch (Exception e)
				{
					AppLogger.e(e.toString());
				}

			}

		});
	}
	/**
	 * 所有城市
	 */
	private void getAllCity(final EntityBean p)
	{
		// Level "2" with the province's code asks for that province's cities.
		JSONObject js = WebJsonHelper.webJson(CommandBean.QUERY_PROVINCE_CITY,WebJsonHelper.PROVINCE_CITY(p.getCODE(),"2"));

		showProgress(this.getParent());
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String code, String message)
			{
				dismissProgress();

			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject jsArray) throws JSONException
			{
				dismissProgress();			
				try
				{
					System.out.println(jsArray.toString());

					JSONArray js = jsArray.optJSONArray("INFOS");
					for (int i = 0; i < js.length(); i++)
					{
						EntityBean e = new EntityBean();
						e.setNAME(js.getJSONObject(i).optString("NAME"));
						e.setCODE(js.getJSONObject(i).optString("CODE"));
						mList_c.add(e);
					}
					sp3.setAdapter(new MyAdapter(getApplicationContext(), mList_c));
					sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{

						@Override
						public void onItemSelected(
								AdapterView<?> parent,
								View view, int position, long id)
						{
							// Picking a city drops the branch results, the branch text and the
							// pick, so a branch found under another city cannot be submitted.
							city=mList_c.get(position);
							mList_z.clear();
							ed2.setText("");
							zhihang_entity=null;

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});

				} catch (Exception e)
				{
					AppLogger.e(e.toString());
				}

			}

		});
	}
	/**
	 * 所有支行
	 */
	private void getAllBanks(String branchName)
	{
		// With no bank or no city it returns quietly. bt1 has already checked the bank, so the
		// quiet case here is no city.
		if(bank_entity==null||city==null)
			return;
		JSONObject js = WebJsonHelper.webJson(CommandBean.QUERY_SUBBANK,WebJsonHelper.QUERY_SUBBANK(bank_entity.getCODE(),city.getCODE(),branchName));

		showProgress(this.getParent());
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String code, String message)
			{
				dismissProgress();
				toastShort(message);

			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject jsArray) throws JSONException
			{
				dismissProgress();
				try
				{
					System.out.println(jsArray.toString());

					// A missing SUBBANK_LST leaves js null; the exception that follows is only
					// logged.
					JSONArray js = jsArray.optJSONArray("SUBBANK_LST");
					for (int i = 0; i < js.length(); i++)
					{
						EntityBean e = new EntityBean();
						e.setNAME(js.getJSONObject(i).optString("SUBBANK_NAME"));
						e.setCODE(js.getJSONObject(i).optString("SUBBANK_CODE"));
						mList_z.add(e);
					}
					AppLogger.d("----------返回的支行集合长度为："+mList_z.size());
					// With exactly one result it is picked directly. Zero or several results go to
					// the dialog.
					if(mList_z.size()==1)//如果支行只查到了一个，就不去弹出窗口。
					{
						String subBankName=mList_z.get(0).getNAME();
						String subBankCode=mList_z.get(0).getCODE();
						// This follows the same order as dialogdo: setText comes first, or
						// ed2_watcher would undo the branch and the clear mode set below.
						ed2.setText(subBankName);
						zhihang_entity=mList_z.get(0);
						bt1.setText(QINGKONG);
						jsFlag=false;
						// The branch code and name are also kept in the account's bInfo.
						AccountManager.getInstance().bInfo.setSUBBANKCODE(subBankCode);
						AccountManager.getInstance().bInfo.setBRANCHNAME(subBankName);
						return;		
					}
					LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					View view_yh = inflater.inflate(R.layout.realname_sub_bank, null);
					ListView lv_yh=(ListView) view_yh.findViewById(R.id.realname_sub_bank_lv);
					lv_yh.setAdapter(new MyAdapter(BankcardAddActivity.this, mList_z));
					// The dialog lists mList_z, so the position it passes to dialogcallback
					// indexes the same list.
					RealnameMyDialog dialog=new RealnameMyDialog(BankcardAddActivity.this);
					dialog.setContent(new MyAdapter(BankcardAddActivity.this, mList_z));
					dialog.setDialogCallback(dialogcallback); 
					dialog.show();
				} catch (Exception e)
				{
					AppLogger.e(e.toString());
				}

			}

		});
	}

	/**
	 * 银行卡输入框监听
	 */
	private View.OnFocusChangeListener ed1_listener =new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus&&!TextUtils.isEmpty(ed1.getText().toString()))
			{
				bt3.setVisibility(View.VISIBLE);
			}
			else
			{
				bt3.setVisibility(View.GONE);
			}			
			if(!hasFocus)
			{
				String ss=ed1.getText().toString().replaceAll(" ","");
				if(TextUtils.isEmpty(ss))
				{
					toastShort("卡号不能为空");
					return;
				}
				String checkResult = CheckBankNumber.luhmCheck(ss);

				if (!"true".equals(checkResult))
				{
					tv1.setText("");
					bank_entity=null;
					toastShort(checkResult);
					return;
				}
				getTBank(ss);

			}		

		}
	};  

	/**
	 * 支行输入框监听
	 */
	private TextWatcher ed2_watcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			// Any change to the branch text returns bt1 to search mode and drops the chosen
			// branch, including setText calls from code.
			bt1.setText(JIANSUO);
			jsFlag=true;
			zhihang_entity=null;



		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
		}

		// Runs after onTextChanged for the same edit and repeats the label and flag reset;
		// zhihang_entity is cleared only in onTextChanged.
		@Override
		public void afterTextChanged(Editable s)
		{
			bt1.setText(JIANSUO);
			jsFlag=true;
		}
	};
	RealnameMyDialog.Dialogcallback dialogcallback=new RealnameMyDialog.Dialogcallback()
	{
		
		@Override
		public void dialogdo(int position)
		{
			String subBankName=mList_z.get(position).getNAME();
			String subBankCode=mList_z.get(position).getCODE();
			// Setting the text fires ed2_watcher, which puts bt1 back into search mode and drops
			// the chosen branch. The next three lines must come after it so that the chosen
			// branch is kept and leaves bt1 in clear mode.
			ed2.setText(subBankName);
			zhihang_entity=mList_z.get(position);
			bt1.setText(QINGKONG);
			jsFlag=false;
			// As in the single-result path of getAllBanks, the picked branch is also stored in the
			// account's bInfo.
			AccountManager.getInstance().bInfo.setSUBBANKCODE(subBankCode);
			AccountManager.getInstance().bInfo.setBRANCHNAME(subBankName);
			AppLogger.d("devlog","支行名称"+subBankName+"支行联号为："+subBankCode);
			
		}
	};
	 
/**
 * Used by the spinners and the branch dialog. It keeps the list it is given, not a copy, so
 * getCount reflects that list's current size.
 */
class MyAdapter extends BaseAdapter
{
	private Context mContext;
	private java.util.List<EntityBean> mList;

	public MyAdapter(Context context, List<EntityBean> list)
	{
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a new item_bank row and shows only the entity's name.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
		TextView tv = (TextView) convertView.findViewById(R.id.item_name);
		tv.setText(mList.get(position).getNAME());
		return convertView;
	}

}
}

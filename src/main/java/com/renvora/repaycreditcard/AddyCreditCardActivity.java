/*
 * Screen where the user types a credit card number and the holder's name, gets the bank name
 * looked up from the number, can pick a monthly reminder day, and submits the card. The
 * card-number watcher regroups the digits into blocks of four. Once 14 to 16 digits pass
 * CheckBankNumber.isValid, it calls getCardName, whose reply fills mCardName. onClick sends the
 * card only when both mCardName and the holder name are non-empty. The reminder state in remind
 * and pickedRemind is shared by the toggle switch and the wheel popup that initPopup builds.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.repaycreditcard.wheelView.OnWheelChangedListener;
import com.renvora.repaycreditcard.wheelView.OnWheelScrollListener;
import com.renvora.repaycreditcard.wheelView.WheelView;
import com.renvora.repaycreditcard.wheelView.adapters.ArrayWheelAdapter;
import com.renvora.utils.JpushTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加信用卡的界面。
 */
public class AddyCreditCardActivity extends BaseActivity implements View.OnClickListener{


	private Context					mcontext;
	private Button 						mOK;
	/**
	 * Reminder-day labels from R.array.notice_date, loaded in onCreate; wheel index i shows
	 * items[i] and stands for reminder value i+1.
	 */
	private String[] 					items;
	
	private ImageButton 				mcardno_delete, mName_delete;
	
	private TextView 					mTv_cancel,mTv_OK,mCardName,mTv_notice_date;
	private PopupWindow 				popView;
	private WheelView 					popDay;
	
	private EditText 					mCardNum,mHolderName ;
	private LinearLayout 				mTipsLayout;
	private SwitchImageView 			mToggleButton;

	/**
	 * Reminder value sent with the card: "0" while the toggle is off, otherwise the chosen day as
	 * a 1-based string.
	 */
	private String 						remind="1";
	// 最近一次选择的提醒日，重新打开提醒开关时沿用
	private String 						pickedRemind="1";
	// 输入卡号输入框的自定义监听
	private TextWatcher edt_watcher	=	new TextWatcher(){
		int beforeTextLength =0 ;
		int onTextLength =0 ;	
		// Set in onTextChanged when an edit needs regrouping; it also guards the nested pass that
		// setText in afterTextChanged causes, so that pass does not format again.
		boolean isChanged = false ;
		int location = 0 ;

		private char[] tempChar;
		// Receives the whole new text in onTextChanged; afterTextChanged strips and regroups it.
		private StringBuffer buffer = new StringBuffer();
		// Count of spaces before the edit, used to move the cursor forward when regrouping adds
		// spaces.
		int konggeNumberB = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after){	//edittext输入改变前触发
			
			mCardNum.setTextColor(getResources().getColor(R.color.black)); 
			beforeTextLength = s.length();	//获得改变前字符长度
			// Cleared here because onTextChanged appends, so buffer must hold only the text of the
			// current edit.
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {  //获得改变前空格个数
				if (s.charAt(i) == ' ') {
					konggeNumberB++;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count){
			onTextLength = s.length();
			buffer.append(s.toString());
			// When the flag is already set, as in the nested call from setText, it is cleared
			// instead, which ends the recursion.
			if(onTextLength !=beforeTextLength&&onTextLength>3&&!isChanged){	//当字符串的长度大于3且输入的不是空格时，将变为isChanged状态，再由afterTextChanged中处理空格间距
				  isChanged = true;
				  return;
				 }
			isChanged = false;
			}

		@Override
		public void afterTextChanged(Editable s){	// 输入改变后触发
			if (TextUtils.isEmpty(s.toString())) {
				mcardno_delete.setVisibility(View.GONE);
			} else {
				mcardno_delete.setVisibility(View.VISIBLE);
			}
			// Nineteen characters is 16 digits plus three separating spaces.
			if (s.length() >= 19) {
				hideSKB();
			}
			if(isChanged){
				location = mCardNum.getSelectionEnd();	// 更改后光标的位置
				int index = 0;
				while (index < buffer.length()) {  // 删除所有空格
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				int konggeNumberC = 0;
				for (int i = 0; i < buffer.length(); i++) {
					// The loop checks positions against the growing buffer, so a space lands after
					// every fourth digit: 12345678 becomes 1234 5678, and nine digits give 1234
					// 5678 9.
					if (i==4||i==9||i==14||i==19) {
						buffer.insert(i, ' ');
						konggeNumberC++;
					}
				}

				// Example: typing a fifth digit turns 1234 (no spaces, cursor 5) into 1234 5 with
				// one space, so the cursor moves to 6; when a space disappears, the cursor stays
				// where the editor put it.
				if (konggeNumberC > konggeNumberB) {  //与改变前空格个数比较，判断删除还是添加空格
					location += (konggeNumberC - konggeNumberB);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}
				// This setText re-enters the watcher; isChanged is still true, so the nested
				// onTextChanged clears it and the nested afterTextChanged skips formatting.
				mCardNum.setText(str);
				Selection.setSelection(mCardNum.getText(), location); 
				isChanged = false;

				String replacestr = str.replace(" ", "");
				AppLogger.d("---------?"+replacestr);
				// Each regrouped edit clears the bank name, so OK stays blocked until a lookup
				// succeeds for the current number.
				mCardName.setText("");
				int cardlength = replacestr.length();
				if (cardlength >= 14 && cardlength <= 16) {
					if (CheckBankNumber.isValid(replacestr.toString())) {
						// 检测到长度为14-16位后通过接口获取数据并显示
						getCardName(replacestr.toString());
					} 
				}
			}
		}
	};


	
	// 输入卡号输入框的焦点监听
	private View.OnFocusChangeListener cardnum_listener= new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear button shows only while the field has focus and holds text.
            if (hasFocus && !TextUtils.isEmpty(mCardNum.getText().toString())) {
            	mcardno_delete.setVisibility(View.VISIBLE);
            } else {
            	mcardno_delete.setVisibility(View.GONE);
            }
        }
    };
    
    // 制卡人姓名输入框的焦点监听
    private View.OnFocusChangeListener holdername_listener= new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !TextUtils.isEmpty(mHolderName.getText().toString())) {
            	mName_delete.setVisibility(View.VISIBLE);
            } else {
            	mName_delete.setVisibility(View.GONE);
            }
        }
    };
    
    // 制卡人姓名输入框的自定义监听
    private TextWatcher holdername_watcher	=	new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after){	//edittext输入改变前触发
			
			mHolderName.setTextColor(getResources().getColor(R.color.black)); 
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count){
			// Writing back the filtered text fires this watcher again; the second pass finds
			// nothing to filter and stops, and the cursor goes to the end.
			String mstr = mHolderName.getText().toString();
			String stringFilter=JpushTools.stringFilter(mstr.toString());
			if (!mstr.equals(stringFilter)) {
				mHolderName.setText(stringFilter);
				mHolderName.setSelection(stringFilter.length());
			}
		
	}
    		@Override
    		public void afterTextChanged(Editable s){	// 输入改变后触发
    			if (TextUtils.isEmpty(s.toString())) {
    				mName_delete.setVisibility(View.GONE);
    			} else {
    				mName_delete.setVisibility(View.VISIBLE);
    			}
    			
    			// The keyboard is hidden once the name reaches five characters.
    			if (s.length() >= 5) {
    				hideSKB();
    			}
    			AppLogger.d(""+s.toString().length());
			}
    		
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcards_layout);
        // Loaded before initView so that the popup and its adapter can index it.
        items=getResources().getStringArray(R.array.notice_date);
        mcontext=this;
        initView();
    }
  
    // 初始化所有按钮、控件
    private void initView() {
    	((TextView)findViewById(com.moxie.client.R.id.title)).setText("添加信用卡");
    	
    	mTipsLayout=(LinearLayout)findViewById(R.id.repaytips_layout);
    	mToggleButton=(SwitchImageView)findViewById(R.id.toggbutton);
    	mCardNum=(EditText)findViewById(R.id.edit_cardnum);
    	mCardName=(TextView)findViewById(R.id.edit_cardname);
    	mHolderName=(EditText)findViewById(R.id.edit_name);
    	mTv_notice_date=(TextView)findViewById(R.id.tv_date);
    	mOK=(Button)findViewById(R.id.OkButton);
    	
    	mcardno_delete=(ImageButton)findViewById(R.id.addcard_delete);
    	mName_delete=(ImageButton)findViewById(R.id.addcard_deletename);
    	mName_delete.setOnClickListener(this);
    	mcardno_delete.setOnClickListener(this);
    	mOK.setOnClickListener(this);
    	mTipsLayout.setOnClickListener(this);
    	mToggleButton.setOnClickListener(this);
    	
    	mCardNum.addTextChangedListener(edt_watcher);
    	mCardNum.setOnFocusChangeListener(cardnum_listener);
		mHolderName.addTextChangedListener(holdername_watcher);
    	mHolderName.setOnFocusChangeListener(holdername_listener);
    }
    
    @Override
    public void onBack(View v) {
        finish();
    }

    /**
     * 隐藏键盘
     */
    private void hideSKB() {
        // getCurrentFocus() returns null when no view has focus; the resulting exception is caught
        // and only printed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.OkButton:
			// Removes the spaces added for display before the number is sent.
			String cardNoString=mCardNum.getText().toString().replaceAll(" ", "");
			AppLogger.d(cardNoString);
			// mCardName is refilled only by a matching lookup reply, so an empty one is reported
			// as a wrong card number before the name is checked.
			if (!TextUtils.isEmpty(mCardName.getText().toString())&&!TextUtils.isEmpty(mHolderName.getText().toString())) {
				postCardData(cardNoString,mHolderName.getText().toString(),mCardName.getText().toString(),""+remind);
			}else {
				if (TextUtils.isEmpty(mCardName.getText().toString())) {
					toastShort("请您输入正确的卡号");
					return;
				}
				if (TextUtils.isEmpty(mHolderName.getText().toString())) {
					toastShort("请您输入您的姓名");
					return;
				}
			}
			
			break;
		case R.id.addcard_delete:
			mCardNum.setText("");
			break;
		case R.id.addcard_deletename:
			mHolderName.setText("");
			break;
		case R.id.repaytips_layout:
			initPopup();
			break;
		case R.id.toggbutton:
			mToggleButton.switchState();
			if (mToggleButton.isOpened()) {
				// Switching the reminder back on restores the day last confirmed in the popup, or
				// 1 if none was.
				remind=pickedRemind;
				mTipsLayout.setVisibility(View.VISIBLE);
			}else {
				remind="0";
				mTipsLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	// 添加信用卡方法
	private void postCardData(String cardNoString, String name, String bankName, String day) {
		// Builds the ADD_CREDIT_CARD request from number, holder name, bank name and reminder day;
		// both callbacks dismiss the progress dialog shown next.
		JSONObject js = WebJsonHelper.webJson(CommandBean.ADD_CREDIT_CARD, WebJsonHelper.postCardDetial(cardNoString,name,bankName,day));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack() {	//volley请求数据
			@Override
			public void onResponse_Error(String errorCode, String errorBodyMessager) {
				// 返回请求失败的数据
				dismissProgress();
				toastShort(errorBodyMessager);
				// The duplicate-card message also closes the screen; other errors keep it open so
				// the user can correct the input.
				if ("此卡号已添加".equals(errorBodyMessager)) {
					finish();
				}
			}
			
			@Override
			public void onResponse_Body(int statusCode, String bodyMessager, JSONObject js)	throws JSONException {
				// 返回请求成功的数据
				dismissProgress();
				String mssage=js.optString("MESSAGE");
				toastShort(mssage);
				// On success the server's MESSAGE is shown and the screen closes.
				finish();
			}
		});
	}

	/**
	 * Looks up the bank name for cardNo without showing a progress dialog; a reply is dropped if
	 * the field's current digits no longer equal cardNo, so stale answers cannot overwrite a newer
	 * number.
	 */
	private void getCardName(final String cardNo) {
		JSONObject js = WebJsonHelper.webJson(CommandBean.GET_BANKCODE, WebJsonHelper.getCardCode(cardNo));
		VolleyHelper.getInstance().addSSLTask(js, new VolleyCallBack() {	//volley请求数据
			@Override
			public void onResponse_Error(String errorCode, String errorBodyMessager) {
				// 返回请求失败的数据
				dismissProgress();
			}
			
			@Override
			public void onResponse_Body(int statusCode, String bodyMessager, JSONObject js)	throws JSONException {
				// 返回请求成功的数据
				dismissProgress();
				String bankName = js.optString("BANKNAME");
				AppLogger.d("123"+js.toString());
				AppLogger.d("456"+bankName);
				if (!TextUtils.isEmpty(bankName) && cardNo.equals(mCardNum.getText().toString().replace(" ", ""))) {
					mCardName.setTextColor(Color.BLACK);
					mCardName.setText(bankName);
				}
			}
		});
	}

    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		remind=null;
	}
	
	  // 提醒日最多到28号
	  void updateDays(WheelView dday) {
	  
	        // Caps the choice at day 28: index 30 (day 31) gives curDay 28, so the wheel scrolls
	        // to index 27 and the new adapter highlights it.
	        int curDay=Math.min(28, dday.getCurrentItem()+1);
	        dday.setCurrentItem(curDay-1, true);
	        dday.setViewAdapter(new DateArrayAdapter(this, items, curDay-1));
	   }
	 
	  /**
		 * 显示pop框
		 */
		private void initPopup() {
			final LayoutInflater inflater = getLayoutInflater(); // 调用Activity
																	// 的getLayoutInflater()
			View view = inflater.inflate(R.layout.popwindow_layout,null);
			// Each tap on the reminder row builds a new focusable popup.
			popView = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
			popView.setTouchable(true);
			popView.setOutsideTouchable(false);
			popView.setBackgroundDrawable(new ColorDrawable(0xb0000000)); // 颜色
			popView.setAnimationStyle(R.style.invitation_anim);
			popDay = (WheelView) view.findViewById(R.id.pop_day);
			mTv_OK=(TextView)view.findViewById(R.id.tv_pop_oK);
			mTv_cancel=(TextView)view.findViewById(R.id.tv_pop_cancle);
				
			// 设置可以循环滚动
			popDay.setCyclic(true);
			OnWheelChangedListener listener= new OnWheelChangedListener() {
	            
	            @Override
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                updateDays(popDay);
	            }
	        };
			OnWheelScrollListener onWheelScrolledListener = new OnWheelScrollListener() {
			    @Override
			    public void onScrollingStarted(WheelView wheel){}
			    @Override
	            public void onScrollingFinished(WheelView wheel){
	            	updateDays(popDay);
	            }
	        };
	        // The day cap is applied when a scroll ends.
	        popDay.addScrollingListener(onWheelScrolledListener);
			mTv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popView.dismiss();
				}
			});
			mTv_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Index i shows items[i] and stores reminder i+1; pickedRemind keeps it so
					// that turning the toggle off and on again restores it.
					int currentItem=popDay.getCurrentItem();
					mTv_notice_date.setText(items[currentItem]);
					remind=""+(currentItem+1);
					pickedRemind=remind;
					popView.dismiss();
				}
			});
			// Applies the day cap and the highlight before the popup first appears.
			updateDays(popDay);

			// 触摸弹出框内容时关闭弹出框
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					popView.dismiss();
					return true;
				}
			});
			// Opens at the bottom of the window that holds the OK button.
			popView.showAtLocation(mOK, Gravity.BOTTOM, 0, 0);

		}
	   /**
	    * Wheel adapter that draws the item at currentValue larger and in black, and the other
	    * items smaller in the input-text colour.
	    */
	   private class DateArrayAdapter extends ArrayWheelAdapter<String> { 
	        // Index of current item 
	 
	    int currentItem;
	        // Index of item to be highlighted
	    int currentValue;
	 
	     
	        /**
	     * Constructor 
	     * @param context the current context
	     * @param items the items
	     * @param current the index of current item 
	     */
	        public DateArrayAdapter(Context context, String[] items, int current) {
	            super(context, items);
	            this.currentValue=current;
	            setTextSize(18);
	        }

	        @Override
	        protected void configureTextView(TextView view) {
	            super.configureTextView(view);
	            if (currentItem == currentValue) {
	                view.setTextColor(Color.BLACK);
	                view.setTextSize(19);
	            }else {
	            	view.setTextSize(17);
	            	view.setTextColor(getResources().getColor(R.color.sbc_input_text));
	            }
	            view.setTypeface(Typeface.SANS_SERIF);
	        }

	        @Override
	        public View getItem(int index, View cachedView, ViewGroup parent) {
	            // Records the index being drawn so that configureTextView can compare it with
	            // currentValue.
	            currentItem = index;
	            return super.getItem(index, cachedView, parent);
	        }
	    }
}

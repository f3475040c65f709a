/*
 * Shows the user's bound bank cards. Each onStart empties the shared card list, then
 * getBankcardBrow sends a bank-list request through VolleyHelper, parses the response's "list"
 * array into BankcardBean objects and shows either the list panel with a fresh MyAdapter or the
 * empty panel. Tapping a row opens BankCardDetailActivity with that card's fields. The title plus
 * icon and the add button both start the add-card flow. deleteCard sends a delete command and
 * reloads the list after the user confirms the result dialog.
 */
package com.renvora.jlcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.BankCardDetailActivity;
import com.renvora.my.bankcard.BankcardBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.view.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJLCardStatementActivity extends BaseActivity implements View.OnClickListener{
    
    private Context mContext;
    
    private ImageView iv1; 
    
    private ListView lv;
    
    
    private LinearLayout lLayout1,lLayout2;
    
    private Button bank_card_add1_btn1;
    
    
    /**
     * Backing list shared with MyAdapter by reference; only the bank-list response fills it, and
     * it is cleared before each reload.
     */
    private List<BankcardBean> beanList = new ArrayList<BankcardBean>();
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_bank_card_activity);
	
	mContext = this;
	
	initViews();
	
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Because the adapter wraps this same list, notifying right after clearing keeps the
        // ListView's row count in step with the now empty data until the new response arrives.
        beanList.clear();
        if (lv.getAdapter() != null) {
            ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
        getBankcardBrow();
    }
    
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }
    
    
    private void initViews(){
	((TextView) findViewById(com.moxie.client.R.id.title)).setText("我的银行卡");
	// The title bar's "more" image is reused as the add-card button; the plus icon is set a few
	// lines below.
	iv1 = (ImageView) findViewById(R.id.more);
	
	lv = (ListView) findViewById(R.id.my_bank_card_activity_lv);
	
	// layout1 holds the card list and layout2 the empty state; each response makes exactly one of
	// them visible.
	lLayout1 = (LinearLayout) findViewById(R.id.my_bank_card_activity_layout1);
	lLayout2 = (LinearLayout) findViewById(R.id.my_bank_card_activity_layout2);
	
	iv1.setImageResource(R.drawable.bank_card_add_btn);
	iv1.setVisibility(View.VISIBLE);
	bank_card_add1_btn1 = (Button) findViewById(R.id.bank_card_add1_btn1);
	
	bank_card_add1_btn1.setOnClickListener(this);
	
	
    }
    

    /**
     * 点击加号
     * */
    @Override
    public void onMore(View v){
	// Starts the same add-card flow as the add button handled in onClick.
	CommonMethodOfEnterMoney.AddBankCard(mContext);
    } 
    
    /**
     * 查询所有卡
     * */
    private void getBankcardBrow(){
	
	// 提交
	JSONObject obj = WebJsonHelper.webJson(CommandBean.CODEPAY_BANK_LIST, WebJsonHelper.BANK_CARD_ALL());
	
	// Both callbacks dismiss the progress indicator first, whether the request fails or succeeds.
	showProgress(this);
	
	// The request runs asynchronously, so nothing after this call may assume beanList is filled.
	VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
	    
	    @Override
	    public void onResponse_Error(String errorId, String errorMsg) {
		dismissProgress();
		// A failed request is shown the same way as having no cards: the list panel is hidden and
		// the empty panel shown.
		lLayout1.setVisibility(View.GONE);
		lLayout2.setVisibility(View.VISIBLE);
	    }
	    
	    @Override
	    public void onResponse_Body(int responseId, String number, JSONObject resultObj) throws JSONException {
		dismissProgress();
		try {
		    // optJSONArray gives null when "list" is missing or not an array; the loop condition
		    // then stops at once, beanList stays empty and the empty panel is shown.
		    JSONArray jsonArray = resultObj.optJSONArray("list"); //根据所要查询得到的接口的返回的字段解析
		    // Clearing here makes each response replace, rather than append to, whatever an
		    // earlier response left in the list.
		    beanList.clear();
		    for(int i=0;jsonArray != null && i<jsonArray.length();i++){
			// Each array element becomes one bean; optString yields "" for a missing key, so
			// absent fields are stored as empty strings rather than null.
			BankcardBean bean = new BankcardBean();
			//根据字段动态得到所需要数据
			bean.setEXPIRED(jsonArray.getJSONObject(i).optString("expired"));
			bean.setSTATUS(jsonArray.getJSONObject(i).optString("STATUS"));
			bean.setCARD_TYPE(jsonArray.getJSONObject(i).optString("cardType"));//卡类型 0代表借记卡 1 代表贷记卡
			bean.setC_TIME(jsonArray.getJSONObject(i).optString("ctime"));
			bean.setIS_ENABLED(jsonArray.getJSONObject(i).optString("isEnabled"));
			bean.setPHONE_NO(jsonArray.getJSONObject(i).optString("phoneNo"));
			bean.setCARDNO(jsonArray.getJSONObject(i).optString("cardNo"));
			bean.setBIND_ID(jsonArray.getJSONObject(i).optString("bindId"));
			bean.setPHONE_NO(jsonArray.getJSONObject(i).optString("phoneNo"));
			bean.setIS_DEFAULT(jsonArray.getJSONObject(i).optString("isDefault"));
			bean.setBANKCODE(jsonArray.getJSONObject(i).optString("bankCode"));
			bean.setBANKNAME(jsonArray.getJSONObject(i).optString("bankName"));
			beanList.add(bean);
		    }
		    
		    
		    //判断界面显示小面板
		    if(beanList.size()>0){
			lLayout1.setVisibility(View.VISIBLE);
			lLayout2.setVisibility(View.GONE);
		    }else{
			lLayout1.setVisibility(View.GONE);
			lLayout2.setVisibility(View.VISIBLE);
		    }
		    //绑定listview
		    MyAdapter myAdapter = new MyAdapter(MyJLCardStatementActivity.this, beanList);
		    lv.setAdapter(myAdapter);
		    
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // The row position indexes beanList directly, which matches the adapter's getItem
			    // because this class adds no header rows to the ListView.
			    BankcardBean bean = beanList.get(position);
			    Intent intent = new Intent(mContext, BankCardDetailActivity.class);
			    // Only type, bank name, bank code, card number and bind id are passed, and the
			    // bank name travels under the BRANCHNAME key.
			    intent.putExtra("CARDTYPE", bean.getCARD_TYPE());
			    intent.putExtra("BRANCHNAME",bean.getBANKNAME());
			    intent.putExtra("BANKCODE", bean.getBANKCODE());
			    intent.putExtra("CARDNO", bean.getCARDNO());
			    intent.putExtra("BINDID", bean.getBIND_ID());
			    startActivity(intent);
			    switchPage();
			    
			    
			}
		    });
		    
		    
		} catch (Exception e) {
		    // Any parse or view error is only logged; the progress is already dismissed and the
		    // panels keep whatever visibility they had.
		    AppLogger.e(e.toString());
		}
		
	    }
	});
	
	
	
    }
    
    
    

    
    /**
     * Caches one row's views in its tag so recycled rows skip findViewById: imageView shows the
     * bank icon, textView1 the bank name, textView2 the last card digits and textView3 the card
     * type label.
     */
    public final class ViewHolder {
	public ImageView imageView;
	public TextView textView1;
	public TextView textView2;
	public TextView textView3;
    }
    
    
    /**
     * Renders one row per BankcardBean and keeps the list reference it is given, so the activity's
     * clears and reloads show once the adapter is notified or replaced.
     */
    private class MyAdapter extends BaseAdapter{
	
	private List<BankcardBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	
        public MyAdapter(Context context, List<BankcardBean> list) {
        	mContext = context;
        	mList = list;
        	mInflater = LayoutInflater.from(context);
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
            // Ids are just positions, so they do not identify a card across reloads.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
        	// A row is inflated only when there is no view to recycle; otherwise its holder comes
        	// back from the tag set here.
        	if (convertView == null) {
        	    convertView = mInflater.inflate(R.layout.my_bank_card_one, null);
        	    holder = new ViewHolder();
        	    
        	    holder.imageView = (ImageView) convertView.findViewById(R.id.my_bank_card_one_iv);
        	    
        	    holder.textView1 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv1);
        	    holder.textView2 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv2);
        	    holder.textView3 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv3);
        	    
        	    convertView.setTag(holder);
        	} else {
        	    holder = (ViewHolder) convertView.getTag();
        	}

        	BankcardBean bean = mList.get(position);
        	
        	
        	//设置尾号
        	if(bean.getCARDNO().length()>4){
        	    String cartNumber = bean.getCARDNO().substring(bean.getCARDNO().length()-4, bean.getCARDNO().length());
        	    holder.textView2.setText(cartNumber);
        	}else{
        	    holder.textView2.setText(bean.getCARDNO());
        	}
        	//银行卡图片
        	Bitmap bitmap = null;
        	if(!TextUtils.isEmpty(bean.getBANKCODE())){
        	    // The first character of the bank code is dropped to build the asset name, so a
        	    // code "B123" loads "icon_bank/bank_123.png".
        	    String bankNo = bean.getBANKCODE().substring(1);
        	    try {
        		   InputStream in = mContext.getAssets().open("icon_bank/bank_"+bankNo+".png");
        		   try {
        		       bitmap = BitmapFactory.decodeStream(in);
        		   } finally {
        		       // Closing in finally releases the asset stream even when decoding throws.
        		       in.close();
        		   }
        		} catch (IOException e) {
        		    // A missing asset raises an IOException here, which leaves bitmap null so the
        		    // default icon is used below.
        		    e.printStackTrace();
        		    AppLogger.d("MyBankCardActivity转换图片错误");
        		}
        	}
        	// An image is set on every bind because a recycled row would otherwise keep the
        	// previous card's icon; decodeStream also returns null for data it cannot decode.
        	if(bitmap == null){
        	    holder.imageView.setImageResource(R.drawable.bank_yl);
        	}else{
        	    holder.imageView.setImageBitmap(bitmap);
        	}
        	holder.textView1.setText(bean.getBANKNAME());
        	
        	// Type "0" is labelled debit; every other value, including an empty one, is labelled
        	// credit.
        	if("0".equals(bean.getCARD_TYPE())){
        	    holder.textView3.setText("借记卡");
        	}else{
        	    holder.textView3.setText("贷记卡");
        	}
        	
        	return convertView;
        }
    }

    @Override
    public void onClick(View v) {
	// Only the add button is handled; any other view routed here has no effect.
	switch (v.getId()) {
	
	
	
	case R.id.bank_card_add1_btn1:
	    CommonMethodOfEnterMoney.AddBankCard(mContext);
	    break;

	default:
	    break;
	}
	
    }
    
    

    /**
     * Sends a delete command for one card number together with the current customer id; if
     * building the JSON body fails, the method returns before any request or progress indicator.
     */
    private void deleteCard(String cardNo) {
		JSONObject obj = new JSONObject();
		try {
		    obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
		    obj.put("CARDNO", cardNo);
		} catch (Exception e) {
		    AppLogger.e("MyBankcardActivity提交银行卡组json错误" + e.toString());
		    return;
		}
		// 提交
		JSONObject mainObj = WebJsonHelper.webJson(CommandBean.DEL_AUTH_CARD, obj);
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(mainObj, new VolleyCallBack() {
		    @Override
		    public void onResponse_Error(String errorId, String errorMsg) {
			dismissProgress();
			// A failure shows the server's message in a dialog; cancelling only closes it, while
			// confirming also calls RemoveActivity and switchPage from the base class.
			new CustomDialog.Builder(MyJLCardStatementActivity.this)
			.setTitle("错误提示")
			.setMessage(errorMsg)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			    }
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				RemoveActivity("MyBankCardActivity");
				switchPage();
				
			    }
			})
			.create().show();
		    }

		    @Override
		    public void onResponse_Body(int responseId, String number, JSONObject resultObj) throws JSONException {
			dismissProgress();
			try {
			    // optString gives "" when MESSAGE is absent, so the dialog may show an empty
			    // message; this dialog appears for every non-error response.
			    String messege = resultObj.optString("MESSAGE");
			    new CustomDialog.Builder(MyJLCardStatementActivity.this)
			    .setTitle("温馨提示")
			    .setMessage(messege)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				    dialog.cancel();
				    // After the user confirms, the list is cleared and requested again, so the
				    // deleted card is gone once the new response arrives.
				    beanList.clear();
				    getBankcardBrow();
				}
			    })
			    .create().show();
			   
			} catch (Exception e1) {
			    AppLogger.e(e1.toString());
			}
			

		    }
		});
    }
}

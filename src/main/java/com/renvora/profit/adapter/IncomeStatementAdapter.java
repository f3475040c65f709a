/*
 * Binds month-grouped income statement records to an expandable list: each TradeData group becomes
 * a header showing its year and month, and each TradeDetail child becomes a row with its time,
 * signed amount, type label and balance. Every count and lookup indexes into the same tradeList,
 * which update() swaps out before asking the view to redraw. Tapping a row builds an Intent with
 * the record's id, order id, type and type message and opens a detail screen chosen by the type
 * code, so the context passed in must be an Activity.
 */
package com.renvora.profit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.mpos.R;
import com.renvora.profit.CashOutDetailNewActivity;
import com.renvora.profit.Charge_PhoneActivity;
import com.renvora.profit.Charge_phoneRefoundActivity;
import com.renvora.profit.DealDetailActivity;
import com.renvora.profit.GainDetailActivity;
import com.renvora.profit.RepayIncomingActivity;
import com.renvora.profit.ViolationDetailActivity;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IncomeStatementAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ExpandableListView iphoneTreeView;
	private LayoutInflater inflater;
	private HashMap<Integer, Integer> groupStatusMap;
	private List<TradeData> tradeList = new ArrayList<TradeData>();
	/**
	 * Always two decimals and at least one integer digit, e.g. 0.5 becomes "0.50" and 123.456
	 * becomes "123.46".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	public IncomeStatementAdapter(List<TradeData> tradeList, Context context,ExpandableListView iphoneTreeView) {
		this.tradeList = tradeList;
		this.context = context;
		this.iphoneTreeView = iphoneTreeView;
		inflater = LayoutInflater.from(context);
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	
	/**更新数据
	 * @param tradeList
	 */
	public void update(List<TradeData> tradeList) {
		// Only the reference is replaced; the notification below makes the view re-read counts and
		// rows from the new list.
		this.tradeList = tradeList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return tradeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getDATA() list must be non-null; its size is the number of rows shown under
		// that month.
		return tradeList.get(groupPosition).getDATA().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tradeList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return tradeList.get(groupPosition).getDATA().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (the first row of every group is 0), which the list
		// accepts because hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public final class ListItemView {
		public LinearLayout lay_show;
		public TextView create_time;
		public TextView amount;
		public TextView amount_all;
		public TextView time;
		public TextView tradeType;
	}
	
	public final class GroupView {
		TextView group_name_text;
		View v_top;
	}

	/**
	 * 获取组头部View
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		// A fresh header is inflated on every call and convertView is ignored, so the tag set here
		// is never read back in this class.
		GroupView holder = new GroupView();
		convertView = inflater.inflate(R.layout.item_tree_head, null);
		holder.group_name_text = (TextView) convertView.findViewById(R.id.tv_head);
		holder.v_top = convertView.findViewById(R.id.v_top);
		convertView.setTag(holder);

		// DATE must be at least seven characters; a value shaped "YYYY-MM-…" is cut to "YYYY-MM",
		// becomes "YYYY年MM" and then gets "月" appended.
		String date = tradeList.get(groupPosition).getDATE().substring(0, 7);
		String group_name = date.replace("-", "年");
		holder.group_name_text.setText(group_name+"月");
		// The top divider is hidden only for group 0 and shown above every later month.
		holder.v_top.setVisibility(groupPosition==0?View.GONE:View.VISIBLE);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		final ListItemView holder;
		// Rows are recycled: a layout and holder are created only when no convertView is supplied,
		// otherwise the holder in its tag is reused and its text is overwritten below.
		if (convertView == null) {
			holder = new ListItemView();
			convertView = inflater.inflate(R.layout.item_amount_left, null);
			holder.lay_show = (LinearLayout) convertView.findViewById(R.id.lay_show);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount_left_amount);
			holder.tradeType = (TextView) convertView.findViewById(R.id.tv_amount_left_tradeType);
			holder.amount_all = (TextView) convertView.findViewById(R.id.amount_all);
			convertView.setTag(holder);

		} else {
			holder = (ListItemView) convertView.getTag();
		}
		final TradeDetail tradeDetail = tradeList.get(groupPosition).getDATA().get(childPosition);
		
		// Drops five leading and three trailing characters, so a 19-character TIME "yyyy-MM-dd
		// HH:mm:ss" shows as "MM-dd HH:mm" via substring(5, 16).
		holder.create_time.setText(getformatCurrentYearDate(tradeDetail.getTIME()));
		// AMOUNT_BAL is divided by 100 before formatting, e.g. "12345" displays as 余额:123.45; this
		// parse sits outside the try below, so a null or non-numeric balance throws out of
		// getChildView.
		holder.amount_all.setText("余额:"+df.format(Double.parseDouble(tradeDetail.getAMOUNT_BAL()) /100));
		
		
		try {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
			// Type "2" is outgoing: pay color and a minus sign before the raw AMOUNT string, with
			// no fee handling and no division by 100.
			if ("2".equals(tradeDetail.getTYPE())) {
				holder.amount.setTextColor(context.getResources().getColor(
						R.color.code_pay_color));
				holder.amount.setText("-"+ tradeDetail.getAMOUNT());
			} else {
				holder.amount.setTextColor(context.getResources().getColor(
						R.color.tv_orange));
				
				// For other types a non-empty FEE is subtracted from AMOUNT and the net formatted,
				// e.g. AMOUNT "100" with FEE "0.6" shows "+99.40"; with no fee the raw AMOUNT
				// follows a plus sign.
				if(!TextUtils.isEmpty(tradeDetail.getFEE())){
					holder.amount.setText("+"+ df.format(Double.valueOf(tradeDetail.getAMOUNT()).doubleValue()
								-  Double.valueOf(tradeDetail.getFEE()).doubleValue()));
				}else {
					holder.amount.setText("+"+ tradeDetail.getAMOUNT());
				}
			}
		} catch (Exception e) {
			// A number format failure in the block above is only logged; the row is still
			// returned.
			AppLogger.e("Adapter错误"+e.toString());
		}
		holder.tradeType.setText(tradeDetail.getTYPEMSG());
		// The listener captures this row's tradeDetail and is reattached on every bind, so a
		// recycled row opens the record it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every detail screen receives the same four extras; only the target class depends
				// on TYPE.
				Intent intent = new Intent();
				intent.putExtra("id", tradeDetail.getID());
				intent.putExtra("orderid", tradeDetail.getORDERID());
				intent.putExtra("type", tradeDetail.getTYPE());
				intent.putExtra("typemsg", tradeDetail.getTYPEMSG());
				
				// Types 1, 10, 11, 4 and 6 all open DealDetailActivity, and a code matching no
				// branch leaves the tap without effect. Each branch casts context to Activity for
				// the slide-left transition, which throws ClassCastException for any other
				// Context.
				if("1".equals(tradeDetail.getTYPE())||"10".equals(tradeDetail.getTYPE()) ||"11".equals(tradeDetail.getTYPE())){
					intent.setClass(context, DealDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if("2".equals(tradeDetail.getTYPE())){
					intent.setClass(context, CashOutDetailNewActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if("3".equals(tradeDetail.getTYPE())){
					intent.setClass(context, GainDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("4".equals(tradeDetail.getTYPE())){
					intent.setClass(context, DealDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("5".equals(tradeDetail.getTYPE())){
					intent.setClass(context, Charge_PhoneActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("6".equals(tradeDetail.getTYPE())){
					intent.setClass(context, DealDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("7".equals(tradeDetail.getTYPE())){
					intent.setClass(context, Charge_phoneRefoundActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("8".equals(tradeDetail.getTYPE())){
					intent.setClass(context, RepayIncomingActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else if("9".equals(tradeDetail.getTYPE())){
					intent.setClass(context, ViolationDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Rows report not selectable; taps reach the click listener set on each row view in
		// getChildView.
		return false;
	}

	
	/**
	 * Returns the second "-"-separated field; input with no "-" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String parseDay(String date){
		String[] date_day = date.split("-");
		return date_day[1];
	}
	
	/**
	 * Maps the leading numeric field to a two-digit month label, e.g. "3-…" gives "03月"; a
	 * non-numeric value or one outside 1..12 throws.
	 */
	private String parseMonth(String date){
		String[] months = {"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月","12月"};
		String[] month = date.split("-");
		return months[Integer.parseInt(month[0])-1];
	}
	
	
	/**
	 * Reformats "yyyy-MM-dd HH:mm:ss" text as "MM-dd"; parse returns null when the text does not
	 * match the pattern.
	 */
	private String getInterval(String oldtime){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = format.parse(oldtime, pos);

		SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd");
		return formatter1.format(strtodate);
	}
	
	
	private String getformatCurrentYearDate(String source){
		return source.substring(5, source.length()-3);
	}
}

/*
 * Feeds a two-level expandable list where each group is a TradeData with a DATE and each child is
 * one of its TradeDetail rows. Group headers show the year-month part of DATE. Child rows show a
 * shortened time, a label and an amount signed by TYPE and reduced by FEE when one is present.
 * Tapping a row opens a detail activity chosen by TYPE and passes the row's keys as extras. For
 * IphoneTreeView it reports the pinned header state per position and keeps each group's last
 * clicked status in groupStatusMap. update swaps the whole list and refreshes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.mpos.R;
import com.renvora.profit.Charge_PhoneActivity;
import com.renvora.profit.Charge_phoneRefoundActivity;
import com.renvora.profit.DealDetailActivity;
import com.renvora.profit.GainDetailActivity;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.profit.view.IphoneTreeView;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	
	/**
	 * Holds the caller's list reference; every count and lookup reads it directly, so it and each
	 * group's getDATA() must be non-null.
	 */
	private List<TradeData> tradeList = new ArrayList<TradeData>();
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * 树形列表控件
	 */
	private IphoneTreeView iphoneTreeView;
	
	/**
	 * 组状态映射表
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	/**
	 * Formats the net amount, AMOUNT minus FEE, to two decimals.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * context is later cast to Activity for the transition animation, so it must be an Activity.
	 */
	public ExpandTreeViewAdapter(List<TradeData> tradeList, Context context, 
			IphoneTreeView iphoneTreeView) {
		this.tradeList = tradeList;
		this.context = context;
		this.iphoneTreeView = iphoneTreeView;
		this.inflater = LayoutInflater.from(context);
		this.groupStatusMap = new HashMap<Integer, Integer>();
	}
	
	/**
	 * 刷新数据
	 */
	public void update(List<TradeData> tradeList) {
		// notifyDataSetChanged makes the list re-read counts and rebind views from the new list.
		this.tradeList = tradeList;
		notifyDataSetChanged();
	}


	// ################## 一级列表项部分 ##################
	public final class GroupView {
		TextView group_name_text;
	}

	/**
	 * 一级列表项的个数
	 */
	@Override
	public int getGroupCount() {
		return tradeList.size();
	}
	
	//// 获取某个类别包含的二级列表项的个数 ////
	@Override
	public int getChildrenCount(int groupPosition) {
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

	// 填充一级列表项视图
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupView view = new GroupView();
		// A fresh header is inflated on every call and convertView is ignored, so the tag set
		// below is never read back.
		convertView = inflater.inflate(R.layout.item_tree_head, null);
		view.group_name_text = (TextView) convertView
				.findViewById(R.id.tv_head);
		convertView.setTag(view);

		String month = tradeList.get(groupPosition).getDATE();
		// Keeps the first seven characters, the yyyy-MM part of a yyyy-MM-dd string; a DATE
		// shorter than seven characters throws StringIndexOutOfBoundsException.
		view.group_name_text.setText(month.substring(0, 7));

		return convertView;
	}

	// ################## 二级列表项部分 ###################
	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids; hasStableIds returns false, so the list does not rely on them
		// across updates.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	// 获取二级列表项的视图
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Final so the click listener below captures this row's record.
		final TradeDetail detail = tradeList.get(groupPosition).getDATA().get(childPosition);
		ViewHolder holder = null;
		// Recycled rows reuse the views cached in their ViewHolder tag instead of looking them up
		// again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_amount_left, null);
			holder.lay_show = (LinearLayout) convertView.findViewById(R.id.lay_show);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount_left_amount);
			holder.tradeType = (TextView) convertView.findViewById(R.id.tv_amount_left_tradeType);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.create_time.setText(getformatCurrentYearDate(detail.getTIME()));
		
		try {
			// Types 2, 4 and 5 get "-"; 1, 3, 6, 7 and any other type, including 11, keep "+".
			String flag = "+";
			if("1".equals(detail.getTYPE())||"3".equals(detail.getTYPE())||"6".equals(detail.getTYPE())||
					"7".equals(detail.getTYPE())){
				flag = "+";
			}else if("2".equals(detail.getTYPE())||"4".equals(detail.getTYPE())||"5".equals(detail.getTYPE())){
				flag = "-";
			}
			holder.tradeType.setText(detail.getTYPEMSG());
			if(!TextUtils.isEmpty(detail.getFEE())){
				// Both strings are parsed as doubles, so AMOUNT "100.00" with FEE "0.60" shows
				// "+99.40"; without a fee the raw amount text is shown with its sign.
				holder.amount.setText(flag+df.format(Double.valueOf(detail.getAMOUNT())-Double.valueOf(detail.getFEE())));
					
			}else{
				holder.amount.setText(flag+detail.getAMOUNT());
			}
		} catch (Exception e) {
			// A non-numeric amount or fee is only logged, after the label has already been set.
			AppLogger.e("Adapter错误"+e.toString());
		}
		// For these types the label is set again outside the try, so it is in place even if the
		// try threw before its own setText.
		if("1".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("2".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("3".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("4".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("5".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("6".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("7".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}else if("11".equals(detail.getTYPE())){
			holder.tradeType.setText(detail.getTYPEMSG());
		}
		// Set on every bind so a recycled row opens its current record, not the one it showed
		// before.
		holder.lay_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Types 1, 4 and 11 open DealDetailActivity, 3 opens GainDetailActivity, 5 opens
				// Charge_PhoneActivity and 7 opens Charge_phoneRefoundActivity; types 2 and 6 and
				// any other type set no target.
				if("1".equals(detail.getTYPE())){
					intent.setClass(context,DealDetailActivity.class);
				}else if("3".equals(detail.getTYPE())){//分润
					intent.setClass(context,GainDetailActivity.class);
				}else if("4".equals(detail.getTYPE())){
					intent.setClass(context,DealDetailActivity.class);
				}else if("5".equals(detail.getTYPE())){//充话费
					intent.setClass(context,Charge_PhoneActivity.class);
				}else if("6".equals(detail.getTYPE())){
				}else if("7".equals(detail.getTYPE())){//话费退款
					intent.setClass(context,Charge_phoneRefoundActivity.class);
				}else if("11".equals(detail.getTYPE())){
					intent.setClass(context,DealDetailActivity.class);
				}
				// 没有对应的详情页时不跳转
				if(intent.getComponent() == null){
					return;
				}
				intent.putExtra("id", detail.getID());
				intent.putExtra("orderid", detail.getORDERID());
				intent.putExtra("type", detail.getTYPE());
				intent.putExtra("typemsg", detail.getTYPEMSG());
				// After starting, context is cast to Activity for the slide-in animation; any
				// other Context throws ClassCastException.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return convertView;
	}
	
	// 二级列表项选中事件处理
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows react through the lay_show listener rather than list selection.
		return false;
	}
	
	// 解析日期：02-01->01
	private String parseDay(String time) {
		String str[] = time.split("-");
		// A string without '-' has no str[1] and throws ArrayIndexOutOfBoundsException.
		return str[1];
	}
	
	// 解析月份：02-01->02月
	private String parseMonth(String time) {
		String months[] = new String[]{"01月","02月", "03月", "04月", "05月", "06月",
                "07月", "08月", "09月", "10月", "11月", "12月"};
		String str[] = time.split("-");
		int month = Integer.parseInt(str[0]);
		// The month must parse to 1..12 to index the array; 0 or 13 go out of bounds, and
		// non-digits throw NumberFormatException.
		return months[month-1];
	}
	
	private String getInterval(String str){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		String format = "MM-dd";
		SimpleDateFormat sdf2 = new SimpleDateFormat(format);
		
		// The ParsePosition overload returns null instead of throwing when str does not match
		// yyyy-MM-dd HH:mm:ss, and formatting that null fails.
		return sdf2.format(sdf.parse(str, pos));
	}
	// ################## 装饰器实现部分  ###################
	// 获取组头状态
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// 最后一个二级项状态
		final int childCount = getChildrenCount(groupPosition);
		// With 3 children, position 2 gives 2. Position -1 on a collapsed group gives 0, and on an
		// expanded group gives 1. An empty group has a child count of 0, so -1 matches the first
		// test and gives 2 even when collapsed.
		if(childPosition == childCount - 1) {
			return 2;
		}else if(childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		}else{
			return 1;
		}
	}
	
	// 组点击时改变组状态
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Overwrites any earlier status stored for the same group.
		groupStatusMap.put(groupPosition, status);
	}
	
	// 获取组状态
	@Override
	public int getHeadViewClickStatus(int groupPosition){
		// Groups never clicked report status 0.
		if(groupStatusMap.containsKey(groupPosition)){
			return groupStatusMap.get(groupPosition);
		}else{
			return 0;
		}
	}
	
	/**
	 * Left empty, so the pinned header view is shown unchanged.
	 */
	@Override
	public void configureTreeHeader(View treeHeaderView, int groupPosition,
			int childPosition, int alpha) {
	}
	
	
/**
 * Non-static inner holder whose instance rides in each child row's tag; state and time are never
 * assigned by getChildView.
 */
class ViewHolder{
		
		public TextView state;
		public TextView time;
		public TextView amount;
		public TextView tradeType;
		public TextView create_time;
		public LinearLayout lay_show;
	}
	
	private String getformatCurrentYearDate(String date) {
		// Drops the first five and last three characters, so a yyyy-MM-dd HH:mm:ss string becomes
		// MM-dd HH:mm; strings shorter than eight characters throw.
		return date.substring(5, date.length()-3);
	}

}

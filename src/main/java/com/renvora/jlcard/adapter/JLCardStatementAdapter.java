/*
 * Feeds an expandable list of account statement entries grouped by date. Each JLCardTradeData is a
 * group: a prefix of its DATE becomes the header text and its DATA list supplies the rows. Each
 * row shows the transaction type's label and icon, the amount converted from hundredths to yuan
 * and a formatted trade time, and opens JLCardStatementDetailActivity when tapped. As the header
 * adapter of IphoneTreeView it reports a header state for each position and stores the last header
 * click status per group.
 */
package com.renvora.jlcard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.jlcard.JLCardStatementDetailActivity;
import com.renvora.jlcard.bean.JLCardTradeDetail;
import com.renvora.mpos.R;
import com.renvora.profit.view.IphoneTreeView;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JLCardStatementAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

    /**
     * Held by reference and swapped by update; both the list and every group's DATA must be
     * non-null, since counts and rows call size() and get() on them directly.
     */
    private List<JLCardTradeData> tradeList = new ArrayList<JLCardTradeData>();
    private Context context;
    private LayoutInflater inflater;
    DecimalFormat df = new DecimalFormat("0.00");
    
    /**
     * Maps a group position to the status last passed to onHeadViewClick; a group that was never
     * clicked reads as 0.
     */
    private HashMap<Integer, Integer> groupStatusMap;
    private IphoneTreeView iphoneTreeView;
    
    
    /**
     * 构造器对象
     * @param tradeList tradeList
     * @param context context
     * @param iphoneTreeView iphoneTreeView
     */
    public JLCardStatementAdapter(List<JLCardTradeData> tradeList, Context context,
	    IphoneTreeView iphoneTreeView) {
	this.tradeList = tradeList;
	this.context = context;
	this.iphoneTreeView = iphoneTreeView;
	inflater = LayoutInflater.from(context);
	groupStatusMap = new HashMap<Integer, Integer>();
    }
    
    /**
     * Takes the caller's list itself, not a copy, and redraws.
     */
    public void update(List<JLCardTradeData> tradeList){
	this.tradeList = tradeList;
	this.notifyDataSetChanged();
    }
    /**
     * 获取组项的数量
     */
    @Override
    public int getGroupCount() {
	return tradeList.size();
    }

    /**
     * 获取该组项里面的下分项的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
	// An empty DATA list gives a group header with no rows.
	int count = tradeList.get(groupPosition).getDATA().size();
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
	// Child ids repeat across groups and hasStableIds is false, so ids carry no identity between
	// refreshes.
	return childPosition;
    }

    @Override
    public boolean hasStableIds() {
	return false;
    }

    /**
     * 获取组显示View
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	// A new header view is inflated on every call; convertView is not reused.
	GroupView holder = new GroupView();
	convertView = inflater.inflate(R.layout.item_tree_head, null);
	holder.group_name_text = (TextView) convertView.findViewById(R.id.tv_head);
	convertView.setTag(holder);
	// Keeps the first seven characters, so a DATE in yyyy-MM-dd form shows as yyyy-MM; a DATE
	// shorter than seven characters throws StringIndexOutOfBoundsException.
	String group_text = tradeList.get(groupPosition).getDATE().substring(0, 7);
	holder.group_name_text.setText(tradeList.get(groupPosition).getDATE().substring(0, 7));
	return convertView;
    }

    /**
     * 获取子项显示
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	    ViewGroup parent) {
	
	ListItemView holder = null;
	// Rows are recycled, so each field set below must be reset for every entry or it shows the
	// previous entry's value.
	if(convertView==null){
	    holder = new ListItemView();
	    convertView = inflater.inflate(R.layout.jlcard_bill_item_in, null);
	    holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
	    holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
	    holder.amount = (TextView) convertView.findViewById(R.id.tv_amount_left_amount);
	    holder.tradeType = (TextView) convertView.findViewById(R.id.tv_amount_left_tradeType);
	    convertView.setTag(holder);
	}else{
	     holder = (ListItemView) convertView.getTag();
	}
	
	final JLCardTradeDetail tradeDetail = tradeList.get(groupPosition).getDATA().get(childPosition);
	try {
	    if ("1".equals(tradeDetail.getTRANS_TYPE())) {
	        
	    } else if ("2".equals(tradeDetail.getTRANS_TYPE())) {

	    } else if ("6".equals(tradeDetail.getTRANS_TYPE())) {

	    } else if ("0".equals(tradeDetail.getTRANS_TYPE())) {
	    } 
	    
	    // Cleared first, so an empty amount or one that fails to parse leaves the field blank
	    // instead of showing a recycled value.
	    holder.amount.setText("");
	    if (!TextUtils.isEmpty(tradeDetail.getTRADE_AMOUNT())) {
		// The amount is stored in hundredths: "12345" shows as "123.45元", and zero or negative
		// values show "0.00元"; a non-numeric string throws, and the exception is caught and
		// logged.
		Double d=Double.parseDouble(tradeDetail.getTRADE_AMOUNT());
		if (d > 0) {
		    holder.amount.setText(String.format("%.02f", d/100) + "元");
		}else {
		    holder.amount.setText("0.00元");
		}
	    }
	} catch (Exception e) {
	    AppLogger.e("Adapter错误" + e.toString());
	}
	
	
	// Codes 0, 1, 2 and 6 each set a label and an icon, with 0 and 6 sharing the outgoing icon;
	// any other code leaves the recycled row's previous label and icon.
	if ("0".equals(tradeDetail.getTRANS_TYPE())) {
	    holder.tradeType.setText("转出至银行卡");
	    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.jlcard_bill_out));
	}else if("1".equals(tradeDetail.getTRANS_TYPE())){
	    holder.tradeType.setText("转入");
	    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.jlcard_bill_in));
	}else if("2".equals(tradeDetail.getTRANS_TYPE())){
	    holder.tradeType.setText("工资代发");
	    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.jlcard_bill_salary));
	}else if("6".equals(tradeDetail.getTRANS_TYPE())){
	    holder.tradeType.setText("立贷放款");
	    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.jlcard_bill_out));
	}
	// An empty trade date leaves create_time unchanged, which on a recycled row still shows the
	// previous entry's time.
	if (!TextUtils.isEmpty(tradeDetail.getTRADE_DATE())) {
	    Date date = DateUtil.stringToDate2((tradeDetail.getTRADE_DATE()));
	    holder.create_time.setText((DateUtil.dateToString(date)));
	}
	
	//监听
	convertView.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(context, JLCardStatementDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", tradeDetail);
		intent.putExtras(bundle);
	        context.startActivity(intent);
	        ((Activity)context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	    }
	});
	
	return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return false;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
	// For a group of 3 children, child 2 (the last) gives 2, the header position -1 on a collapsed
	// group gives 0, and any other position gives 1. For an empty group, -1 equals childCount - 1,
	// so the header position gives 2 even when collapsed.
	final int childCount = getChildrenCount(groupPosition);
	if (childPosition == childCount - 1) {
	    return 2;
	} else if (childPosition == -1 
		&& !iphoneTreeView.isGroupExpanded(groupPosition)) {
	    return 0;
	} else {
	    return 1;
	}
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition,
	    int childPosition, int alpha) {
	
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
	groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
	// Returns the stored status, or 0 for a group that has none.
	if (groupStatusMap.containsKey(groupPosition)) {
	    return groupStatusMap.get(groupPosition);
	} else {
	    return 0;
	}
    }

    public final class GroupView {
	TextView group_name_text;
    }

    /**
     * Holds a child row's views in its tag so recycled rows skip findViewById.
     */
    public final class ListItemView {
	public ImageView iv_logo;
	public TextView create_time;
	public TextView amount;
	public TextView tradeType;
    }

    
    
    
    
    private String parseDay(String date) {
	return date.split("-")[1];
    }
    
    private String parseMonth(String date) {
	String[] strs = {"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};
	String s = date.split("-")[0];
	int index = Integer.parseInt(s);
	return strs[index - 1];
    }
    
    /**
     * 获取月日
     * 
     * **/

    private String getInterval(String dataStr){
	SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos=new ParsePosition(0);
        Date dt = formatter.parse(dataStr, pos);  
        
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        return simpleDateFormat.format(dt);
    }

    private String getformatCurrentYearDate(String date){
	return date.substring(5, date.length()-3);
    }


}

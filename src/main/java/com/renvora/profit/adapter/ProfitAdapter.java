/*
 * Shows profit records grouped by date in an expandable list and implements the
 * IphoneTreeHeaderAdapter callbacks used by IphoneTreeView. Groups and children are read straight
 * from the PROFIT list, which update() replaces before notifying the view. Each child row combines
 * the contributor's name, profit type and a fixed suffix, a time label from getInterval relative
 * to now, a plus-signed amount and a status label. getTreeHeaderState derives a header state from
 * the child position and expansion, while onHeadViewClick and getHeadViewClickStatus share
 * groupStatusMap to store and read a status per group.
 */
package com.renvora.profit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.profit.entity.ProfitResult;
import com.renvora.profit.view.IphoneTreeView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProfitAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	private Context context;
	private IphoneTreeView iphoneTreeView;
	private LayoutInflater inflater;
	private List<ProfitResult> PROFIT;
	/**
	 * Keyed by group position; groups never recorded read back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap;

	public ProfitAdapter(List<ProfitResult> PROFIT, Context context,
			IphoneTreeView iphoneTreeView) {
		this.PROFIT = PROFIT;
		this.context = context;
		this.iphoneTreeView = iphoneTreeView;
		inflater = LayoutInflater.from(context);
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	
	/**更新数据
	 * @param PROFIT
	 */
	public void update(List<ProfitResult> PROFIT) {
		this.PROFIT = PROFIT;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return PROFIT.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return PROFIT.get(groupPosition).getDATA().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return PROFIT.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return PROFIT.get(groupPosition).getDATA().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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

	public final class ListItemView {
		ImageView circleImageView;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}
	
	public final class GroupView {
		TextView group_name_text;
	}

	/**
	 * 获取组头部View
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupView holder = new GroupView();
		// A new header is inflated on every call and convertView is ignored; DATE is displayed
		// unchanged.
		convertView = inflater.inflate(R.layout.item_tree_head, null);
		holder.group_name_text = (TextView) convertView.findViewById(R.id.tv_head);
		holder.group_name_text.setText(PROFIT.get(groupPosition).getDATE());
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ListItemView holder;
		// Rows are recycled through the holder kept in the view's tag; all five views are
		// rewritten below on every bind.
		if (convertView == null) {
			holder = new ListItemView();
			convertView = inflater.inflate(R.layout.activity_one_profit, null);
			holder.circleImageView = (ImageView) convertView
					.findViewById(R.id.activity_one_profit_img);
			holder.tv1 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv1);
			holder.tv2 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv2);
			holder.tv3 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv3);
			holder.tv4 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv4);
			convertView.setTag(holder);

		} else {
			holder = (ListItemView) convertView.getTag();
		}
		// Every row gets the same avatar drawable; the first line joins USER_NAME,
		// PROFIT_TYPE_NAME and the contribute string with no separators.
		holder.circleImageView.setImageResource(R.drawable.touxiang);
		holder.tv1.setText(PROFIT.get(groupPosition).getDATA()
				.get(childPosition).getUSER_NAME()
				+ PROFIT.get(groupPosition).getDATA()
						.get(childPosition).getPROFIT_TYPE_NAME()+context.getString(R.string.contribute));
		// PROFIT_DATE must be at least ten characters in "yyyy-MM-dd HH:mm:ss" form for
		// getInterval.
		holder.tv2
				.setText(getInterval(PROFIT.get(groupPosition)
						.getDATA().get(childPosition).getPROFIT_DATE()));
		holder.tv3
				.setText("+"
						+ PROFIT.get(groupPosition).getDATA()
								.get(childPosition).getPROFIT_AMOUNT());
		holder.tv4.setText(PROFIT.get(groupPosition).getDATA()
				.get(childPosition).getSTATUS_NAME());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	/**
	 * 判断是否需要在头部显示分组View
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {

		// The last child of a group yields 2, and childPosition -1 stands for the group row
		// itself, yielding 0 when that group is collapsed. For an empty group childCount - 1 is
		// -1, so the group row returns 2 before the collapsed check is reached.
		final int childCount = getChildrenCount(groupPosition);
		// 2: pushed up, 0: gone, 1: visible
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
	public void configureTreeHeader(View headerView, int groupPosition,
			int childPosition, int alpha) {
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Overwrites any earlier status for the group; the map is not cleared by update().
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	/**
	 * Builds a label relative to now for "yyyy-MM-dd HH:mm:ss" text by comparing year, month and
	 * day substrings of both times.
	 */
	public static String getInterval(String time) {
		String currentYear = "";
		String currentMonth = "";
		String currentDay = "";
		String createYear = "";
		String createMonth = "";
		String createDay = "";
		String currentTime = "";
		createYear = time.substring(0, 4);
		createMonth = time.substring(5, 7);
		createDay = time.substring(8, 10);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();

		String currentTimeString = format.format(curDate);

		currentYear = currentTimeString.substring(0, 4);
		currentMonth = currentTimeString.substring(5, 7);
		currentDay = currentTimeString.substring(8, 10);

		// 转化为 特定时间格式
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = format.parse(time, pos);

		// A second ParsePosition is needed because parse advances the index it is given; reusing
		// pos would start at the end of the text and return null.
		ParsePosition pos2 = new ParsePosition(0);
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
		currentTime = format2.format(format.parse(time, pos2));

		// 相隔时间 MM-dd HH:mm
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd HH:mm");
		String timeGap = formatter1.format(strtodate);

		// With now on day 15: created day 15 gives "今天 HH:mm", day 14 "昨天 HH:mm", day 12 "MM-dd
		// HH:mm", and a later day 16 just "HH:mm". A different month in the same year gives "MM-dd
		// HH:mm" even for the previous calendar day, and a different year returns the input
		// unchanged.
		if (currentYear.equals(createYear)) {
			if (currentMonth.equals(createMonth)) {
				if (!currentDay.equals(createDay)) {
					int dayDif = Integer.parseInt(currentDay)
							- Integer.parseInt(createDay);
					if (dayDif > 1) {
						return timeGap;
					}else if(dayDif == 1) {
						return "昨天 " + currentTime;
					}else {
						return currentTime;
					}
				} else {
					return "今天 " + currentTime;
				}
			} else {
				return timeGap;
			}
		} else {
			return time;
		}
	}
	
}

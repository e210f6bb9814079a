/*
 * Binds a list of Point records to rows that show an operation label, a signed point amount and a
 * time. The constructor keeps the caller's own list and the adapter reads it directly, so changes
 * the caller makes to that list appear once the list view is notified. getView reuses rows through
 * a holder stored as the view tag, and colours the amount by its sign.
 */
package com.welvivia.point.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivia.android.utils.TimeUtils;
import com.welvivia.point.activity.MyPointActivity;
import com.welvivia.point.model.Point;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPointAdapter extends BaseAdapter {
	private MyPointActivity mActivity;
	private LayoutInflater inflater;
	private  List<Point> mListData = new ArrayList<Point>();
	/**
	 * Shared by all instances; maps each integral type code returned by getIntegralType to the
	 * label shown in the first column. A code not listed here gets null from get.
	 */
	private static Map<String,String> biMap = new HashMap<String,String>();
	static {
		biMap.put("careteTask", "创建任务");
		biMap.put("completedTask", "完成任务");
		biMap.put("deleteTask", "删除任务");
		biMap.put("restartTask", "重启任务");
		biMap.put("expiredTask", "到期任务");
		biMap.put("caretePost", "发布动态");
		biMap.put("deletePost", "删除动态");
		biMap.put("rePost", "回复动态");
		biMap.put("deleteRePost", "删除回复动态");
		biMap.put("praisePost", "动态点赞");
		biMap.put("cancelPraisePost", "动态取消赞");
		biMap.put("deleteSign", "删除签到");
		biMap.put("signIn", "签到");
		biMap.put("signOut", "签退");
	}
	public MyPointAdapter(MyPointActivity activity,List<Point> mListData) {
		inflater = LayoutInflater.from(activity);
		// Replaces the initial empty list with the caller's reference, so getCount and getItem
		// follow later edits to that list.
		this.mListData = mListData;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Point getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Point p = getItem(position);
		PointListHolder pointListHolder = new PointListHolder();
		// A new row looks up its three text views once and stores them as its tag; a recycled row
		// takes them back from the tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_point_list,null);
			pointListHolder.point_operation_name = (TextView) convertView.findViewById(R.id.point_operation_name);
			pointListHolder.point_operation_num = (TextView) convertView.findViewById(R.id.point_operation_num);
			pointListHolder.point_operation_time = (TextView) convertView.findViewById(R.id.point_operation_time);
			convertView.setTag(pointListHolder);
		} else {
			pointListHolder = (PointListHolder) convertView.getTag();
		}
		if (p != null) {
			pointListHolder.point_operation_name.setText(biMap.get(p.getIntegralType()));
			pointListHolder.point_operation_time.setText(TimeUtils.getTime(p.getOccurredTime(), new SimpleDateFormat("yy-MM-dd HH:mm:ss")));
			// Positive amounts are green with an explicit plus, e.g. 5 shows "+5"; zero and
			// negatives are red and printed as they are, e.g. 0 shows "0" and -3 shows "-3".
			if(p.getIntegral()>0){
				pointListHolder.point_operation_num.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green));
				pointListHolder.point_operation_num.setText("+"+p.getIntegral());
			}else{
				pointListHolder.point_operation_num.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.red));
				pointListHolder.point_operation_num.setText(p.getIntegral() +"");
			}
		}
		return convertView;
	}

	class PointListHolder {
		TextView point_operation_name;
		TextView point_operation_num;
		TextView point_operation_time;
	}
}

/*
 * Feeds an expandable list of daily reports split into status groups; group 0 is titled
 * unconfirmed and every other group confirmed, with the report count in the title. The group list,
 * per-group show-more flags, screen metrics and role flags are read straight from the owning
 * DailyExpandActivity, so adapter and activity share one list object. Each report row holds its
 * content and a right-hand action panel inside a horizontal scroll view. Confirm and return open
 * DailyConfirmDialogActivity, while on the user's own returned reports the second button deletes
 * the report through DailyReportAPI and asks the activity to refresh. Tapping the row content
 * opens DailyDetailActivity.
 */
package com.welvivia.daily.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.daily.activity.DailyConfirmDialogActivity;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.daily.activity.DailyExpandActivity;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.daily.model.GroupDailyByStatus;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class DailyGroupAdapter extends BaseExpandableListAdapter {
	private DailyExpandActivity mActivity;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;
	/**
	 * Report dates are shown as two-digit month and day joined by a dash.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd");
	private ArrayList<GroupDailyByStatus> groups ;

	public DailyGroupAdapter(DailyExpandActivity mActivity) {
		inflater = LayoutInflater.from(mActivity);
		finalBitmap = FinalBitmap.create(mActivity);
		this.mActivity=mActivity;
		// Holds the same list object as the activity's groups field; assigning a new list to that
		// field later in the activity does not reach this adapter.
		this.groups=mActivity.groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count=groups.get(groupPosition).getDailyReports().size();
		// When the group's show-more flag is set, one extra child is counted for the load-more
		// button after the reports, e.g. 10 reports give 11 children.
		if (mActivity.isShowMore[groupPosition]) {
			count +=1;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public DailyReport getChild(int groupPosition, int childPosition) {
		// With an empty report list this returns null instead of indexing into it.
		return groups.get(groupPosition).getDailyReports().size()==0?null:groups.get(groupPosition).getDailyReports().get(childPosition);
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {

			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_common_group, null);
			mViewHolder.groupNameLayout = (LinearLayout) convertView
					.findViewById(R.id.groupLinearLayout);
			mViewHolder.textView = (TextView) convertView
					.findViewById(R.id.groupName);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// While isFirst is set, headers are hidden; otherwise they appear only when group 0 or
		// group 1 holds at least one report, so at least two groups must exist at this point.
		if (this.mActivity.isFirst) {
			mViewHolder.groupNameLayout.setVisibility(View.GONE);
		} else {
			if ((groups.get(0).getDailyReports() != null && groups.get(0).getDailyReports()
					.size() != 0)
					|| (groups.get(1).getDailyReports() != null && groups.get(1)
							.getDailyReports().size() != 0)) {
				mViewHolder.groupNameLayout.setVisibility(View.VISIBLE);
				mViewHolder.textView.setText(getGroupName(groupPosition));
			}else {
				mViewHolder.groupNameLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private String getGroupName(int groupPosition) {
			// Titles read 未确认 (unconfirmed) for position 0 and 已确认 (confirmed) for the rest, with
			// the count in full-width brackets, e.g. "未确认（3）" for three reports.
			return groupPosition == 0 ? "未确认" + "（" + groups.get(groupPosition).getDailyReports().size()
					+ "）" : "已确认" + "（"
					+ groups.get(groupPosition).getDailyReports().size() + "）";
	}
	

	
	@Override
	public View getChildView(final int  groupPosition, final int childPosition,
			boolean isLastChild, View convertView, 
			ViewGroup parent) {
		// The last child of a group with show-more enabled is a button row inflated fresh without
		// a tag; clicking it asks the activity to load more for this group.
		if (this.mActivity.isShowMore[groupPosition]&&childPosition == getChildrenCount(groupPosition) - 1) {
			convertView = inflater.inflate(R.layout.view_btn_showmore,
					null);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.loadMore(groupPosition);
				}
			});
		} else {
			ChildViewHolder mViewHolder;
			 boolean isReturnDaily=false;
			// The tag test matters because a recycled show-more row carries no ChildViewHolder tag
			// and must not be cast.
			if (convertView == null || convertView.getTag() == null) {
				mViewHolder = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.adapter_dailylist_item,
						null);
				mViewHolder.chargeEmpHeadImg = (ImageView) convertView
						.findViewById(R.id.chargeEmpHeadImg);
				mViewHolder.taskName = (TextView) convertView
						.findViewById(R.id.taskName);
				mViewHolder.confirmResult = (ImageView) convertView
						.findViewById(R.id.confirmResult);
				mViewHolder.projectName = (TextView) convertView
						.findViewById(R.id.projectName);
				mViewHolder.reportDate = (TextView) convertView
						.findViewById(R.id.reportDate);
				mViewHolder.confirmDate = (TextView) convertView
						.findViewById(R.id.confirmDate);
				mViewHolder.hSView = (HorizontalScrollView) convertView
						.findViewById(R.id.hsv);
				mViewHolder.item_left = (RelativeLayout) convertView
						.findViewById(R.id.dt_data);
				mViewHolder.item_right = (LinearLayout) convertView
						.findViewById(R.id.item_right);
				mViewHolder.ok = (Button) convertView.findViewById(R.id.ok);
				mViewHolder.returnBtn = (Button) convertView.findViewById(R.id.retrun);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewHolder.item_left
						.getLayoutParams();
				// The content part is made exactly as wide as the screen, so item_right sits past
				// the screen edge inside the horizontal scroll view.
				lp.width = mActivity.dm.widthPixels;
				convertView.setTag(mViewHolder);
			} else {
				// 获取ViewHolder对象
				mViewHolder = (ChildViewHolder) convertView.getTag();
			}
			// The action panel is shown only for group 0, and only when the activity's
			// isShowListItemRightLL flag is on.
			if(mActivity.isShowListItemRightLL&&groupPosition==0){
				mViewHolder.item_right.setVisibility(View.VISIBLE);
			}else {
				mViewHolder.item_right.setVisibility(View.GONE);
			}
     
			final DailyReport daily = getChild(groupPosition, childPosition);
			// For the user's own returned reports in group 0 the panel is shown regardless, the
			// confirm button is hidden and the second button is relabeled 删除 (delete).
			if (this.mActivity.isMySubmit&&groupPosition==0&&"Return".equals(daily.status)) {
				mViewHolder.item_right.setVisibility(View.VISIBLE);
				mViewHolder.ok.setVisibility(View.GONE);
				mViewHolder.returnBtn.setText("删除");
				isReturnDaily=true;
			}
			// A recycled row may still be scrolled over to its panel, so it is reset to show the
			// content first.
			if (mViewHolder.hSView.getScrollX() != 0) {
				mViewHolder.hSView.scrollTo(0, 0);
			}
			finalBitmap.display(mViewHolder.chargeEmpHeadImg,
					daily.creator.getHeadImg());
			mViewHolder.taskName.setText(daily.taskName);
			mViewHolder.projectName.setText(daily.workProject.name);
			mViewHolder.reportDate.setText(format.format(daily.reportDate));
			if ("Return".equals(daily.status)) {
				mViewHolder.confirmResult.setVisibility(View.VISIBLE);
				mViewHolder.confirmResult.setImageResource(R.drawable.tuihui);
			} else {
				mViewHolder.confirmResult.setVisibility(View.GONE);
			}
			// Confirmed reports show the confirmed hours and all others the real hours, e.g. "2.5
			// 小时"; a null value leaves the text empty.
			if ("Confirmed".equals(daily.status)) {
				mViewHolder.confirmDate.setText(daily.confirmCostTime == null ? ""
						: daily.confirmCostTime + " " + "小时");
			} else {
				mViewHolder.confirmDate.setText(daily.realCostTime == null ? ""
						: daily.realCostTime + " " + "小时");
			}
			mViewHolder.item_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("daily", daily);
					// The detail screen receives the report plus both role flags from the
					// activity.
					intent.putExtra("isSubmitTome", mActivity.isShowListItemRightLL);
					intent.putExtra("isMySubmit", mActivity.isMySubmit);
					intent.setClass(mActivity, DailyDetailActivity.class);
					mActivity.startActivity(intent);
				}
			});
			mViewHolder.ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operation(daily, 0,groupPosition,childPosition);
				}
			});
			// isReturnDaily, set above, decides whether the second button deletes the report or
			// opens the dialog with type 1; the confirm button always uses type 0.
			if (isReturnDaily) {
				mViewHolder.returnBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDaily(daily.getDailyTaskId());
					}
				});
			}else {
				mViewHolder.returnBtn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						operation(daily, 1,groupPosition,childPosition);
					}
				});
			}
			
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		LinearLayout groupNameLayout;
		TextView textView;
	}

	class ChildViewHolder {
		ImageView chargeEmpHeadImg;
		TextView taskName;
		ImageView confirmResult;
		TextView projectName;
		TextView reportDate;
		TextView confirmDate;
		public HorizontalScrollView hSView;
		public RelativeLayout item_left;
		public LinearLayout item_right;
		public Button ok;
		public Button returnBtn;
	}

	public void operation(DailyReport dailyReport, int n,int groupPosition,int childPosition) {
		Intent intent = new Intent();
		intent.setClass(mActivity, DailyConfirmDialogActivity.class);
		intent.putExtra("type", n);
		// The report passed on is fetched again by position from the group list.
		intent.putExtra("daily", getChild(groupPosition, childPosition));
		mActivity.startActivity(intent);

	}
	
	private void deleteDaily(Long dailyId){
		RequestParams requestParams=new RequestParams();
		// The id is sent as a string form parameter named dailyTaskId.
		requestParams.put("dailyTaskId", String.valueOf(dailyId));
		new DailyReportAPI().deleteDaily(requestParams,new XYHttpResponseHandler(mActivity,new XYHttpResponseInterface() {
			
			@Override
			public void onSuccess(String response) {
				try {
					BaseInfo baseInfo=JSON.parseObject(response, BaseInfo.class);
					// A null errorCode in the parsed reply counts as success: the toast 删除成功
					// (deleted) is shown and the activity refreshes; an error code or a parse
					// failure shows 网络异常 (network error) instead.
					if(baseInfo.getErrorCode()==null){
						mActivity.showToast("删除成功");
						mActivity.onRefresh();
					}else {
						mActivity.showToast("网络异常");
					}
				} catch (Exception e) {
					mActivity.showToast("网络异常");
				}
				
			}
			
			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				
				
			}
		}));
	}

}

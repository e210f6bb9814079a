/*
 * Binds daily-report search results to rows showing the creator's avatar, task name, project name,
 * report date and confirmation state. The activity's searchContent is coloured green in both the
 * task name and the project name. A row click opens the daily detail screen without intent extras.
 * Instead, it first writes the viewer's role flags and the report id into static fields of
 * BaseUrls, so the detail screen receives its input through that shared state. The report list is
 * shared by reference with the activity.
 */
package com.welvivia.main.adapter;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.main.activity.GlobalSearchDtActivity;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GlobalSearchDtAdapter extends BaseAdapter{
	private List<DailyReport> mListData=new ArrayList<DailyReport>();
	private LayoutInflater inflater;
	/**
	 * Renders the report date as year-month-day separated by dashes; one formatter is reused for
	 * every row of this adapter.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
	private GlobalSearchDtActivity mActivity;
	public FinalBitmap finalBitmap;

	public GlobalSearchDtAdapter(GlobalSearchDtActivity Activity,List<DailyReport> mListDatas) {
		this.mActivity=Activity;
		this.inflater=LayoutInflater.from(Activity);
		finalBitmap = FinalBitmap.create(Activity);
		this.mListData=mListDatas;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public DailyReport getItem(int postion) {
		return mListData.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DailyReport dt=getItem(position);
		GlobalSearchHolder globalSearchHolder=new GlobalSearchHolder();
		if (convertView==null) {
			// The holder is stored as the tag on the first inflate and read back when a row view
			// is recycled.
			convertView=inflater.inflate(R.layout.global_search_daily, null);
			globalSearchHolder.chargeEmpHeadImg=(RoundedCornerImageView)convertView.findViewById(R.id.chargeEmpHeadImg);
			globalSearchHolder.taskName=(TextView)convertView.findViewById(R.id.taskName);
			globalSearchHolder.confirmResult=(ImageView)convertView.findViewById(R.id.confirmResult);
			globalSearchHolder.projectName=(TextView)convertView.findViewById(R.id.projectName);
			globalSearchHolder.reportDate=(TextView)convertView.findViewById(R.id.reportDate);
			globalSearchHolder.confirmDate=(TextView)convertView.findViewById(R.id.confirmDate);
			convertView.setTag(globalSearchHolder);
		}else {
			globalSearchHolder=(GlobalSearchHolder)convertView.getTag();
		}
		if (dt!=null) {
			// taskName, workProject and its name are dereferenced directly, so each report needs
			// all of them non-null. Only the first match is highlighted, over start to start plus
			// the query length.
			int start=dt.taskName.indexOf(mActivity.searchContent);//文本高亮
			if (start == -1) {
				globalSearchHolder.taskName.setText(dt.taskName);  //若该字段中不包含搜索关键字，则直接显示该字段
			} else {
				int end = mActivity.searchContent.length();             
	            SpannableStringBuilder style = new SpannableStringBuilder(dt.taskName);
	            style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)), start, start + end, 34);
	            globalSearchHolder.taskName.setText(style);
			}
			int startp=dt.workProject.name.indexOf(mActivity.searchContent);//文本高亮
			if (startp == -1) {
				globalSearchHolder.projectName.setText(dt.workProject.name);  //若该字段中不包含搜索关键字，则直接显示该字段
			} else {
				int endp = mActivity.searchContent.length();
	            SpannableStringBuilder stylep = new SpannableStringBuilder(dt.workProject.name);
	            stylep.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)), startp, startp + endp, 34);
	            globalSearchHolder.projectName.setText(stylep);
			}
			finalBitmap.display(globalSearchHolder.chargeEmpHeadImg, dt.creator.getHeadImg());
			globalSearchHolder.reportDate.setText(format.format(dt.reportDate));
			// The status picks the icon and hours. "Return" shows the return icon and blank hours.
			// "Confirmed" shows the confirm icon and confirmCostTime, e.g. 3.5 becomes "3.5 小时".
			// Any other status hides the icon and shows realCostTime.
			if ("Return".equals(dt.status)) {
				globalSearchHolder.confirmResult.setVisibility(View.VISIBLE);
				globalSearchHolder.confirmResult.setImageResource(R.drawable.tuihui);
				// Clearing the hours matters because a recycled row may still show a previous
				// report's value.
				globalSearchHolder.confirmDate.setText("");
			}else if ("Confirmed".equals(dt.status)) {
				//设置确认的小时数
				globalSearchHolder.confirmDate.setText(dt.confirmCostTime==null?"":dt.confirmCostTime+" "+"小时");
				globalSearchHolder.confirmResult.setVisibility(View.VISIBLE);
				globalSearchHolder.confirmResult.setImageResource(R.drawable.queren);
			}else {
				globalSearchHolder.confirmDate.setText(dt.realCostTime==null?"":dt.realCostTime+" "+"小时");
				// Hiding the icon resets rows recycled from a returned or confirmed report.
				globalSearchHolder.confirmResult.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// The project-manager check comes first, so a user who is both manager and
					// creator is treated as the receiver (isSubmitToMe) rather than the submitter.
					if (dt.projectManager.getId()==BaseUrls.loginEmp.getId()) {
						BaseUrls.isSubmitToMe=true;
						BaseUrls.isMySubmit=false;
					}else if (dt.creator.getId()==BaseUrls.loginEmp.getId()) {
						BaseUrls.isMySubmit=true;
						BaseUrls.isSubmitToMe=false;
					}else {
						BaseUrls.isMySubmit=false;
						BaseUrls.isSubmitToMe=false;
					}
					// These flags and the string form of dailyTaskId, e.g. 42 becoming "42", are
					// the only input handed over; they must be set before startActivity.
					BaseUrls.isFromJpushDaily=true;
					BaseUrls.dailyId=String.valueOf(dt.dailyTaskId);
					intent.setClass(mActivity, DailyDetailActivity.class);
					mActivity.startActivity(intent);
				}
				
			});
		}
		return convertView;
	}
	class GlobalSearchHolder{
		RoundedCornerImageView chargeEmpHeadImg;
		ImageView confirmResult;
		TextView taskName;
		TextView confirmDate;
		TextView reportDate;
		TextView projectName;
	}
}

/*
 * Backs a list of task search results, where each TaskBase becomes a row with the charge person's
 * avatar, the task name, an optional remark and a finished or created date. getView inflates or
 * recycles a row and caches its child views in GlobalSearchHolder through the view tag. It colors
 * the first match of the activity's searchContent in the name and the remark. Tapping a row starts
 * TaskTopicActivity with that task's id as a string extra.
 */
package com.welvivia.main.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.main.activity.GlobalSearchTaskActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.TaskBase;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GlobalSearchTaskAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this with the caller's own list, so the adapter reads whatever that
	 * list holds when the ListView asks for rows.
	 */
	private List<TaskBase> mListData = new ArrayList<TaskBase>();
	private GlobalSearchTaskActivity mActivity;
	private LayoutInflater inflater;
	public FinalBitmap finalBitmap;
	/**
	 * Used only for finished tasks; created dates go through TimeUtils.DATE_FORMAT_DATE instead.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
	
	public GlobalSearchTaskAdapter(GlobalSearchTaskActivity activity,List<TaskBase> list) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		mListData= list;
		
	}
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public TaskBase getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TaskBase t = getItem(position);
		// Only a freshly inflated row fills this holder; a recycled row swaps it for the one kept
		// in its tag.
		GlobalSearchHolder globalSearchHolder = new GlobalSearchHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.global_search_task, null);
			globalSearchHolder.chargeEmpHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.chargeEmpHeadImg);
			globalSearchHolder.taskName = (TextView) convertView.findViewById(R.id.taskName);
			globalSearchHolder.expiredDate = (TextView) convertView.findViewById(R.id.expiredDate);
			globalSearchHolder.remark = (TextView) convertView.findViewById(R.id.remark);
			convertView.setTag(globalSearchHolder);
		} else {
			globalSearchHolder = (GlobalSearchHolder) convertView.getTag();
		}
		if (t != null) {
			//任务名称
			int nameIndex = t.taskName.indexOf(mActivity.searchContent);
			if(nameIndex==-1){
				globalSearchHolder.taskName.setText(t.taskName);
			}else{
				int nameSearchLength = mActivity.searchContent.length();
				SpannableStringBuilder style = new SpannableStringBuilder(t.taskName);  
				style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)),
						nameIndex, nameIndex+nameSearchLength,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				globalSearchHolder.taskName.setText(style);
			}
			//图像
			finalBitmap.display(globalSearchHolder.chargeEmpHeadImg, t.chargeHeadImg);
			
			//任务描述
			if(t.remark!=null&&!"".equals(t.remark)){
				int remarkIndex = t.remark.indexOf(mActivity.searchContent);
				if(remarkIndex==-1){
					globalSearchHolder.remark.setText(t.remark);
				}else{
					int remarkSearchLength = mActivity.searchContent.length();
					SpannableStringBuilder style = new SpannableStringBuilder(t.remark);  
					style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)),
							remarkIndex, remarkIndex+remarkSearchLength,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					globalSearchHolder.remark.setText(style);
				}
				// Visibility is set in both branches so a recycled row does not keep the remark
				// state of its previous item.
				globalSearchHolder.remark.setVisibility(View.VISIBLE);
			}else{
				globalSearchHolder.remark.setVisibility(View.GONE);
			}
			
			//完成时间
			if(t.finishDate!=null){
				// A finish date wins over the create date; with neither, the text is cleared so no
				// stale date remains on a recycled row.
				globalSearchHolder.expiredDate.setText("完成于" +format.format(t.finishDate));
			}else if(t.createDate!=null){
				String expireDateStr = "创建于 " + TimeUtils.DATE_FORMAT_DATE.format(t.createDate);
				globalSearchHolder.expiredDate.setText(expireDateStr);
			}else{
				globalSearchHolder.expiredDate.setText("");
			}
			
			// The listener is set on every bind, so a recycled row opens the task now at this
			// position, captured as the final t.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent i = new Intent();
					i.putExtra("taskId", t.getTaskId().toString());
					i.setClass(mActivity , TaskTopicActivity.class);
					mActivity.startActivity(i);
					
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches one row's child views so rebinding a recycled row skips findViewById.
	 */
	class GlobalSearchHolder {
		RoundedCornerImageView chargeEmpHeadImg;//图标
		TextView taskName;//任务名称
		TextView expiredDate;//完成时间
		TextView remark;//任务描述
		
	}
}

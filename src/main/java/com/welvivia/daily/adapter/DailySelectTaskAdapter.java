/*
 * Lists tasks that can be picked for a daily report, each row showing the person in charge, task
 * and project names, the first tag, a due date and a checkbox image. Selection lives in the
 * activity's multiSelectTask map rather than in the adapter. getView draws each checkbox from that
 * map, and a click on a row toggles both the image and the map entry.
 */
package com.welvivia.daily.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.daily.activity.DailySelectActivity;
import com.welvivia.task.model.TaskBase;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DailySelectTaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TaskBase> mListDatas=new ArrayList<TaskBase>();
	private FinalBitmap finalBitmap;
	DailySelectActivity mActivity;
	private SimpleDateFormat format=new SimpleDateFormat("MM-dd");

	public DailySelectTaskAdapter(DailySelectActivity mActivity,List<TaskBase> mListDatas) {
		this.mActivity=mActivity;
		// The list is kept by reference, not copied.
		this.mListDatas=mListDatas;
		inflater=LayoutInflater.from(mActivity);
		finalBitmap=FinalBitmap.create(mActivity);
	}
	public void setmListDatas(List<TaskBase> mListDatas) {
		this.mListDatas = mListDatas;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public TaskBase getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TaskBase taskBase=getItem(position);
		ViewHolder mViewHolder;
		// Rows are reused only when they carry a ViewHolder tag.
		if(convertView == null||convertView.getTag()==null){
			mViewHolder= new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_dialy_selecttask, null);
			mViewHolder.selectTask=(ImageView) convertView.findViewById(R.id.selectTask);
			mViewHolder.chargeEmpHeadImg=(ImageView) convertView.findViewById(R.id.chargeEmpHeadImg);
			mViewHolder.taskName=(TextView) convertView.findViewById(R.id.taskName);
			mViewHolder.projectName=(TextView) convertView.findViewById(R.id.projectName);
			mViewHolder.tagNames=(TextView) convertView.findViewById(R.id.tagNames);
			mViewHolder.expiredDate=(TextView) convertView.findViewById(R.id.expiredDate);
			convertView.setTag(mViewHolder);
		}else{			
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		finalBitmap.display(mViewHolder.chargeEmpHeadImg, taskBase.chargeHeadImg);
		mViewHolder.taskName.setText(taskBase.taskName);
		mViewHolder.projectName.setText(taskBase.projectName);
		// The finish date wins over the expiry date; with neither, the text 未设置 (not set) is
		// shown.
		if(taskBase.finishDate!=null){
			mViewHolder.expiredDate.setText(format.format(taskBase.finishDate));
		}else if (taskBase.expireDate!=null) {
			mViewHolder.expiredDate.setText(format.format(taskBase.expireDate));
		}else {
			mViewHolder.expiredDate.setText("未设置");
		}
		// Only the first tag is shown; a null or empty tag array hides the view.
		if(taskBase.tagNames!=null&&taskBase.tagNames.length>0){
			mViewHolder.tagNames.setVisibility(View.VISIBLE);
			mViewHolder.tagNames.setText(taskBase.tagNames[0]);
		}else {
			mViewHolder.tagNames.setVisibility(View.GONE);
		}
		// Selection keys are the row position as a string, e.g. row 3 is "3", so a marked entry
		// belongs to a position rather than to a particular task.
		if (mActivity.multiSelectTask.containsKey(String.valueOf(position))) {
			mViewHolder.selectTask.setImageResource(R.drawable.checkbox_checked);
		}else {
			mViewHolder.selectTask.setImageResource(R.drawable.checkbox_none);
		}
		// A final copy of the holder lets the click listener update this row's checkbox.
		final ViewHolder holder=mViewHolder;
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking toggles the entry: an existing key is removed and the box cleared,
				// otherwise the task is stored under the key and the box checked; the image
				// changes directly, without redrawing the list.
				if (mActivity.multiSelectTask.containsKey(String.valueOf(position))) {
					holder.selectTask.setImageResource(R.drawable.checkbox_none);
					mActivity.multiSelectTask.remove(String.valueOf(position));
				}else {
					holder.selectTask.setImageResource(R.drawable.checkbox_checked);
					mActivity.multiSelectTask.put(String.valueOf(position), taskBase);
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		ImageView selectTask;
		ImageView chargeEmpHeadImg;
		TextView taskName;
		TextView projectName;
		TextView tagNames;
		TextView expiredDate;
	}
	
	
}

/*
 * Binds post search results to rows showing the creator's avatar and name, a display time derived
 * from the creation date, the post content with the activity's searchContent coloured green, a
 * pinned marker and a visible-range line. The range line joins department names and project names
 * with "、", and is hidden when both are empty. Both the row and the content text open the post
 * detail screen with the post id as a string extra. The list is the activity's own, held by
 * reference.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.main.activity.GlobalSearchPostActivity;
import com.welvivia.me.model.Dept;
import com.welvivia.task.model.Project;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GlobalSearchPostAdapter extends BaseAdapter{
	private List<Dinamic> mListData=new ArrayList<Dinamic>();
	private LayoutInflater inflater;
	public FinalBitmap finalBitmap;
	private GlobalSearchPostActivity mActivity;
	public GlobalSearchPostAdapter(GlobalSearchPostActivity activity,List<Dinamic> mListDatas) {
		this.mActivity=activity;
		this.inflater=LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		// Keeps the caller's list, so the activity refills it and then notifies this adapter.
		this.mListData=mListDatas;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Dinamic getItem(int postion) {
		return mListData.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Dinamic d=getItem(position);
		GlobalSearchHolder globalSearchHolder=new GlobalSearchHolder();
		if (convertView==null) {
			// The layout is inflated only for a new row. Its holder is saved as the tag and reused
			// when the row is recycled.
			convertView=inflater.inflate(R.layout.global_search_dinamic, null);
			globalSearchHolder.iconPath=(RoundedCornerImageView)convertView.findViewById(R.id.chargeEmpHeadImg);
			globalSearchHolder.empName=(TextView)convertView.findViewById(R.id.empName);
			globalSearchHolder.dinamicname=(TextView)convertView.findViewById(R.id.dinamicname);
			globalSearchHolder.immediatelyTime=(TextView)convertView.findViewById(R.id.immediatelyTime);
			globalSearchHolder.isTop=(TextView)convertView.findViewById(R.id.isTop);
			globalSearchHolder.visible_range_LinearLayout=(LinearLayout)convertView.findViewById(R.id.visible_range_LinearLayout);
			globalSearchHolder.visible_range_value=(TextView)convertView.findViewById(R.id.visible_range_value);
			convertView.setTag(globalSearchHolder);
		}else {
			globalSearchHolder=(GlobalSearchHolder)convertView.getTag();
		}
		if (d!=null) {
			finalBitmap.display(globalSearchHolder.iconPath, d.getCreator().getHeadImg());
			globalSearchHolder.empName.setText(d.getCreator().getName());
			// createDate is parsed with the pattern yy-MM-dd HH:mm:ss and then passed to
			// TimeUtils.formatDisplayTime with the same pattern; a new formatter is built on every
			// bind.
			globalSearchHolder.immediatelyTime.setText(TimeUtils.formatDisplayTime(	TimeUtils.getTime(d.getCreateDate(), new SimpleDateFormat("yy-MM-dd HH:mm:ss")),"yy-MM-dd HH:mm:ss"));
			//文本高亮
			int start=d.getContent().indexOf(mActivity.searchContent);
			if (start == -1) {
				globalSearchHolder.dinamicname.setText(d.getContent());  //若该字段中不包含搜索关键字，则直接显示该字段
			} else {
				int end = mActivity.searchContent.length();             
	            SpannableStringBuilder style = new SpannableStringBuilder(d.getContent());
	            style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)), start, start + end, 34);
	            globalSearchHolder.dinamicname.setText(style);
			}
			//置顶标识
			if (d.getIsTop()!=null&&d.getIsTop()) {
				globalSearchHolder.isTop.setVisibility(View.VISIBLE);
			}else {
				globalSearchHolder.isTop.setVisibility(View.GONE);
			}
			
			// For example, departments Sales and R&D with no projects show "Sales、R&D". Adding
			// project Alpha shows "Sales、R&D、Alpha". With none of either, the whole range layout
			// is hidden.
			String deptNames=getDeptStringIds(d.getDepts());
			String projectNames=getProjectStringIds(d.getProjects());
			if ("".equals(deptNames)&&"".equals(projectNames)) {
				globalSearchHolder.visible_range_LinearLayout.setVisibility(View.GONE);
			}else {
				globalSearchHolder.visible_range_LinearLayout.setVisibility(View.VISIBLE);
				if (!"".equals(deptNames)&&"".equals(projectNames)) {//部门不为空，项目为空
					globalSearchHolder.visible_range_value.setText(deptNames);
				}else if ("".equals(deptNames)&&!"".equals(projectNames)) {//部门为空，项目不为空
					globalSearchHolder.visible_range_value.setText(projectNames);
				}else {
					globalSearchHolder.visible_range_value.setText(deptNames+"、"+projectNames);
				}
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// getPostId must be non-null because toString is called on it when the row is
					// tapped.
					intent.putExtra("postId", d.getPostId().toString());
					intent.setClass(mActivity, DinamicDetailActivity.class);
					mActivity.startActivity(intent);
				}
			});
			// The content text carries the same handler as the row, so tapping the text opens the
			// same detail screen.
			globalSearchHolder.dinamicname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("postId", d.getPostId().toString());
					intent.setClass(mActivity, DinamicDetailActivity.class);
					mActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	/**
	 * Returns the department names joined by "、", with no trailing separator; a null or empty list
	 * gives an empty string, which getView treats as no departments.
	 */
	public String getDeptStringIds(List<Dept> list){
		StringBuffer stringNamesBuffer = new StringBuffer();
		if (list!=null&&list.size()>0) {
			for (int i=0;i<list.size();i++) {
				stringNamesBuffer.append(list.get(i).getName());
				if (i<list.size()-1) {
					stringNamesBuffer.append("、");
				}
			}
		}
		return stringNamesBuffer.toString();
	}
	/**
	 * Builds the project names in the same way as getDeptStringIds: joined by "、", and an empty
	 * string for a null or empty list.
	 */
	public String getProjectStringIds(List<Project> list){
		StringBuffer stringNamesBuffer = new StringBuffer();
		if (list!=null&&list.size()>0) {
			for (int i=0;i<list.size();i++) {
				stringNamesBuffer.append(list.get(i).getName());
				if (i<list.size()-1) {
					stringNamesBuffer.append("、");
				}
			}
		}
		return stringNamesBuffer.toString();
	}
	class GlobalSearchHolder{
		RoundedCornerImageView iconPath;
		TextView empName;
		TextView dinamicname;
		TextView immediatelyTime;
		LinearLayout visible_range_LinearLayout;
		TextView isTop;//置顶
		TextView visible_range_value;
	}
}

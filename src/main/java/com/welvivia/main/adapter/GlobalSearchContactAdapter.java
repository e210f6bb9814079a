/*
 * Binds employee search results to contact rows. Each row shows the avatar, loaded through
 * FinalBitmap, along with the department and position. The first occurrence of the owning
 * activity's searchContent within the name is coloured green. Tapping a row opens the user detail
 * screen with that Emp as an extra. The list is held by reference, so the activity changes it and
 * then notifies this adapter.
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
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.GlobalSearchContactActivity;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GlobalSearchContactAdapter extends BaseAdapter{
	private List<Emp> mListData=new ArrayList<Emp>();
	private LayoutInflater inflater;
	private GlobalSearchContactActivity mActivity;
	public FinalBitmap finalBitmap;

	public GlobalSearchContactAdapter(GlobalSearchContactActivity activity,List<Emp> mListDatas) {
		this.mActivity=activity;
		this.inflater=LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		// Stores the caller's list itself, so getCount and getItem always reflect the activity's
		// current contents.
		this.mListData=mListDatas;
	}
	public int getCount() {
		return mListData.size();
	}

	public Emp getItem(int postion) {
		return mListData.get(postion);
	}

	public long getItemId(int postion) {
		// Row ids are just positions, so they change whenever the list is reordered or refilled.
		return postion;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		final Emp e=getItem(position);
		GlobalSearchHolder globalSearchHolder=new GlobalSearchHolder();
		// Views are inflated only when no recycled view is supplied. The holder is kept as the
		// view's tag so a recycled row skips the findViewById lookups.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.adapter_contacts_item, null);
			globalSearchHolder.imageView=(RoundedCornerImageView)convertView.findViewById(R.id.imageView);
			globalSearchHolder.empName=(TextView)convertView.findViewById(R.id.empName);
			globalSearchHolder.deptName=(TextView)convertView.findViewById(R.id.deptName);
			globalSearchHolder.positionName=(TextView)convertView.findViewById(R.id.positionName);
			convertView.setTag(globalSearchHolder);
		}else {
			globalSearchHolder=(GlobalSearchHolder)convertView.getTag();
		}
		if (e!=null) {
			finalBitmap.display(globalSearchHolder.imageView, e.getHeadImg());
			globalSearchHolder.deptName.setText(e.getDeptName());
			globalSearchHolder.positionName.setText(e.getPositionName());
			// searchContent is read at bind time, so rows follow the current query. indexOf marks
			// only the first match: for name "Zhang Wei" and query "Wei", start is 6 and the span
			// covers 6 to 9. end holds the query length, not an index.
			int start=e.getName().indexOf(mActivity.searchContent);//文本高亮
			if (start == -1) {
				globalSearchHolder.empName.setText(e.getName());  //若该字段中不包含搜索关键字，则直接显示该字段
			} else {
				int end = mActivity.searchContent.length();             
	            SpannableStringBuilder style = new SpannableStringBuilder(e.getName());
	            style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)), start, start + end, 34);
	            globalSearchHolder.empName.setText(style);
			}
			// The listener is replaced on each bind so a recycled row opens the Emp now at its
			// position, not the one it first showed.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("emp", e);
					intent.setClass(mActivity, UserDetailActivity.class);
					mActivity.startActivity(intent);
					
				}
			});
		}
		return convertView;
	}
	class GlobalSearchHolder{
		RoundedCornerImageView imageView;
		TextView empName;
		TextView deptName;
		TextView positionName;
	}

}

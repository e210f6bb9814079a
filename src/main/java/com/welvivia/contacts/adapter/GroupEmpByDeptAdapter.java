/*
 * Backs an expandable contacts list grouped by department: each group row shows the department
 * name, its employee count and an arrow, and each child row shows one employee. The adapter keeps
 * its own set of expanded group positions, updated by onGroupExpanded and onGroupCollapsed, and
 * getGroupView reads that set to draw a down or right arrow. Child rows follow the three modes
 * chosen by the static ContactsActivity.multiSelect: open the detail screen, return a single
 * employee to the parent activity, or toggle the employee in ContactsActivity.multiSelectEmps.
 */
package com.welvivia.contacts.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.contacts.model.GroupEmpByDept;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.todayTask.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;

public class GroupEmpByDeptAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<GroupEmpByDept> groups;
	private FinalBitmap finalBitmap;
	// 添加数据已保存某组是否展开
	Set groupPositionSet;
	private int groupPosition = -1;
	/**
	 * Used for inflation, images, the fallback department label and starting the detail screen; it
	 * is the constructor's second argument.
	 */
	private Activity mContext;
	private String multiSelect;
	/**
	 * Receives the single-select result and is finished; it is the constructor's first argument.
	 */
	private Activity mParentActivity;
	
	public GroupEmpByDeptAdapter(Activity mParentActivity,Activity aContext, List<GroupEmpByDept> groups,String multiSelect) {
		this.mContext = aContext;
		this.mParentActivity = mParentActivity;
		this.inflater = LayoutInflater.from(aContext);
		finalBitmap = FinalBitmap.create(aContext);
		this.groups = groups;
		this.multiSelect = multiSelect;
		groupPositionSet = new HashSet();
	}

	public void onGroupExpanded(int groupPosition) {
		// 一展开就往集合添加数据
		super.onGroupExpanded(groupPosition);
		// A Set keeps one entry, so recording an already expanded group again changes nothing.
		groupPositionSet.add(groupPosition);
	}

	public void onGroupCollapsed(int groupPosition) {
		// 移除数据就往集合移除数据
		super.onGroupCollapsed(groupPosition);
		// Removing a position that is not in the set does nothing.
		groupPositionSet.remove(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// The count is read directly from empVOs, so every group needs a non-null list.
		return groups.get(groupPosition).empVOs.size();
	}

	public GroupEmpByDept getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Emp getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).empVOs.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A view with no tag is inflated fresh, so the cast in the else branch only sees views
		// built here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.adapter_contacts_group_bydept, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView
					.findViewById(R.id.address_dept_name);
			mViewHolder.empCount = (TextView) convertView
					.findViewById(R.id.address_dept_emp_count);
			mViewHolder.arrow = (ImageView) convertView
					.findViewById(R.id.address_right);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		GroupEmpByDept dept = getGroup(groupPosition);
		if (dept != null) {
			// A department with a null name shows the hasnotSetDept string resource instead.
			mViewHolder.name
					.setText(dept.name == null ? mContext.getString(R.string.hasnotSetDept)
							: dept.name);
			mViewHolder.empCount
					.setText(dept.empCount);
			// The arrow points down for groups recorded as expanded and right for all others.
			if (groupPositionSet.contains(groupPosition)) {
				mViewHolder.arrow.setImageResource(R.drawable.arrow_down);
			} else {
				mViewHolder.arrow.setImageResource(R.drawable.arrow_right);
			}
		}

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder mViewHolder;
		// Only null decides whether to inflate; a reused child view is taken to carry a
		// ChildViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_contacts_item, null);
			mViewHolder = new ChildViewHolder();
			mViewHolder.imageView = (RoundedCornerImageView) convertView
					.findViewById(R.id.headImg);
			mViewHolder.empName = (TextView) convertView
					.findViewById(R.id.empName);
			mViewHolder.deptName = (TextView) convertView
					.findViewById(R.id.deptName);
			mViewHolder.positionName = (TextView) convertView
					.findViewById(R.id.positionName);
			mViewHolder.selected = (ImageView) convertView
					.findViewById(R.id.selected);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ChildViewHolder) convertView.getTag();
		}
		final Emp e = getChild(groupPosition, childPosition);
		if (e != null) {
			finalBitmap.display(mViewHolder.imageView, e.getHeadImg());
			mViewHolder.empName.setText(e.getName());
			mViewHolder.deptName.setText(e.getDeptName());
			mViewHolder.positionName.setText(e.getPositionName());
			// null browses, "false" picks one, "true" picks many; any other value sets no
			// listener.
			if(ContactsActivity.multiSelect == null){
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.putExtra("emp", e);
						i.setClass(mContext, UserDetailActivity.class);
						mContext.startActivity(i);
					}
				});
			}else if("false".equals(ContactsActivity.multiSelect)){
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Stores the chosen id, then returns the Emp to the parent with RESULT_OK
						// and closes it.
						ContactsActivity.singleSelectEmpsId = String.valueOf(e.getEmpId());
						Intent intent = new Intent();
						intent.putExtra("selectedEmp", e);
						mParentActivity.setResult(Activity.RESULT_OK, intent);
						mParentActivity.finish();

					}
				});
				// The mark shows only when the empId string equals the stored id; the GONE branch
				// clears marks on recycled rows.
				if (ContactsActivity.singleSelectEmpsId.equals(String
						.valueOf(e.getEmpId()))) {
					mViewHolder.selected.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.selected.setVisibility(View.GONE);
				}
				
			}else if("true".equals(ContactsActivity.multiSelect)){
				final ChildViewHolder holder = mViewHolder;
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tapping toggles the "empId" key in the shared map and flips only this
						// row's mark; no rebind of other rows follows.
						if(ContactsActivity.multiSelectEmps.containsKey(String
								.valueOf(e.getEmpId()))){
							ContactsActivity.multiSelectEmps.remove(String.valueOf(e.getEmpId()));
							holder.selected.setVisibility(View.GONE);
						}else{
							ContactsActivity.multiSelectEmps.put(String.valueOf(e.getEmpId()), e);
							holder.selected.setVisibility(View.VISIBLE);
						}
					}
				});
				// Each bind re-reads the shared map, so a recycled row shows the state of the
				// employee it now holds.
				if (ContactsActivity.multiSelectEmps.containsKey(String
						.valueOf(e.getEmpId()))) {
					mViewHolder.selected.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.selected.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a department header's views: name, count and expand arrow.
	 */
	class ViewHolder {
		private TextView name;// 部门名称
		private TextView empCount;// 部门人数
		private ImageView arrow;// 箭头
	}

	/**
	 * Caches an employee row's views so findViewById runs once per inflated row.
	 */
	class ChildViewHolder {
		public ImageView imageView;
		public TextView empName;
		public TextView positionName;
		public TextView deptName;
		public ImageView selected;
	}

}

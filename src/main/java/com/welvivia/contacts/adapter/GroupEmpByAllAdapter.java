/*
 * Backs an expandable contacts list in which each group is a first-letter bucket of employees and
 * each child row shows one employee's photo, name, department and position. Rows are recycled
 * through a ViewHolder kept in the view's tag. getChildView picks each row's click behaviour from
 * the static ContactsActivity.multiSelect: open the detail screen, return one employee to the
 * parent activity, or toggle the employee in the shared ContactsActivity.multiSelectEmps map.
 * indexOfKey lets a caller jump to a group by its letter key.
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
import com.welvivia.contacts.model.GroupEmpByFirstLetter;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.todayTask.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GroupEmpByAllAdapter extends BaseExpandableListAdapter {

	public static final int REQUESTCODE_USERDATAMODIFY = 100;
	/**
	 * Held by reference; the list view's group and child indices go straight into this list and
	 * into each group's getEmps() list.
	 */
	private List<GroupEmpByFirstLetter> groups;
	private FinalBitmap finalBitmap;
	private LayoutInflater inflater;
	/**
	 * Used to inflate rows, load images and start the detail screen; it is the constructor's
	 * second argument.
	 */
	private Activity mActivity;
	private String multiSelect;
	/**
	 * Receives the single-select result and is finished; it is the constructor's first argument,
	 * so the two parameters are stored crosswise.
	 */
	private Activity mParentActivity;

	public GroupEmpByAllAdapter(Activity mActivity, Activity aActivity,
			List<GroupEmpByFirstLetter> groups, String multiSelect) {
		inflater = LayoutInflater.from(aActivity);
		finalBitmap = FinalBitmap.create(aActivity);
		this.groups = groups;
		this.mActivity = aActivity;
		this.mParentActivity = mActivity;
		this.multiSelect = multiSelect;
	}

	@Override
	public Emp getChild(int group, int child) {
		return groups.get(group).getEmps().get(child);
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view with no ViewHolder tag is inflated anew, so the cast in the else branch
		// only runs on views this method built.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.adapter_contacts_item, null);
			mViewHolder = new ViewHolder();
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
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final Emp e = getChild(groupPosition, childPosition);
		if (e != null) {
			finalBitmap.display(mViewHolder.imageView, e.getHeadImg());
			mViewHolder.empName.setText(e.getName());
			mViewHolder.deptName.setText(e.getDeptName());
			mViewHolder.positionName.setText(e.getPositionName());
			// The mode comes from the static ContactsActivity.multiSelect, not the field: null
			// browses, "false" picks one, "true" picks many; any other value sets no listener, and
			// a recycled row keeps whichever listener it had.
			if(ContactsActivity.multiSelect == null){
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.putExtra("emp", e);
						i.setClass(mActivity, UserDetailActivity.class);
						mActivity.startActivity(i);
					}
				});
			}else if("false".equals(ContactsActivity.multiSelect)){
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Stores the chosen id so the check mark follows this employee on a
						// redraw, then hands the Emp back to the parent with RESULT_OK and closes
						// it.
						ContactsActivity.singleSelectEmpsId = String.valueOf(e.getEmpId());
						Intent intent = new Intent();
						intent.putExtra("selectedEmp", e);
						mParentActivity.setResult(Activity.RESULT_OK, intent);
						mParentActivity.finish();

					}
				});
				// Rows are recycled, so the GONE branch is needed to clear a mark left by an
				// employee bound earlier.
				if (ContactsActivity.singleSelectEmpsId.equals(String
						.valueOf(e.getEmpId()))) {
					mViewHolder.selected.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.selected.setVisibility(View.GONE);
				}
				
			}else if("true".equals(ContactsActivity.multiSelect)){
				// Copied into a final local so the anonymous listener can reach this row's holder.
				final ViewHolder holder = mViewHolder;
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Selections are keyed by String.valueOf(empId), e.g. empId 42 goes under
						// "42"; a second tap on the same employee removes it.
						if(ContactsActivity.multiSelectEmps.containsKey(String
								.valueOf(e.getEmpId()))){
							ContactsActivity.multiSelectEmps.remove(String.valueOf(e.getEmpId()));
							holder.selected.setVisibility(View.GONE);
						}else{
							ContactsActivity.multiSelectEmps.put(String.valueOf(e.getEmpId()), e);
							holder.selected.setVisibility(View.VISIBLE);
						}
						// Rebinds the visible rows so each re-reads its mark from the shared map.
						notifyDataSetChanged();
					}
				});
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

	@Override
	public int getChildrenCount(int group) {
		// A group whose employee list is null counts as having zero children.
		return groups.get(group).getEmps() == null ? 0 : groups.get(group)
				.getEmps().size();
	}

	@Override
	public GroupEmpByFirstLetter getGroup(int group) {
		return groups.get(group);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.adapter_common_group, null);
			// A clickable header consumes its own taps, so they do not reach the list's expand and
			// collapse handling.
			contentView.setClickable(true);
		}
		TextView textView = (TextView) contentView.findViewById(R.id.groupName);
		textView.setText(getGroup(group).getGroupName());
		return contentView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** Find index through String */
	public int indexOfKey(String s) {
		int result = -1;
		for (int i = 0; i < getGroupCount(); i++) {
			// Linear scan that returns the first group whose key matches ignoring case, e.g. "a"
			// matches key "A", and -1 when none matches.
			if (getGroup(i).getGroupKey().equalsIgnoreCase(s)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Caches the child row's views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView empName;
		public TextView positionName;
		public TextView deptName;
		public ImageView selected;
	}

}

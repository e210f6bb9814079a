/*
 * Shows one editable row per task for composing a daily report, and keeps the user's edits in
 * three maps keyed by task id: task name, time and extra info. getView fills each field from its
 * map, seeding the map from the Task the first time an id is seen. It then attaches a TimeWatcher
 * that writes every change back to the same map. The time watcher also trims what is typed into a
 * number with at most one decimal digit. The maps are public fields, so the collected values can
 * be read off the adapter.
 */
package com.welvivia.daily.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivia.daily.activity.DailyCreateActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.task.model.Task;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyCreateAdapter extends BaseAdapter {
	DailyCreateActivity mActivity;
	private List<Task> tasks = new ArrayList<Task>();
	private LayoutInflater inflater;
	/**
	 * Latest text per task id for the time, name and info fields; an entry is created on first
	 * display and overwritten on each edit.
	 */
	public HashMap<Long, String> timeMap = new HashMap<Long, String>();
	public HashMap<Long, String> nameMap = new HashMap<Long, String>();
	public HashMap<Long, String> infoMap = new HashMap<Long, String>();

	public DailyCreateAdapter(DailyCreateActivity mActivity) {
		this.mActivity = mActivity;
		inflater = LayoutInflater.from(mActivity);
	}

	public List<Task> getTasks() {
		return tasks;
	}

	/**
	 * Replaces the list by reference and redraws; the three maps are not cleared, so a task id
	 * seen before keeps its edited text.
	 */
	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Task getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so edited text
		// survives scrolling only because each field is restored from its map below.
		ViewHolder mViewHolder= new ViewHolder();
		View view = inflater.inflate(R.layout.adapter_daily_create, null);
		mViewHolder.taskName = (EditText) view.findViewById(R.id.taskName);
		mViewHolder.projectName = (TextView) view.findViewById(R.id.projectName);
		mViewHolder.participantsView = (TextView) view.findViewById(R.id.participants);
		mViewHolder.projectManager = (TextView) view.findViewById(R.id.projectManager);
		mViewHolder.taskTime = (EditText) view.findViewById(R.id.taskTime);
		mViewHolder.taskInfo = (EditText) view.findViewById(R.id.taskInfo);
		mViewHolder.projectName.setText(getItem(position).getProjectName());
		mViewHolder.projectManager.setText(getItem(position).getPojectManagerName());
		List<Emp> participants = getItem(position).getParticipants();
		// Each name is followed by a space, e.g. participants A and B give "A B "; with a null
		// list the participants view keeps its layout text.
		String participant = "";
		if (participants != null) {
			for (Emp e : participants) {
				participant +=e.getName()+" ";
			}
			mViewHolder.participantsView.setText(participant);
		}
		Long taskId = getItem(position).getId();
		// An entry already in the map wins over the task's own name, so the user's edit is shown
		// instead of the loaded value.
		if (nameMap.containsKey(taskId)) {
			mViewHolder.taskName.setText(nameMap.get(taskId));
		} else {
			String value = getItem(position).getName();
			mViewHolder.taskName.setText(value);
			nameMap.put(taskId, value);
		}
	
		// Type 1 sends changes to nameMap, type 2 to timeMap with number trimming, type 3 to
		// infoMap.
		mViewHolder.taskName.addTextChangedListener(new TimeWatcher(mViewHolder,taskId,1));

		if (timeMap.containsKey(taskId)) {
			mViewHolder.taskTime.setText(timeMap.get(taskId));
		} else {
			// A null estimate shows as an empty field rather than the text "null".
			String value = getItem(position).getEstimateUseTime() == null ? ""
					: "" + getItem(position).getEstimateUseTime();
			mViewHolder.taskTime.setText(value);
			timeMap.put(taskId, value);
		}
		mViewHolder.taskTime.addTextChangedListener(new TimeWatcher(mViewHolder,taskId,2));

		if (infoMap.containsKey(taskId)) {
				mViewHolder.taskInfo.setText(infoMap.get(taskId));
		} else {
			// Info has no source on the task, so it starts empty and is seeded as an empty entry.
			mViewHolder.taskInfo.setText("");
			infoMap.put(taskId,"");
		}
		mViewHolder.taskInfo.addTextChangedListener(new TimeWatcher(mViewHolder,taskId,3));

		return view;
	}

	class ViewHolder {
		TextView projectName;
		EditText taskName;
		TextView projectManager;
		TextView participantsView;
		EditText taskTime;
		EditText taskInfo;
	}

	class TimeWatcher implements TextWatcher{
		Long taskId;
		private int type;
		private ViewHolder mHolder;

		public TimeWatcher(ViewHolder holder,Long taskId,int type) {
			super();
			this.mHolder=holder;
			this.taskId = taskId;
			this.type=type;
		}

		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the time field is filtered; afterTextChanged reads the field itself rather than
			// s, so the trimmed text set below is what gets stored.
			if(type==2){
					if (s.toString().contains(".")) {
						// More than one digit after the point is cut to one: for "1.25" the point
						// is at index 1, 4 - 1 - 1 = 2 > 1, so the text becomes "1.2" and the
						// cursor moves to its end.
						if (s.length() - 1 - s.toString().indexOf(".") > 1) {
							s = s.toString().subSequence(0, 
									s.toString().indexOf(".") + 2);
							mHolder.taskTime.setText(s);
							mHolder.taskTime.setSelection(s.length());
						}
					}
					// A lone point is cleared to an empty field.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "";
						mHolder.taskTime.setText(s);
					}
			
					// A leading zero may only be followed by a point: "05" is cut back to "0",
					// while "0.5" is kept.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							mHolder.taskTime.setText(s.subSequence(0, 1));
							mHolder.taskTime.setSelection(1);
							return;
						}
					}
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is stored as well, so clearing a field leaves an empty value in the map.
			if (s==null) {
				return;
			} else {
				// The type chosen in getView decides which map receives the field's full current
				// text.
				if (type==1) {
					nameMap.put(taskId, mHolder.taskName.getText()
							.toString());
				}else if (type==2) {
					timeMap.put(taskId, mHolder.taskTime.getText()
							.toString());
				}else if (type==3) {
					infoMap.put(taskId, mHolder.taskInfo.getText()
							.toString());
				}
			}

		}

	}

}

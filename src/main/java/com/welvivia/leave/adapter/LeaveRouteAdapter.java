/*
 * Renders the approval route of a leave, one row per step, with the step name, the approver names,
 * a status icon and, for passed steps, the approval time. The branch is chosen by the step's
 * status string. "Pass" shows the approver who acted and the time, "Pending" marks the step as in
 * progress and lists the waiting approvers, and any other status shows the plain name with the
 * waiting approvers. getRouteNames joins those waiting approvers into one string.
 */
package com.welvivia.leave.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.leave.model.LeaveRoute;
import com.welvivia.login.model.Emp;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaveRouteAdapter extends BaseAdapter {
	/**
	 * "Pass"："通过", "Pending"："待审批"
	 */
	private List<LeaveRoute> routes = new ArrayList<LeaveRoute>();
	private Activity mActivity;
	private LayoutInflater inflater;
	private SimpleDateFormat formatdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	
	public LeaveRouteAdapter(Activity act,List<LeaveRoute> routes){
	  inflater = LayoutInflater.from(act);
	  mActivity = act;
	  this.routes = routes;
	}
	public List<LeaveRoute> getRoutes() {
		return routes;
	}
	public void setRoutes(List<LeaveRoute> routes) {
		this.routes = routes;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public LeaveRoute getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_leave_route_list, null);
			holder.leave_route_names = (TextView) convertView.findViewById(R.id.leave_route_names);
			holder.leave_approve_route_name = (TextView) convertView.findViewById(R.id.leave_approve_route_name);
			holder.leave_approve_route_time = (TextView) convertView.findViewById(R.id.leave_approve_route_time);
			holder.route_ImageView = (ImageView) convertView.findViewById(R.id.route_ImageView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The color is set for both outcomes, apart from the branch below, so a recycled row never
		// keeps a previous step's blue.
		if("Pending".equals(getItem(position).getStatus())){
			holder.leave_approve_route_name.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.blue));
		} else{
		    holder.leave_approve_route_name.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.black));
		}
		if("Pass".equals(getItem(position).getStatus())){
		     // The time view is made visible here and hidden in both other branches, because a
		     // recycled row may arrive in either state.
		     holder.leave_approve_route_time.setVisibility(View.VISIBLE);
			 // For a passed step the names field shows the single approver who acted, not the
			 // waiting list.
			 holder.leave_route_names.setText(getItem(position).getApprover().getName());
			 holder.leave_approve_route_name.setText(getItem(position).getName()+"(完成)");
			 // A passed step with no update date shows an empty time instead of passing null to
			 // the formatter.
			 holder.leave_approve_route_time.setText(getItem(position).getUpdateDate() == null ? "" : formatdf.format(getItem(position).getUpdateDate()));
			 holder.route_ImageView.setImageResource(R.drawable.pass);
		}else if("Pending".equals(getItem(position).getStatus())){
			// The icon, label and time visibility are set for every row; the names are blank when
			// the waiting-approver list is null.
			holder.route_ImageView.setImageResource(R.drawable.being);
			holder.leave_approve_route_name.setText(getItem(position).getName()+"(审批中)");
			holder.leave_approve_route_time.setVisibility(View.GONE);
			if(getItem(position).getWatingApprover() != null){
				 holder.leave_route_names.setText(getRouteNames(getItem(position).getWatingApprover()));
			}else{
				 holder.leave_route_names.setText("");
			}
		}else{
			// Any status other than Pass or Pending, null included, lands here and gets the "not"
			// icon with the bare step name.
			holder.route_ImageView.setImageResource(R.drawable.not);
			holder.leave_approve_route_name.setText(getItem(position).getName());
			holder.leave_approve_route_time.setVisibility(View.GONE);
			if(getItem(position).getWatingApprover() != null){
				 holder.leave_route_names.setText(getRouteNames(getItem(position).getWatingApprover()));
			}else{
				 holder.leave_route_names.setText("");
			}
		}
		return convertView;
	}
	
	/**
	 * 获得审批人
	 * @param list
	 * @return
	 */
	private String getRouteNames(List<Emp> list){
		// Joins names with "、" between entries only. For example, three approvers A, B and C give
		// "A、B、C", one gives just "A", and a null or empty list gives "".
		StringBuffer routeNames = new StringBuffer();
		if(list != null && list.size() > 0){
			for(int i=0;i<list.size();i++){
				routeNames.append(list.get(i).getName());
				if(i < (list.size() - 1)){
					routeNames.append("、");
				}
			}
		}
		return routeNames.toString();
	}
	class ViewHolder{
		TextView leave_route_names;
		TextView leave_approve_route_name;
		TextView leave_approve_route_time;
		ImageView route_ImageView;
	}
}

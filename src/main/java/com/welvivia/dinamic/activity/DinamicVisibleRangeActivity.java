/*
 * Lets the user choose which departments and projects may see a post, or mark it public. On
 * creation it loads a department list and a project list: every department and project for a login
 * with role code "ADMIN", otherwise only the user's own. It inflates one checkbox row per item.
 * Selections live in two static maps keyed by the id as a string, so they outlive this activity
 * instance and set each row's initial check state. Tapping a row toggles its map entry and
 * unchecks "public". Tapping "public" while it is off clears both maps. The complete button
 * returns both selections as "depts" and "projects" extras with RESULT_OK.
 */
package com.welvivia.dinamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DeptAPI;
import com.welvivia.base.api.ProjectAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.daily.model.DailyShareBean;
import com.welvivia.me.model.Dept;
import com.welvivia.me.model.DeptResult;
import com.welvivia.task.model.Project;
import com.welvivia.task.model.ProjectResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class DinamicVisibleRangeActivity extends BaseActivity implements  View.OnClickListener {

	/**
	 * Static, so entries put here before launch, or left from an earlier visit, are still present
	 * when this activity opens. Keys are always String.valueOf(id), in lookup, put and remove
	 * alike, so the same id maps to one entry.
	 */
	public static HashMap<String,Dept> multiSelectDepts = new HashMap<String,Dept>();
	/**
	 * Same static lifetime and String.valueOf(id) key scheme as multiSelectDepts, but for
	 * projects.
	 */
	public static HashMap<String,Project> multiSelectprojects = new HashMap<String,Project>();
	ArrayList<DailyShareBean> datas;
	Date shareDate;
	EditText mShareContent;
	private LinearLayout dept_linearLayout;
	private LinearLayout project_linearLayout;
	private LinearLayout is_public;
	private ImageView image_view;
	LoadingDialog mLoadDialog;
	/**
	 * Starts true. It becomes false only through a non-empty preselection in initView, a row tap,
	 * or tapping is_public while it is on.
	 */
	private boolean isPublic = true;
	BaseActivity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dinamic_who_can_see);

		// initView must run first: the list callbacks started by initData add rows to
		// dept_linearLayout and project_linearLayout and update image_view, and those fields are
		// assigned in initView.
		initView();
		initData();

	}

	private void initView(){

		setTitle(R.string.dinamic_visible_range);
		mLoadDialog = new LoadingDialog(mContext);
		mBackTitle.setText(R.string.goBack);
		// Kept so the anonymous response callbacks can use this activity as the context for
		// inflating rows.
		activity = this;
		setCompleteBtnVisiable();
		dept_linearLayout = (LinearLayout) this.findViewById(R.id.dept_linearLayout);
		project_linearLayout = (LinearLayout) this.findViewById(R.id.project_linearLayout);
		is_public = (LinearLayout) this.findViewById(R.id.is_public);
		image_view = (ImageView) this.findViewById(R.id.image_view);
		// Routes taps on is_public, the complete button and the back title to onClick below.
		setViewListener(this,is_public,mCompleteBtn,mBackTitle);

		// Any preselected department or project means the post is not public. For example, one
		// entry in multiSelectDepts sets isPublic to false and shows the public box unchecked.
		if(multiSelectDepts.size()>0||multiSelectprojects.size()>0){
        	isPublic = false;
        	image_view.setImageResource(R.drawable.checkbox_none);
		}

		ScrollView mScrollView = (ScrollView) findViewById(R.id.main);
		mScrollView.setOnTouchListener(this);

	}

	private void initData(){

		// The literal is the receiver of equals, so a null role code falls to the else branch and
		// loads only the user's own departments and projects.
		if("ADMIN".equals(BaseUrls.loginEmp.getRoleCode())){
			deptList();
			projectList();
		}else{
			myDeptList();
			myProjectList();
		}

	}

	/**
	 * Requests page 1 only; no later pages are fetched, so only the first page of projects becomes
	 * rows.
	 */
	private void projectList(){
		RequestParams params = new RequestParams(
				"page", 1);
		new ProjectAPI().projectList(params, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String response) {
				try{
					getProjectList(response);
				}catch (Exception e){

				}

			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		}));
	}

	/**
	 * Same flow as projectList, but it calls the endpoint for the current user's projects.
	 */
	private void myProjectList(){
		RequestParams params = new RequestParams(
				"page", 1);
		new ProjectAPI().myProjectList(params, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

			@Override
			public void onSuccess(String response) {
				try{
					getProjectList(response);
				}catch (Exception e){

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		}));
	}

	/**
	 * Requests page 1 of all departments and passes the body to getDeptList.
	 */
	private void deptList(){
		RequestParams params = new RequestParams("page", 1);
        new DeptAPI().deptList(params, new XYHttpResponseHandler(this,new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
				try{
					getDeptList(response);
				}catch (Exception e){

				}
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }));
	}

	/**
	 * Same flow as deptList, but limited to the current user's departments.
	 */
	private void myDeptList(){
		RequestParams params = new RequestParams("page", 1);
        new DeptAPI().myDeptList(params, new XYHttpResponseHandler(this,new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
				try{
					getDeptList(response);
				}catch (Exception e){

				}
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }));
	}

	/**
	 * A null errorCode means success. Each project becomes a row appended to project_linearLayout;
	 * rows are never removed here. A row starts checked only if its id is already in
	 * multiSelectprojects.
	 */
	private void getProjectList(String response){
		ProjectResult result = JSON.parseObject(response, ProjectResult.class);
		if(result.getErrorCode() == null){
			if(result.getList()!=null && result.getList().size()>0){
				for(final Project p:result.getList()){
					final View view = LayoutInflater.from(activity).inflate(R.layout.view_dinamic_who_can_see,null);
					TextView name=(TextView) view.findViewById(R.id.name);
					name.setText(p.getName());
					if(multiSelectprojects.containsKey(String.valueOf(p.getId()))){
						((ImageView)view.findViewById(R.id.imageView)).setImageResource(R.drawable.checkbox_checked);
					}else{
						((ImageView)view.findViewById(R.id.imageView)).setImageResource(R.drawable.checkbox_none);
					}
					project_linearLayout.addView(view);
					// The listener captures this row's project and view. A tap flips the project's
					// membership in the map and its checkbox image. Any tap also switches "public"
					// off, even when it removes the last selection.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isPublic = false;
							image_view.setImageResource(R.drawable.checkbox_none);
							ImageView checkBox = (ImageView)view.findViewById(R.id.imageView);
							if(multiSelectprojects.containsKey(String.valueOf(p.getId()))){
								checkBox.setImageResource(R.drawable.checkbox_none);
								multiSelectprojects.remove(String.valueOf(p.getId()));
							}else{
								multiSelectprojects.put(String.valueOf(p.getId()), p);
								checkBox.setImageResource(R.drawable.checkbox_checked);
							}
						}
					});
				}
			}
		}else{
			showToast(result.errorCode);
		}
	}

	/**
	 * Mirrors getProjectList for departments: it appends one row per department to
	 * dept_linearLayout, with the check state taken from multiSelectDepts.
	 */
	private void getDeptList(String response){
		DeptResult result = JSON.parseObject(response, DeptResult.class);
		if(result.getErrorCode() == null){
			if(result.getList()!=null && result.getList().size()>0){
				for(final Dept d:result.getList()){
					final View view = LayoutInflater.from(activity).inflate(R.layout.view_dinamic_who_can_see,null);
					TextView name=(TextView) view.findViewById(R.id.name);
					name.setText(d.getName());
					if(multiSelectDepts.containsKey(String.valueOf(d.getId()))){
						((ImageView)view.findViewById(R.id.imageView)).setImageResource(R.drawable.checkbox_checked);
					}else{
						((ImageView)view.findViewById(R.id.imageView)).setImageResource(R.drawable.checkbox_none);
					}
					dept_linearLayout.addView(view);
					// Toggles this department in multiSelectDepts and turns "public" off, in the
					// same way as the project rows.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isPublic = false;
							image_view.setImageResource(R.drawable.checkbox_none);
							ImageView checkBox = (ImageView)view.findViewById(R.id.imageView);
							if(multiSelectDepts.containsKey(String.valueOf(d.getId()))){
								checkBox.setImageResource(R.drawable.checkbox_none);
								multiSelectDepts.remove(String.valueOf(d.getId()));
							}else{
								checkBox.setImageResource(R.drawable.checkbox_checked);
								multiSelectDepts.put(String.valueOf(d.getId()), d);
							}
						}
					});
				}
			}
		}else{
			showToast(result.errorCode);
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prePageTitle:
				onBackClick();
				break;

			// Turning "public" off leaves both maps as they are. Turning it on empties both maps
			// and unchecks every row, so the state becomes public with nothing selected.
			case R.id.is_public:
				if(isPublic){
					isPublic = false;
					image_view.setImageResource(R.drawable.checkbox_none);
				}else{
					// The maps must be cleared here, because showOrHideDeptView and
					// showOrHideProjectView reset only the images.
					multiSelectDepts.clear();
					multiSelectprojects.clear();
					isPublic = true;
					showOrHideDeptView();
					showOrHideProjectView();
					image_view.setImageResource(R.drawable.checkbox_checked);
				}
				break;
			// Both extras are always put, as empty lists when nothing is selected, so the caller
			// can read "depts" and "projects" unconditionally. List order follows HashMap
			// iteration, not the order shown on screen.
			case R.id.complete:
				Intent intent = new Intent();
				ArrayList<Dept> depts = new ArrayList<Dept>();
				if(multiSelectDepts.size()>0){
					for(Iterator iter   =   multiSelectDepts.keySet().iterator();   iter.hasNext();   ){
						Object   key   =   iter.next();
						depts.add(multiSelectDepts.get(key));
					}
					intent.putExtra("depts",depts);
					setResult(Activity.RESULT_OK, intent);
				}else{
					intent.putExtra("depts",depts);
					setResult(Activity.RESULT_OK, intent);
				}
				ArrayList<Project> projects = new ArrayList<Project>();
				if(multiSelectprojects.size()>0){
					for(Iterator iter   =   multiSelectprojects.keySet().iterator();   iter.hasNext();   ){
						Object   key   =   iter.next();
						projects.add(multiSelectprojects.get(key));
					}
					intent.putExtra("projects",projects);
					setResult(Activity.RESULT_OK, intent);
				}else{
					intent.putExtra("projects",projects);
					setResult(Activity.RESULT_OK, intent);
				}
				// The one Intent carries both extras by this point, so the result holds both
				// lists.
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Resets only the checkbox images of the department rows; membership in multiSelectDepts is
	 * untouched.
	 */
	private void showOrHideDeptView(){
		for(int i =0;i<dept_linearLayout.getChildCount();i++){
			((ImageView)dept_linearLayout.getChildAt(i).findViewById(R.id.imageView))
					.setImageResource(R.drawable.checkbox_none);
		}
	}

	private void showOrHideProjectView(){
		for(int i =0;i<project_linearLayout.getChildCount();i++){
			((ImageView)project_linearLayout.getChildAt(i).findViewById(R.id.imageView))
					.setImageResource(R.drawable.checkbox_none);
		}
	}

}

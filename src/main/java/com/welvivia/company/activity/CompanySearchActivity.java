/*
 * Searches companies by name and lets the user ask to join one. A search from the top input
 * (singleSearch) and a pull-to-refresh both run search(). search() sends the typed name through
 * CompanyAPI.searchCompany and, on a reply with no error code, replaces mListDatas, which the
 * inner CompanyAdapter reads for every row. Each row's join button starts
 * CompanyJoinDialogActivity for a result with request code 100. When that dialog returns
 * RESULT_OK, its jcrId and companyName are forwarded to CompanyJoinSuccessActivity.
 */
package com.welvivia.company.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.CompanyAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.company.model.Company;
import com.welvivia.company.model.CompanyListResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;

import me.maxwin.view.XListView;

import org.json.JSONException;

/**
 * 搜索企业
 *
 */
public class CompanySearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private InputMethodManager inputManager;//软键盘管理类
	/**
	 * search replaces this reference instead of filling it. The adapter reads the outer field on
	 * each call, so it sees the new list after notifyDataSetChanged.
	 */
	private ArrayList<Company> mListDatas = new ArrayList<Company>();
	private CompanyAdapter mAdapter;
	private XListView xListView;
	private String companyId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.company_search);
		addContentView(R.layout.activity_basesearchlist);
		initView();
	}

	private void initView() {
		
		mAdapter = new CompanyAdapter(mContext);
		setSingleSearchVisiable(); //顶部输入框的显示
		
		xListView = (XListView) findViewById(R.id.list);
		xListView.setDividerHeight(0); // 去掉分隔线
		xListView.setAdapter(mAdapter);
		
		// A pull calls onRefresh, which repeats search with whatever the input currently holds.
		xListView.setPullRefreshEnable(true); // 刷新
		xListView.setXListViewListener(this); // 监听事件
		
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	}

	private void search() {
		String subject = single_search_input_new.getText().toString();
		// The text is not trimmed, so only a truly empty input is skipped; a lone space is still
		// sent as a query. The else branch stops the refresh indicator so the list does not stay
		// in its loading state.
		if(!"".equals(subject)){
			
			try {
				RequestParams requestParams = new RequestParams();
				requestParams.put("companyName", subject);
				CompanyAPI companyAPI = new CompanyAPI();

				companyAPI.searchCompany(requestParams,new XYHttpResponseHandler(this, new XYHttpResponseInterface(){
					
					@Override
					public void onSuccess(String response) {
						try {
						    CompanyListResult companyListResult = JSON.parseObject(response,CompanyListResult.class);
						     // With an error code the list stays as it was; the refresh indicator
						     // still stops.
						     if(companyListResult != null && companyListResult.getErrorCode() == null){
						    	 mListDatas = new ArrayList<Company>();
						 		 mListDatas = companyListResult.getList();
								 // Notifying is enough because getCount and getItem read
								 // mListDatas directly.
								 mAdapter.notifyDataSetChanged();
						     }
						} catch (Exception e) {
							showToast("网络异常！");
						}
						// Runs after both a good reply and a parse failure, so the indicator stops
						// on every success callback.
						xListView.stopRefresh();
					}
					@Override
					public void onFailure(Throwable throwable, String msg) {
						xListView.stopRefresh();
						
					}
				   }));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			xListView.stopRefresh();
		}
		
		// Hides the keyboard after every attempt, including empty input. This relies on a focused
		// view to supply the window token.
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	
	@Override
	public void singleSearch(String content) {
		super.singleSearch(content);
		onRefresh();
	}
	
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	class CompanyAdapter extends BaseAdapter {

		Context mContext;

		public CompanyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListDatas.size();
		}

		@Override
		public Company getItem(int position) {
			return mListDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given. Otherwise it reuses the
			// ViewHolder stored in the view's tag, which avoids repeating the findViewById
			// lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_search_have, null);
				// 企业名称
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.company_search_companyName);
				// 图标
				viewHolder.logoUrl = (ImageView) convertView
						.findViewById(R.id.company_search_log);
				//加入 
				viewHolder.join = (Button) convertView.findViewById(R.id.company_join);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Company c = getItem(position);
			viewHolder.name.setText(c.name);
			// The click handler below uses the captured Company c, not this position tag.
			viewHolder.join.setTag(position);
			// A new listener is set on every bind, so a recycled row's button always points at the
			// company it now shows.
			viewHolder.join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is stored in the field and also passed to the dialog as the companyId
					// extra.
					companyId = c.getId();
					//跳转申请理由弹窗
					Intent intent = new Intent();
					intent.putExtra("companyId", companyId);
					intent.setClass(mContext, CompanyJoinDialogActivity.class);
					startActivityForResult(intent, 100);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name;
			Button join;
			ImageView logoUrl;
		}
	}



	@Override
	public void onRefresh() {
		search();
	}
	
	@Override
	public void onLoadMore() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the join dialog, request code 100, is handled; a canceled dialog is ignored. This
		// screen stays open beneath the success screen because it is not finished here.
		if(resultCode == RESULT_OK && requestCode == 100){
			Intent intent = new Intent();
			intent.putExtra("jcrId", data.getStringExtra("jcrId"));
			intent.putExtra("companyName", data.getStringExtra("companyName"));
			intent.setClass(CompanySearchActivity.this,CompanyJoinSuccessActivity.class); 
			startActivity(intent);
		}
	}
 }

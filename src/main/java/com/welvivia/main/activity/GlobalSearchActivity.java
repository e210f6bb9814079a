/*
 * Shows the results of a global search in five sections: locally stored instant messages, local
 * contacts, and server-side posts, tasks and daily reports. A non-empty key from globalSearch is
 * first looked up in the two local DAOs, and then a request is sent. A successful response redraws
 * every section. An error response or a network failure redraws only the two local sections,
 * through localData. Each section's row builder clears its container, inflates one row per item
 * and colors the first match of the shared searchContent field green. Row taps open detail
 * screens, and the "more" buttons open full result lists.
 */
package com.welvivia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.EmpDao;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.login.model.Emp;
import com.welvivia.main.model.GlobalSearchBean;
import com.welvivia.main.model.GlobalSearchResult;
import com.welvivia.me.model.Dept;
import com.welvivia.robot.activity.RobotActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.task.model.Project;
import com.welvivia.task.model.TaskBase;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.ObservableScrollView;
import me.maxwin.view.ScrollViewListener;

import net.tsz.afinal.FinalBitmap;

public class GlobalSearchActivity extends BaseActivity implements OnClickListener,ScrollViewListener{
	private LoadingDialog mLoadingDialog;
	/**
	 * defaultLL and dataLL are always toggled as a pair, one VISIBLE and the other GONE, so either
	 * the empty-state panel or the result sections show.
	 */
	private LinearLayout defaultLL;
	private LinearLayout dataLL;
	/**
	 * Each section uses three views: an outer LinearLayout shown or hidden as a whole, a _data
	 * container that rows are added to, and a _more button that onClick handles.
	 */
	private LinearLayout xingyuanLL;
	private LinearLayout xingyuan_data;
	private LinearLayout xingyuan_more;
	private LinearLayout postLL;
	private LinearLayout post_data;
	private LinearLayout post_more;
	private LinearLayout taskLL;
	private LinearLayout task_data;
	private LinearLayout task_more;
	private LinearLayout dtLL;
	private LinearLayout dt_data;
	private LinearLayout dt_more;
	private LinearLayout contactLL;
	private LinearLayout contact_data;
	private LinearLayout contact_more;
	
	private FinalBitmap  finalBitmap;
	private InstantMessageDao messageDao;
	private EmpDao empDao;
	/**
	 * Shared date-only pattern, used for task finish dates and report dates.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the last non-empty key. The row builders read it for highlighting and onClick reads it
	 * for the "more" screens. Because it is read when a response arrives, rows drawn for an
	 * earlier request use whichever key was set last.
	 */
	private String searchContent;
	private ObservableScrollView observableScrollView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_global_search);
		initView();
	}
	
	private void initView(){
		observableScrollView=(ObservableScrollView) findViewById(R.id.scrollView);
		// Registering this activity as the scroll listener lets onScrollChanged hide the soft
		// keyboard while the results scroll.
		observableScrollView.setScrollViewListener(this);
		setTitleLayoutVisiable(false);
		setGlobalSearchVisible();
		
		// One FinalBitmap instance loads the avatar and icon images for every row in every
		// section.
		finalBitmap=FinalBitmap.create(this);
		// Both DAOs are queried synchronously on each non-empty search, before the network request
		// is sent.
		messageDao=new InstantMessageDao(this);
		empDao=new EmpDao(this);
		mLoadingDialog=new LoadingDialog(mContext);
		
		defaultLL=(LinearLayout) findViewById(R.id.defaultLL);
		dataLL=(LinearLayout) findViewById(R.id.dataLL);
		
		xingyuanLL=(LinearLayout) findViewById(R.id.xingyuanLL);
		xingyuan_data=(LinearLayout) findViewById(R.id.xingyuan_data);
		xingyuan_more=(LinearLayout) findViewById(R.id.xingyuan_more);
		postLL=(LinearLayout) findViewById(R.id.postLL);
		post_data=(LinearLayout) findViewById(R.id.post_data);
		post_more=(LinearLayout) findViewById(R.id.post_more);
		
		taskLL=(LinearLayout) findViewById(R.id.taskLL);
		task_data=(LinearLayout) findViewById(R.id.task_data);
		task_more=(LinearLayout) findViewById(R.id.task_more);
		dtLL=(LinearLayout) findViewById(R.id.dtLL);
		dt_data=(LinearLayout) findViewById(R.id.dt_data);
		dt_more=(LinearLayout) findViewById(R.id.dt_more);
		
		contactLL=(LinearLayout) findViewById(R.id.contactLL);
		contact_data=(LinearLayout) findViewById(R.id.contact_data);
		contact_more=(LinearLayout) findViewById(R.id.contact_more);
		// All five "more" buttons share this activity as their click listener and are told apart
		// by view id in onClick.
		setViewListener(this,xingyuan_more,post_more,task_more,dt_more,contact_more);
		
		LinearLayout main=(LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}
	
	@Override
	public void globalSearch(String key) {
		super.globalSearch(key);
		if("".equals(key)){
			defaultLL.setVisibility(View.VISIBLE);
			dataLL.setVisibility(View.GONE);
		}else{
			// searchContent is stored before any row is built, because every layout method reads
			// it through indexOf.
			searchContent=key;
			List<InstantMessage> imList=messageDao.findAllByKey(key);
			// The contact lookup is limited to the company schema of the logged-in employee, so
			// BaseUrls.loginEmp must be set before a search.
			List<Emp> empList=empDao.findByKey(BaseUrls.loginEmp.getCompanySchema(), key);
			// The local lists are passed along and captured by the callback, so they are drawn
			// only once the server answers or the request fails.
			globalSearchData(key,imList,empList);
		}
	}
	
	/**
	 * Builds the request and, in its callback, decides which sections to draw. The local lists are
	 * final so that the anonymous handler can reach them.
	 */
	private void globalSearchData(String key,final List<InstantMessage> imList,final List<Emp> empList){
		RequestParams params=new RequestParams();
	    // Only page 1 is requested, so each section here holds just the first page. The "more"
	    // screens receive only the key and do their own loading.
	    params.put("page","1");
	    params.put("key", key);
	    OtherAPI mOtherAPI = new OtherAPI();
	    mOtherAPI.globalSearch(params,
	                new XYHttpResponseHandler(new XYHttpResponseInterface() {
	                    @Override
	                    public void onSuccess(String result) {
	                        GlobalSearchResult mGlobalSearchResult = JSON.parseObject(result,GlobalSearchResult.class);
	                        // Success requires both a null error code and a non-null object.
	                        // Anything else falls through to the local-only path.
	                        if (mGlobalSearchResult.getErrorCode() == null && mGlobalSearchResult.getObject() != null) {
	                        	GlobalSearchBean bean=mGlobalSearchResult.getObject();
	                        	defaultLL.setVisibility(View.GONE);
	                        	dataLL.setVisibility(View.VISIBLE);
	                        	// Each section follows one pattern: clear its container so
	                        	// repeated searches do not stack rows, show it, then fill it. A
	                        	// null or empty list hides the section instead.
	                        	if(imList!=null&&imList.size()>0){
	                        		xingyuan_data.removeAllViews();
	                        		xingyuanLL.setVisibility(View.VISIBLE);
	                        		messageLayout(imList);
	                        	}else{
	                        		xingyuanLL.setVisibility(View.GONE);
	                        	}
	                        	if(empList!=null&&empList.size()>0){
	                        		contact_data.removeAllViews();
	                    			contactLL.setVisibility(View.VISIBLE);
	                    			contactLayout(empList);
	                    		}else{
	                    			contactLL.setVisibility(View.GONE);
	                    		}
	                        	// The post, task and report sections each need a non-null wrapper,
	                        	// a non-null content list and at least one item before they are
	                        	// shown.
	                        	if(bean.getPost()!=null&&bean.getPost().content!=null&&bean.getPost().content.size()>0){
	                        		post_data.removeAllViews();
	                        		postLL.setVisibility(View.VISIBLE);
	                        		postLayout(bean.getPost().content);
	                        	}else{
	                        		postLL.setVisibility(View.GONE);
	                        	}
	                        	if(bean.getTask()!=null&&bean.getTask().content!=null&&bean.getTask().content.size()>0){
	                        		taskLL.setVisibility(View.VISIBLE);
	                        		task_data.removeAllViews();
	                        		taskLayout(bean.getTask().content);
	                        	}else{
	                        		taskLL.setVisibility(View.GONE);
	                        	}
	                        	if(bean.getReport()!=null&&bean.getReport().content!=null&&bean.getReport().content.size()>0){
	                        		dtLL.setVisibility(View.VISIBLE);
	                        		dt_data.removeAllViews();
	                        		dtLayout(bean.getReport().content);
	                        	}else{
	                        		dtLL.setVisibility(View.GONE);
	                        	}
	                        }else{
	                        	// On an error code or an empty object, only the local message and
	                        	// contact sections are drawn. The post, task and report sections
	                        	// are hidden.
	                        	localData(imList, empList);
	                        }
	                    }

	                    @Override
	                    public void onFailure(Throwable error, String content) {
	                    	// A network failure takes the same path as an error response: only
	                    	// local messages and contacts are shown.
	                    	localData(imList, empList);
						}
	                }));
	}
	
	/**
	 * With no messages, xingyuanData shows the default panel. The contact branch that follows can
	 * switch back to the data panel. Example: zero messages and two contacts show the data panel
	 * with only the contact section. Zero of both leave the default panel showing. Messages but no
	 * contacts show the data panel with only the message section.
	 */
	private void localData(List<InstantMessage> imList, List<Emp> empList){
		// The server sections are hidden first, so rows from an earlier successful search do not
		// remain next to the local results.
		postLL.setVisibility(View.GONE);
		taskLL.setVisibility(View.GONE);
		dtLL.setVisibility(View.GONE);
		xingyuanData(imList);
		if(empList!=null&&empList.size()>0){
			defaultLL.setVisibility(View.GONE);
			dataLL.setVisibility(View.VISIBLE);
			contact_data.removeAllViews();
			contactLL.setVisibility(View.VISIBLE);
			contactLayout(empList);
		}else{
			contactLL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike the success path, this decides between the default and data panels from the message
	 * list alone. localData may override that choice afterwards.
	 */
	private void xingyuanData(final List<InstantMessage> imList){
		if(imList!=null&&imList.size()>0){
			defaultLL.setVisibility(View.GONE);
        	dataLL.setVisibility(View.VISIBLE);
			xingyuan_data.removeAllViews();
			xingyuanLL.setVisibility(View.VISIBLE);
        	messageLayout(imList);
    	}else{
    		defaultLL.setVisibility(View.VISIBLE);
    		dataLL.setVisibility(View.GONE);
    		xingyuanLL.setVisibility(View.GONE);
    	}
	}
	/**
	 * Builds one row per message. Both the tap action and the row content depend on msgFrom, which
	 * has four handled values: Task, SingleChat, System and SystemForRobot. A message with any
	 * other value still gets a row, but with no text filled in and a click that does nothing.
	 */
	private void messageLayout(final List<InstantMessage> imList) {
		for (final InstantMessage im : imList) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.global_search_xingyuan, null);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ("Task"
							.equals(im.getMsgFrom())) {
						// The message is marked read by its task id before the topic screen opens,
						// and the same id goes to TaskTopicActivity as a string extra.
						messageDao.tagMessageReaded(  
								im.getTaskId());
						Intent tContent = new Intent();
						tContent.putExtra("taskId", im.getTaskId()
								.toString());
						tContent.setClass(mContext,
								TaskTopicActivity.class);
						startActivity(tContent);
					} else if ("SingleChat"
							.equals(im.getMsgFrom())) {
						// Single chats are marked read by uuid, not task id. The chat screen gets
						// the name, phone number, chat id and icon path as extras.
						messageDao.tagMessageReaded(
								im.getUuid());
						Intent intent = new Intent();
						intent.setClass(mContext, ChatActivity.class);
						intent.putExtra("name", im.getSubject());
						intent.putExtra("phoneNumber", im.getPhoneNum());
						intent.putExtra("id", im.getChatId());
						intent.putExtra("img", im.getIconPath());
						startActivity(intent);
					} else if ("System"
							.equals(im.getMsgFrom())) {
						// Marks every system message read at once, not just this one.
						messageDao.tagSystemMessageReaded();
						Intent intent = new Intent();
						intent.setClass(mContext,
								SystemMessageActivity.class);
						mContext.startActivity(intent);
					} else if ("SystemForRobot"
							.equals(im.getMsgFrom())) {
						messageDao.tagRobotMessageReaded(im.getMsgFrom());// 置为已读
						Intent intent = new Intent();
						intent.setClass(mContext, RobotActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
			RoundedCornerImageView iconPath = (RoundedCornerImageView) view
					.findViewById(R.id.iconPath);
			TextView msgSubject = (TextView) view
					.findViewById(R.id.msgSubject);
			TextView msgBody = (TextView) view.findViewById(R.id.msgBody);
			TextView updateTime = (TextView) view
					.findViewById(R.id.updateTime);
			TextView isTop = (TextView) view.findViewById(R.id.isTop);

			if ("Task".equals(im.getMsgFrom())) {
				if(im.getLastTopic()!=null){
					if ("Text".equalsIgnoreCase(im.getLastTopic().getMsgType())) {
						// The search is run on the combined "author:content" string, so a match
						// may fall inside the author name. Example: author "Li", content "report
						// due", key "port" gives "Li:report due", start 5 and a green span from 5
						// to 9. Only the first occurrence is colored.
						int start = new StringBuilder(String.valueOf(im.getLastTopic().getAuthorName())).append(":").append(im.getLastTopic().getContent()).toString().indexOf(searchContent);
						if(start==-1){
							// String.valueOf turns a null author into the text "null", and
							// StringBuilder appends a null content as "null" too.
							msgBody.setText(new StringBuilder(String.valueOf(im.getLastTopic().getAuthorName())).append(":").append(im.getLastTopic().getContent()).toString());
						}else{
							int length = searchContent.length();
							SpannableStringBuilder style = new SpannableStringBuilder(new StringBuilder(String.valueOf(im.getLastTopic().getAuthorName())).append(":").append(im.getLastTopic().getContent()).toString());
							style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start, start+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							msgBody.setText(style);
						}
					}else if ("Picture".equalsIgnoreCase(im.getLastTopic().getMsgType())) {
						// Picture, voice and location topics show a fixed label instead of their
						// content. A type not listed leaves the body empty.
						msgBody.setText(R.string.picture);
					}else if ("Voice".equalsIgnoreCase(im.getLastTopic().getMsgType())) {
						msgBody.setText(R.string.voice);
					}else if ("Location".equalsIgnoreCase(im.getLastTopic().getMsgType())) {
						msgBody.setText(R.string.location);
					}else if ("File".equalsIgnoreCase(im.getLastTopic().getMsgType())) {
						// File topics show the same "author:content" text as Text topics, but
						// without highlighting.
						msgBody.setText(new StringBuilder(String.valueOf(im.getLastTopic().getAuthorName())).append(":").append(im.getLastTopic().getContent()).toString());
					}
				}
				
				finalBitmap.display(iconPath, im.getIconPath());
				
				// Task subjects are highlighted, so getSubject must not be null here.
				int start = im.getSubject().indexOf(searchContent);
				if(start==-1){
					msgSubject.setText(im.getSubject());
				}else{
					int length = searchContent.length();
					SpannableStringBuilder style = new SpannableStringBuilder(im.getSubject());
					style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start, start+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					msgSubject.setText(style);
				}
				
				// A Task row's time comes from the last topic's creation millis: they are
				// formatted to a full timestamp and then passed to formatDisplayTime with the same
				// pattern. A task with no last topic shows no time.
				if(im.getLastTopic()!=null){
					String time = TimeUtils.getTime(im.getLastTopic()
							.getCreateDate().longValue(), new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss"));
					updateTime.setText(TimeUtils.formatDisplayTime(time, "yyyy-MM-dd HH:mm:ss"));
				}
			} else if ("SingleChat".equals(im
					.getMsgFrom())) {
				msgBody.setText(im.getContent());
				
				finalBitmap.display(iconPath, im.getIconPath());
				
				msgSubject.setText(im.getSubject());
				
				// Chat, system and robot rows take their time from lastUpdate, which must be
				// non-null because longValue is called on it.
				Date d1 = new Date(im.getLastUpdate()
						.longValue());
				updateTime.setText(TimeUtils.formatDisplayTime(
						TimeUtils.DEFAULT_DATE_FORMAT.format(d1),
						"yyyy-MM-dd HH:mm:ss"));
			} else if ("System".equals(im
					.getMsgFrom())) {
				iconPath.setImageResource(R.drawable.icon_systemmessage);
				msgSubject.setText(R.string.system_message);
				Date d2 = new Date(im.getLastUpdate()
						.longValue());
				updateTime.setText(TimeUtils.formatDisplayTime(
						TimeUtils.DEFAULT_DATE_FORMAT.format(d2),
						"yyyy-MM-dd HH:mm:ss"));
				// System rows join author and content with a full-width colon, while Task rows use
				// an ASCII colon.
				msgBody.setText(im.getMessageAutherName()+"："+im.getContent());
			} else if ("SystemForRobot".equals(im
					.getMsgFrom())) {
				iconPath.setImageResource(R.drawable.robot);
				msgSubject.setText(R.string.robot);
				Date d2 = new Date(im.getLastUpdate()
						.longValue());
				updateTime.setText(TimeUtils.formatDisplayTime(
						TimeUtils.DEFAULT_DATE_FORMAT.format(d2),
						"yyyy-MM-dd HH:mm:ss"));
				msgBody.setText(im.getContent());
			}

			// A non-null, non-zero topDate marks the conversation as pinned. Null and 0 both clear
			// the label.
			if (im.getTopDate() != null && im.getTopDate() != 0) {
				isTop.setText(R.string.isTop);
			} else {
				isTop.setText("");
			}
			xingyuan_data.addView(view);
		}
	}
	
	/**
	 * Builds one row per post and appends it to post_data. getPostId, getCreator and getContent
	 * must all be non-null, because each is dereferenced unchecked.
	 */
	private void postLayout(ArrayList<Dinamic> dList){
		for (final Dinamic d : dList) {
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.global_search_dinamic, null);
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	    			intent.putExtra("postId",d.getPostId().toString());
	    			intent.setClass(mContext, DinamicDetailActivity.class);
	                startActivity(intent);
				}});
			
			RoundedCornerImageView iconPath = (RoundedCornerImageView) convertView.findViewById(R.id.chargeEmpHeadImg);
			TextView empName = (TextView)convertView.findViewById(R.id.empName);
			TextView dinamicname=(TextView) convertView.findViewById(R.id.dinamicname);
	    	TextView immediatelyTime=(TextView) convertView.findViewById(R.id.immediatelyTime);
	    	TextView isTop=(TextView) convertView.findViewById(R.id.isTop);
	    	LinearLayout visible_range_LinearLayout = (LinearLayout) convertView.findViewById(R.id.visible_range_LinearLayout);
	    	TextView visible_range_value = (TextView)convertView.findViewById(R.id.visible_range_value);
	    	
	    	// The content text gets its own listener with the same action as the row, so tapping
	    	// the text opens the same detail screen.
	    	dinamicname.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	    			intent.putExtra("postId",d.getPostId().toString());
	    			intent.setClass(mContext, DinamicDetailActivity.class);
	                startActivity(intent);
				}});
	    	
	    	finalBitmap.display(iconPath, d.getCreator().getHeadImg());
			
			empName.setText(d.getCreator().getName());
			
			// Posts use a two-digit-year pattern. The pattern given to getTime and the one given
			// to formatDisplayTime must match for the text to parse back.
			String d1=TimeUtils.getTime(d.getCreateDate(), new SimpleDateFormat("yy-MM-dd HH:mm:ss"));
			immediatelyTime.setText(TimeUtils.formatDisplayTime(d1, "yy-MM-dd HH:mm:ss"));
			
			
			int start = d.getContent().indexOf(searchContent);
			if(start==-1){
				dinamicname.setText(d.getContent());
			}else{
				int length = searchContent.length();
				SpannableStringBuilder style = new SpannableStringBuilder(d.getContent());
				style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start, start+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				dinamicname.setText(style);
			}
			
			// A null isTop is treated as not pinned.
			if(d.getIsTop()!=null&&d.getIsTop()){
				isTop.setVisibility(View.VISIBLE);
			}else{
				isTop.setVisibility(View.GONE);
			}
			
			// The visible-range line lists department names and then project names. Example: depts
			// [Sales, HR] and no projects give "Sales、HR". Adding project Alpha gives
			// "Sales、HR、Alpha". Both lists null or empty hide the line.
			String deptNames=getDeptStringIds(d.getDepts());
	    	String projectNames=getProjectStringIds(d.getProjects());
			if("".equals(deptNames)&&"".equals(projectNames)){
				visible_range_LinearLayout.setVisibility(View.GONE);
			}else{
				visible_range_LinearLayout.setVisibility(View.VISIBLE);
				if("".equals(deptNames)||"".equals(projectNames)){
					if(!"".equals(deptNames)){
						visible_range_value.setText(deptNames);
					}else{
						visible_range_value.setText(projectNames);
					}
				}else{
					visible_range_value.setText(deptNames+"、"+projectNames);
				}
			}
			post_data.addView(convertView);
		}
	}
	
	
	
	/**
	 * Each row opens the task's topic screen by task id. Unlike message rows, nothing is marked
	 * read. taskName must be non-null because it is searched.
	 */
	private void taskLayout(ArrayList<TaskBase> tList){
		for (final TaskBase t : tList) {
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.global_search_task, null);
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                    intent.putExtra("taskId", t.getTaskId().toString());
                    intent.setClass(mContext, TaskTopicActivity.class);
                    startActivity(intent);
				}});
	    	RoundedCornerImageView chargeEmpHeadImg=(RoundedCornerImageView) convertView.findViewById(R.id.chargeEmpHeadImg);
	    	TextView taskName=(TextView) convertView.findViewById(R.id.taskName);
	    	
	    	TextView expiredDate=(TextView) convertView.findViewById(R.id.expiredDate);
	    	TextView remark=(TextView) convertView.findViewById(R.id.remark);
	    	
	    	
	    	
	    	int start = t.taskName.indexOf(searchContent);
			if(start==-1){
				taskName.setText(t.taskName);
			}else{
				int length = searchContent.length();
				SpannableStringBuilder style = new SpannableStringBuilder(t.taskName);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start, start+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				taskName.setText(style);
			}
	    	
	    		finalBitmap.display(chargeEmpHeadImg, t.chargeHeadImg);
		    	// The remark is shown and highlighted only when it is non-null and non-empty.
		    	// Otherwise its view is hidden.
		    	if(t.remark!=null&&!"".equals(t.remark)){
		    		int start1 = t.remark.indexOf(searchContent);
		    		if(start1==-1){
		    			remark.setText(t.remark);
		    		}else{
		    			int length1 = searchContent.length();
		    			SpannableStringBuilder style = new SpannableStringBuilder(t.remark);
		    			style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start1, start1+length1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    			remark.setText(style);
		    		}
		    		
		    		remark.setVisibility(View.VISIBLE);
		    	}else{
		    		remark.setVisibility(View.GONE);
		    	}
		    	
		    	// A finish date takes priority and is shown as "完成于" plus a yyyy-MM-dd date.
		    	// Without one, the creation date is shown after "创建于 ". With neither, the date
		    	// text stays as inflated.
		    	if(t.finishDate!=null){
		    		expiredDate.setText("完成于"+format.format(t.finishDate));
		    	}else if(t.createDate!=null){
		    		String expireDateStr = "创建于 "
							+ TimeUtils.DATE_FORMAT_DATE.format(t.createDate);
					expiredDate.setText(expireDateStr);
		    	}
		    	task_data.addView(convertView);
	     }
	}
	
	/**
	 * Builds daily-report rows. workProject, creator, projectManager and reportDate are all
	 * dereferenced without null checks.
	 */
	private void dtLayout(ArrayList<DailyReport> dtList){
		for (final DailyReport dt : dtList) {
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.global_search_daily, null);
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The intent carries no extras. The report id and the two role flags are
					// written to static BaseUrls fields before startActivity. The manager test
					// runs first, so a user who is both manager and creator gets isSubmitToMe.
					Intent intent = new Intent();
					if (dt.projectManager.getId() == BaseUrls.loginEmp.getId()) {// 提交给我的日报总结
						BaseUrls.isSubmitToMe = true;
						BaseUrls.isMySubmit = false;
					} else {
						if (dt.creator.getId() == BaseUrls.loginEmp.getId()) {// 我的日报总结
							BaseUrls.isMySubmit = true;
							BaseUrls.isSubmitToMe = false;
						} else {
							BaseUrls.isMySubmit = false;
							BaseUrls.isSubmitToMe = false;
						}
					}
					
					// This flag and dailyId are set on every tap from this screen, whatever the
					// role.
					BaseUrls.isFromJpushDaily = true;
					BaseUrls.dailyId = String.valueOf(dt.dailyTaskId);
					intent.setClass(mContext,DailyDetailActivity.class);
					startActivity(intent);
				}});
	    	RoundedCornerImageView chargeEmpHeadImg=(RoundedCornerImageView) convertView.findViewById(R.id.chargeEmpHeadImg);
	    	TextView taskName=(TextView) convertView.findViewById(R.id.taskName);
	    	ImageView confirmResult=(ImageView) convertView.findViewById(R.id.confirmResult);
	    	TextView projectName=(TextView) convertView.findViewById(R.id.projectName);
	    	
	    	TextView reportDate=(TextView) convertView.findViewById(R.id.reportDate);
	    	TextView confirmDate=(TextView) convertView.findViewById(R.id.confirmDate);
	    	
	    	
	    	int start = dt.taskName.indexOf(searchContent);
			if(start==-1){
				taskName.setText(dt.taskName);
			}else{
				int length = searchContent.length();
				SpannableStringBuilder style = new SpannableStringBuilder(dt.taskName);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start, start+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				taskName.setText(style);
			}
	    	
	    			// The project name is highlighted with the same first-match rule as the
	    			// report's task name.
	    			int start1 = dt.workProject.name.indexOf(searchContent);
					if(start1==-1){
						projectName.setText(dt.workProject.name);
					}else{
						int length1 = searchContent.length();
						SpannableStringBuilder style = new SpannableStringBuilder(dt.workProject.name);
						style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start1, start1+length1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						projectName.setText(style);
					}
	    	finalBitmap.display(chargeEmpHeadImg, dt.creator.getHeadImg());
	    			reportDate.setText(format.format(dt.reportDate));
					// "Return" shows the returned icon and leaves the hours text as inflated.
					// "Confirmed" shows the confirmed hours and icon. Any other status shows the
					// real hours and hides the icon. Example: confirmCostTime 2.5 gives "2.5 小时".
					// A null hours value gives an empty string.
					if ("Return".equals(dt.status)) {
						confirmResult.setVisibility(View.VISIBLE);
						confirmResult.setImageResource(R.drawable.tuihui); 
					} else if ("Confirmed".equals(dt.status)) {
						confirmDate.setText(dt.confirmCostTime == null ? "" : dt.confirmCostTime+" "+"小时");
						confirmResult.setVisibility(View.VISIBLE);
						confirmResult.setImageResource(R.drawable.queren); 
					} else {
						confirmDate.setText(dt.realCostTime == null ? "" : dt.realCostTime+" "+"小时");
						confirmResult.setVisibility(View.GONE);
					}
					dt_data.addView(convertView);
		}
	}
	
	
	/**
	 * Builds one row per local contact. A tap hands the whole Emp object to UserDetailActivity as
	 * the "emp" extra, which putExtra accepts only for a Serializable or Parcelable type.
	 */
	private void contactLayout(List<Emp> empList){
		for (final Emp e : empList) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_contacts_item, null);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("emp", e);
					intent.setClass(mContext,
							UserDetailActivity.class);
					startActivity(intent);
				}
			});
			RoundedCornerImageView imageView = (RoundedCornerImageView) view
					.findViewById(R.id.headImg);
			TextView empName = (TextView) view.findViewById(R.id.empName);
			TextView deptName = (TextView) view
					.findViewById(R.id.deptName);
			TextView positionName = (TextView) view
					.findViewById(R.id.positionName);

			// Only the name is highlighted. Department and position are shown as stored, and
			// getName must be non-null.
			int start = e.getName().indexOf(searchContent);
			if(start==-1){
				empName.setText(e.getName());
			}else{
				int length = searchContent.length();
				SpannableStringBuilder style = new SpannableStringBuilder(e.getName());
				style.setSpan(new ForegroundColorSpan(getResources().getColor(com.welvivia.android.R.color.color_green)), start, start+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				empName.setText(style);
			}
			
			finalBitmap.display(imageView, e
					.getHeadImg());
		
			deptName.setText(e
					.getDeptName());
			positionName.setText(e.getPositionName());

			contact_data.addView(view);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		globalHideSoft();
		switch (v.getId()) {
		case R.id.xingyuan_more:
			intent.putExtra("searchContent", searchContent);
			intent.setClass(mContext, GlobalSearchXingyuanActivity.class);
			startActivity(intent);
			
			break;
		case R.id.post_more:
			intent.putExtra("searchContent", searchContent);
			intent.setClass(mContext, GlobalSearchPostActivity.class);
			startActivity(intent);
			break;
		case R.id.task_more:
			intent.putExtra("searchContent", searchContent);
			intent.setClass(mContext, GlobalSearchTaskActivity.class);
			startActivity(intent);
			break;
		case R.id.dt_more:
			intent.putExtra("searchContent", searchContent);
			intent.setClass(mContext, GlobalSearchDtActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_more:
			intent.putExtra("searchContent", searchContent);
			intent.setClass(mContext, GlobalSearchContactActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Joins the department names with "、" between items and none after the last. Example: [A, B,
	 * C] gives "A、B、C". A null or empty list gives "", which postLayout reads as "no departments".
	 */
	public String getDeptStringIds(List<Dept> list) {
		StringBuffer stringNamesBuffer = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				stringNamesBuffer.append(list.get(i).getName());
				if (i < list.size() - 1) {
					stringNamesBuffer.append("、");
				}
			}
		}
		return stringNamesBuffer.toString();
	}
	    	/**
	    	 * Same join as getDeptStringIds but over projects. An empty result likewise means "no
	    	 * projects" to postLayout.
	    	 */
	    	public String getProjectStringIds(List<Project> list) {
				StringBuffer stringNamesBuffer = new StringBuffer();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						stringNamesBuffer.append(list.get(i).getName());
						if (i < list.size() - 1) {
							stringNamesBuffer.append("、");
						}
					}
				}
				return stringNamesBuffer.toString();
	    	}
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Only a change in vertical position hides the keyboard. A horizontal-only scroll event
		// leaves it open.
		if(y!=oldy){
			globalHideSoft();
		}
	}
}

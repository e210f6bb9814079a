/*
 * Hosts three task-list tabs (in charge, joined, assigned) in a TabHost switched by a RadioGroup,
 * under a title bar. The title bar's sort button opens a popup of six sort orders, which are
 * written into the current tab's TaskExpandActivity before it reloads. Switching tabs reads that
 * tab's currentSort back into the button label, so each tab keeps its own sort. The left title
 * icon opens a confirm dialog. On RESULT_OK a worker thread downloads the user's .ics feed, parses
 * it with ical4j and inserts its events into the first system calendar through the calendar
 * content provider, then reports the outcome to mHandler as a toast code.
 */
package com.welvivia.task.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseTabActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.main.activity.GlobalSearchActivity;
import com.welvivia.todayTask.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 任务页
 */
public class TaskActivity extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code for the sync confirm dialog; onActivityResult starts the sync only for this
	 * code together with RESULT_OK.
	 */
	public static final int REQUESTCODE_CAL = 100;
    /**
     * Tab tags link the radio buttons in onCheckedChanged to the tabs added in initView; the two
     * places must use the same values.
     */
    private static final String TAB_TAG_MY_CHARGE = "TAB_TAG_MY_CHARGE";
    private static final String TAB_TAG_MY_JOINED = "TAB_TAG_MY_JOINED";
    private static final String TAB_TAG_MY_ASSIGN = "TAB_TAG_MY_ASSIGN";
    /**
     * TaskMyChargeActivity and TaskMyAssignActivity read these static flags in onResume; when a
     * flag is true that tab reloads from page 1 and clears it.
     */
    public static boolean isNeedRefreshCharge = false;
    public static boolean isNeedRefreshAssign = false;

    private RadioGroup taskTab;
    /**
     * Sort popup, built on the first tap of smartSort and reused for later taps.
     */
    private PopupWindow mPopWindow;
    public LoadingDialog mLoadingDialog;
    public TextView mTitle;
    public ImageView mBackImage;
    public LinearLayout mBackLL;
    public TextView mBackTitle;
    public ImageView mAddImage;
    public Button smartSort;
    public LinearLayout image_global_search;
    public ImageView search_image;

    private Intent intentMyCharge;
    private Intent intentMyJoined;
    private Intent intentMyAssign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into mTitle, which initView
        // looks up.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_task);
        initView();
        initData();
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mTitle = (TextView) findViewById(R.id.currentPageTitle);

        taskTab = (RadioGroup) findViewById(R.id.task_tab);
        taskTab.setOnCheckedChangeListener(this);

        smartSort = (Button) findViewById(R.id.smartSort);

        mAddImage = (ImageView) findViewById(R.id.add);
        mAddImage.setVisibility(View.VISIBLE);
        image_global_search = (LinearLayout) findViewById(R.id.image_global_search);
        search_image = (ImageView) findViewById(R.id.search_image);
        image_global_search.setVisibility(View.VISIBLE);

        // The previous-page area serves as the calendar-subscribe button. Its title is hidden, its
        // image becomes the subscribe icon with 30px side margins, centered, and its click opens
        // the sync confirm dialog.
        mBackLL = (LinearLayout) findViewById(R.id.layoutPrePage);
        mBackImage = (ImageView) findViewById(R.id.backImage);
        mBackTitle = (TextView) findViewById(R.id.prePageTitle);
        mBackTitle.setVisibility(View.GONE);
        mBackImage.setImageResource(R.drawable.icon_calendar_subscribe);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 30;
        lp.rightMargin = 30;
        lp.gravity=Gravity.CENTER;
        mBackImage.setLayoutParams(lp);

        // Each tab hosts its own child activity, added in the order in charge, joined, assigned.
        intentMyCharge = new Intent(this, TaskMyChargeActivity.class);
        intentMyJoined = new Intent(this, TaskMyJoinedActivity.class);
        intentMyAssign = new Intent(this, TaskMyAssignActivity.class);
        getTabHost().addTab(buildTabSpec(TAB_TAG_MY_CHARGE, R.string.myCharge, intentMyCharge));
        getTabHost().addTab(buildTabSpec(TAB_TAG_MY_JOINED, R.string.myJoined, intentMyJoined));
        getTabHost().addTab(buildTabSpec(TAB_TAG_MY_ASSIGN, R.string.myAssign, intentMyAssign));
        // One shared listener serves all four title-bar views and dispatches on view id.
        setViewListener(mOnClickListener, smartSort, mBackLL, mAddImage, search_image);
    }

    private void initData() {
        mTitle.setText(R.string.task);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.myCharge:
                getTabHost().setCurrentTabByTag(TAB_TAG_MY_CHARGE);
                break;
            case R.id.myJoined:
                getTabHost().setCurrentTabByTag(TAB_TAG_MY_JOINED);
                break;
            case R.id.myAssign:
                getTabHost().setCurrentTabByTag(TAB_TAG_MY_ASSIGN);
                break;
        }
        setSortText(((TaskExpandActivity) getCurrentActivity()).currentSort);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.smartSort:
                    onClickTitleLayout(v);
                    break;
                case R.id.layoutPrePage: {
                	// Only asks for confirmation here; the sync itself starts from
                	// onActivityResult.
                	Intent intent = new Intent();
                	intent.setClass(mContext, CalendarSubDialogActivity.class);
                	intent.putExtra("content", "是否确认同步任务到系统日历");
                	startActivityForResult(intent, REQUESTCODE_CAL);   
                }
                break;
                case R.id.add:
                    redirectActivity(mContext, TaskAddActivity.class);
                    break;
                case R.id.search_image:
                    Intent i = new Intent();
                    i.setClass(mContext, GlobalSearchActivity.class);
                    startActivity(i);
                    break;
            }
        }
    };

    /**
     * Applies a popup sort choice to the current tab. clearData first resets filters, the default
     * sort and the page to 1, so each choice starts from a fresh first page. The currentSort
     * values 0-5 match the labels in setSortText.
     */
    View.OnClickListener mSelectItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
            //Set button's text
            smartSort.setText(((TextView)v).getText().toString());
            TaskExpandActivity activity = (TaskExpandActivity) getCurrentActivity();
            activity.clearData();
            switch (v.getId()) {
                // Choice 0 keeps the default multi-column sort that clearData restored, with an
                // empty orderBy, and reloads through the tab's own onRefresh.
                case R.id.one:
                    activity.currentSort  = 0;
                    activity.onRefresh();
                    break;
                // The other choices set the server sort column and its direction, show the
                // pull-refresh header and fetch page 1 directly.
                case R.id.two:
                    activity.currentSort  = 1;
                    activity.sort = "expireDate";
                    activity.orderBy = "ASC";
                    activity.xListView.showFresh();
                    activity.getData();
                    break;
                case R.id.three:
                    activity.currentSort  = 2;
                    activity.sort = "createDate";
                    activity.orderBy = "DESC";
                    activity.xListView.showFresh();
                    activity.getData();
                    break;
                case R.id.four:
                    activity.currentSort  = 3;
                    activity.sort = "priorityLevel";
                    activity.orderBy = "DESC";
                    activity.xListView.showFresh();
                    activity.getData();
                    break;
                case R.id.five:
                    activity.currentSort  = 4;
                    activity.sort = "percent";
                    activity.orderBy = "DESC";
                    activity.xListView.showFresh();
                    activity.getData();
                    break;
                case R.id.six:
                    activity.currentSort  = 5;
                    activity.sort = "updateDate";
                    activity.orderBy = "DESC";
                    activity.xListView.showFresh();
                    activity.getData();
                    break;
            }
        }
    };

    /**
     * Builds the full-screen popup once and wires each of the six items to mSelectItemListener;
     * the background drawable lets touches outside dismiss it. Each later tap toggles it. It
     * either shows under the button with a 4px vertical offset and marks the button selected, or
     * it is dismissed, which clears the selection through the dismiss listener.
     */
    private void onClickTitleLayout(View view) {
        if (mPopWindow == null) {
            View popWindowLayout = View.inflate(this, R.layout.view_task_selectview, null);
            mPopWindow = new PopupWindow(popWindowLayout,
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
            TextView txtOne = (TextView) popWindowLayout.findViewById(R.id.one);
            txtOne.setOnClickListener(mSelectItemListener);
            TextView txtTwo = (TextView) popWindowLayout.findViewById(R.id.two);
            txtTwo.setOnClickListener(mSelectItemListener);
            TextView txtThree = (TextView) popWindowLayout.findViewById(R.id.three);
            txtThree.setOnClickListener(mSelectItemListener);
            TextView txtFour = (TextView) popWindowLayout.findViewById(R.id.four);
            txtFour.setOnClickListener(mSelectItemListener);
            TextView txtFive = (TextView) popWindowLayout.findViewById(R.id.five);
            txtFive.setOnClickListener(mSelectItemListener);
            TextView txtSix = (TextView) popWindowLayout.findViewById(R.id.six);
            txtSix.setOnClickListener(mSelectItemListener);
        }

        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            mPopWindow.showAsDropDown(view, 0, 4);
            smartSort.setSelected(true);
        }
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                smartSort.setSelected(false);
            }
        });

    }

    /**
     * Turns a currentSort index into the button label; an index outside 0-5 gives an empty label.
     */
    private void setSortText(int currentSort) {
        String sortTxt = "";
        switch (currentSort) {
            case 0:
                sortTxt = "智能排序";
                break;
            case 1:
                sortTxt = "最近截止";
                break;
            case 2:
                sortTxt = "最近创建";
                break;
            case 3:
                sortTxt = "优先级最高";
                break;
            case 4:
                sortTxt = "进度最大";
                break;
            case 5:
                sortTxt = "最新动态";
                break;
        }
        smartSort.setText(sortTxt);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a confirmed dialog with the calendar request code starts the sync; the loading
    	// dialog stays up until getCalSub dismisses it.
    	if(resultCode == RESULT_OK){
    		switch (requestCode) {
			case REQUESTCODE_CAL:
				mLoadingDialog.showDialog("同步中...");
				String url = "http://"+BaseUrls.API_ADDR.substring(7)+"/task/public/"+BaseUrls.loginEmp.getUuid()+".ics";
				getCalSub(url);
				break;

			default:
				break;
			}
    	}
    }
    
    /**
     * Network and content-provider work run on a new thread, and the results reach the UI only as
     * codes 1, 2 or 3 sent to mHandler. The finally block shuts down the HTTP client's connection
     * manager on every exit path.
     */
    private void getCalSub(final String url){
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	HttpClient httpclient = new DefaultHttpClient();
		    	HttpGet httpget = new HttpGet(url);
		    	HttpResponse httpResponse;
				try {
					httpResponse = httpclient.execute(httpget);
					InputStream is = httpResponse.getEntity().getContent();
					// The feed is parsed into an ical4j Calendar built with a fresh time zone
					// registry.
					CalendarBuilder builder = new CalendarBuilder(TimeZoneRegistryFactory.getInstance().createRegistry());	
					Calendar cal = builder.build(is);
					ComponentList mLists = cal.getComponents();
					// 第一个组件不导入；没有日历账号时停止导入
					boolean isHasCount = true;
					// isHasCount turns false once the provider returns no calendars. The loop then
					// stops on its next pass, and code 2 is sent instead of 1.
					for (int i = 0; i < mLists.size(); i++) {
						if(!isHasCount){
							break;
						}
						if(i!=0){
							try{
								Component c = (Component) mLists.get(i);
								// DESCRIPTION is optional and is stored as null when absent;
								// SUMMARY, DTSTART and DTEND are read directly.
								String title = c.getProperties().getProperty("SUMMARY").getValue();
								if (c.getProperties().getProperty("LOCATION") != null) {
									c.getProperties().getProperty("LOCATION").getValue();
								}
								String description = c.getProperties().getProperty("DESCRIPTION") != null
										? c.getProperties().getProperty("DESCRIPTION").getValue() : null;
								String timeSString = c.getProperties().getProperty("DTSTART").getValue();
								// Start and end are parsed as UTC with DEFAULT_DATE_FORMAT and
								// kept as epoch milliseconds, which is the form the Events DTSTART
								// and DTEND columns take.
								long timeS = DEFAULT_DATE_FORMAT.parse(timeSString).getTime();
								String timeEString = c.getProperties().getProperty("DTEND").getValue();
								long timeE = DEFAULT_DATE_FORMAT.parse(timeEString).getTime();
				                // The calendar list is queried again for every component, and each
				                // event goes into the first calendar row returned.
				                Cursor userCursor = getContentResolver().query(
				                		Uri.parse(calanderURL), null, null, null, null);
				                if(userCursor.getCount() > 0) {
				                    userCursor.moveToFirst();
				                    String calId = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Calendars._ID));				                    
				                    ContentValues event = new ContentValues();
				                    event.put(CalendarContract.Events.TITLE, title);
				                    event.put(CalendarContract.Events.DESCRIPTION, description);
				                    event.put(CalendarContract.Events.CALENDAR_ID, calId); 
				                    event.put(CalendarContract.Events.DTSTART,timeS);
				                    event.put(CalendarContract.Events.DTEND,timeE);
				                    // The event time zone is the device default; the millisecond
				                    // times are already absolute.
				                    event.put(CalendarContract.Events.EVENT_TIMEZONE,TimeZone.getDefault().getID());
				                    getContentResolver().insert(Uri.parse(calanderEventURL),event);	                    
				                }else{
				                	isHasCount = false;
				                }
				                userCursor.close();

							}catch(ParseException e){
								// A date that does not match the format skips only this component,
								// and the loop moves on to the next one.
								e.printStackTrace();
							}
						}
					}
					// After the loop, code 1 means every pass found a calendar and code 2 means
					// none existed.
					mLoadingDialog.dismiss();
					if(isHasCount){
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(2);
					}
				} catch (ClientProtocolException e) {
					// Network errors and iCalendar parse errors all end with code 3.
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(3);
					e.printStackTrace();
				} catch (IOException e) {
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(3);
					e.printStackTrace();
				} catch (ParserException e) {
					mLoadingDialog.dismiss();
					mHandler.sendEmptyMessage(3);
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}	
			}
		}).start();
    }
    
    /**
     * Calendar provider URIs are chosen once, when the class loads, by API level: level 8 and
     * above uses the com.android.calendar authority, lower levels the older calendar authority.
     * Build.VERSION.SDK gives the level as a string, hence the parseInt.
     */
    private static String calanderURL = "";
    private static String calanderEventURL = "";
    private static String calanderRemiderURL = "";
    static {
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}
    
    /**
     * Matches iCalendar date-times made of a yyyyMMdd date, a literal T, an HHmmss time and a
     * literal Z; the instance initializer below sets its zone.
     */
    public final SimpleDateFormat DEFAULT_DATE_FORMAT =
    		new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    {
    	DEFAULT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC")); // the feed's times end in Z: UTC
    }
    
    /**
     * Shows the toast for each sync outcome code sent from getCalSub's worker thread: 1 for done,
     * 2 for no calendar account, 3 for failure. Because it overrides dispatchMessage, any other
     * code is ignored.
     */
    Handler mHandler = new Handler(){
    	@Override
    	public void dispatchMessage(Message msg) {
    		if(msg.what == 1){
    			showToast("同步完成");
    		}else if(msg.what == 2){
    			showToast("同步失败，请确认系统日历中是否有账号");
    		}else if(msg.what == 3){
    			showToast("同步失败");
    		}
    	}
    };
}

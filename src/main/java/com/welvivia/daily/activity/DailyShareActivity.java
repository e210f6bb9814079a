/*
 * Builds and posts a work-content share. The text is prefilled from the DailyShareBean list passed
 * in the intent, and the user can also pick people to remind, a visibility range of departments
 * and projects, and photos through SharePhotoUtiles. The picker activities return through
 * onActivityResult, which stores the choices as comma-joined id strings that getSubmitParams reads
 * when the complete button posts through DinamicAPI. A Timer polls until the first image row has a
 * measured width, then sizes photos and adds the first image view. onDestroy cancels that timer
 * and resets the static picker selections and currentImage.
 */
package com.welvivia.daily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.api.DinamicAPI;
import com.welvivia.base.api.TodayTaskRestClient;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.daily.model.DailyShareBean;
import com.welvivia.daily.model.SharePhotoUtiles;
import com.welvivia.dinamic.activity.DinamicActivity;
import com.welvivia.dinamic.activity.DinamicVisibleRangeActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.me.model.Dept;
import com.welvivia.task.model.Project;
import com.welvivia.todayTask.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class DailyShareActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request codes handled in onActivityResult for camera and gallery results.
	 */
	public final static int REQUESTCODE_TAKEPHOTO = 1001;// 相机拍照
	public final static int REQUESTCODE_PIC = 1002; // 相册
	/** 回调常量 */
	private static final int RESULTCODE_LAYOUTCC = 1003;
	/**
	 * Although named as result codes, these are passed as request codes to startActivityForResult
	 * and matched against requestCode in onActivityResult.
	 */
	private static final int RESULTCODE_LAYOUTVISIBLERANGE = 1004;
	/**
	 * Static, so it outlives this activity; onDestroy resets it to 0 for the next share.
	 */
	public static int currentImage = 0;
	BaseFragmentActivity activity;

	public SharePhotoUtiles mPhotoUtiles;

	public LinearLayout mImageLL1;
	public LinearLayout mImageLL2;

	/** 照片拍摄之后文件 */
	public File tempFile;
	/**
	 * Entries from the "shareList" extra; they are read only by initShareContent to build the
	 * prefilled text.
	 */
	ArrayList<DailyShareBean> datas;

	EditText mShareContent;

	private LinearLayout dinamic_remind_empImg;
	private LinearLayout visible_range;
	private TextView dinamic_visible_value;
	private LinearLayout dinamic_remind_LinearLayout;
	/**
	 * The whole list is replaced by the contacts picker result each time, so it always holds only
	 * the latest selection.
	 */
	private ArrayList<Emp> remindEmps = new ArrayList<Emp>();

	private String projectNames;
	private String projectIds;
	private String deptNames;
	private String deptIds;
	/**
	 * Comma-joined employee ids such as "3,7,9"; null when nobody is selected, so getSubmitParams
	 * leaves it out.
	 */
	private String remindIds;

	public Timer timer;

	// 等布局测量出宽度后计算照片大小并添加第一张图片
	Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The width stays 0 until layout has run, so each tick before that does nothing and
			// polling continues.
			if (mImageLL1.getWidth() != 0) {
				// Stopping the timer once a width is known means the first image view is added
				// only on this pass.
				timer.cancel();

				// Five paddings are subtracted and the rest is split four ways, e.g. width 1000
				// gives (1000 - 150) / 4 = 212 after integer division.
				photoWidth = (mImageLL1.getWidth() - PhotoPadding * 5) / 4;
				mImageLL1.addView(mPhotoUtiles.createImage());

			}
		}
	};

	public final int PhotoPadding = 30;

	public int photoWidth = 0;// 照片大小

	public FinalBitmap finalBitmap;

	Date shareDate;

	public ArrayList<String> imagePath = new ArrayList<String>();

	/**
	 * Runs on the Timer's background thread and only posts a message, so the view reads and
	 * addView happen on the handler's thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			myHandler.sendMessage(message);
		}
	};
	
	LoadingDialog mLoadDialog;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dailyshare);
		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.share);
		mLoadDialog=new LoadingDialog(mContext);
		mBackTitle.setText(R.string.goBack);
		activity=this;
		
		mShareContent = (EditText) findViewById(R.id.edittext);
		mImageLL1 = (LinearLayout) findViewById(R.id.imageLL1);
		mImageLL2 = (LinearLayout) findViewById(R.id.imageLL2);

		mPhotoUtiles = new SharePhotoUtiles(this);

		timer = new Timer();
		// First run after 10 ms, then every 300 ms until the handler sees a width and cancels.
		timer.schedule(task, 10, 300);

		dinamic_remind_empImg = (LinearLayout) findViewById(R.id.dinamic_remind_empImg);
		dinamic_remind_LinearLayout = (LinearLayout) findViewById(R.id.dinamic_remind_LinearLayout);
		visible_range = (LinearLayout) findViewById(R.id.visible_range);
		dinamic_visible_value = (TextView) findViewById(R.id.dinamic_visible_value);

		setCompleteBtnVisiable();
		mCompleteBtn.setText(R.string.dinamic_share);
		setViewListener(this, mCompleteBtn, dinamic_remind_LinearLayout, visible_range, mBackTitle);

		finalBitmap = FinalBitmap.create(this);

		ScrollView main = (ScrollView) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	private void initData() {
		if (getIntent() != null) {
			// Unchecked cast; a missing extra gives null and the content box stays empty.
			datas = (ArrayList<DailyShareBean>) getIntent().getSerializableExtra("shareList");
			shareDate = (Date) getIntent().getSerializableExtra("shareDate");
			if (datas != null && datas.size() > 0) {
				initShareContent();
			}
			String title = getIntent().getStringExtra("title");
			// An empty or missing title keeps the default share title.
			if (title != null && !"".equals(title)) {
				setTitleString(title);
			}
		}

	}

	// 设置分享内容
	private void initShareContent() {
		// Produces a date header followed by one numbered line per entry, e.g.
		// "1、Report。2小时@ProjectA".
		StringBuffer sb = new StringBuffer();

		// Without a "shareDate" extra, the header uses the current date.
		if (shareDate == null) {
			shareDate = new Date();
		}
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		sb.append(format.format(shareDate)).append("工作内容分享：\n");
		for (int i = 0; i < datas.size(); i++) {
			DailyShareBean bean = datas.get(i);
			String time = bean.getTime();
			// The time must parse as a float or this throws. Whole values lose the decimal, so
			// "2.0" becomes "2", while "1.5" stays "1.5".
			float timeFloat = Float.parseFloat(time);
			int timeInt = (int) timeFloat;
			if (timeFloat == timeInt) {
				time = String.valueOf(timeInt);
			} else {
				time = String.valueOf(timeFloat);
			}
			sb.append(i + 1).append("、").append(bean.getTaskName()).append("。").append(time).append("小时@")
					.append(bean.getProjectName());
			// No newline follows the last entry.
			if (i != datas.size() - 1) {
				sb.append("\n");
			}
		}
		mShareContent.setText(sb.toString());
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled here too, in case the layout was never measured and the handler never stopped
		// it.
		timer.cancel();
		// 清空操作
		ContactsActivity.multiSelectEmps = new HashMap<>();
		DinamicVisibleRangeActivity.multiSelectDepts = new HashMap<>();
		DinamicVisibleRangeActivity.multiSelectprojects = new HashMap<>();

		// Reset so the next share screen starts counting images from zero.
		currentImage = 0;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.visible_range:
			i.setClass(mContext, DinamicVisibleRangeActivity.class);
			startActivityForResult(i, RESULTCODE_LAYOUTVISIBLERANGE);
			break;
		case R.id.dinamic_remind_LinearLayout:
			i.setClass(mContext, ContactsActivity.class);
			i.putExtra("multiSelect", "true");
			startActivityForResult(i, RESULTCODE_LAYOUTCC);
			break;

		case R.id.complete:
			String content = mShareContent.getText().toString();
			// An empty box and a box of only spaces get different messages. Only ' ' characters
			// are stripped, so tabs or newlines still count as content.
			if ("".equals(content)) {
				showToast("请输入分享内容");
			} else {
				if(content.replace(" ", "").length()==0){
					showToast("请正确输入分享内容");
					return;
				}
				TodayTaskRestClient.isCreatePost = true;
				mLoadDialog.showDialog("分享中...");
				RequestParams requestParams = getSubmitParams(content);
				DinamicAPI api=new DinamicAPI();
				// A null error code means success: DinamicActivity is flagged to refresh, and the
				// screen closes. Any other code, a parse exception or a failure shows a network
				// error and keeps the screen open. Every path dismisses the loading dialog.
				api.postsend(requestParams, new XYHttpResponseHandler(activity,new XYHttpResponseInterface() {
					
					@Override
					public void onSuccess(String response) {
						try {
							BaseInfo baseInfo=JSON.parseObject(response, BaseInfo.class);
							if(baseInfo.getErrorCode()==null){
								DinamicActivity.isNeedRefesh = true;
								showToast("分享成功，获得10积分!");
								mLoadDialog.dismiss();
								finish();
							}else{
								showToast("网络异常");
								mLoadDialog.dismiss();
							}
						} catch (Exception e) {
							showToast("网络异常");
							mLoadDialog.dismiss();
						}
					}
					
					@Override
					public void onFailure(Throwable throwable, String msg) {
						showToast("网络异常");
						mLoadDialog.dismiss();
					}
				}));

			}
			break;

		default:
			break;
		}

	}

	private RequestParams getSubmitParams(String content) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("content", content);
		// Department and project ids are sent whenever set. Remind ids are also skipped when
		// empty.
		if (deptIds != null) {
			requestParams.put("deptIds", deptIds);
		}
		if (projectIds != null) {
			requestParams.put("projectIds", projectIds);
		}
		if (remindIds != null && !"".equals(remindIds)) {
			requestParams.put("remindIds", remindIds);
		}
		if (imagePath.size() > 0) {
			// count advances only when a file is added, so keys stay gapless. With three paths and
			// the second missing, the keys are file[0] and file[1], and fileSize is "2".
			int count = 0;
			for (int i = 0; i < imagePath.size(); i++) {
				try {
					requestParams.put("file[" + count + "]", new File(imagePath.get(i)));
					count++;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// fileSize is omitted when no file could be attached.
			if (count > 0) {
				requestParams.put("fileSize", String.valueOf(count));
			}
		}
		return requestParams;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;

		// Cancelled or failed picker results are ignored, leaving earlier selections in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULTCODE_LAYOUTCC:
				remindEmps.clear();
				remindEmps = (ArrayList<Emp>) data.getSerializableExtra("selectedEmps");
				dinamic_remind_empImg.removeAllViews();
				// Cleared first, so an empty selection removes any earlier reminders and avatars.
				remindIds = null;
				LinearLayout layout = null;
				if (remindEmps != null && remindEmps.size() > 0) {
					int i = 0;
					StringBuffer ids = new StringBuffer();
					for (Emp e : remindEmps) {
						ids.append(e.getEmpId());
						if (i < remindEmps.size() - 1) {
							ids.append(",");
						}

						// 每行显示4个头像
						if (i % 4 == 0) {
							// A new horizontal row starts every fourth avatar, e.g. six people
							// fill rows of 4 and 2.
							layout = new LinearLayout(this);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							dinamic_remind_empImg.addView(layout);
						}
						View view = LayoutInflater.from(activity).inflate(R.layout.view_dinamic_image, null);
						RoundedCornerImageView imageView = (RoundedCornerImageView) view.findViewById(R.id.empHeadImg);
						finalBitmap.display(imageView, e.getHeadImg());
						layout.addView(view);
						i++;
					}
					remindIds = ids.toString();
				}
				break;
			case RESULTCODE_LAYOUTVISIBLERANGE:
				// All four fields are reset before rebuilding, so a range the user removed is no
				// longer sent.
				deptIds = null;
				deptNames = null;
				projectIds = null;
				projectNames = null;
				ArrayList<Dept> selectedDepts = (ArrayList<Dept>) data.getSerializableExtra("depts");
				ArrayList<Project> selectedProjects = (ArrayList<Project>) data.getSerializableExtra("projects");
				if (selectedDepts != null && selectedDepts.size() > 0) {
					getDeptStringIds(selectedDepts);
				}
				if (selectedProjects != null && selectedProjects.size() > 0) {
					getProjectStringIds(selectedProjects);
				}

				// With no department or project, the label reads "公开" and no range ids go into the
				// request. With both, the names are joined by "、".
				if (deptNames == null && projectNames == null) {
					dinamic_visible_value.setText("公开");
				} else if (deptNames != null && projectNames == null) {
					dinamic_visible_value.setText(deptNames);
				} else if (deptNames == null && projectNames != null) {
					dinamic_visible_value.setText(projectNames);
				} else {
					dinamic_visible_value.setText(deptNames + "、" + projectNames);
				}
				break;
			case REQUESTCODE_TAKEPHOTO:
				// tempFile is set before the camera is launched; the result is used only if the
				// file was actually written.
				if (tempFile != null) {
					if (tempFile.exists()) {
						mPhotoUtiles.selectPhotoFromTakePic(tempFile.getAbsolutePath());
					}
				}
				break;
			case REQUESTCODE_PIC:
				// The gallery result carries a "files" path list and an "HD" flag. Both are passed
				// on only when at least one path is present.
				if (data != null) {
					ArrayList<String> listfile = new ArrayList<String>();
					bundle = data.getExtras();
					if (bundle != null) {

						if(bundle.getStringArrayList("files")!=null){

							listfile = bundle.getStringArrayList("files");

							boolean HD = bundle.getBoolean("HD");

							if (listfile != null) {
								if (listfile.size() > 0) {
									mPhotoUtiles.originalOrCompression(listfile, HD);
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 拼接所选部门的id和名称
	 * 
	 * @param list
	 */
	private void getDeptStringIds(ArrayList<Dept> list) {
		// Ids are joined with "," and names with "、". For example, depts (1, Sales) and (4, Ops)
		// give "1,4" and "Sales、Ops".
		StringBuffer stringIdsBuffer = new StringBuffer();
		StringBuffer stringNamesBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			stringIdsBuffer.append(list.get(i).getId());
			stringNamesBuffer.append(list.get(i).getName());
			if (i < list.size() - 1) {
				stringIdsBuffer.append(",");
				stringNamesBuffer.append("、");
			}
		}
		deptIds = stringIdsBuffer.toString();
		deptNames = stringNamesBuffer.toString();
	}

	/**
	 * 拼接所选项目的id和名称
	 * 
	 * @param list
	 */
	private void getProjectStringIds(ArrayList<Project> list) {
		// Same joining as for departments, but it fills the project id and name fields.
		StringBuffer stringIdsBuffer = new StringBuffer();
		StringBuffer stringNamesBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			stringIdsBuffer.append(list.get(i).getId());
			stringNamesBuffer.append(list.get(i).getName());
			if (i < list.size() - 1) {
				stringIdsBuffer.append(",");
				stringNamesBuffer.append("、");
			}
		}
		projectIds = stringIdsBuffer.toString();
		projectNames = stringNamesBuffer.toString();
	}

}

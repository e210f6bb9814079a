/*
 * Shows one colleague's details and offers actions on that colleague: call, chat, assign a task,
 * grant or revoke admin, and remove from the company. The Emp comes from the launching Intent's
 * "emp" extra or, when that is absent, is fetched by the "empId" extra; setDisplayData fills the
 * views only once that object exists. The admin and removal actions each post one request, show
 * the server's errorCode as a toast when it is set, and on success call setRefresh so both contact
 * lists reload on their next resume.
 */
package com.welvivia.contacts.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.ContactsAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.login.model.EmpResult;
import com.welvivia.task.activity.LookImageViewActivity;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.todayTask.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 同事详情页面
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mHeadImg;


	private TextView mEmpName;
	private TextView mDeptName;
	private TextView mPositionName;
	private Button mAllocatingTask;
	private Button mSetAdmin;
	private Button mRemoveAdmin;
	private Button mRemoveCompany;
	private Button mChatBtn;
	private TextView mPhoneNo;
	private ImageView mCall;
	private Emp empData;
	private TextView mRoleName;
	/**
	 * True when the screen was opened from a chat, so the chat button closes this screen instead
	 * of opening another chat.
	 */
	private boolean isFromChat = false;
    private FinalBitmap mFinalBitmap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_userdetail);
		initView();
		initData();
	}

	/**
	 * view的初始化
	 */
	private void initView() {
		setTitle(R.string.contacts_info);
		mCall = (ImageView) findViewById(R.id.call_phone);
		mHeadImg = (RoundedCornerImageView) findViewById(R.id.headImg);
		mPhoneNo = (TextView) findViewById(R.id.contacts_phone_no);
		mEmpName = (TextView) findViewById(R.id.empName);
		mRoleName = (TextView)findViewById(R.id.roleName);
		mDeptName = (TextView) findViewById(R.id.deptName);
		mPositionName = (TextView) findViewById(R.id.positionName);

		mAllocatingTask = (Button) findViewById(R.id.allocatingTask);
		mRemoveCompany = (Button) findViewById(R.id.removeCompany);
		mSetAdmin = (Button) findViewById(R.id.setAdmin);
		mRemoveAdmin = (Button) findViewById(R.id.removeAdmin);
		mChatBtn = (Button) findViewById(R.id.chat);

        mFinalBitmap=FinalBitmap.create(this);

		setViewListener(this, mAllocatingTask, mRemoveCompany,
				mSetAdmin, mRemoveAdmin,mCall,mChatBtn);

		LinearLayout main=(LinearLayout)findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		empData = (Emp) getIntent().getExtras().getSerializable("emp");
		isFromChat = getIntent().getBooleanExtra("isFromChat", false);
		//从列表中带过emp对象时直接显示
		if(empData!=null){
			setDisplayData();
		}else{//否则按empId从服务器获取所需要的信息
			// Falls back to 0 when the empId extra is absent.
			Long empId=getIntent().getLongExtra("empId",0);
			new ContactsAPI().getEmpInfo(empId, new XYHttpResponseHandler(UserDetailActivity.this,new XYHttpResponseInterface(){
				@Override
				public void onSuccess(String responseString) {
					try{
						EmpResult resultEmp = JSON.parseObject(responseString, EmpResult.class);
						// The views are filled only on a response without an error code; otherwise
						// the screen stays unfilled, and a parse error shows a toast.
						if(resultEmp.getErrorCode()==null){
							empData=resultEmp.object;
							// Copies the server id into empId, which the chat and admin actions
							// below read.
							empData.setEmpId(empData.getId());
							setDisplayData();
						}
					}catch(Exception ex){
						showToast("获取同事信息失败！");
					};
				}
				@Override
				public void onFailure(Throwable error, String content) {
				};
			}));
		}
	}
	/**
	 * 设置界面显示的数据
	 */
	private void setDisplayData(){
		// The chat button is shown only for someone other than the logged-in user; otherwise it
		// keeps the visibility set in the layout.
		if (empData.getId() != BaseUrls.loginEmp.getId()) {
			mChatBtn.setVisibility(View.VISIBLE);
		}
		mFinalBitmap.display(mHeadImg, empData.getHeadImg());
		mEmpName.setText(empData.getName());
		//管理员显示角色名
		if(empData.getRoleCode()!=null){
			// Only the ADMIN role changes the buttons: the role label and the revoke button appear
			// and the grant button is hidden, while any other role keeps the layout defaults.
			if ("ADMIN".equals(empData.getRoleCode())) {
				mRoleName.setVisibility(View.VISIBLE);
				mRoleName.setText("管理员");
				mSetAdmin.setVisibility(View.GONE);
				mRemoveAdmin.setVisibility(View.VISIBLE);
			}
		}
		mDeptName.setText(empData.getDeptName());
		mPositionName.setText(empData.getPositionName());
		mPhoneNo.setText(empData.getPhoneNo());
		// The avatar becomes clickable only here, after empData is set, so the headImg case in
		// onClick always has an Emp to read.
		mHeadImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View view){
		// Shared Intent for the task and chat cases; the avatar and call cases build their own
		// Intent.
		Intent i = new Intent();
		switch (view.getId()) {
		case R.id.headImg: {
			String path=empData.getHeadImg();
			Intent intent=new Intent();
			intent.setClass(mContext, LookImageViewActivity.class);
			intent.putExtra("path",path);
			// The file name is the text after the last '/': ".../img/a.jpg" gives "a.jpg", and a
			// path with no '/' gives index -1+1 = 0, which is the whole path.
			intent.putExtra("name",path.substring(path.lastIndexOf("/")+1));
			startActivity(intent);
			break;
		}
		case R.id.call_phone: {//拨打电话
			// The number is read from the displayed text view rather than from empData, so an
			// empty view counts as having no number.
			String phone = mPhoneNo.getText().toString();
			if (!"".equals(phone)) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			} else {
				showToast("没有电话号码！");
			}
			break;
		}
		case R.id.allocatingTask:// 分配任务
			i.putExtra("emp", empData);
			i.setClass(this, TaskAddActivity.class);
			startActivity(i);
			break;
		case R.id.chat:// 跳转到聊天页面
			// 如果是从聊天界面过来的数据则要关闭掉本界面
			if (isFromChat) {
				// Closing returns to the chat that opened this screen instead of stacking a second
				// chat.
				finish();
			} else {
				i.setClass(mContext, ChatActivity.class);
				i.putExtra("name", empData.getName());
				i.putExtra("phoneNumber", empData.getPhoneNo());
				i.putExtra("id", empData.getEmpId());
				i.putExtra("img", empData.getHeadImg());
				startActivity(i);
			}
			break;
		case R.id.setAdmin:// 设为管理员
			setAdmin(empData.getEmpId());
			break;
		case R.id.removeAdmin: // 取消管理员
			// Revoking one's own admin right is refused locally, before any request is sent.
			if (empData.getEmpId() == BaseUrls.loginEmp.getId()) {
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("无法取消自己的管理员权限！")
						.setPositiveButton("确定", null).show();
			} else {
				removeAdmin(empData.getEmpId());
			}
			break;
		case R.id.removeCompany:
			if (empData.getEmpId() == BaseUrls.loginEmp.getId()) {
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("无法将自己移出公司！")
						.setPositiveButton("确定", null).show();
			} else {
				// Removal needs explicit confirmation, and the negative button only dismisses the
				// dialog.
				new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("您确定要将该员工移出公司？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeEmp(empData.getEmpId());
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 将某人从本公司中移除
	 * @param empId 移除人的id
	 */
	private void removeEmp(Long empId) {
		// The server takes the id under "empId" here, under "removeId" for revoking admin and
		// under "setId" for granting it.
		RequestParams requestParams = new RequestParams("empId", empId);
		new ContactsAPI().removeEmp(requestParams, new XYHttpResponseHandler(this,new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String responseString) {
				try{
					BaseInfo baseInfo= JSON.parseObject(responseString,BaseInfo.class);
					if (baseInfo.getErrorCode() == null) {
						showToast("移出成功！");
						// Marks both contact lists to reload on their next onResume.
						setRefresh();
					}else{
						showToast(baseInfo.errorCode);
					}
				}catch(Exception ex){
					showToast("移出失败！");
				};
			}
			@Override
			public void onFailure(Throwable error, String content) {
				
			}
		}));
	}

	/**
	 * 将管理员身份取消
	 * @param empId 吊销的管理员的id
	 */
	private void removeAdmin(Long empId) {
		RequestParams requestParams = new RequestParams("removeId", empId);
		new ContactsAPI().removeAdmin(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String responseString) {
				try{
					BaseInfo baseInfo= JSON.parseObject(responseString,BaseInfo.class);
					if(baseInfo.getErrorCode()==null){
						new AlertDialog.Builder(mContext)
								.setTitle("温馨提示")
								.setMessage("取消管理员权限成功！")
								.setPositiveButton("确定",null).show();
						// Swaps the two buttons so the screen shows the new role without
						// reloading.
						mRemoveAdmin.setVisibility(View.GONE);
						mSetAdmin.setVisibility(View.VISIBLE);
						setRefresh();
					}else{
						showToast(baseInfo.errorCode);
					}
				}catch(Exception ex){
					showToast("取消管理员权限失败！");
				};
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		}));
	}

	/**
	 * 将某人设为管理员
	 * @param empId 设为管理员的id
	 */
	private void setAdmin(Long empId) {
		RequestParams requestParams = new RequestParams("setId", empId);
		new ContactsAPI().setAdmin(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String responseString) {
			    try{
                     BaseInfo baseInfo= JSON.parseObject(responseString,BaseInfo.class);
                     if(baseInfo.getErrorCode()==null){
                        new AlertDialog.Builder(mContext)
                                .setTitle("温馨提示")
                                .setMessage("设置管理员权限成功！")
                                .setPositiveButton("确定", null).show();
                        // Mirrors removeAdmin: the revoke button becomes visible and the grant
                        // button is hidden.
                        mRemoveAdmin.setVisibility(View.VISIBLE);
                        mSetAdmin.setVisibility(View.GONE);
                        setRefresh();
                     } else{
                        // 返回失败信息
                        Toast.makeText(mContext, baseInfo.errorCode, Toast.LENGTH_SHORT).show();
                     }
			    }catch(Exception ex){};
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		}));
	}
    /**
     * Only sets the static flags; each list activity clears its own flag and reloads in its own
     * onResume.
     */
    private void setRefresh(){
        ContactsByAllActivity.NeedRefresh =true;
        ContactsByDeptActivity.NeedRefresh =true;
    }

	@Override
	public void onBackClick() {
		// finish closes this screen after the base class's back handling.
		super.onBackClick();
		finish();
	}

}

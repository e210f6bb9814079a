/*
 * Backs a list of conversation search hits, drawing each InstantMessage row according to its
 * msgFrom value: "Task", "SingleChat", "System" or "SystemForRobot". Task rows show the last topic
 * and color the first match of the activity's searchContent in both the body and the subject. The
 * other kinds show plain text with either a loaded avatar or a bundled icon. Rows reuse cached
 * child views through the view tag, and a tap marks messages read through InstantMessageDao before
 * opening the task, chat, system or robot screen.
 */
package com.welvivia.main.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.main.activity.GlobalSearchXingyuanActivity;
import com.welvivia.main.activity.SystemMessageActivity;
import com.welvivia.robot.activity.RobotActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GlobalSearchXingyuanAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this with the caller's list; getCount and getItem read that list
	 * directly.
	 */
	private List<InstantMessage> mListData = new ArrayList<InstantMessage>();
	private GlobalSearchXingyuanActivity mActivity;
	private LayoutInflater inflater;
	public FinalBitmap finalBitmap;
	/**
	 * Used only in the click listener, to mark messages read before the next screen opens.
	 */
	private InstantMessageDao messageDao;
	public GlobalSearchXingyuanAdapter(GlobalSearchXingyuanActivity activity,List<InstantMessage> list) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		messageDao = new InstantMessageDao(activity);
		mListData= list;
		
	}
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public InstantMessage getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows carry no stable id, so the position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InstantMessage im = getItem(position);
		// Only a newly inflated row fills this holder; a recycled row replaces it with the holder
		// kept in its tag.
		GlobalSearchHolder globalSearchHolder = new GlobalSearchHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.global_search_xingyuan, null);
			globalSearchHolder.iconPath = (RoundedCornerImageView) convertView.findViewById(R.id.iconPath);
			globalSearchHolder.msgSubject = (TextView) convertView.findViewById(R.id.msgSubject);
			globalSearchHolder.msgBody = (TextView) convertView.findViewById(R.id.msgBody);
			globalSearchHolder.updateTime = (TextView) convertView.findViewById(R.id.updateTime);
			globalSearchHolder.isTop = (TextView) convertView.findViewById(R.id.isTop);
			convertView.setTag(globalSearchHolder);
		} else {
			globalSearchHolder = (GlobalSearchHolder) convertView.getTag();
		}
		if (im != null) {
			//编辑内容
			if ("Task".equals(im.getMsgFrom())) {
				// With no last topic the body is blanked here, and the time is blanked further
				// down.
				if (im.getLastTopic() == null) {
					globalSearchHolder.msgBody.setText("");
				} else if ("Text".equalsIgnoreCase(im.getLastTopic().getMsgType())) { // 文字
					//查询
					int bodyIndex = (im.getLastTopic().getAuthorName()+":"+im.getLastTopic().getContent()).indexOf(mActivity.searchContent);
					if(bodyIndex==-1){
						globalSearchHolder.msgBody.setText(im.getLastTopic().getAuthorName()+":"+im.getLastTopic().getContent());
					}else{
						int bodySearchLength = mActivity.searchContent.length();
						SpannableStringBuilder style = new SpannableStringBuilder(im.getLastTopic().getAuthorName()+":"+im.getLastTopic().getContent());  
						style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)),
								bodyIndex, bodyIndex+bodySearchLength,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						globalSearchHolder.msgBody.setText(style);
					}	
				} else if ("Picture".equalsIgnoreCase(im.getLastTopic().getMsgType())) { // 图片
					// Picture, voice and location topics show a fixed label from resources instead
					// of their content, so nothing is highlighted.
					globalSearchHolder.msgBody.setText(R.string.picture);
				} else if ("Voice".equalsIgnoreCase(im.getLastTopic().getMsgType())) { // 语音
					globalSearchHolder.msgBody.setText(R.string.voice);
				} else if ("Location".equalsIgnoreCase(im.getLastTopic().getMsgType())) { // 位置
					globalSearchHolder.msgBody.setText(R.string.location);
				} else if ("File".equalsIgnoreCase(im.getLastTopic().getMsgType())) { // 文件
					// File topics show author and content like text topics, but without
					// highlighting.
					globalSearchHolder.msgBody.setText(im.getLastTopic().getAuthorName()+":"+im.getLastTopic().getContent());
				}
				
				
				//编辑头像
				finalBitmap.display(globalSearchHolder.iconPath, im.getIconPath());
				
				//编辑主题
				int subjectIndex = im.getSubject().indexOf(mActivity.searchContent);
				// The subject follows the same first-match rule as the body; getSubject must not
				// be null here because indexOf is called on it.
				if(subjectIndex==-1){
					globalSearchHolder.msgSubject.setText(im.getSubject());
				}else{
					int subjectSearchLength = mActivity.searchContent.length();
					SpannableStringBuilder style = new SpannableStringBuilder(im.getSubject());  
					style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.color_green)),
							subjectIndex, subjectIndex+subjectSearchLength,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					globalSearchHolder.msgSubject.setText(style);
				}
				
				//编辑时间
				if (im.getLastTopic() == null) {
					globalSearchHolder.updateTime.setText("");
				} else {
					// The last topic's createDate is parsed with the full date-time pattern, and
					// formatDisplayTime turns the result into display text for the same pattern.
					globalSearchHolder.updateTime.setText(TimeUtils.formatDisplayTime(TimeUtils.getTime(im.getLastTopic().getCreateDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss"));
				}
			} else if ("SingleChat".equals(im.getMsgFrom())) { // 单聊
				// Single chats show the stored content and subject as they are, without
				// highlighting.
				globalSearchHolder.msgBody.setText(im.getContent());
				finalBitmap.display(globalSearchHolder.iconPath, im.getIconPath());
				globalSearchHolder.msgSubject.setText(im.getSubject());
				// getLastUpdate is read as epoch milliseconds, formatted with DEFAULT_DATE_FORMAT
				// and then passed to formatDisplayTime.
				globalSearchHolder.updateTime.setText(TimeUtils.formatDisplayTime(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(im.getLastUpdate())),"yyyy-MM-dd HH:mm:ss"));
			} else if ("System".equals(im.getMsgFrom())) { // 系统消息
				// System and robot rows use bundled icons and titles instead of a loaded avatar
				// and subject.
				globalSearchHolder.iconPath.setImageResource(R.drawable.icon_systemmessage);
				globalSearchHolder.msgSubject.setText(R.string.system_message);
				globalSearchHolder.updateTime.setText(TimeUtils.formatDisplayTime(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(im.getLastUpdate())),"yyyy-MM-dd HH:mm:ss"));
				// Author and content are joined with a full-width colon here, unlike the ASCII
				// colon in task bodies.
				globalSearchHolder.msgBody.setText(im.getMessageAutherName()+"："+im.getContent());
			} else if ("SystemForRobot".equals(im.getMsgFrom())) { // 机器人
				globalSearchHolder.iconPath.setImageResource(R.drawable.robot);
				globalSearchHolder.msgSubject.setText(R.string.robot);
				globalSearchHolder.updateTime.setText(TimeUtils.formatDisplayTime(TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(im.getLastUpdate())),"yyyy-MM-dd HH:mm:ss"));
				globalSearchHolder.msgBody.setText(im.getContent());
			}
			// A row counts as pinned when topDate is non-null and non-zero; otherwise the label is
			// cleared so recycled rows don't keep it.
			if (im.getTopDate()!=null && im.getTopDate()!=0) {
				globalSearchHolder.isTop.setText(R.string.isTop);
			}else{
				globalSearchHolder.isTop.setText("");
			}
			
			
			
			// Each branch marks messages read by a different key: the task id for tasks, the uuid
			// for single chats, all system messages at once, and the msgFrom value for the robot.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("Task".equals(im.getMsgFrom())) {
						messageDao.tagMessageReaded(im.getTaskId());
						Intent i = new Intent();
						i.putExtra("taskId", im.getTaskId().toString());
						i.setClass(mActivity , TaskTopicActivity.class);
						mActivity.startActivity(i);
					} else if ("SingleChat".equals(im.getMsgFrom())) { // 单聊
						messageDao.tagMessageReaded(im.getUuid());
						Intent i = new Intent();
						i.setClass(mActivity,ChatActivity.class);
						// The chat screen gets the subject as its name, along with the phone
						// number, chat id and avatar path.
						i.putExtra("name", im.getSubject());
						i.putExtra("phoneNumber", im.getPhoneNum());
						i.putExtra("id", im.getChatId());
						i.putExtra("img", im.getIconPath());
						mActivity.startActivity(i);
					} else if ("System".equals(im.getMsgFrom())) { // 系统消息
						messageDao.tagSystemMessageReaded();
						Intent i = new Intent();
						i.setClass(mActivity,SystemMessageActivity.class);
						mActivity.startActivity(i);
					} else if ("SystemForRobot".equals(im.getMsgFrom())) { // 机器人
						messageDao.tagRobotMessageReaded(im.getMsgFrom());
						Intent i = new Intent();
						i.setClass(mActivity,RobotActivity.class);
						mActivity.startActivity(i);
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches one row's child views so rebinding a recycled row skips findViewById.
	 */
	class GlobalSearchHolder {
		RoundedCornerImageView iconPath; // 头像
		TextView msgSubject; // 主题
		TextView msgBody; // 消息
		TextView updateTime; // 时间
		TextView isTop; // 置顶
	}
}

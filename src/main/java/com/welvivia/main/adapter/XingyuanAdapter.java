/*
 * Renders the message list held on the XingyuanActivity (its mListDatas field) as rows. Each row
 * shows a different icon, title, body and time depending on the item's msgFrom value: Task,
 * SingleChat, System or SystemForRobot. Each row sits in a horizontal scroll view with two
 * buttons: one toggles the pinned state and one deletes the item. Both buttons and the row tap
 * write through InstantMessageDao and then call notifyDataSetChanged. A row tap marks the item
 * read and opens the activity that matches its source.
 */
package com.welvivia.main.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.main.activity.SystemMessageActivity;
import com.welvivia.main.activity.XingyuanActivity;
import com.welvivia.robot.activity.RobotActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class XingyuanAdapter extends BaseAdapter {

	private XingyuanActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Loads each row's icon from the item's icon path into the rounded image view.
	 */
	public FinalBitmap finalBitmap;// 本地图片管理器
	/**
	 * Bound to the activity context; used for pin, unpin, delete, mark-read and reloading the
	 * whole list.
	 */
	private InstantMessageDao messageDao;

	/**
	 * Keeps the activity because the list is read from its mListDatas field, not stored in the
	 * adapter.
	 */
	public XingyuanAdapter(XingyuanActivity mContext,
			List<InstantMessage> mListDatas) {
		this.inflater = LayoutInflater.from(mContext);
		finalBitmap = FinalBitmap.create(mContext);
		messageDao = new InstantMessageDao(mContext);
		this.mActivity=mContext;
	}

	@Override
	public int getCount() {
		// Reads the activity's field on every call, so a list assigned to that field later (as the
		// pin button does) is picked up on the next notifyDataSetChanged.
		return mActivity.mListDatas.size();
	}

	@Override
	public InstantMessage getItem(int position) {
		return mActivity.mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_xingyuan, null);
			holder = new ViewHolder();
			holder.iconPath = (RoundedCornerImageView) convertView
					.findViewById(R.id.iconPath);
			holder.unReadCount = (TextView) convertView
					.findViewById(R.id.unReadCount);
			holder.msgSubject = (TextView) convertView
					.findViewById(R.id.msgSubject);
			holder.msgBody = (TextView) convertView.findViewById(R.id.msgBody);
			holder.updateTime = (TextView) convertView
					.findViewById(R.id.updateTime);
			holder.isTop = ((TextView) convertView.findViewById(R.id.isTop));
			holder.hSView = ((HorizontalScrollView) convertView
					.findViewById(R.id.hsv));
			holder.action = (convertView.findViewById(R.id.ll_action));
			holder.btOne = (Button) convertView.findViewById(R.id.button1);
			holder.btTwo = (Button) convertView.findViewById(R.id.button2);
			holder.btOne.setTag(position);
			holder.btTwo.setTag(position);
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.kl);
			android.view.ViewGroup.LayoutParams lp = holder.relativeLayout
					.getLayoutParams();
			// The row content is made as wide as the activity's dm.widthPixels value inside the
			// horizontal scroll view.
			lp.width = mActivity.dm.widthPixels;
			holder.relativeLayout.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 每次 getView的时候都先移动到最左边
		if (holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		// The msgFrom checks below are case-sensitive. If the value matches none of them, the
		// recycled views keep the icon and texts of whatever row they showed last.
		final InstantMessage m = getItem(position);
		if ("Task".equals(m.getMsgFrom())) {
			// A Task item needs a last topic; without one, the body and time are left empty.
			// Text and File show author and content; Picture, Voice and Location show only a
			// localized label.
			if (m == null || m.getLastTopic() == null) {
				holder.msgBody.setText("");
			} else if ("Text".equalsIgnoreCase(m.getLastTopic().getMsgType())) {
				holder.msgBody.setText(m.getLastTopic().getAuthorName()
						+ ":" + m.getLastTopic().getContent());
			} else if ("Picture".equalsIgnoreCase(m.getLastTopic()
					.getMsgType())) {
				holder.msgBody.setText(mActivity
						.getString(R.string.picture));
			} else if ("Voice".equalsIgnoreCase(m.getLastTopic()
					.getMsgType())) {
				holder.msgBody.setText(mActivity.getString(R.string.voice));
			} else if ("Location".equalsIgnoreCase(m.getLastTopic()
					.getMsgType())) {
				holder.msgBody.setText(mActivity
						.getString(R.string.location));
			} else if ("File".equalsIgnoreCase(m.getLastTopic()
					.getMsgType())) {
				holder.msgBody.setText(m.getLastTopic().getAuthorName()
						+ ":" + m.getLastTopic().getContent());
			}
			finalBitmap.display(holder.iconPath, m.getIconPath());
			holder.msgSubject.setText(m.getSubject());
			// The last topic's createDate is read with the yyyy-MM-dd HH:mm:ss pattern, and the
			// result is passed to formatDisplayTime with that same pattern.
			holder.updateTime
					.setText(m.getLastTopic() == null ? "" : TimeUtils.formatDisplayTime(TimeUtils.getTime(
							m.getLastTopic().getCreateDate(),
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")),
							"yyyy-MM-dd HH:mm:ss"));
		} else if ("SingleChat".equals(m.getMsgFrom())) {
			holder.msgBody.setText(m.getContent());
			finalBitmap.display(holder.iconPath, m.getIconPath());
			holder.msgSubject.setText(m.getSubject());
			// getLastUpdate is used as epoch milliseconds via new Date(long), formatted with
			// DEFAULT_DATE_FORMAT, then passed to formatDisplayTime.
			holder.updateTime.setText(TimeUtils.formatDisplayTime(
					TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(m
							.getLastUpdate())), "yyyy-MM-dd HH:mm:ss"));
		} else if ("System".equals(m.getMsgFrom())) {
			// System rows take their icon and title from fixed resources, not from the item. The
			// body joins author and content with a full-width colon.
			holder.iconPath.setImageResource(R.drawable.icon_systemmessage);
			holder.msgSubject.setText(R.string.system_message);
			holder.updateTime.setText(TimeUtils.formatDisplayTime(
					TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(m
							.getLastUpdate())), "yyyy-MM-dd HH:mm:ss"));
			holder.msgBody.setText(m.getMessageAutherName() + "："
					+ m.getContent());
		} else if ("SystemForRobot".equals(m.getMsgFrom())) {
			holder.iconPath.setImageResource(R.drawable.robot);
			holder.msgSubject.setText(R.string.robot);
			holder.updateTime.setText(TimeUtils.formatDisplayTime(
					TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(m
							.getLastUpdate())), "yyyy-MM-dd HH:mm:ss"));
			holder.msgBody.setText(m.getContent());
		}

		// Only a positive count shows the badge; zero or a negative value hides it.
		if (m.getUnReadCount() > 0) {
			holder.unReadCount.setText("" + m.getUnReadCount());
			holder.unReadCount.setVisibility(View.VISIBLE);
		} else {
			holder.unReadCount.setVisibility(View.GONE);
		}

		// An item counts as pinned when topDate is non-null and non-zero. A pinned row shows the
		// pinned label and its first button reads cancel; otherwise the label is blank and the
		// button offers pinning.
		if (m.getTopDate() != null && m.getTopDate() != 0) {
			holder.isTop.setText(R.string.isTop);
			holder.btOne.setText(com.welvivia.android.R.string.cancel);
		} else {
			holder.isTop.setText("");
			holder.btOne.setText(R.string.isTop);
		}
		// Listeners are set again on every bind so that recycled buttons act on the current item m
		// and position, not on the one they were first created for.
		holder.btOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m.getTopDate() != null && m.getTopDate() != 0) {
					messageDao.unTop(m.getId());
				} else {
					messageDao.top(m.getId());
				}
				// After the pin change, the activity's list is replaced with a fresh findAll
				// result, so the new pin state and whatever order findAll returns are shown.
				mActivity.mListDatas = messageDao.findAll();
				notifyDataSetChanged();
			}

		});

		holder.btTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time, then deletes the row from the
				// database. The list is not reloaded, unlike the pin action.
				mActivity.mListDatas.remove(position);
				messageDao.delete(m.getId());
				notifyDataSetChanged();
			}

		});
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch marks messages read in its own way: a Task by taskId, SingleChat by
				// uuid, System marks all system messages, and SystemForRobot passes the msgFrom
				// string. Each then starts the matching screen.
				if ("Task".equals(m.getMsgFrom())) {
					messageDao.tagMessageReaded(m.getTaskId());
					Intent i = new Intent();
					// The task id is sent as a string, so TaskTopicActivity receives it under
					// "taskId" as text.
					i.putExtra("taskId", m.getTaskId().toString());
					i.setClass(mActivity, TaskTopicActivity.class);
					mActivity.startActivity(i);
					notifyDataSetChanged();
				} else if ("SingleChat".equals(m.getMsgFrom())) {
					messageDao.tagMessageReaded(m.getUuid());
					Intent i = new Intent();
					i.setClass(mActivity, ChatActivity.class);
					i.putExtra("name", m.getSubject());
					i.putExtra("phoneNumber", m.getPhoneNum());
					i.putExtra("id", m.getChatId());
					i.putExtra("img", m.getIconPath());
					mActivity.startActivity(i);
					notifyDataSetChanged();
				} else if ("System".equals(m.getMsgFrom())) {
					messageDao.tagSystemMessageReaded();
					Intent i = new Intent();
					i.setClass(mActivity, SystemMessageActivity.class);
					mActivity.startActivity(i);
					notifyDataSetChanged();
				} else if ("SystemForRobot".equals(m.getMsgFrom())) {
					messageDao.tagRobotMessageReaded(m.getMsgFrom());
					Intent i = new Intent();
					i.setClass(mActivity, RobotActivity.class);
					mActivity.startActivity(i);
					notifyDataSetChanged();
				}
			}

		});
		return convertView;
	}

	/**
	 * Caches the views looked up once per inflated row; it is stored as the row's tag and read
	 * back on reuse.
	 */
	class ViewHolder {
		RoundedCornerImageView iconPath;
		TextView unReadCount;
		TextView msgSubject;
		TextView msgBody;
		TextView updateTime;
		TextView isTop;
		HorizontalScrollView hSView;
		View action;
		Button btOne;
		Button btTwo;
		RelativeLayout relativeLayout;
	}
}

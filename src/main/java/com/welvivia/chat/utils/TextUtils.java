/*
 * Sends text chat messages for a ChatActivity and keeps its input bar in step with the typed text.
 * sendMessage reads the input field and builds a Chat from the cached logged-in employee.
 * sendTextMessage then pushes it through RongIMClient as a private message, stores it in the
 * activity's two DAOs and hands it to sendMessageToServer. The server reply sets the stored
 * record's update state, which starts at 1 and becomes 0 on success or 2 on failure. All state is
 * read from or written to the activity given to the constructor, and initEditTextListener has to
 * be called for the send key and the button swap to work.
 */
package com.welvivia.chat.utils;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.ChatAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.chat.model.Chat;
import com.welvivia.login.activity.XmppLoginActivity;
import com.welvivia.main.model.IMMessageVO;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.Date;

public class TextUtils {

	ChatActivity mActivity;

	public TextUtils(ChatActivity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * 内容：发送消息
	 */
	public void sendMessage() {
		// When another client has kicked this session offline, nothing is sent: the login screen
		// opens and the typed text stays in the field.
		if (RongIMClient
				.getInstance()
				.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
			Intent intent = new Intent();
			intent.setClass(mActivity.mContext, XmppLoginActivity.class);
			mActivity.startActivity(intent);
		} else {
			final String content = mActivity.mMessageET.getText().toString();
			// Only an exactly empty string is skipped, so whitespace-only text is still sent.
			if (!"".equals(content)) {
				final Chat bean = new Chat();
				initChatBean(bean, "Text", content);
				sendTextMessage(bean); // 发送消息
				mActivity.addNewChat(bean);
				// Clearing the field fires the text watcher below, which hides the send button and
				// shows the add-more button again.
				mActivity.mMessageET.setText("");
			}
		}
	}

	/**
	 * 内容：对发送的文强消息赋值
	 * 
	 * @param bean
	 * @param msgType
	 * @param content
	 */
	public void initChatBean(Chat bean, String msgType, String content) {
		// Sender fields come from the cached employee in BaseUrls. Type is fixed at 1, and uuid is
		// the activity's topicId, which is later used to tag the topic's messages as read.
		bean.setChatIconPath(BaseUrls.loginEmp.getHeadImg());
		bean.setChatId(BaseUrls.loginEmp.getId());
		bean.setChatName(BaseUrls.loginEmp.getName());
		bean.setChatPhoneNum(BaseUrls.loginEmp.getPhoneNo());
		bean.setContent(content);
		// The creation time in milliseconds, together with content and chat id, is the key
		// findChat uses later to find this saved record again.
		bean.setCreateDate(new Date().getTime());
		bean.setMsgType(msgType);
		bean.setType(1);
		bean.setUuid(mActivity.topicId);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param chat
	 */
	public void sendTextMessage(final Chat chat) {
		// 发送消息
		IMMessageVO vo = new IMMessageVO();
		vo.setChatImage(chat.getChatIconPath()); // 当前用户的icon
		vo.setChatName(chat.getChatName()); // 当前用户的名称
		vo.setChatId(chat.getChatId());
		vo.setContent(chat.getContent());
		vo.setCreateTime(chat.getCreateDate());
		vo.setMsgType(chat.getMsgType());
		vo.setChatType(chat.getType());
		vo.setChatUuid(chat.getUuid());
		vo.setChatPhoneNum(chat.getChatPhoneNum());
		vo.setMsgFrom("SingleChat");

		// The message body carries only the text, while the whole IMMessageVO goes as JSON in the
		// extra field so the receiver also gets the sender's name, icon, phone and uuid. The
		// recipient id is the activity's chatPhoneNumber.
		final TextMessage content = new TextMessage(vo.getContent());
		content.setExtra(JSON.toJSONString(vo));
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
				mActivity.chatPhoneNumber, content, "", "",
				new RongIMClient.SendMessageCallback() {

					// Both callbacks only log, so the result of the RongIM send never changes the
					// stored record or the list.
					@Override
					public void onSuccess(Integer arg0) {
						Log.e("Chat", "success");
					}

					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
						Log.e("Chat", "failed");
					}
				});

		// 对数据库的chat进行更新
		chat.setUpdateState(1);
		// Saved with update state 1 before the server request, and sendMessageToServer moves it to
		// 0 or 2 afterwards.
		mActivity.mChatDao.saveChat(chat);

		// A second record is built from the partner's id, name, image and phone, holding this
		// message's content and time, and goes to the instant-message DAO.
		Chat instantchat = new Chat();
		instantchat.setChatIconPath(mActivity.chatImage);
		instantchat.setChatId(mActivity.chatId);
		instantchat.setChatName(mActivity.chatName);
		instantchat.setChatPhoneNum(mActivity.chatPhoneNumber);
		instantchat.setContent(chat.getContent());
		instantchat.setCreateDate(chat.getCreateDate());
		instantchat.setMsgType(chat.getMsgType());
		instantchat.setType(chat.getType());
		instantchat.setUuid(mActivity.topicId);
		instantchat.setMsgFrom("SingleChat");

		mActivity.mInstantMessageDao.saveInstantMessage(instantchat);

		// The sender wrote this message, so the topic's messages are marked read right after
		// saving.
		mActivity.mInstantMessageDao.tagMessageReaded(chat.getUuid());

		// 发送消息
		sendMessageToServer(chat);

	}

	/**
	 * Posts fromId, toId and content through ChatAPI. Each callback looks up the saved record by
	 * content, sender id and creation time, and then refreshes the activity with 0 for success or
	 * 2 for failure.
	 */
	public void sendMessageToServer(final Chat chat) {
		// 发送消息
		RequestParams params = new RequestParams();
		params.put("fromId", String.valueOf(chat.getChatId()));
		params.put("toId", String.valueOf(mActivity.chatId));
		params.put("content", chat.getContent());
		new ChatAPI().sendTextMessage(params, new XYHttpResponseHandler(
				mActivity, new XYHttpResponseInterface() {

					@Override
					public void onSuccess(String result) {
						// 对数据库的chat进行更新
						Chat chatNew = mActivity.mChatDao.findChat(
								chat.getContent(), chat.getChatId(),
								chat.getCreateDate());
						// When no matching record is found, the database is left alone but the
						// activity is still refreshed.
						if (chatNew != null) {
							chatNew.setUpdateState(0);
							mActivity.mChatDao.updateChat(chatNew);
						}
						mActivity.modifyDataAndRefresh(chat, 0);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// 对数据库的chat进行更新
						Chat chatNew = mActivity.mChatDao.findChat(
								chat.getContent(), chat.getChatId(),
								chat.getCreateDate());
						if (chatNew != null) {
							chatNew.setUpdateState(2);
							mActivity.mChatDao.updateChat(chatNew);
						}
						mActivity.modifyDataAndRefresh(chat, 2);
					}
				}));
	}

	/**
	 * 内容：为EditText设置监听事件
	 */
	public void initEditTextListener() {
		mActivity.mMessageET
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView arg0, int arg1,
							KeyEvent arg2) {
						// Only the IME send action is handled. Returning false leaves the event
						// unconsumed, and the more-type panel is hidden after sending.
						if (arg1 == EditorInfo.IME_ACTION_SEND) {
							sendMessage();
							mActivity.moreTypeMessage.setVisibility(View.GONE);
						}
						return false;
					}
				});
		mActivity.mMessageET.addTextChangedListener(textWatcher);
	}

	/**
	 * Only afterTextChanged does any work. Any non-empty text, even spaces, shows the send button
	 * and hides add-more, and an empty field does the reverse.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!"".equals(mActivity.mMessageET.getText().toString())) {
				mActivity.mSendBtn.setVisibility(View.VISIBLE);
				mActivity.mAddMore.setVisibility(View.GONE);
			} else {
				mActivity.mSendBtn.setVisibility(View.GONE);
				mActivity.mAddMore.setVisibility(View.VISIBLE);
			}
		}
	};

}

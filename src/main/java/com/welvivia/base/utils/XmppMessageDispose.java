/*
 * Copies the fields of an incoming instant-message value object into the app's Topic or Chat
 * models, choosing which extra fields to copy by message kind. For topic messages, the kind comes
 * from the Rong message content class and is overridden to "File" when the value object says so.
 * File messages also build one Attachment and save it through the message DAO. Chat messages get a
 * uuid built from the logged-in employee id and the chat id. The methods fill the objects passed
 * in and return nothing.
 */
package com.welvivia.base.utils;

import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.EmpDao;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.chat.model.Chat;
import com.welvivia.chat.utils.ChatUtils;
import com.welvivia.main.model.IMMessageVO;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Topic;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class XmppMessageDispose {
	public static final String MsgFromTask = "Task";
	public static final String MsgFromSingleChat = "SingleChat";
	public static final String MsgFromSystem = "System";
	public static final String FROM_SYSTEM_FOR_DR = "SystemForDr";
	public static final String FROM_SYSTEM_ROBOT = "SystemForRobot";
	public static final String FROM_NEW_POST = "NewPost";

	/**
	 * Fills topic in place from bean, while message only decides the media type. Common fields are
	 * copied first, then the ones for that type. For example, an ImageMessage whose bean type is
	 * "file" ends as "File", because the bean check runs after the class check and ignores case.
	 */
	public void disposeTopicMessage(Message message, IMMessageVO bean,
			Topic topic, EmpDao empDao, InstantMessageDao messageDao) {
		String content = bean.getContent();
		Long taskId = bean.getTaskId();
		Long topicId = bean.getTopicId();
		Long authorId = bean.getAuthorId();
		String authorName = bean.getAuthorName();
		String authorHeadImage = bean.getAuthorHeadImage();
		Long time = bean.getCreateTime();
		// Stays empty when the content is none of the four classes and the bean is not a file, so
		// only the common fields get set.
		String msgType = "";

		MessageContent messageContent = message.getContent();
		if (messageContent instanceof TextMessage) {// 文本消息
			msgType = "Text";
		} else if (messageContent instanceof ImageMessage) {// 图片消息
			msgType = "Picture";
		} else if (messageContent instanceof VoiceMessage) {// 语音消息
			msgType = "Voice";
		} else if (messageContent instanceof LocationMessage) {// 位置消息
			msgType = "Location";
		}
		if ("File".equalsIgnoreCase(bean.getMsgType())) {
			msgType = "File";
		}
		topic.setTaskId(taskId);
		topic.setTopicId(topicId);
		topic.setAuthorId(authorId);
		topic.setAuthorName(authorName);
		topic.setCreateDate(time);
		topic.setMsgType(msgType);
		// For files this is overwritten below with the file name.
		topic.setContent(content);
		topic.setAuthorHeadImg(authorHeadImage);

		if ("Text".equalsIgnoreCase(msgType)) {
			// 如果是文本信息只有content内容就足够了

		} else {
			if ("Picture".equalsIgnoreCase(msgType)) {
				String imgNmae = bean.getPicName();
				String originalPath = bean.getOriginlPath();
				String thumbnailPath = bean.getThumbnailPath();
				topic.setPicName(imgNmae);
				topic.setOriginlPath(originalPath);
				topic.setThumbnailPath(thumbnailPath);
			} else if ("Voice".equalsIgnoreCase(msgType)) {
				String tips = bean.getRecognition();
				String amrPath = bean.getVoicePath();
				Double length = bean.getVoiceSeconds();
				topic.setRecognition(tips);
				topic.setVoicePath(amrPath);
				topic.setVoiceSeconds(length);
			} else if ("Location".equalsIgnoreCase(msgType)) {
				String location = bean.getLabel();
				String locationX = bean.getLocationX();
				String locationY = bean.getLocationY();
				topic.setLabel(location);
				topic.setLocationX(locationX);
				topic.setLocationY(locationY);
			} else if ("File".equalsIgnoreCase(msgType)) {
				topic.setContent(bean.getFileName());
				Attachment attachment = new Attachment();
				// The topic's attachment list holds only this one attachment.
				List<Attachment> attchments = new ArrayList<Attachment>();
				
				attachment.setTopicId(topicId);
				attachment.setFileName(bean.getFileName());
				attachment.setDisplaySize(bean.getDisplaySize());
				attachment.setFileType(bean.getFileExt());
				attachment.setAllPath(bean.getFilePath());

				// getFilePath must be non-null here or substring throws.
				String fileUrl = bean.getFilePath();
				// Keeps the last path segment, so "a/b/c.pdf" gives "c.pdf". A path with no slash
				// gives lastIndexOf -1, which keeps the whole string.
				String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
				
				attachment.setFullPathOriginal(fileName);
				// The attachment is saved through the DAO before it is added to the topic.
				messageDao.saveAttachment(attachment);
				
				//添加进列表
				attchments.add(attachment);
				topic.setAttachments(attchments);
			}
		}
		return;
	}

	/**
	 * Copies chat fields from bean into chat and sets its uuid and media paths.
	 */
	public void disposeChatMessage(IMMessageVO bean, Chat chat) {
		long chatId = bean.getChatId();
		chat.setChatIconPath(bean.getChatImage());
		chat.setChatId(chatId);
		chat.setChatName(bean.getChatName());
		chat.setContent(bean.getContent());
		chat.setCreateDate(bean.getCreateTime());
		chat.setMsgType(bean.getMsgType());
		chat.setType(bean.getChatType());
		chat.setChatPhoneNum(bean.getChatPhoneNum());

		// Needs BaseUrls.loginEmp to be set, since its id is combined with chatId to form the
		// stored uuid.
		String uuid = ChatUtils.getChatId(BaseUrls.loginEmp.getId(), chatId);
		chat.setUuid(uuid);
		chat.setPath(bean.getPath());
		chat.setSmallPath(bean.getSmallPath());
		return;
	}

	public void disposeSystemMessage(IMMessageVO bean, Topic topic) {
		Long time = bean.getCreateTime();
		String authorName = bean.getAuthorName();
		String content = bean.getContent();

		topic.setCreateDate(time);
		topic.setAuthorName(authorName);
		topic.setContent(content);
		return;
	}

	/**
	 * Returns true only when the two ids are equal strings. currentUserId must be non-null, while
	 * a null msgUserId simply gives false.
	 */
	public boolean checkUUID(String currentUserId, String msgUserId) {
		boolean checkResult = false;
		if (currentUserId.equals(msgUserId)) {
			checkResult = true;
		}
		return checkResult;
	}
}

/*
 * Stores one discussion topic of a task in the local SQLite table local_topic through the afinal
 * annotations. The database key in id is kept apart from the server's topicId. A topic carries
 * text, picture paths, voice data, a location or attachments, depending on msgType. The getters
 * and setters copy fields one to one, with no checks or conversion, so callers must fill in
 * whatever fields a given message type needs.
 */
package com.welvivia.task.model;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 任务讨论的话题，保存在本地
 */
@Table(name = "local_topic")
public class Topic {

	/**
	 * Primary key of the local row. It is a boxed Long and may be null, while topicId is a
	 * primitive that defaults to 0.
	 */
	@Id
	private Long id;
	private long topicId;
	private Long taskId;
	/**
	 * The full Task sits alongside taskId, and nothing here keeps the two in step.
	 */
	private Task task;
	private Long authorId;
	private String authorName;
	private String authorHeadImg;
	private String msgType;
	private String content;
	private Long createDate;
	/**
	 * picName has a setter but no getter, as does recognition below.
	 */
	private String picName;
	private String originlPath;
	private String thumbnailPath;
	private String recognition;
	private String voicePath;
	/**
	 * Recording length in seconds as a Double; VoiceUtils fills it from a whole-second count.
	 */
	private Double voiceSeconds;
	private String label;
	/**
	 * Coordinates are kept as strings, like the server's Location fields.
	 */
	private String locationX;
	private String locationY;
	private List<Attachment> attachments;
	/**
	 * VoiceUtils stores the recording's absolute path here after sending.
	 */
	private String fileLocalPath;
	private int updateState;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public long getTopicId() {
		return topicId;
	}
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	public Long getAuthorId() {
		return authorId;
	}
	public void setAuthorId(Long authorId) {
		this.authorId = authorId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getAuthorHeadImg() {
		return authorHeadImg;
	}
	public void setAuthorHeadImg(String authorHeadImg) {
		this.authorHeadImg = authorHeadImg;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Long getCreateDate() {
		return createDate;
	}
	/**
	 * The setter takes a primitive long, so it can never store null. The getter returns a boxed
	 * Long, which stays null until this is called.
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getOriginlPath() {
		return originlPath;
	}
	public void setOriginlPath(String originlPath) {
		this.originlPath = originlPath;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public void setRecognition(String recognition) {
		this.recognition = recognition;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public Double getVoiceSeconds() {
		return voiceSeconds;
	}
	public void setVoiceSeconds(Double voiceSeconds) {
		this.voiceSeconds = voiceSeconds;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLocationX() {
		return locationX;
	}
	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}
	public String getLocationY() {
		return locationY;
	}
	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}
	public List<Attachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	public String getFileLocalPath() {
		return fileLocalPath;
	}
	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}
}

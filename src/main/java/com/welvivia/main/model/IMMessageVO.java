/*
 * Bean with private fields and paired accessors for each kind of message payload: task, topic and
 * report links, author, text, picture, voice, location, file and chat partner. Several ids and
 * times are boxed Longs set through primitive setters, so such a getter returns null until its
 * setter runs, and not null after that.
 */
package com.welvivia.main.model;

/**
 * 即时消息的附加内容，以JSON放在融云消息的extra中
 */
public class IMMessageVO {

	/**
	 * Boxed: getTaskId returns null until setTaskId, which takes a primitive long, is called.
	 * topicId, authorId and createTime follow the same rule.
	 */
	private Long taskId;
	private String taskName;
	private String taskChargeHeadImage;
	private Long topicId;
	private Long reportId;
	private Long authorId;
	private String authorName;
	private String authorHeadImage;
	private String msgFrom;
	private String msgType;
	private String content;
	private Long createTime;
	private String picName;
	/**
	 * originlPath and thumbnailPath sit beside path and smallPath; all four are separate fields
	 * with no link kept between them.
	 */
	private String originlPath;
	private String thumbnailPath;
	/**
	 * Voice fields: recognition text, file path, and a boxed length in seconds that can be null.
	 */
	private String recognition;
	private String voicePath;
	private Double voiceSeconds;
	private String label;
	/**
	 * Coordinates are kept as Strings, so whoever reads them must parse them.
	 */
	private String locationX;
	private String locationY;
	private String fileName;
	private String filePath;
	private String fileExt;
	/**
	 * Kept as text, so no size arithmetic happens here.
	 */
	private String displaySize;
	/**
	 * Primitive, unlike the other ids, so an unset chatId reads 0 rather than null; chatType also
	 * defaults to 0.
	 */
	private long chatId;
	private String chatName;
	private String chatImage;
	private String chatPhoneNum;
	private String chatUuid;
	private int chatType;
	/**
	 * Same names as in Chat and SendPicBackBean, so picture addresses can move between these types
	 * by name.
	 */
	private String path;
	private String smallPath;

	public Long getTaskId() {
		return taskId;
	}
	/**
	 * Takes a primitive, so it cannot set the id back to null.
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskChargeHeadImage() {
		return taskChargeHeadImage;
	}
	public void setTaskChargeHeadImage(String taskChargeHeadImage) {
		this.taskChargeHeadImage = taskChargeHeadImage;
	}
	public Long getTopicId() {
		return topicId;
	}
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}
	public void setReportId(long reportId) {
		this.reportId = reportId;
	}
	public Long getAuthorId() {
		return authorId;
	}
	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getAuthorHeadImage() {
		return authorHeadImage;
	}
	public void setAuthorHeadImage(String authorHeadImage) {
		this.authorHeadImage = authorHeadImage;
	}
	public String getMsgFrom() {
		return msgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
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
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getPicName() {
		return picName;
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
	public String getRecognition() {
		return recognition;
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
	/**
	 * Boxed on both sides, so null can be set and read back.
	 */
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
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileExt() {
		return fileExt;
	}
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
	public String getDisplaySize() {
		return displaySize;
	}
	public void setDisplaySize(String displaySize) {
		this.displaySize = displaySize;
	}
	public long getChatId() {
		return chatId;
	}
	public void setChatId(long chatId) {
		this.chatId = chatId;
	}
	public String getChatName() {
		return chatName;
	}
	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
	public String getChatImage() {
		return chatImage;
	}
	public void setChatImage(String chatImage) {
		this.chatImage = chatImage;
	}
	public String getChatPhoneNum() {
		return chatPhoneNum;
	}
	public void setChatPhoneNum(String chatPhoneNum) {
		this.chatPhoneNum = chatPhoneNum;
	}
	public String getChatUuid() {
		return chatUuid;
	}
	public void setChatUuid(String chatUuid) {
		this.chatUuid = chatUuid;
	}
	public int getChatType() {
		return chatType;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSmallPath() {
		return smallPath;
	}
	public void setSmallPath(String smallPath) {
		this.smallPath = smallPath;
	}
}

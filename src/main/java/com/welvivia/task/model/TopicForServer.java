/*
 * Mirrors a topic as the server returns it, with nested objects for the creator, the location and
 * the voice data, plus a list of attachments. Its id and createDate are strings, unlike the
 * numeric id and timestamp of the local Topic, so moving a reply into a Topic needs conversion.
 * Every field is public and has a plain getter, nested classes included.
 */
package com.welvivia.task.model;

import java.util.List;

/**
 * 服务器返回的话题
 */
public class TopicForServer {

	public String id;
	public Creator creator;
	public String createDate;
	public String msgType;
	public String content;
	/**
	 * Picture addresses at full size and at small size.
	 */
	public String path;
	public String smallPath;
	public Location location;
	public Voice voice;
	/**
	 * This list uses the nested Attachment class declared below, not the model package's
	 * Attachment that Topic lists.
	 */
	public List<Attachment> attachments;

	public String getId() {
		return id;
	}
	public Creator getCreator() {
		return creator;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getContent() {
		return content;
	}
	public String getPath() {
		return path;
	}
	public String getSmallPath() {
		return smallPath;
	}
	public Location getLocation() {
		return location;
	}
	public Voice getVoice() {
		return voice;
	}
	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * One file attached to a topic. isPicture is a boxed Boolean and may be null, so unboxing it
	 * can throw a NullPointerException.
	 */
	public static class Attachment {
		public Long id;
		public String fileName;
		public String fileType;
		public String displaySize;
		public String uploadDate;
		public String fullPathOriginal;
		public String fullPathAbbr;
		public Boolean isPicture;
		public String uploadLocation;
		public String allPath;
		public Long getId() {
			return id;
		}
		public String getFileName() {
			return fileName;
		}
		public String getFileType() {
			return fileType;
		}
		public String getDisplaySize() {
			return displaySize;
		}
		public String getUploadDate() {
			return uploadDate;
		}
		public String getFullPathOriginal() {
			return fullPathOriginal;
		}
		public String getFullPathAbbr() {
			return fullPathAbbr;
		}
		public Boolean getIsPicture() {
			return isPicture;
		}
		public String getUploadLocation() {
			return uploadLocation;
		}
		public String getAllPath() {
			return allPath;
		}
	}

	public static class Creator {
		public Long id;
		public String name;
		public String path;
		public Long getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPath() {
			return path;
		}
	}

	public static class Location {
		public String label;
		public String locationX;
		public String locationY;
		public String getLabel() {
			return label;
		}
		public String getLocationX() {
			return locationX;
		}
		public String getLocationY() {
			return locationY;
		}
	}

	/**
	 * Voice data of a voice topic: the recognised text and the length in seconds as a Double, the
	 * same type as Topic's voiceSeconds.
	 */
	public static class Voice {
		public String recognition;
		public Double voiceSeconds;
		public String getRecognition() {
			return recognition;
		}
		public Double getVoiceSeconds() {
			return voiceSeconds;
		}
	}
}

/*
 * A serializable post with its author, text, time, source, target departments and projects,
 * attachments, likes and comments. The counts are separate ints kept beside the lists. The like
 * flag, the counts and the show-more flag have setters so the post can be updated locally.
 */
package com.welvivia.dinamic.model;

import com.welvivia.login.model.Emp;
import com.welvivia.me.model.Dept;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 动态
 */
public class Dinamic implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long postId;
	public Emp creator;
	public String content;
	public Date createDate;
	public String source;
	/**
	 * Boxed flags: getIsTop, getIsPraise and getIsShowMoreComments return null when unset, so
	 * unboxing them directly throws.
	 */
	public Boolean isTop;
	public Boolean isPraise;
	/**
	 * Plain ints not taken from the list sizes; changing praises or comments does not update them,
	 * so setPraisedCount and setCommentsCount must also be called.
	 */
	public int commentsCount;
	public int praisedCount;
	public List<Dept> depts;
	public List<Project> projects;
	public List<Attachment> attachments;
	public List<Praiser> praises;
	public List<Comment> comments;
	public Boolean isShowMoreComments;

	public Long getPostId() {
		return postId;
	}
	public Emp getCreator() {
		return creator;
	}
	public String getContent() {
		return content;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getSource() {
		return source;
	}
	public Boolean getIsTop() {
		return isTop;
	}
	public Boolean getIsPraise() {
		return isPraise;
	}
	/**
	 * Takes a primitive, so after this call isPraise is not null.
	 */
	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}
	public int getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}
	public int getPraisedCount() {
		return praisedCount;
	}
	public void setPraisedCount(int praisedCount) {
		this.praisedCount = praisedCount;
	}
	public List<Dept> getDepts() {
		return depts;
	}
	public List<Project> getProjects() {
		return projects;
	}
	public List<Attachment> getAttachments() {
		return attachments;
	}
	public List<Praiser> getPraises() {
		// A post without likes may come without the list; a like added here goes into a new one.
		if (praises == null) {
			praises = new ArrayList<Praiser>();
		}
		return praises;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public Boolean getIsShowMoreComments() {
		return isShowMoreComments;
	}
	public void setIsShowMoreComments(Boolean isShowMoreComments) {
		this.isShowMoreComments = isShowMoreComments;
	}
}

/*
 * Serializable comment on a Dinamic, holding its id, text, the Emp creator and creation date. The
 * reComment field can point to another Comment this one replies to, so replies form a chain that
 * callers follow through getReComment. Every field starts null and is set only through the
 * setters.
 */
package com.welvivia.dinamic.model;

import com.welvivia.login.model.Emp;

import java.io.Serializable;
import java.util.Date;

/**
 * 评论
 * 
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;
	// 评论id
	private Long commentid;
	// 评论内容
	private String conntent;
	// 创建人
	private Emp creator;
	// 创建日期
	private Date createDate;
	// 回复评论
	private Comment reComment;
	// 动态
	private Dinamic dinamic;

	public Long getCommentid() {
		return commentid;
	}

	public void setCommentid(Long commentid) {
		this.commentid = commentid;
	}

	public String getConntent() {
		return conntent;
	}

	public void setConntent(String conntent) {
		this.conntent = conntent;
	}

	public Emp getCreator() {
		return creator;
	}

	public void setCreator(Emp creator) {
		this.creator = creator;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Null when the comment replies to nobody; otherwise the Comment it answers.
	 */
	public Comment getReComment() {
		return reComment;
	}

	public void setReComment(Comment reComment) {
		this.reComment = reComment;
	}

	public Dinamic getDinamic() {
		return dinamic;
	}

	public void setDinamic(Dinamic dinamic) {
		this.dinamic = dinamic;
	}

}

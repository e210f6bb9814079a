/*
 * Row type for the local_robot table through afinal's @Table and @Id, with private fields behind
 * getters and setters. RobotActivity sets type 0 for feature menus and 1 for link lists and stores
 * those items as JSON text in jsonlist.
 */
package com.welvivia.robot.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 与机器人小新的聊天消息，保存在本地
 */
@Table(name = "local_robot")
public class RobotBean {

	/**
	 * Primary key; null until the row is first saved.
	 */
	@Id
	private Long id;
	/**
	 * Boxed Long with a setter but no getter here.
	 */
	private Long userId;
	/**
	 * Primitive, so it stays 0 for replies, which never set it.
	 */
	private long empId;
	private String empName;
	private String empHeadImg;
	private String content;
	private String url;
	private String jsonlist;
	/**
	 * 0 unless set.
	 */
	private int type;
	/**
	 * Milliseconds since the epoch, from new Date().getTime() in RobotActivity.
	 */
	private long createDate;

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public long getEmpId() {
		return empId;
	}
	public void setEmpId(long empId) {
		this.empId = empId;
	}
	public String getEmpName() {
		return empName;
	}
	public void setEmpName(String empName) {
		this.empName = empName;
	}
	public String getEmpHeadImg() {
		return empHeadImg;
	}
	public void setEmpHeadImg(String empHeadImg) {
		this.empHeadImg = empHeadImg;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getJsonlist() {
		return jsonlist;
	}
	public void setJsonlist(String jsonlist) {
		this.jsonlist = jsonlist;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}

/*
 * Four public string fields, title, content, icon and detailurl, with no methods.
 */
package com.welvivia.robot.model;

public class RobotListBean {

	public String title;
	public String content;
	public String icon;
	public String detailurl;
}

/*
 * Mutable holder for one letter group of employees; all three fields start null and are filled
 * through setters.
 */
package com.welvivia.contacts.model;

import com.welvivia.login.model.Emp;

import java.util.List;

/**
 * 按姓名首字母分组的员工
 */
public class GroupEmpByFirstLetter {

	/**
	 * groupKey and groupName are separate strings, so the key used for grouping can differ from
	 * the text shown.
	 */
	private String groupKey;
	private String groupName;
	private List<Emp> emps;

	public String getGroupKey() {
		return groupKey;
	}
	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public List<Emp> getEmps() {
		return emps;
	}
	public void setEmps(List<Emp> emps) {
		this.emps = emps;
	}
}

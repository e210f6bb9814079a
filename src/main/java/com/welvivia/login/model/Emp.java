/*
 * An employee record kept in local_emp through afinal annotations. It holds identity, IM token,
 * profile, department, role, company and task counts. Only name, empId, headWord, companyName and
 * companySchema have setters.
 */
package com.welvivia.login.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 员工
 */
@Table(name = "local_emp")
public class Emp implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive local primary key, separate from the boxed empId; it defaults to 0.
	 */
	@Id
	public long id;
	public Long empId;
	public String uuid;
	public String imToken;
	public String name;
	public String headImg;
	public String headWord;
	public String phoneNo;
	public String deptName;
	/**
	 * Department ids come as an array of strings, alongside the single deptName.
	 */
	public String[] deptIds;
	public String positionName;
	public String roleCode;
	public Long companyId;
	public String companyName;
	public String companyLogo;
	public String companySchema;
	/**
	 * Task counts are Strings, so they must be parsed before any arithmetic.
	 */
	public String allTaskCount;
	public String completeTaskCount;
	public String doingTaskCount;

	public long getId() {
		return id;
	}
	public Long getEmpId() {
		return empId;
	}
	public void setEmpId(Long empId) {
		this.empId = empId;
	}
	public String getUuid() {
		return uuid;
	}
	public String getImToken() {
		return imToken;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getHeadWord() {
		return headWord;
	}
	public void setHeadWord(String headWord) {
		this.headWord = headWord;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public String getDeptName() {
		return deptName;
	}
	public String[] getDeptIds() {
		return deptIds;
	}
	public String getPositionName() {
		return positionName;
	}
	public String getRoleCode() {
		return roleCode;
	}
	public Long getCompanyId() {
		return companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyLogo() {
		return companyLogo;
	}
	public String getCompanySchema() {
		return companySchema;
	}
	public void setCompanySchema(String companySchema) {
		this.companySchema = companySchema;
	}
	public String getAllTaskCount() {
		return allTaskCount;
	}
	public String getCompleteTaskCount() {
		return completeTaskCount;
	}
	public String getDoingTaskCount() {
		return doingTaskCount;
	}
}

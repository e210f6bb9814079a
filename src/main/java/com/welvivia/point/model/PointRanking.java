/*
 * Holds one ranking entry: an employee and that employee's point total, kept as a string.
 */
package com.welvivia.point.model;

import com.welvivia.login.model.Emp;

public class PointRanking {

	private String sumIntegral;
	private Emp empVO;
	public String getSumIntegral() {
		return sumIntegral;
	}
	public void setSumIntegral(String sumIntegral) {
		this.sumIntegral = sumIntegral;
	}
	public Emp getEmpVO() {
		return empVO;
	}
	public void setEmpVO(Emp empVO) {
		this.empVO = empVO;
	}
	
	
}

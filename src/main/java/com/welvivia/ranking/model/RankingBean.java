/*
 * Pairs an Emp with an int count, read through getters.
 */
package com.welvivia.ranking.model;

import com.welvivia.login.model.Emp;

public class RankingBean {

	public Emp emp;
	public int count;

	public Emp getEmp() {
		return emp;
	}
	public int getCount() {
		return count;
	}
}

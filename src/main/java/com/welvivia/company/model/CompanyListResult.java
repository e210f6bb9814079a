/*
 * BaseInfo response that carries companies as an ArrayList, which is null if not filled.
 */
package com.welvivia.company.model;

import com.welvivia.base.model.BaseInfo;

import java.util.ArrayList;

public class CompanyListResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public ArrayList<Company> list;

	public ArrayList<Company> getList() {
		return list;
	}
}

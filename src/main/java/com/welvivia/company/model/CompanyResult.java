/*
 * Wraps a single JoinCompanyResult payload in the shared BaseInfo response shape, readable through
 * the public field or its getter and setter.
 */
package com.welvivia.company.model;

import com.welvivia.base.model.BaseInfo;

public class CompanyResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public JoinCompanyResult object;
	public JoinCompanyResult getObject() {
		return object;
	}
	public void setObject(JoinCompanyResult object) {
		this.object = object;
	}
}

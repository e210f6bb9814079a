/*
 * Serializable result that holds an id plus the joined Company.
 */
package com.welvivia.company.model;

import java.io.Serializable;

public class JoinCompanyResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public Company companyVO;
}

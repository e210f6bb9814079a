/*
 * Serializable company record with a String id and a name.
 */
package com.welvivia.company.model;

import java.io.Serializable;

public class Company implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;

	public String getId() {
		return id;
	}
}

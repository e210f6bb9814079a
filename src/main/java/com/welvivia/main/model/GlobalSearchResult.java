/*
 * Carries a GlobalSearchBean as the object payload of a BaseInfo-based result.
 */
package com.welvivia.main.model;

import com.welvivia.base.model.BaseInfo;

public class GlobalSearchResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	private GlobalSearchBean object;

	public GlobalSearchBean getObject() {
		return object;
	}

	public void setObject(GlobalSearchBean object) {
		this.object = object;
	}

}

/*
 * Extends BaseInfo with a list of SystemMessageBean entries, read through getList, which can
 * return null if the list was never set.
 */
package com.welvivia.main.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class SystemMessageListBean extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<SystemMessageBean> list;

	public List<SystemMessageBean> getList() {
		return list;
	}
}

/*
 * Extends BaseInfo with a list of RankingBean entries, read through getList.
 */
package com.welvivia.ranking.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class RankingBeanResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<RankingBean> list;

	public List<RankingBean> getList() {
		return list;
	}
}

/*
 * Response wrapper that adds the list of ranking entries to the fields inherited from BaseInfo.
 */
package com.welvivia.point.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class PointRankingResult extends BaseInfo {
	private static final long serialVersionUID = 1L;
	private List<PointRanking> list;
	
	public List<PointRanking> getList() {
		return list;
	}

	public void setList(List<PointRanking> list) {
		this.list = list;
	}

}

/*
 * Extends BaseInfo with a string object and a list of Point records, each read through a getter.
 */
package com.welvivia.point.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class PointResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public String object;
	public List<Point> list;

	public String getObject() {
		return object;
	}
	public List<Point> getList() {
		return list;
	}
}

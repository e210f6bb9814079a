// Stand-in for AMap's PoiItem: one place found by PoiSearch.
package com.amap.api.services.core;

/**
 * The id is kept but no getter returns it, unlike AMap's PoiItem, which gives it back from
 * getPoiId.
 */
public class PoiItem {
	private final String id;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}

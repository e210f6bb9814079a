// Stand-in for AMap's MarkerOptions: where a marker goes (nothing is drawn).
package com.amap.api.maps.model;

public class MarkerOptions {
	public MarkerOptions position(LatLng position) {
		return this;
	}
}

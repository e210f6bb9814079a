// Stand-in for AMap's AMap controller: drawing the map and its markers is the renderer's job, so these calls draw nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	public void moveCamera(CameraUpdate update) {
	}

	public void addMarker(MarkerOptions options) {
	}
}

/*
 * Marks one point on an AMap MapView. onCreate hands savedInstanceState to the map and then calls
 * showLocation, which parses the lat and lon string extras and passes them to showOnMap. showOnMap
 * centres the camera and drops a marker. LocationSignInActivity overrides or reuses both of these
 * protected hooks, and the lifecycle overrides forward resume, pause and destroy to the MapView.
 */
package com.welvivia.map.activity;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

/**
 * 在地图上标出一个位置，位置由extras lat、lon（字符串）给出
 */
public class LocationShowActivity extends BaseActivity {

	protected MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_locationshow);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView needs its own onCreate before getMap is used in showLocation.
		mMapView.onCreate(savedInstanceState);
		showLocation();
	}

	protected void showLocation() {
		setTitleValue("位置");
		// parseDouble throws when an extra is missing or not numeric, ending onCreate with an
		// exception.
		showOnMap(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lon")));
	}

	/**
	 * 地图移到该点并加标记
	 */
	protected void showOnMap(double lat, double lng) {
		LatLng latLng = new LatLng(lat, lng);
		AMap aMap = mMapView.getMap();
		// Zoom level 16; the camera jumps there without animation.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		aMap.addMarker(new MarkerOptions().position(latLng));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}

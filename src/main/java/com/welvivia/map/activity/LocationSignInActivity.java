/*
 * Reuses the map screen for a sign-in or a sign-off. The overridden showLocation reads isSignOff,
 * labels the title and the ok button, and calls LocationListActivity.locate. When a fix arrives,
 * onLocated stores it, marks it through showOnMap and starts an asynchronous reverse geocode,
 * whose result fills mAddress and the label. Pressing ok posts the coordinates, address and type
 * through OtherAPI.signIn, and a response with no error code closes the screen with RESULT_OK.
 */
package com.welvivia.map.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

/**
 * 定位签到/签退（extra isSignOff）：地图标出设备当前位置并显示地址，点按钮提交，成功后返回RESULT_OK
 */
public class LocationSignInActivity extends LocationShowActivity implements GeocodeSearch.OnGeocodeSearchListener {

	private boolean isSignOff;
	private TextView mAddressText;
	/**
	 * Null until the first fix; signIn refuses to submit while it is null.
	 */
	private Location mLocation;
	/**
	 * Filled only by a non-null reverse geocode result, so it can still be null when signIn runs.
	 */
	private String mAddress;
	/**
	 * Kept so onDestroy can cancel a pending single location request.
	 */
	private LocationListActivity.OnLocatedListener mLocatedListener;

	/**
	 * Reads no lat or lon extras, unlike the parent; the device fix is used instead. title is a
	 * string resource id used both by setTitle and by the button.
	 */
	@Override
	protected void showLocation() {
		isSignOff = getIntent().getBooleanExtra("isSignOff", false);
		int title = isSignOff ? R.string.signin_off : R.string.signin_on;
		setTitle(title);
		mAddressText = (TextView) findViewById(R.id.label);
		mAddressText.setVisibility(View.VISIBLE);
		Button signBtn = (Button) findViewById(R.id.ok);
		signBtn.setText(title);
		signBtn.setVisibility(View.VISIBLE);
		signBtn.setOnClickListener(this);
		// May call onLocated synchronously when a provider has a cached fix.
		LocationListActivity.locate(this, mLocatedListener = new LocationListActivity.OnLocatedListener() {

			@Override
			public void onLocationChanged(Location location) {
				onLocated(location);
			}
		});
	}

	/**
	 * Updates are removed before super.onDestroy, which also destroys the MapView.
	 */
	@Override
	protected void onDestroy() {
		if (mLocatedListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocatedListener);
		}
		super.onDestroy();
	}

	private void onLocated(Location location) {
		mLocation = location;
		showOnMap(location.getLatitude(), location.getLongitude());
		// 查当前位置的地址，作为签到地点
		GeocodeSearch geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		// Radius 200 around the point in the AMap coordinate system; the answer comes to
		// onRegeocodeSearched.
		geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(location.getLatitude(),
				location.getLongitude()), 200, GeocodeSearch.AMAP));
	}

	/**
	 * A null result leaves the label empty and mAddress null; rCode is not consulted.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (result != null) {
			mAddress = result.getRegeocodeAddress().getFormatAddress();
			mAddressText.setText(mAddress);
		}
	}

	/**
	 * Forward geocoding is never requested; required by the interface.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * Only the ok button starts a submission.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			signIn();
		}
	}

	/**
	 * 签到类型同签到记录：0签到，1签退
	 */
	private void signIn() {
		// Without a fix there are no coordinates to send, so the user is asked to wait.
		if (mLocation == null) {
			showToast("正在定位，请稍候");
			return;
		}
		RequestParams requestParams = new RequestParams();
		// String.valueOf turns a latitude of 31.2304 into "31.2304".
		requestParams.put("latValue", String.valueOf(mLocation.getLatitude()));
		requestParams.put("lngValue", String.valueOf(mLocation.getLongitude()));
		// Sent even when mAddress is still null because the geocode has not answered.
		requestParams.put("label", mAddress);
		requestParams.put("signInType", isSignOff ? "1" : "0");
		new OtherAPI().signIn(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String response) {
				try {
					// Success means the parsed BaseInfo has a null error code; otherwise that code
					// becomes the toast text.
					BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
					if (baseInfo.getErrorCode() == null) {
						showToast(isSignOff ? "签退成功！" : "签到成功！");
						setResult(RESULT_OK);
						finish();
					} else {
						showToast(baseInfo.getErrorCode());
					}
				} catch (Exception e) {
					// A parse failure, or a null parse result causing NullPointerException, is
					// reported as a network error.
					showToast("网络异常！");
				}
			}

			// Nothing happens on failure, and the screen stays open so the user can press again.
			@Override
			public void onFailure(Throwable throwable, String msg) {
			}
		}));
	}
}

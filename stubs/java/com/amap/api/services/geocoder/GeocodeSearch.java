// Stand-in for AMap's GeocodeSearch: asks the stub server (<server>/poi/regeocode) for the address of a point.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Addresses come from a GET to SERVER/poi/regeocode, not from AMap's service. On success the
 * listener gets the reply's formatAddress with code 1000. Any network or parse failure gives a
 * null result with code -1.
 */
public class GeocodeSearch {
	// 服务器地址，与 BaseUrls 一样在首次使用时读取设置 todaytask.server
	private static final String SERVER = System.getProperty("todaytask.server", "http://localhost:8080");
	public static final String AMAP = "autonavi";
	private OnGeocodeSearchListener mListener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/** 结果在主线程回调，失败时result为null */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		RequestParams params = new RequestParams("lat", String.valueOf(query.point.getLatitude()), "lng",
				String.valueOf(query.point.getLongitude()));
		new AsyncHttpClient().get(SERVER + "/poi/regeocode", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String address;
				try {
					address = JSON.parseObject(response).getJSONObject("object").getString("formatAddress");
				} catch (Exception e) {
					onFailure(e, response);
					return;
				}
				mListener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 1000);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mListener.onRegeocodeSearched(null, -1);
			}
		});
	}
}

// Stand-in for AMap's PoiSearch: asks the stub server (<server>/poi/search) for the places around a point, nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * Places come from a GET to SERVER/poi/search, sending only the bound's center and the query
 * keyword. The category, city and radius given to Query and SearchBound are dropped, unlike AMap,
 * which searches by them. On success the listener gets code 1000; a failure gives a null result
 * with code -1.
 */
public class PoiSearch {
	// 服务器地址，与 BaseUrls 一样在首次使用时读取设置 todaytask.server
	private static final String SERVER = System.getProperty("todaytask.server", "http://localhost:8080");
	private final Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword;

		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
		}
	}

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	/** 结果在主线程回调，失败时result为null */
	public void searchPOIAsyn() {
		RequestParams params = new RequestParams("lat", String.valueOf(mBound.center.getLatitude()), "lng",
				String.valueOf(mBound.center.getLongitude()), "keyword", mQuery.keyword);
		new AsyncHttpClient().get(SERVER + "/poi/search", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				try {
					JSONArray list = JSON.parseObject(response).getJSONArray("list");
					for (int i = 0; list != null && i < list.size(); i++) {
						JSONObject p = list.getJSONObject(i);
						pois.add(new PoiItem(p.getString("id"), new LatLonPoint(p.getDoubleValue("lat"), p.getDoubleValue("lng")),
								p.getString("title"), p.getString("snippet")));
					}
				} catch (Exception e) {
					onFailure(e, response);
					return;
				}
				mListener.onPoiSearched(new PoiResult(pois), 1000);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mListener.onPoiSearched(null, -1);
			}
		});
	}
}

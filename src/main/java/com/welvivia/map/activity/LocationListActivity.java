/*
 * Lists points of interest around the device and returns the one the user picks. onCreate binds
 * mListDatas to a LocationListAdapter and asks locate for a position. The listener hands that
 * position to searchNearby, which starts an asynchronous search in a 1000-metre circle, and
 * onPoiSearched refills the shared list and clears the adapter's selection. The complete button
 * reads the adapter's clickPosition and, if a row is chosen, returns its title and coordinates
 * with RESULT_OK. locate and OnLocatedListener are package-visible, and LocationSignInActivity
 * reuses them.
 */
package com.welvivia.map.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.map.adapter.LocationListAdapter;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送位置：按设备当前位置列出附近的地点（由近及远），选中一个后点完成，返回name、lat、lon
 */
public class LocationListActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

	/**
	 * Passed to mAdapter at construction; onPoiSearched clears and refills this same list, then
	 * calls notifyDataSetChanged.
	 */
	private List<PoiItem> mListDatas = new ArrayList<PoiItem>();
	private LocationListAdapter mAdapter;
	/**
	 * Kept so onDestroy can cancel a pending single location request.
	 */
	private OnLocatedListener mLocatedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_locationlist);
		setTitleValue("我的位置");
		setCompleteBtnVisiable();
		mCompleteBtn.setOnClickListener(this);
		mAdapter = new LocationListAdapter(mListDatas, this);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		// May call back synchronously, before onCreate returns, when a provider already has a last
		// known location; otherwise the callback comes after a fresh fix.
		locate(this, mLocatedListener = new OnLocatedListener() {

			@Override
			public void onLocationChanged(Location location) {
				searchNearby(location);
			}
		});
	}

	/**
	 * 取设备当前位置：有最近一次的位置就直接用，否则等一次定位结果
	 */
	static void locate(Context context, OnLocatedListener listener) {
		// Needs location permission, without which these LocationManager calls throw
		// SecurityException; enabled providers are tried in the order listed, and the first
		// non-null cached fix is used at once.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				listener.onLocationChanged(location);
				return;
			}
		}
		// No cached fix anywhere: ask for one update matching a default Criteria; the null Looper
		// makes the callback run on the calling thread, here the main thread.
		locationManager.requestSingleUpdate(new Criteria(), listener, null);
	}

	/**
	 * 以当前位置为中心搜附近的地点
	 */
	private void searchNearby(Location location) {
		// Empty keyword, type and city strings, so only the bound below narrows the query.
		PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query("", "", ""));
		// A 1000-metre circle centred on the fix; for example a fix at 31.2, 121.5 searches within
		// 1 km of that point.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000));
		poiSearch.setOnPoiSearchListener(this);
		// The result arrives later in onPoiSearched.
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Only a null result counts as failure and keeps the old rows; otherwise the rows are replaced
	 * and the selection goes back to -1, because an old index would now point at a different
	 * place.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (result != null) {
			mListDatas.clear();
			mListDatas.addAll(result.getPois());
			mAdapter.clickPosition = -1;
			mAdapter.notifyDataSetChanged();
		} else {
			showToast("获取附近地点失败");
		}
	}

	/**
	 * Required by OnPoiSearchListener; only area searches run here, so nothing is done.
	 */
	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	/**
	 * removeUpdates does nothing harmful when the fix came from the cache and no request is
	 * pending.
	 */
	@Override
	protected void onDestroy() {
		if (mLocatedListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocatedListener);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mCompleteBtn) {
			// -1 means no row is chosen; every refill in onPoiSearched sets it back to -1.
			if (mAdapter.clickPosition == -1) {
				showToast("请选择位置");
				return;
			}
			PoiItem poiItem = mAdapter.getItem(mAdapter.clickPosition);
			Intent intent = new Intent();
			intent.putExtra("name", poiItem.getTitle());
			// Put as double extras, so the receiver must read lat and lon with getDoubleExtra.
			intent.putExtra("lat", poiItem.getLatLonPoint().getLatitude());
			intent.putExtra("lon", poiItem.getLatLonPoint().getLongitude());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Finishes without setResult, so the caller gets RESULT_CANCELED.
	 */
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	/**
	 * 只关心位置本身的定位监听
	 */
	static abstract class OnLocatedListener implements LocationListener {

		/**
		 * These three callbacks get empty bodies, so a subclass supplies only onLocationChanged.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}

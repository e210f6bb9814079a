/*
 * Lists map POI titles with single selection, marking the chosen row with an image. Tapping a row
 * selects it, and tapping the same row again clears the selection. The public clickPosition field
 * holds the current choice.
 */
package com.welvivia.map.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list reference, so the caller's
	 * later changes show after notifyDataSetChanged.
	 */
	private List<PoiItem> mListDatas = new ArrayList<PoiItem>();
	private LayoutInflater inflater;
	/**
	 * -1 means nothing is selected; any other value is the selected row's position.
	 */
	public int clickPosition = -1;
	private Activity mActivity;

	public LocationListAdapter(List<PoiItem> mListDatas, Activity mActivity) {
		this.inflater = LayoutInflater.from(mActivity);
		this.mListDatas = mListDatas;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public PoiItem getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled view without a holder tag is treated like a missing view and inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_select_list_img,
					null);
			mHolder.mName = (TextView) convertView
					.findViewById(R.id.select_name);
			mHolder.mSelectImg = (ImageView) convertView
					.findViewById(R.id.select_image);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.mName.setText(getItem(position).getTitle());// 设置值
		if (position == clickPosition) {
			mHolder.mSelectImg.setVisibility(View.VISIBLE);
		} else {
			mHolder.mSelectImg.setVisibility(View.GONE);
		}
		// For example, with clickPosition 2, tapping row 2 sets it to -1 (none), while tapping row
		// 5 sets it to 5. The redraw then shows the image only on row 5.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == clickPosition) { 
					clickPosition = -1;
				} else {
					clickPosition = position;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView mName;
		private ImageView mSelectImg;

	}
}

/*
 * Grid adapter for one folder's image paths. Each position's cell is built once and kept in
 * viewMap under a soft reference, and convertView is never reused. A cell's thumbnail is requested
 * through Util when the cell is built, and its taps go to OnItemClickClass with the cell's own
 * check icon.
 */
package com.welvivia.base.utils.selectMorePicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvivia.todayTask.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * 一个文件夹内图片的网格，点击交给OnItemClickClass，由它显示或隐藏勾选图标
 */
public class ImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private Util util;
	// 每个位置的视图不复用，勾选状态不会随滚动错位；内存不够时可回收屏幕外的格子和它的缩略图，回到屏幕时重新生成
	private HashMap<Integer, SoftReference<View>> viewMap = new HashMap<Integer, SoftReference<View>>();

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		this.util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A missing key and a reference the garbage collector has cleared both give null, which
		// rebuilds the cell.
		View view = viewMap.containsKey(position) ? viewMap.get(position).get() : null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.imgsitem, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			final ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox1);
			util.imgExcute(imageView, imgCallBack, data.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per cell and checkBox is this cell's icon, so the click
					// handler changes the right one.
					onItemClickClass.OnItemClick(v, position, checkBox);
				}
			});
			viewMap.put(position, new SoftReference<View>(view));
		}
		return view;
	}

	// 把解码好的缩略图设到对应的ImageView上
	static final ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	public interface OnItemClickClass {
		public void OnItemClick(View v, int position, ImageView checkBox);
	}
}

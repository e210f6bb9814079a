/*
 * Lists local image folders, read once through Util in onCreate. A tap sends the chosen
 * FileTraversal to ImgsActivity as the Parcelable extra "data". When that returns RESULT_OK, its
 * intent becomes this screen's result and the screen closes; any other result leaves the folder
 * list open for another choice.
 */
package com.welvivia.base.utils.selectMorePicture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

import java.util.List;

/**
 * 图片文件夹列表。选中文件夹后进入ImgsActivity选图，选好的结果（files、HD）原样返回给调用者
 */
public class ImgFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUESTCODE_IMGS = 1;

	private List<FileTraversal> locallist;
	/**
	 * The same Util instance loads the folder list and every row's thumbnail.
	 */
	private Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.imgfilelist);
		setTitle(R.string.album);
		util = new Util(this);
		// Read only here, so folders added later appear only when the screen is opened again.
		locallist = util.localImgFileList();
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUESTCODE_IMGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_IMGS && resultCode == RESULT_OK) {
			// data is passed on unchanged, so the caller reads the same extras ImgsActivity set.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		// Closes the screen after the base back handling, without setting a result.
		finish();
	}

	/**
	 * 文件夹行：第一张图片的缩略图、文件夹名、图片数
	 */
	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 行数少，每次新建，避免异步缩略图显示到复用的行上
			View view = getLayoutInflater().inflate(R.layout.imgfileadapter, null);
			FileTraversal ft = locallist.get(position);
			((TextView) view.findViewById(R.id.filename_textview)).setText(ft.filename);
			((TextView) view.findViewById(R.id.filecount_textview)).setText(ft.filecontent.size() + "张");
			// The thumbnail is the folder's first path, decoded through Util and set by
			// ImgsAdapter's shared callback.
			util.imgExcute((ImageView) view.findViewById(R.id.filephoto_imgview), ImgsAdapter.imgCallBack,
					ft.filecontent.get(0));
			return view;
		}
	}
}

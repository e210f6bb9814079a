/*
 * Shows one folder's images in a grid and lets the user pick up to a capped number of them, then
 * returns the chosen paths as the activity result. The folder comes from a FileTraversal passed as
 * the "data" extra. Each tap on a grid cell toggles its selection. A selected cell gets a square
 * thumbnail in the bottom strip, and tapping that thumbnail undoes the selection. Thumbnails start
 * with a placeholder, and Util later fills them through imgCallBack. Selection lives in four
 * places that are changed together: selectPicture, hashImage, filelist and the strip's children.
 * The strip's child count is the selected count used for the label and the cap.
 */
package com.welvivia.base.utils.selectMorePicture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.daily.activity.DailyShareActivity;
import com.welvivia.todayTask.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImgsActivity extends BaseActivity implements View.OnClickListener {

  GridView imgGridView;
  /**
   * Keyed by grid position. A non-null value marks that position as selected, which is what
   * OnItemClick tests to decide between adding and removing.
   */
  HashMap<Integer, String> selectPicture = new HashMap<Integer, String>();
  Bundle bundle;
  FileTraversal fileTraversal;
  ImgsAdapter imgsAdapter;
  LinearLayout select_layout;
  LinearLayout showSelectPicture;
  Util util;
  /**
   * Selected file paths in the order they were picked, returned under "files" when the complete
   * button is pressed.
   */
  ArrayList<String> filelist;
  TextView selectNum;
  /**
   * Maps a grid position to its thumbnail in the strip, so a second tap on the same grid cell can
   * remove the matching view.
   */
  HashMap<Integer, ImageView> hashImage;
  /**
   * Starts false, so a result is marked not-HD unless the original option was tapped.
   */
  private boolean HD = false;
  LinearLayout original_linearLayout;
  LinearLayout compression_linearLayout;
  ImageView original_imageView;
  ImageView compression_imageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addContentView(R.layout.photogrally);
    setTitle(R.string.photo);
    setCompleteBtnVisiable();

    imgGridView = (GridView) findViewById(R.id.gridView1);
    bundle = getIntent().getExtras();
    fileTraversal = (FileTraversal) bundle.getParcelable("data");
    imgsAdapter =
        new ImgsAdapter(ImgsActivity.this, fileTraversal.filecontent,
            onItemClickClass);
    imgGridView.setAdapter(imgsAdapter);

    select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
    showSelectPicture = (LinearLayout) findViewById(R.id.showSelectPicture);
    original_linearLayout = (LinearLayout) findViewById(R.id.original_linearLayout);
    compression_linearLayout = (LinearLayout) findViewById(R.id.compression_linearLayout);
    original_imageView = (ImageView) findViewById(R.id.original_imageView);
    compression_imageView = (ImageView) findViewById(R.id.compression_imageView);
    selectNum = (TextView) findViewById(R.id.selectNum);
    hashImage = new HashMap<Integer, ImageView>();
    filelist = new ArrayList<String>();
    util = new Util(this);
    setViewListener(this, mCompleteBtn, original_linearLayout,
        compression_linearLayout);
  }

	@SuppressLint("NewApi")
	public ImageView iconImage(final String filepath, final int index,
			final ImageView checkBox) throws FileNotFoundException {
		// The thumbnail is square, with each side 10 px less than the strip's measured height. For
		// example, a 110 px strip gives 100x100 thumbnails.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				showSelectPicture.getMeasuredHeight() - 10,
				showSelectPicture.getMeasuredHeight() - 10);

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.placeholder);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(5, 0, 5, 0);
		// The bitmap is loaded separately and arrives through imgCallBack, so the placeholder
		// shows until then.
		util.imgExcute(imageView, imgCallBack, filepath);

		// Tapping the thumbnail deselects its image: it hides the grid check mark and drops the
		// view, the position and the path. The count is read after removeView, so the label shows
		// the new total.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.setVisibility(View.GONE);
				select_layout.removeView(v);
				selectPicture.remove(index);
				selectNum.setText("已选择(" + select_layout.getChildCount() + ")张");
				filelist.remove(filepath);
			}
		});
		return imageView;
	}


	ImgCallBack imgCallBack = new ImgCallBack() {
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int position, final ImageView checkBox) {
			final String filapath = fileTraversal.filecontent.get(position);
			if (selectPicture.get(position) != null) {
				checkBox.setVisibility(View.GONE);
				select_layout.removeView(hashImage.get(position));
				filelist.remove(filapath);
				selectPicture.remove(position);
				selectNum.setText("已选择(" + select_layout.getChildCount() + ")张");
			} else {
				// Two caps are checked against the strip's child count: 8 overall, and 8 minus
				// DailyShareActivity.currentImage. For example, with currentImage 3 the second
				// branch fires at 5 children, so at most 5 images can be picked. With currentImage
				// 0 both limits equal 8, and the first message wins.
				if (select_layout.getChildCount() == 8) {
					showToast("本次最多上传8张图片！");
				} else if (select_layout.getChildCount() == (8 - DailyShareActivity.currentImage)) {
					showToast("本次最多上传"+(8 - DailyShareActivity.currentImage)+"张图片！");
				} else {
					try {
						checkBox.setVisibility(View.VISIBLE);
						final ImageView imageView = iconImage(filapath, position, checkBox);
						if (imageView != null) {
							// Stored under its grid position so a later tap on that cell can find
							// and remove this thumbnail.
							hashImage.put(position, imageView);
							filelist.add(filapath);
							selectPicture.put(position, "select");
							select_layout.addView(imageView);
							selectNum.setText("已选择(" + select_layout.getChildCount()
									+ ")张");
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	class BottomImgIcon implements AdapterView.OnItemClickListener {

		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	}

	/**
	 * Closes without calling setResult, so the caller gets RESULT_CANCELED and no files.
	 */
	public void tobreak(View view) {
		this.finish();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectPicture.clear();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hands back the selected paths under "files" and the quality choice under "HD" with
		// RESULT_OK.
		case R.id.complete:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", filelist);
			bundle.putBoolean("HD", HD);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.original_linearLayout:
			// The original and compressed options behave as a radio pair. Each one sets HD and
			// swaps which of the two check images is shown.
			HD = true;
			compression_imageView.setImageResource(R.drawable.checkbox_none);
			original_imageView.setImageResource(R.drawable.checkbox_checked);
			break;

		case R.id.compression_linearLayout:
			HD = false;
			original_imageView.setImageResource(R.drawable.checkbox_none);
			compression_imageView.setImageResource(R.drawable.checkbox_checked);
			break;
		}
	}
}

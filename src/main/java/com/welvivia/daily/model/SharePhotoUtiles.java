/*
 * Manages the photo grid of DailyShareActivity: up to eight square tiles in two rows of four,
 * where filled tiles show a picture with a delete button and one trailing tile offers to add
 * another. The static DailyShareActivity.currentImage counts filled tiles and doubles as the index
 * of the add tile, while the activity's imagePath list keeps their paths in the same order.
 * Tapping the add tile opens an action sheet for camera or gallery. Returned pictures pass through
 * the select methods, which may downscale, rotate and recompress them before showPic or showPicNew
 * fills the slot and appends a new add tile.
 */
package com.welvivia.daily.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.ImageTools;
import com.welvivia.base.utils.selectMorePicture.ImgFileListActivity;
import com.welvivia.daily.activity.DailyShareActivity;
import com.welvivia.todayTask.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SharePhotoUtiles implements ActionSheet.ActionSheetListener{
	
	private DailyShareActivity mActivity;
	/**
	 * Names are IMG_ plus the date and time to the second, so two files made in the same second
	 * would share a name; originalOrCompression appends the loop index to keep a batch distinct.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

	public SharePhotoUtiles(DailyShareActivity activity) {
		mActivity = activity;
	}
	
	public View createImage(){
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_addpic, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mActivity.photoWidth, mActivity.photoWidth);
		// 每行最后一张图片右侧也留出间隔
		if(DailyShareActivity.currentImage == 3 || DailyShareActivity.currentImage == 7) {
			// currentImage is the slot this add tile will occupy, and 3 and 7 are the row ends.
			lp.setMargins(30, 0, 30, 0);
		} else {
			lp.setMargins(30, 0, 0, 0);
		}
		view.setLayoutParams(lp);
		image.setImageResource(R.drawable.icon_add_picture);
		delete.setVisibility(View.GONE);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DailyShareActivity.currentImage < 8)
					addListener();
			}
		});
		return view;
	}

	protected void addNewImage() {
		// 判断第几行
		if(DailyShareActivity.currentImage <= 4) {
			mActivity.mImageLL1.addView(createImage());
		} else {
			mActivity.mImageLL2.addView(createImage());
		}
	}
	
	public void addListener() {
		// The style is applied to the activity before the sheet is built. The sheet shows cancel,
		// camera (index 0) and album (index 1), and this object receives the clicks.
		mActivity.setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "相册")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent = new Intent();

		// Index 0 is the camera; any other button opens the gallery list.
		if (index == 0) {
			takePhoto(DailyShareActivity.REQUESTCODE_TAKEPHOTO);
		} else {
			intent.setClass(mActivity,
					ImgFileListActivity.class);
			// Gallery picks come back under REQUESTCODE_PIC and camera shots under
			// REQUESTCODE_TAKEPHOTO, so the activity can tell them apart.
			mActivity.startActivityForResult(intent, DailyShareActivity.REQUESTCODE_PIC);
		}
	}
	
	/**
	 * 选择图片
	 * 
	 * @param requestCode
	 */
	public void choosePicNew(int requestCode) {
		Intent intent;
		// Below API 19 a generic content chooser filtered to images is used; from 19 on, the media
		// store's image picker is opened directly.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		mActivity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 拍照
	 * 
	 * @param requestCode
	 */
	public void takePhoto(int requestCode) {
		Intent takePhotoIntent = new Intent();

		takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Kept on the activity because the camera writes the picture into this file instead of
		// returning it, so the path is needed again when the result arrives.
		mActivity.tempFile = getPhotoFile();
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mActivity.tempFile));

		mActivity.startActivityForResult(takePhotoIntent, requestCode);
	}
	
	/**
	 * 获得将要保存图片的名称
	 * 
	 * @return
	 */
	public File getPhotoFile() {

		File file = new File("//sdcard//welvivia//");
		if (!file.exists()) {
			file.mkdir();
		}

		Date date = new Date(System.currentTimeMillis());
		String fileName = ""
				+ dateFormat.format(date);

		return new File(file, fileName + ".jpg");
	}
	
	public void selectPhotoFromTakePic(String path) {
		File pictureFile = new File(path);

		if (pictureFile != null && pictureFile.exists()) {
			// The photo is decoded at half width and height (inSampleSize 2, so 4000x3000 becomes
			// 2000x1500) and turned upright by its recorded rotation. It is then written back over
			// the same file at JPEG quality 50 before being shown.
			int degree = ImageTools.readPictureDegree(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			Bitmap cbitmap = BitmapFactory.decodeFile(path, opts);
			Bitmap bitmap = ImageTools.rotaingImageView(degree, cbitmap);
			if (bitmap != null) {
				doFile(bitmap, pictureFile);
				if (pictureFile.exists()) {
					showPic(pictureFile);
				}
			}
		}
	}
	
	/**
	 * When choose is true, each path is shown as it is. Otherwise each picture is copied into the
	 * welvivia folder under a timestamp_index name, and that copy is downscaled, rotated and
	 * recompressed, so the source file is not rewritten.
	 */
	public void originalOrCompression(ArrayList<String> list,boolean choose) {
		for (int i = 0; i < list.size(); i++) {
			String listfile = list.get(i);
			if(choose){
				showPicNew(listfile);
			}else{
				File uploadFile = new File(listfile);
				if (uploadFile != null) {
					Date date = new Date(System.currentTimeMillis());
					File localFile = new File("//sdcard//welvivia//", dateFormat.format(date) + "_" + i + ".jpg");
					// 要压缩的图片复制到要压缩的文件目录，从不只是不压缩的文件夹，从而显示查看大图
					FileUtil.copyFile(uploadFile.getAbsolutePath(),
							localFile.getAbsolutePath());
					
					int degree = ImageTools.readPictureDegree(Uri.fromFile(localFile).getPath());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					Bitmap cbitmap = BitmapFactory.decodeFile(Uri.fromFile(localFile).getPath(), opts);
					Bitmap bitmap = ImageTools.rotaingImageView(degree, cbitmap);
					if (bitmap != null) {
						doFile(bitmap, localFile);
						if (localFile.exists()) {
							showPic(localFile);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Overwrites file with a JPEG at quality 50; on an IOException the file is deleted.
	 */
	private void doFile(Bitmap bitmap, File file) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fills the add tile at index currentImage, which must already be in place. Row one holds
	 * indexes 0 to 3 and row two holds 4 to 7, so index 5 is child 1 of mImageLL2. The tile stops
	 * taking add clicks, its path is appended to imagePath, and the delete button is tagged with
	 * the index.
	 */
	private void showPic(File picture) {
		ImageView image ;
		View view;
		if(DailyShareActivity.currentImage < 4) {
			view = mActivity.mImageLL1.getChildAt(DailyShareActivity.currentImage);
		} else {
			view = mActivity.mImageLL2.getChildAt(DailyShareActivity.currentImage - 4);
		}
		view.setClickable(false);
		image = (ImageView) view.findViewById(R.id.image);
		mActivity.finalBitmap.display(image, picture.getAbsolutePath());
		mActivity.imagePath.add(picture.getAbsolutePath());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		delete.setTag(DailyShareActivity.currentImage);
		//添加一个图片或更换图片++
		DailyShareActivity.currentImage++;
		// Example: filling slot 3 moves currentImage to 4, so the next add tile goes to row two.
		// After slot 7 the count reaches 8 and no add tile is appended, which caps the grid at
		// eight.
		if(DailyShareActivity.currentImage<4) {
			mActivity.mImageLL1.addView(createImage());
		} else if(DailyShareActivity.currentImage<8){
			mActivity.mImageLL2.addView(createImage());
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadImage((Integer) v.getTag());
			}
		});
		
	}
	
	/**
	 * Same steps as showPic, but it takes a path string and is used for pictures shown without
	 * recompression.
	 */
	public void showPicNew(String picturePath) {
		ImageView image ;
		View view;
		if(DailyShareActivity.currentImage < 4) {
			view = mActivity.mImageLL1.getChildAt(DailyShareActivity.currentImage);
		} else {
			view = mActivity.mImageLL2.getChildAt(DailyShareActivity.currentImage - 4);
		}
		view.setClickable(false);
		image = (ImageView) view.findViewById(R.id.image);
		mActivity.finalBitmap.display(image, picturePath);
		mActivity.imagePath.add(picturePath);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView delete = (ImageView) view.findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		delete.setTag(DailyShareActivity.currentImage);
		//添加一个图片或更换图片++
		DailyShareActivity.currentImage++;
		if(DailyShareActivity.currentImage<4) {
			mActivity.mImageLL1.addView(createImage());
		} else if(DailyShareActivity.currentImage<8){
			mActivity.mImageLL2.addView(createImage());
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadImage((Integer) v.getTag());
			}
		});
	}
	
	/**
	 * 删除图片后，重新加载图片
	 * 
	 * @param id
	 */
	private void reloadImage(int id) {
		// id is an int, so List.remove(int) removes by position; the tags must therefore equal
		// imagePath indexes, and the rebuild below restores that after every deletion.
		mActivity.imagePath.remove(id);
		DailyShareActivity.currentImage--;
		// All tiles are discarded and rebuilt from imagePath. For example, deleting tag 1 of three
		// pictures leaves two paths and currentImage 2, giving tiles 0 and 1 in row one, then an
		// add tile in row one.
		mActivity.mImageLL1.removeAllViews();
		mActivity.mImageLL2.removeAllViews();
		for (int i = 0; i < mActivity.imagePath.size(); i++) {
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.view_addpic, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageView delete = (ImageView) view.findViewById(R.id.delete);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mActivity.photoWidth, mActivity.photoWidth);
			if(i == 3 || i == 7) {
				lp.setMargins(30, 0, 30, 0);
			} else {
				lp.setMargins(30, 0, 0, 0);
			}
			view.setLayoutParams(lp);
			delete.setVisibility(View.VISIBLE);
			mActivity.finalBitmap.display(image, mActivity.imagePath.get(i));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			delete.setTag(i);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadImage((Integer) v.getTag());
				}
			});
			if (i < 4) {
				mActivity.mImageLL1.addView(view);
			} else {
				mActivity.mImageLL2.addView(view);
			}
		}
		// The trailing add tile goes to the row of the new count; a full grid of eight drops to
		// seven after a deletion, so the add tile lands in row two.
		if (DailyShareActivity.currentImage < 4) {
			mActivity.mImageLL1.addView(createImage());
		} else {
			mActivity.mImageLL2.addView(createImage());
		}
	}

}

/*
 * Shows a list of image attachments from the intent as full-screen pages, starting at a given
 * position. Pages turn with a cube-rotation transition, and an "n/total" counter is updated as
 * pages change. Each page loads its bitmap from a local file chosen by getFile. getFile tries a
 * small image in a fixed sdcard folder first, then the original path, and otherwise starts a
 * background download. Long-pressing a page opens an action sheet that closes the viewer or saves
 * the picture into the system gallery and triggers a media scan.
 */
package com.welvivia.base.utils.pictureSwitching;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.task.model.Attachment;
import com.welvivia.todayTask.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureSwitchingActivity extends BaseFragmentActivity implements ActionSheet.ActionSheetListener{
	private TextView num_picture;
	private List<Attachment> images;
	private MyViewPager pager;
	private int picturePosition;// 图片位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_picture_switching);

		// The intent must carry "attachments" as an ArrayList of Attachment and "picturePosition"
		// as an Integer. A missing position unboxes null and throws.
		images = (ArrayList<Attachment>) getIntent().getSerializableExtra("attachments");
		picturePosition = (Integer) getIntent().getSerializableExtra("picturePosition");
		num_picture = (TextView) findViewById(R.id.num_picture);
		pager = (MyViewPager) findViewById(R.id.my_pager);
		// The true argument asks ViewPager to draw pages in reverse order for the transformer.
		pager.setPageTransformer(true, new CubeTransformer());
		pager.setAdapter(new ImageAdapter(images));
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		// The counter is 1-based for display, and the page change listener rewrites it later.
		num_picture.setText("1/" + images.size());
		pager.setCurrentItem(picturePosition);
	}

	// 自定义ViewPagerAdapter
	class ImageAdapter extends PagerAdapter {
		private List<Attachment> list;

		public ImageAdapter(List<Attachment> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Counts the activity's images field, which is the same list given to the constructor
			// in onCreate.
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			// The page key is the view itself, since instantiateItem returns the view.
			return view == arg1;
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			final Attachment image = list.get(position);
			MyPhotoView img = null;
			if (image != null) {
				img = new MyPhotoView(view.getContext());
				// getFile may start a download and return a path that is not there yet, in which
				// case the bitmap is null.
				img.setImage(getLoacalBitmap(getFile(image).getAbsolutePath()));
			}
			view.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// 长按事件的处理
			img.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	            	// The theme is set before building so the sheet picks up the iOS7-style look.
	            	setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
	            	ActionSheet.createBuilder(PictureSwitchingActivity.this, getSupportFragmentManager())
	                    .setCancelButtonTitle("取消")
	                    .setOtherButtonTitles("关闭", "保存到手机")
	                    .setCancelableOnTouchOutside(true)
	                    .setListener(new ActionSheet.ActionSheetListener() {
							
							@Override
							public void onOtherButtonClick(ActionSheet actionSheet, int index) {
								// Index 0 is the first other button, the close entry, and index 1
								// saves the image to the gallery.
								if(index == 0){
									finish();
								} else if(index == 1 ){
									insertAndUpdateGallery(getFile(image).getName(), getFile(image));
								}
								
							}
							
							@Override
							public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
								
							}
						}).show();
	                // Returning false leaves the long press unconsumed.
	                return false;
	            }
	        });
			return img;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object arg2) {
			// The object passed in is the view returned by instantiateItem.
			view.removeView((View) arg2);
		}

	}

	// 获取图片文件方法
	private File getFile(Attachment attachment) {
		String bPath = attachment.getFullPathOriginal();// 得到大图路径
		String sPath = attachment.getFullPathAbbr();// 得到小图路径
		// Only the file name of the small image is kept and then looked up under the fixed folder.
		String sName = sPath.substring(sPath.lastIndexOf("/") + 1);
		File file_name = new File("//sdcard//welvivia//", sName);
		File file_path = new File(bPath);
		File file;
		if (file_name.exists()) {// 判断中有没有小图,有就优先加载小图
			file = file_name;
		} else if (file_path.exists()) {// 没有小图,在判断中有没有原始大图,有优先获取大图
			file = file_path;
		} else {// 都没有就访问网络获取图片(第一次)
			// When neither file exists, this returns the small name under the original path. The
			// download runs on its own thread and is not waited for.
			file = new File(bPath, sName);

			new Thread(new Runnable() {
				public void run() {
					FileUtil.downFile(bPath, sName);
				}
			}).start();
		}
		return file;
	}

	// 翻页时更新页码显示
	 class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// position is 0-based, so page 2 of 5 shows "3/5".
			num_picture.setText(position + 1 + "/" + images.size());

		}
	}

	// 加载本地图片
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fileInputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/* x轴向动画处理 */

	public class CubeTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			// Pages at or left of centre pivot on their right edge and rotate by 90 degrees times
			// position, so -0.5 gives -45 degrees. Pages up to one width to the right pivot on
			// their left edge.
			if (position <= 0f) {
			ViewHelper.setPivotX(view, view.getMeasuredWidth());
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setRotationY(view, 90f * position);
			} else if (position <= 1f) {
			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			ViewHelper.setRotationY(view, 90f * position);
			}
		}
	}

	/**
	 * Broadcasts a scan request so the media scanner indexes the file.
	 */
	private static void scanPhoto(Context ctx, File imgFileName) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(imgFileName);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}

	/**
	 * The toast and scan run only when insertImage returns a non-null result. A missing file is
	 * printed and nothing is shown.
	 */
	private void insertAndUpdateGallery(String imgName, File imgFileName) {
		try {
			if (MediaStore.Images.Media.insertImage(PictureSwitchingActivity.this.getContentResolver(),
					imgFileName.getAbsolutePath(), imgName, null) != null) {
				showToast("保存成功！");
				scanPhoto(PictureSwitchingActivity.this, imgFileName);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The activity-level listener methods do nothing, since the sheet uses its own anonymous
	 * listener.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		
	}

}

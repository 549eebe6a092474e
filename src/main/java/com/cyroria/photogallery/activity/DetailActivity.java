/*
 * Shows the images passed in by the launching intent as a swipeable full-screen pager, with
 * actions on the visible image: set it as wallpaper, share it, run a slideshow, rotate it or show
 * its file details. The field pos is the shared cursor. It starts from the intent, onPageSelected
 * and the slideshow update it, and every action reads it to pick its image. Each image has one
 * TouchImageView at the same index as its list entry, and the adapter fills it from disk when the
 * page is instantiated. onCreate builds both lists before init attaches the adapter, because the
 * adapter sizes itself from dataList.
 */
package com.cyroria.photogallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.dialog.MyDialog_delete;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.pager.JazzyViewPager;
import com.cyroria.photogallery.pager.OutlineContainer;
import com.cyroria.photogallery.photoview.TouchImageView;
import com.cyroria.photogallery.utils.Common;
import com.cyroria.photogallery.utils.Myutils;
import com.cyroria.photogallery.utils.ThreadPoolManager;
import com.garnorio.material.widget.LButton;
import com.garnorio.material.widget.LImageButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private PopupMenu pop;
	private LImageButton leftbutton;
	/**
	 * Caches the last rotation result for page rotatedPos, so repeated rotations on one page add
	 * up. A value of -1 means no page has been rotated yet.
	 */
	private Bitmap rotatedBitmap = null;
	private int rotatedPos = -1;
	/**
	 * Images from the intent; index i here is index i in list and pager position i.
	 */
	List<ImageItem> dataList;
	private LButton pictures_name;
	private JazzyViewPager myviewpager;
	private int pos;
	List<TouchImageView> list;
	private MyPageAdapter adapter;
	private LinearLayout setwallpaper;
	private LinearLayout share;
	private LinearLayout more;
	private LinearLayout hd;
	/**
	 * Slideshow flag: switchTask advances and reposts itself only while this is true.
	 */
	private boolean isRunning;
	private Handler switchHandler = new Handler();
	private String name2;
	protected ThreadPoolManager mThreadPoolManager;

	// Slideshow: advances to the next page every two seconds while running
	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			if (isRunning) {
				// Increments first, then wraps: with 3 images at pos 2, ++pos gives 3 and 3 % 3 is
				// 0, so the pager returns to the first page. onPageSelected then sets pos back to
				// 0.
				myviewpager.setCurrentItem((++pos) % dataList.size());
				switchHandler.postDelayed(switchTask, 2000);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detailfragment);
		this.mThreadPoolManager = ThreadPoolManager.getInstance();
		// The extra must hold a list of ImageItem. pos defaults to the first image, and name2
		// becomes the title.
		dataList = (List<ImageItem>) getIntent()
				.getSerializableExtra(ImageGridActivity.EXTRA_IMAGE_LIST);
		pos = getIntent().getIntExtra("pos", 0);
		name2 = getIntent().getStringExtra("name2");
		// One view per image is created up front and reused whenever its page is instantiated.
		list = new ArrayList<TouchImageView>();
		for (int i = 0; i < dataList.size(); i++) {
			TouchImageView iv = new TouchImageView(this);
			list.add(iv);
		}
		init();
		buildListener();
	}

	private void init() {
		leftbutton = (LImageButton) findViewById(R.id.header_left);
		pictures_name = (LButton) findViewById(R.id.pictures_name);
		pictures_name.setText(name2);
		setwallpaper = (LinearLayout) findViewById(R.id.setwallpaper);
		share = (LinearLayout) findViewById(R.id.share);
		more = (LinearLayout) findViewById(R.id.more);
		hd = (LinearLayout) findViewById(R.id.hd);
		myviewpager = (JazzyViewPager) findViewById(R.id.viewpager);
		adapter = new MyPageAdapter();
		myviewpager.setAdapter(adapter);
		myviewpager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		// Runs before the page listener is attached, so this jump triggers no onPageSelected; pos
		// already holds the start index.
		myviewpager.setCurrentItem(pos);
		myviewpager.setOnPageChangeListener(this);
	}

	private void buildListener() {
		setwallpaper.setOnClickListener(this);
		share.setOnClickListener(this);
		more.setOnClickListener(this);
		hd.setOnClickListener(this);
		leftbutton.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			this.finish();
			break;
		case R.id.setwallpaper:
			// Decoding the file and setting the wallpaper run off the UI thread, and pos is read
			// when the thread runs. IOExceptions are only printed.
			new Thread() {
				public void run() {
					WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(DetailActivity.this);
					try {
						wallpaperManager.clear();
						wallpaperManager.setBitmap(Myutils
								.getImage(dataList.get(pos).imagePath));
						Log.v("dizhi", "setwallpaper"
								+ dataList.get(pos).imagePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			// The toast appears at once, before the wallpaper is set and whether or not setting it
			// succeeds.
			Toast.makeText(getApplicationContext(),
					getString(R.string.zhuomian), Toast.LENGTH_LONG).show();

			break;
		case R.id.share:
			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(dataList.get(pos).imagePath)));
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, "share"));
			break;
		case R.id.hd:
			if (!isRunning) {
				isRunning = true;
				// Called directly so the first advance happens at once; later ones follow every
				// two seconds.
				switchTask.run();

			} else {
				// Clearing the flag and removing the pending run end the loop, so starting again
				// within two seconds runs one loop, not two.
				isRunning = false;
				switchHandler.removeCallbacks(switchTask);
				mThreadPoolManager.addTask(switchTask);
			}
			break;
		case R.id.more:
			pop = new PopupMenu(DetailActivity.this, v);
			pop.getMenuInflater().inflate(R.menu.popupmen, pop.getMenu());
			pop.show();
			// The listener is attached after show; taps arrive only later, so it is in place
			// before any item is picked.
			showpopup();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showpopup() {
		pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.you) {
					rotate(90);

				}
				if (item.getItemId() == R.id.zuo) {
					rotate(-90);
				}
				if (item.getItemId() == R.id.yibaiba) {
					rotate(180);
				}
				if (item.getItemId() == R.id.detail) {
					showDetails();
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps pos on the visible page, so wallpaper, share, rotate and details act on the image
		// the user sees.
		pos = position;
	}

	private class MyPageAdapter extends PagerAdapter {

		public MyPageAdapter() {

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Looks up the view that instantiateItem registered for this position with
			// setObjectForPosition.
			container.removeView(myviewpager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Decodes from disk on every instantiation, so a rotated bitmap shown on a page is
			// replaced by the file's image when the page is recreated.
			list.get(position).setImageBitmap(
					Myutils.getImage(dataList.get(position).imagePath));
			container.addView(list.get(position),
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			myviewpager.setObjectForPosition(list.get(position), position);
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object i) {
			// The pager may hold a page wrapped in an OutlineContainer. In that case the page
			// matches when its first child is the object returned by instantiateItem.
			if (v instanceof OutlineContainer) {
				return ((OutlineContainer) v).getChildAt(0) == i;
			} else {
				return v == i;
			}
		}
	}

	private void showDetails() {

		// Describes the image at pos; the dialog lists its name, parent folder, size and date.
		File file = new File(dataList.get(pos).imagePath);
		final MyDialog_delete dialog = new MyDialog_delete(this,
				R.style.CustomProgressDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView a1, a2, a3, a4;
		Button btnsure;
		a1 = (TextView) dialog.findViewById(R.id.a1);
		a2 = (TextView) dialog.findViewById(R.id.a2);
		a3 = (TextView) dialog.findViewById(R.id.a3);
		a4 = (TextView) dialog.findViewById(R.id.a4);
		btnsure = (Button) dialog.findViewById(R.id.sure);
		a1.setText(getString(R.string.picname) + file.getName());
		a2.setText(getString(R.string.picpath)
				+ file.getParentFile().getAbsolutePath());
		a3.setText(getString(R.string.picsize)
				+ Common.getFileSize(Common.getFileSize(file)));
		a4.setText(getString(R.string.picdate) + Common.getFileDateTime(file));
		btnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	public void rotate(int value) {
		int bmWidth = 0, bmHeight = 0;
		// Reload the source bitmap when nothing is cached or the page changed
		if (rotatedBitmap == null || rotatedPos != pos) {
			rotatedPos = pos;
			rotatedBitmap = Myutils.getImage(dataList.get(pos).imagePath);
		}
		// The bitmap is never null here, because it was either cached or just loaded for pos.
		bmWidth = rotatedBitmap.getWidth();
		bmHeight = rotatedBitmap.getHeight();
		Matrix mt = new Matrix();
		try {
			// Rotations compound. Rotating a 400x300 image by 90 gives a 300x400 bitmap, and a
			// second rotate(90) on the same page yields 180 degrees from the file.
			mt.postRotate(value);
			Bitmap bmp = Bitmap.createBitmap(rotatedBitmap, 0, 0, bmWidth, bmHeight,
					mt, true);
			list.get(pos).setImageBitmap(bmp);
			// Storing the result makes the next call start from the rotated image, not from the
			// file.
			rotatedBitmap = bmp;

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending slideshow step, so switchTask does not fire after the activity is
		// gone.
		switchHandler.removeCallbacks(switchTask);
	}
}

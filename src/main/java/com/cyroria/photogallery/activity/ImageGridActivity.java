/*
 * Shows an album's images from the launching intent in an animated grid, and lets the user open
 * one in DetailActivity or select several and delete them. Entries whose file no longer exists are
 * dropped on creation, so grid positions index the filtered dataList. The delete button's
 * visibility doubles as the selection-mode flag. A long press turns selection on and checks an
 * item, taps then toggle checks, and pressing back or unchecking the last item turns it off.
 * DeleteTask deletes the files in the background, then removes the checked entries on the UI
 * thread.
 */
package com.cyroria.photogallery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.adapter.ImageGridAdapter;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.utils.AlbumHelper;
import com.garnorio.material.widget.LButton;
import com.garnorio.material.widget.LImageButton;
import com.twotoasters.jazzylistview.JazzyGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个是用于进行图片浏览时的界面
 * 
 */
public class ImageGridActivity extends Activity implements View.OnClickListener {
	/**
	 * Key for the serialized image list; DetailActivity reads the list under this same key.
	 */
	public final static String EXTRA_IMAGE_LIST = "imagelist";
	private JazzyGridView mGrid;
	private ImageGridAdapter adapter;

	private List<ImageItem> dataList;
	private LImageButton delete;
	private Context mContext;
	/**
	 * Saved in onSaveInstanceState and reapplied only when the activity is restored.
	 */
	private int mCurrentTransitionEffect = 1;
	private static final String KEY_TRANSITION_EFFECT = "transition_effect";
	private LImageButton leftbutton;
	private LButton pictures_name;
	private String name;
	private AlbumHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		mContext = getApplicationContext();
		List<ImageItem> list = (List<ImageItem>) getIntent()
				.getSerializableExtra(EXTRA_IMAGE_LIST);
		name = getIntent().getStringExtra("name");
		dataList = new ArrayList<ImageItem>();
		// 这里我把图片路径判断了一下，是防止有图片路径被SD卡剔除而造成无法显示的问题。
		for (int i = 0; i < list.size(); i++) {
			// isFileIsExists also returns false when the File cannot be built, for example for a
			// null path.
			if (isFileIsExists(list.get(i).imagePath)) {
				dataList.add(list.get(i));
			}
		}
		initView();
		buildListener();
		// On a first launch setupJazziness is not called, so the grid keeps the effect it starts
		// with. 8 is used only when the saved bundle lacks the key.
		if (savedInstanceState != null) {
			/*
			 * Reload the latest selected transition effect.
			 */
			mCurrentTransitionEffect = savedInstanceState.getInt(
					KEY_TRANSITION_EFFECT, 8);
			setupJazziness(mCurrentTransitionEffect);
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		delete = (LImageButton) findViewById(R.id.delete);
		leftbutton = (LImageButton) findViewById(R.id.header_left);
		pictures_name = (LButton) findViewById(R.id.pictures_name);
		mGrid = (JazzyGridView) findViewById(android.R.id.list);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pictures_name.setText(name);
		adapter = new ImageGridAdapter(this, dataList);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (delete.getVisibility() == View.GONE) {
					Intent ti = new Intent(ImageGridActivity.this,
							DetailActivity.class);
					// Passes the filtered list, so position indexes the same entry in
					// DetailActivity.
					ti.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList);
					ti.putExtra("pos", position);
					ti.putExtra("name2", name);
					Log.v("erer", "真实的路径" + dataList.get(position).imagePath);
					startActivity(ti);
				} else {
					// After an uncheck the whole list is scanned. If no item stays checked,
					// selection mode ends by hiding the delete button.
					boolean anyChecked = false;
					if (dataList.get(position).isCheck) {
						dataList.get(position).isCheck = false;
						for (int i = 0; i < dataList.size(); i++) {
							if (dataList.get(i).isCheck)

								anyChecked = true;
						}
						if (!anyChecked)
							delete.setVisibility(View.GONE);
					} else {
						dataList.get(position).isCheck = true;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press starts selection only when it is off; otherwise it does nothing.
				// Returning true consumes the event.
				if (delete.getVisibility() == View.GONE) {

					delete.setVisibility(View.VISIBLE);
					dataList.get(position).isCheck = true;
					adapter.notifyDataSetChanged();

				}
				return true;
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeleteTask().execute();
			}
		});
	}

	/**
	 * 添加监听器
	 */
	private void buildListener() {
		leftbutton.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TRANSITION_EFFECT, mCurrentTransitionEffect);
	}

	private void setupJazziness(int effect) {
		mCurrentTransitionEffect = effect;
		mGrid.setTransitionEffect(mCurrentTransitionEffect);
	}

	/**
	 * Empty, so the back key does only what onKeyDown does. Otherwise leaving selection mode would
	 * also close the screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in selection mode clears every check and leaves the mode without closing the
			// screen.
			if (delete.getVisibility() != View.GONE) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).isCheck = false;
				}
				adapter.notifyDataSetChanged();
				delete.setVisibility(View.GONE);
			} else {

				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports whether a file exists at the path, treating any exception as absent.
	 */
	private boolean isFileIsExists(String filePath) {
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ImageGridActivity.this,
					null, "正在删除...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread and only reads dataList; removing entries is left to
				// onPostExecute, which runs on the UI thread.
				for (int i = 0; i < dataList.size(); i++) {
					if (dataList.get(i).isCheck)
						try {
							// Failed deletions are not reported, because File.delete only returns
							// false. One "delete" broadcast is sent per checked item, before the
							// thumbnail is deleted, since an item may have none.
							new File(dataList.get(i).imagePath).delete();
							Intent ti = new Intent();
							ti.setAction("delete");
							ImageGridActivity.this.sendBroadcast(ti);
							new File(dataList.get(i).thumbnailPath).delete();
						} catch (Exception e) {
						}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed only if it is still showing; the field is then cleared.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Iterates backwards so removals don't shift unvisited entries. With items 1 and 2
			// checked out of 3, a forward pass would remove 1, move item 2 to index 1 and skip it.
			for (int i = dataList.size() - 1; i >= 0; i--) {
				if (dataList.get(i).isCheck)

					dataList.remove(i);
			}
			adapter.notifyDataSetChanged();
			// Deletion ends selection mode, since every checked entry is now gone.
			delete.setVisibility(View.GONE);
		}
	}

}

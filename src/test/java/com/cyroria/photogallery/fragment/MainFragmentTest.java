/*
 * Robolectric tests of the album grid that MainActivity shows, read back through the grid's
 * adapter. start() puts four PNGs into the media store under Camera, Camera, TakePhoto and Gone,
 * then deletes the Gone file. It then makes AlbumHelper read the store again, and only after that
 * builds the activity, so the grid's first list comes from these entries. Each test acts on the
 * built activity with a "refresh" or "delete" broadcast, a recreate, a tap or an orientation
 * request. It then compares albums() or the started Intent with what it expects.
 */
package com.cyroria.photogallery.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cyroria.photogallery.StartApp;
import com.cyroria.photogallery.activity.ImageGridActivity;
import com.cyroria.photogallery.activity.MainActivity;
import com.cyroria.photogallery.model.ImageBucket;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.utils.AlbumHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so aViewMadeAgainOnRotationKeepsOneReceiverEach can recreate the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private String cameraPath;

	@Before
	public void start() throws Exception {
		// The path the media store gives for a.png; it is compared with the first Camera image and
		// deleted by deleteBroadcastReadsTheAlbumsAgain.
		cameraPath = add("Camera", "a.png");
		add("Camera", "b.png");
		add("TakePhoto", "c.png");
		// The Gone row stays in the media store while its file is removed, so
		// showsOneAlbumPerFolderWithFilesThatExist expects no Gone album.
		new File(add("Gone", "d.png")).delete();
		// the helper keeps its list between tests: read this test's media store
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		AlbumHelper.getHelper().getImagesBucketList(true);
		// setup() takes the activity through create, start and resume, so the fragment's grid and
		// receivers exist when a test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Puts a picture into the media store and gives the file it is kept in. */
	private String add(String folder, String name) throws Exception {
		File file = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path returned is the DATA column the media store holds for the new row, not the path
		// of file, so assertions compare with what the app reads.
		Uri uri = StartApp.addPicture(folder, file);
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	private GridView grid() {
		return (GridView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Gives one "name count;" per adapter item in grid order, for example "Camera 2;TakePhoto 1;";
	 * an empty grid gives an empty string.
	 */
	private String albums() {
		String albums = "";
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			ImageBucket bucket = (ImageBucket) grid().getAdapter().getItem(i);
			albums += bucket.bucketName + " " + bucket.count + ";";
		}
		return albums;
	}

	@Test
	public void showsOneAlbumPerFolderWithFilesThatExist() {
		assertEquals("Camera 2;TakePhoto 1;", albums());
	}

	@Test
	public void refreshBroadcastAddsThePictureToTakePhoto() {
		// The new path is in no media store folder, yet the test expects it to join TakePhoto as
		// its second image, at index 1.
		activity.sendBroadcast(new Intent("refresh").putExtra("path", "/sdcard/new.png"));
		// Runs the broadcast queued on the main looper; before this the receiver has not run and
		// albums() would still show TakePhoto 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Camera 2;TakePhoto 2;", albums());
		ImageBucket takePhoto = (ImageBucket) grid().getAdapter().getItem(1);
		assertEquals("/sdcard/new.png", takePhoto.imageList.get(1).imagePath);
	}

	@Test
	public void aViewMadeAgainOnRotationKeepsOneReceiverEach() {
		controller.recreate();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// One receiver per action after recreate() means the destroyed view's receivers were
		// unregistered and the new view registered its own once.
		assertEquals(1, app.getReceiversForIntent(new Intent("refresh")).size());
		assertEquals(1, app.getReceiversForIntent(new Intent("delete")).size());
	}

	@Test
	public void deleteBroadcastReadsTheAlbumsAgain() {
		// Only the file goes and its media store row stays, so Camera must drop from 2 to 1
		// through the same file check that hides Gone.
		new File(cameraPath).delete();
		activity.sendBroadcast(new Intent("delete"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Camera 1;TakePhoto 1;", albums());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tappingAnAlbumOpensItsPictures() {
		// Position 0 is Camera, the first album in the grid.
		grid().performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Camera", intent.getStringExtra("name"));
		List<ImageItem> list = (List<ImageItem>) intent.getSerializableExtra("imagelist");
		assertEquals(2, list.size());
		// a.png was added before b.png, and the test expects it first in the list handed to
		// ImageGridActivity.
		assertEquals(cameraPath, list.get(0).imagePath);
	}

	@Test
	public void onlyTheFirstOrientationRequestCounts() {
		// The app sets portrait itself, and the later landscape request must leave it unchanged.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}

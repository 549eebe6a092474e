/*
 * Tests ImageGridActivity on four listed pictures, one of which, missing.png, is never created.
 * Only a.png has a thumbnail. The tests check that only existing files are shown, that a tap opens
 * the detail screen, and how long presses, taps and back handle selection. The last test checks
 * that delete removes files, thumbnails and grid entries.
 */
package com.cyroria.photogallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ImageGridActivity activity;
	private GridView grid;
	private View delete;

	@Before
	public void start() throws Exception {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		// missing.png stays listed but absent on disk, so the grid should drop it and shift b.png
		// to index 1.
		for (String name : new String[] { "a.png", "missing.png", "b.png", "c.png" }) {
			ImageItem item = new ImageItem();
			item.imagePath = new File(tmp.getRoot(), name).getPath();
			list.add(item);
		}
		tmp.newFile("a.png");
		tmp.newFile("b.png");
		tmp.newFile("c.png");
		// Only a.png gets a thumbnail, so the delete test can check that the thumbnail goes with
		// its picture.
		list.get(0).thumbnailPath = tmp.newFile("a_thumb.png").getPath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class)
				.putExtra("imagelist", list).putExtra("name", "Camera");
		activity = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(android.R.id.list);
		delete = activity.findViewById(R.id.delete);
	}

	private ImageItem item(int position) {
		return (ImageItem) grid.getAdapter().getItem(position);
	}

	private void longPress(int position) {
		// Calls the listener directly with a null view; the activity must not depend on the view
		// passed in.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
	}

	private void back() {
		// Goes straight to onKeyDown so the test sees the activity's own back handling.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void showsTheAlbumNameAndItsPicturesThatExist() {
		assertEquals("Camera", ((Button) activity.findViewById(R.id.pictures_name)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(item(1).imagePath.endsWith("b.png"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tappingAPictureOpensItInDetail() {
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen receives the filtered list of three, not the four originally passed
		// in.
		assertEquals(3, ((List<ImageItem>) intent.getSerializableExtra("imagelist")).size());
		assertEquals(1, intent.getIntExtra("pos", -1));
		assertEquals("Camera", intent.getStringExtra("name2"));
	}

	@Test
	public void longPressSelectsAndTapsToggleUntilNoneIsLeft() {
		longPress(0);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertTrue(item(0).isCheck);
		grid.performItemClick(null, 1, 1);
		assertTrue(item(1).isCheck);
		// Lets the grid lay out again so getChildAt returns refreshed cells.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.isselected).getVisibility());
		grid.performItemClick(null, 1, 1);
		assertFalse(item(1).isCheck);
		assertEquals(View.VISIBLE, delete.getVisibility());
		grid.performItemClick(null, 0, 0);
		assertFalse(item(0).isCheck);
		assertEquals(View.GONE, delete.getVisibility());
		// While selecting, taps toggle the mark and start nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backClearsASelectionFirstThenFinishes() {
		longPress(2);
		back();
		assertFalse(item(2).isCheck);
		assertEquals(View.GONE, delete.getVisibility());
		// The first back clears the selection without finishing, and only the second back
		// finishes.
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void headerBackFinishes() {
		activity.findViewById(R.id.header_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesTheCheckedFilesAndTellsTheAlbums() throws Exception {
		longPress(0);
		// Position 2 after filtering is c.png, so a.png and c.png are checked.
		grid.performItemClick(null, 2, 2);
		delete.performClick();
		// Deletion finishes off the main thread, so this polls for at most 100 × 50 ms = 5 s until
		// the delete button hides.
		for (int i = 0; i < 100 && delete.getVisibility() != View.GONE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(new File(tmp.getRoot(), "a.png").exists());
		assertFalse(new File(tmp.getRoot(), "a_thumb.png").exists());
		assertFalse(new File(tmp.getRoot(), "c.png").exists());
		assertTrue(new File(tmp.getRoot(), "b.png").exists());
		int broadcasts = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcasts += "delete".equals(sent.getAction()) ? 1 : 0;
		}
		// Two broadcasts for the two checked pictures.
		assertEquals(2, broadcasts);
		// Only b.png remains in the grid.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, delete.getVisibility());
	}
}

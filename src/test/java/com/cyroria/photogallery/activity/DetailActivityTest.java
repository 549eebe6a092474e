/*
 * Tests DetailActivity on three generated PNGs in a temporary folder named Trip. It opens the
 * activity with the extras imagelist, pos and name2, then drives Robolectric's paused main looper
 * by hand. Each test covers one behaviour: swiping with zoom, the slideshow timing, rotation from
 * the popup menu, the details dialog, setting the wallpaper and sharing. The helpers build on one
 * another: open sets the fields, and shown, click and pick use them.
 */
package com.cyroria.photogallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.pager.JazzyViewPager;
import com.cyroria.photogallery.photoview.TouchImageView;
import com.cyroria.photogallery.utils.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sizes of the pictures a.png, b.png, c.png; each has a red square at its top left. */
	private static final int[][] SIZES = { { 400, 300 }, { 200, 100 }, { 50, 80 } };

	private final ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private ActivityController<DetailActivity> controller;
	private DetailActivity activity;
	private JazzyViewPager pager;

	private DetailActivity open(int pos) throws Exception {
		File dir = tmp.newFolder("Trip");
		for (int i = 0; i < SIZES.length; i++) {
			Bitmap b = Bitmap.createBitmap(SIZES[i][0], SIZES[i][1], Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			Paint red = new Paint();
			red.setColor(Color.RED);
			// The 25x25 red corner makes each rotation visible: the tests find it by sampling
			// single pixels.
			new Canvas(b).drawRect(0, 0, 25, 25, red);
			File f = new File(dir, (char) ('a' + i) + ".png");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ImageItem item = new ImageItem();
			item.imagePath = f.getAbsolutePath();
			items.add(item);
		}
		// pos picks the first page shown, and name2 is the title the activity shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("imagelist", items).putExtra("pos", pos).putExtra("name2", "Trip");
		controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		activity = controller.get();
		pager = (JazzyViewPager) activity.findViewById(R.id.viewpager);
		return activity;
	}

	/** Runs count frames of 16 ms, each drawing the window, as the screen would. */
	private void frames(int count) {
		View root = activity.getWindow().getDecorView();
		// One bitmap is reused for every frame; it only needs to match the window size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			// Each frame advances the looper clock by 16 ms and then draws, so animations and
			// scrolls step as they would on screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}

	private Bitmap shown() {
		// Relies on the activity registering every page through setObjectForPosition, and on each
		// page being a TouchImageView itself.
		TouchImageView page = (TouchImageView) pager.findViewFromObject(pager.getCurrentItem());
		return ((BitmapDrawable) page.getDrawable()).getBitmap();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs whatever the click posted to the main thread before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pick(int itemId) {
		click(R.id.more);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly instead of clicking a menu row, since the popup is
		// not laid out on screen here.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(
				popup.getMenu().findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void job1_showsThePictureAtPosAndTheNameAndSwipesToTheNext() throws Exception {
		open(1);
		assertEquals("Trip", ((TextView) activity.findViewById(R.id.pictures_name)).getText()
				.toString());
		assertEquals(1, pager.getCurrentItem());
		// 200x100 is b.png at its own size, so the page shows the file decoded without scaling.
		assertEquals(200, shown().getWidth());
		assertEquals(100, shown().getHeight());

		// a finger drags half a page to the left: ZoomIn shrinks page 1 and grows page 2
		assertTrue(pager.beginFakeDrag());
		pager.fakeDragBy(-pager.getWidth() * 0.5f);
		View leaving = pager.findViewFromObject(1), coming = pager.findViewFromObject(2);
		// At half a page the offset is 0.5, so both pages are at 0.75.
		assertTrue(leaving.getScaleX() < 1f && coming.getScaleX() < 1f);
		pager.fakeDragBy(-pager.getWidth() * 0.2f);
		// At 0.7 of a page the leaving page is at 0.65 and the coming page at 0.85.
		assertTrue(coming.getScaleX() > leaving.getScaleX());
		pager.endFakeDrag();
		frames(60); // the pager settles on the next page


		assertEquals(2, pager.getCurrentItem());
		assertEquals(50, shown().getWidth());
		// Once the pager settles, the offset is 0 and onPageScrolled resets every page to full
		// size.
		assertEquals(1f, coming.getScaleX(), 0f);
		assertEquals(1f, leaving.getScaleX(), 0f);
	}

	@Test
	public void job2_slideshowMovesAtOnceThenEveryTwoSecondsWrapsAndStops() throws Exception {
		open(1);
		click(R.id.hd);
		// The first click moves one page at once instead of waiting a tick.
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// With three pages, the step after position 2 goes to 0.
		assertEquals(0, pager.getCurrentItem()); // wrapped after the last
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, pager.getCurrentItem());

		click(R.id.hd); // stops
		Thread.sleep(100); // lets the pool thread run the task, which does nothing now
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The page stays at 1 for six seconds, so the stopped task posts nothing more.
		assertEquals(1, pager.getCurrentItem());

		click(R.id.hd); // starts again
		assertEquals(2, pager.getCurrentItem());
		click(R.id.hd); // stops and starts again within two seconds
		Thread.sleep(100);
		click(R.id.hd);
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, pager.getCurrentItem()); // one page a tick, not two
		controller.pause().stop().destroy(); // leaving the screen ends the slideshow
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Four seconds with no move shows that no tick outlives the destroyed activity.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void job3_rotationsFromThePopupMenuAddUpOnTheSamePage() throws Exception {
		open(0); // 400x300, red square at the top left
		pick(R.id.you);
		// Rotating 400x300 by 90 degrees clockwise maps (x, y) to (299 − y, x), so the red square
		// moves to x 274..299, y 0..25, and (290, 10) samples it.
		assertEquals(300, shown().getWidth());
		assertEquals(400, shown().getHeight());
		assertEquals(Color.RED, shown().getPixel(290, 10)); // now at the top right
		pick(R.id.you); // 180 in all
		assertEquals(400, shown().getWidth());
		// At 180 degrees (x, y) becomes (399 − x, 299 − y), so the square sits at x 374..399, y
		// 274..299.
		assertEquals(Color.RED, shown().getPixel(390, 290));
		pick(R.id.zuo); // back to 90
		assertEquals(Color.RED, shown().getPixel(290, 10));
		// The angles add up on the page: going from 90 by this item lands at 270, where (x, y)
		// becomes (y, 399 − x).
		pick(R.id.yibaiba); // 270: bottom left
		assertEquals(300, shown().getWidth());
		assertEquals(Color.RED, shown().getPixel(10, 390));
		// The former top-right corner is now blue, which shows this is a new angle and not 90
		// again.
		assertEquals(Color.BLUE, shown().getPixel(290, 10));
	}

	@Test
	public void job4_detailsShowNameFolderSizeAndDateAndTheButtonCloses() throws Exception {
		open(1);
		File file = new File(items.get(1).imagePath);
		// The time is set before the dialog opens, because the dialog reads it when it is built.
		file.setLastModified(new GregorianCalendar(2015, Calendar.MARCH, 4, 5, 6, 7)
				.getTimeInMillis());
		pick(R.id.detail);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("名称：b.png", text(dialog, R.id.a1));
		assertEquals("路径：" + file.getParentFile().getAbsolutePath(), text(dialog, R.id.a2));
		// The expected size comes from Common.getFileSize, so the test follows that format instead
		// of fixing a byte string.
		assertEquals("大小：" + Common.getFileSize(file.length()), text(dialog, R.id.a3));
		// GregorianCalendar and the date formatter both use the default time zone, so the same
		// wall time comes back out.
		assertEquals("日期：2015-03-04 05:06:07", text(dialog, R.id.a4));
		dialog.findViewById(R.id.sure).performClick();
		assertFalse(dialog.isShowing());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Records what is set as wallpaper. Robolectric 4.18.1's own ShadowWallpaperManager names
	 * android.app.wallpaper.WallpaperDescription (API 36), so WallpaperManager cannot even load
	 * with it on this project's SDK 35; this shadow takes its place.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperRecorder {
		/**
		 * Volatile because the activity sets the wallpaper on another thread while the test thread
		 * polls.
		 */
		static volatile Bitmap wallpaper;
		static volatile boolean cleared;

		@Implementation
		protected void clear() {
			// Clearing with no argument goes through the same path as clearing one target.
			clear(0);
		}

		@Implementation
		protected void clear(int which) {
			cleared = true;
			wallpaper = null;
		}

		@Implementation
		protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup,
				int which) {
			wallpaper = bitmap;
			return 1;
		}
	}

	@Test
	@Config(shadows = WallpaperRecorder.class)
	public void job5_setAsWallpaperSetsTheShownPictureAndToasts() throws Exception {
		// The static fields outlive a single test, so they are reset before the activity runs.
		WallpaperRecorder.wallpaper = null;
		WallpaperRecorder.cleared = false;
		open(2);
		click(R.id.setwallpaper);
		assertEquals(activity.getString(R.string.zhuomian), ShadowToast.getTextOfLatestToast());

		Bitmap wallpaper = null;
		// Polls for at most 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && wallpaper == null; i++) { // set on a thread of its own
			Thread.sleep(50);
			wallpaper = WallpaperRecorder.wallpaper;
		}
		// Clearing happens before setting, so once a bitmap has arrived the clear flag must
		// already be true.
		assertTrue(WallpaperRecorder.cleared);
		assertNotNull(wallpaper);
		// 50x80 is c.png, the page at pos 2, passed on at its own size.
		assertEquals(50, wallpaper.getWidth());
		assertEquals(80, wallpaper.getHeight());
	}

	@Test
	public void job6_shareOffersAChooserOfSendWithThePictureFile() throws Exception {
		open(1);
		click(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The stream is a file Uri of the shown picture, not a content Uri.
		assertEquals(Uri.fromFile(new File(items.get(1).imagePath)),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}

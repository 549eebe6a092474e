/*
 * Runs the whole app once under Robolectric and prints what it shows. It copies every file under
 * the photos directory into the host's media store, keeping each file's folder relative to that
 * directory. When the ping property is set, it first starts UpdateServer on the proxy port. It
 * then launches MainActivity, runs it for about ten seconds and prints each album from the grid
 * and the texts of every dialog still open.
 */
package com.cyroria.photogallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyroria.photogallery.activity.MainActivity;
import com.cyroria.photogallery.model.ImageBucket;

import java.io.File;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

/**
 * Starts the app in its host, Robolectric:
 * mvn -B test -Dtest=StartApp -Dphotos=DIR [-Dping=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		File photos = new File(System.getProperty("photos"));
		// The same directory serves as the root and as the place to start, so relative paths are
		// measured from it.
		addPictures(photos, photos);
		if (System.getProperty("ping") != null) {
			UpdateServer.start(Integer.getInteger("http.proxyPort"), new File(System.getProperty("ping")));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each round sleeps in real time so that pool and download threads can progress, and then
		// advances the paused main looper by the same time so their posted results run.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		GridView grid = (GridView) activity.findViewById(android.R.id.list);
		// Cast to ImageBucket because the main grid's adapter holds album buckets.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageBucket bucket = (ImageBucket) grid.getAdapter().getItem(i);
			System.out.println("album: " + bucket.bucketName + " (" + bucket.count + ")");
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("dialog:");
				printTexts(dialog.getWindow().getDecorView());
			}
		}
	}

	private static void addPictures(File root, File dir) throws Exception {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				addPictures(root, file);
			} else {
				// The relative path is the parent folder with the root and one separator cut off.
				// Example: root /p and file /p/Trip/a.jpg give "Trip".
				addPicture(file.getParentFile().getAbsolutePath().substring(root.getAbsolutePath().length() + 1), file);
			}
		}
	}

	/** Puts a picture into the host's media store under relativePath, as a camera would. */
	public static Uri addPicture(String relativePath, File picture) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(picture.getName()));
		values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The bytes are written through the uri the store returned, so the store keeps its own
		// copy of the picture.
		try (OutputStream out = resolver.openOutputStream(uri)) {
			out.write(Files.readAllBytes(picture.toPath()));
		}
		return uri;
	}

	private static void printTexts(View view) {
		// Empty texts are skipped; the rest are printed depth first, indented by two spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

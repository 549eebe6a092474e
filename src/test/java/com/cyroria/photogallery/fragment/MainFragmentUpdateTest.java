/*
 * Each test writes an update-server answer for the app's id into a temp file. UpdateServer serves
 * that file on the port named by the system property http.proxyPort. The test then builds
 * MainActivity, whose MainFragment fetches that answer off the main thread. waitFor() polls a
 * fragment field or a dialog while idling the main looper. Dialogs are then read from
 * ShadowDialog: UpdateDialogVerison for an update and UpdateDialogVerison2 for a promotion, while
 * any AlertDialog counts as an interstitial, the kind the InterstitialAd stub shows. MyConfig's ad
 * timing is static, so tearDown() puts it back for the next test.
 */
package com.cyroria.photogallery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.activity.MainActivity;
import com.cyroria.photogallery.dialog.UpdateDialogVerison;
import com.cyroria.photogallery.dialog.UpdateDialogVerison2;
import com.cyroria.photogallery.model.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

/**
 * MainFragment.neiTui() against the stand-in update server: update, promotion and interstitial ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentUpdateTest {
	/**
	 * Single quotes stand for double quotes; start() swaps them and nests the object under the
	 * app's id.
	 */
	private static final String UPDATE = "'status':1,'in_control':0,'update_url':'http://app.example/new.apk'";

	private File ping;
	private UpdateServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		ping = File.createTempFile("ping", ".json");
		// Integer.getInteger returns null when the property is unset, and unboxing that into
		// start's int parameter throws, so the run must set http.proxyPort.
		server = UpdateServer.start(Integer.getInteger("http.proxyPort"), ping);
	}

	@After
	public void tearDown() {
		// the interstitial Timer runs until the view goes: without focus its messages do nothing
		controller.pause();
		server.stop();
		ping.delete();
		// Restores the static interval and last-shown time the tests change, to the same values
		// MyConfigTest resets them to.
		MyConfig.big_ad_interval = 60 * 1000;
		MyConfig.last_time_show_big_ad = 0;
	}

	@Test
	public void updateDialogOpensUpdateUrl() throws Exception {
		start("{" + UPDATE + ",'big_ad_interval':'0'}");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialogVerison);
		assertEquals(controller.get().getString(R.string.update_dialog_title), text(dialog, R.id.tvTitle));
		assertEquals(controller.get().getString(R.string.update_dialog_msg), text(dialog, R.id.tvContent));
		// Cancel only hides the dialog; it is shown again so the enter button can be tried on the
		// same dialog.
		dialog.findViewById(R.id.btnCancelversion).performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.findViewById(R.id.btnEnterversion).performClick();
		assertFalse(dialog.isShowing());
		// Enter must open update_url with an ACTION_VIEW intent.
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://app.example/new.apk"), intent.getData());
		// a big_ad_interval of 0 puts no interstitial up
		Thread.sleep(1500);
		// Runs whatever a timer posted during the sleep, so a shown interstitial would be counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ads());
	}

	@Test
	public void promotionDialogOnlyForAppNotInstalled() throws Exception {
		File png = File.createTempFile("thumb", ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			// The width of 7 is checked later to prove that the icon was loaded from thumb_url.
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String answer = "{'status':1,'in_control':0,'update_url':'','big_ad_interval':'0','neitui_list':[{'headline':'Play',"
				+ "'description':'A game','thumb_url':'" + png.toURI() + "','url':'http://app.example/game','url_scheme':'com.example.game'}]}";
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		// With the url_scheme package installed, the first run must show no promotion, even after
		// ten seconds of looper time.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		MainFragment installed = start(answer);
		waitFor(() -> installed.info != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.game");
		// Pauses the first activity so its timer messages do nothing before a second activity is
		// built on the same server file.
		controller.pause();
		MainFragment fragment = start(answer);
		waitFor(() -> fragment.info != null);
		// The promotion is expected between four and five seconds of looper time after info
		// arrives: none at 4 s, UpdateDialogVerison2 at 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialogVerison2);
		assertEquals("Play", text(dialog, R.id.tvTitle));
		assertEquals("A game", text(dialog, R.id.tvContent));
		ImageView icon = (ImageView) dialog.findViewById(R.id.imgIcon);
		// The thumbnail arrives after the dialog, so this waits rather than asserting at once.
		waitFor(() -> icon.getDrawable() != null);
		assertEquals(7, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		dialog.findViewById(R.id.btnEnterversion2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Uri.parse("http://app.example/game"), shadowOf(controller.get()).getNextStartedActivity().getData());
		png.delete();
	}

	@Test
	public void nothingShowsUnlessStatus1AndNotInControl() throws Exception {
		MainFragment other = start("{'status':2,'in_control':0,'update_url':'http://app.example/new.apk','big_ad_interval':'1'}");
		// Waiting on the parsed field shows that the status 2 answer was read before the
		// in_control case starts.
		waitFor(() -> other.status == 2);
		controller.pause();
		MainFragment control = start("{'status':1,'in_control':1,'update_url':'http://app.example/new.apk','big_ad_interval':'1'}");
		waitFor(() -> control.in_control == 1);
		// The real sleep lets background work finish; idleFor then runs ten seconds of posted
		// delays, and still no dialog may appear.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void interstitialEachIntervalWhileFocused() throws Exception {
		MainFragment fragment = start("{'status':1,'in_control':0,'update_url':'','big_ad_interval':'1'}");
		// An interval of 1 is expected to put up an AlertDialog repeatedly; waitFor gives up after
		// about 10 s without failing, so the assert below reports a timeout.
		waitFor(() -> ads() >= 2);
		assertTrue(ads() >= 2);
		controller.pause();
		// While the activity is paused, the count must not grow over 1.5 s.
		int shown = ads();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ads());
		controller.recreate(); // the timer ends with the old view
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1500);
		// No message with what 20 may still be queued on the old fragment's handlertimer once its
		// view is gone.
		assertFalse(fragment.handlertimer.hasMessages(20));
	}

	private MainFragment start(String answer) throws Exception {
		// Wraps the answer under the app's id and turns single quotes into double ones, so
		// "{'status':2}" becomes {"com.cyroria.photogallery":{"status":2}}. The server reads the
		// file on each request, so rewriting it between starts is enough.
		Files.write(ping.toPath(), ("{'com.cyroria.photogallery':" + answer + "}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity is expected to hold MainFragment in android.R.id.content.
		return (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Lets the background work run and idles the main looper until done (10 s at most). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s; it returns without failing when time runs out
		// and leaves the caller's assertion to report it.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Counts every AlertDialog shown in the test, which are the interstitial placeholders here;
	 * the update and promotion dialogs are other classes.
	 */
	private static int ads() {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				n++;
			}
		}
		return n;
	}
}

/*
 * Checks MyConfig.to_show_big_ad against its static fields big_ad_interval and
 * last_time_show_big_ad. tearDown puts them back to 60 s and 0, because the class is shared by
 * every test.
 */
package com.cyroria.photogallery.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of MyConfig.to_show_big_ad.
 */
@RunWith(RobolectricTestRunner.class)
public class MyConfigTest {

	@After
	public void tearDown() {
		MyConfig.big_ad_interval = 60 * 1000;
		MyConfig.last_time_show_big_ad = 0;
	}

	@Test
	public void firstAfterHalfAnIntervalThenEachInterval() {
		long before = System.currentTimeMillis();
		assertFalse(MyConfig.to_show_big_ad());
		// the first call counts as if the last ad was half an interval ago
		long last = MyConfig.last_time_show_big_ad;
		// With the default interval of 60000 ms, the first call sets the last time to now minus
		// 30000.
		assertTrue(last >= before - 30000 && last <= System.currentTimeMillis() - 30000);
		// Moving it back 30001 ms more makes 60001 ms elapsed, past the interval, so the ad is due
		// and the last time resets to now.
		MyConfig.last_time_show_big_ad = last - 30001;
		assertTrue(MyConfig.to_show_big_ad());
		assertTrue(MyConfig.last_time_show_big_ad >= before);
		assertFalse(MyConfig.to_show_big_ad());
	}

	@Test
	public void intervalOfZeroNeverShows() {
		MyConfig.big_ad_interval = 0;
		// A nonzero last time skips the first-call rule, so only the zero interval decides the
		// result.
		MyConfig.last_time_show_big_ad = 1;
		assertFalse(MyConfig.to_show_big_ad());
	}
}

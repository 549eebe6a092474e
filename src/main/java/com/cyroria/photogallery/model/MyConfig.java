/*
 * Holds app-wide constants, a lazily created shared instance and a static timer that rate-limits a
 * big ad.
 */
package com.cyroria.photogallery.model;

public class MyConfig {
    public static final String packageName="com.cyroria.photogallery";
    public static final String version="1.0";
	private static MyConfig instance = null;

	public MyConfig() {
	}

	public static MyConfig getInstance() {
		if (instance == null) {
			instance = new MyConfig();
		}
		return instance;
	}

	public static long last_time_show_big_ad = 0;

	public static int big_ad_interval = 1 * 60 * 1000;//1分钟，单位毫秒ms


	public static Boolean to_show_big_ad() {
		// The first call backdates the last show by half an interval, so with 60000 ms the first
		// true comes just over 30 s later.
		if (last_time_show_big_ad == 0)
			last_time_show_big_ad = System.currentTimeMillis() - (big_ad_interval / 2);
		// A zero or negative interval turns the ad off; a true result restarts the wait.
		if (big_ad_interval > 0 && System.currentTimeMillis() - last_time_show_big_ad > big_ad_interval) {
			last_time_show_big_ad = System.currentTimeMillis();
			return true;
		}
		return false;
	}
}

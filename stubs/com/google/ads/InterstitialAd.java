/*
 * Stand-in for the old Google AdMob SDK's InterstitialAd (com.google.ads), which no registry
 * serves and no ad service backs here: loading always succeeds, and show() puts up a plain
 * placeholder dialog instead of a full-screen ad.
 */
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private final String adUnitId;
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	/**
	 * The request is ignored and nothing is fetched here; the SDK sends it to the ad network and
	 * may call onFailedToReceiveAd instead.
	 */
	@Override
	public void loadAd(AdRequest request) {
		// reported later on the main thread, to the listener set by then
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		new AlertDialog.Builder(activity)
				.setTitle("Ad")
				.setMessage("Interstitial ad placeholder (" + adUnitId + ")")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

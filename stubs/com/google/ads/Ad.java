/*
 * Stand-in for the old Google AdMob SDK (com.google.ads), which no registry serves:
 * an ad the app can load and show.
 */
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);
}

/*
 * Stand-in for the ad service behind the banner and the interstitial ads. No ad is fetched or
 * shown: it only keeps the state that the game asks for, so that the game's calls run.
 */
package ads;

public class AdStandIn {
	boolean bannerVisible;
	boolean interstitialLoaded;

	public void setBannerVisible(boolean visible) {
		bannerVisible = visible;
	}

	public boolean isBannerVisible() {
		return bannerVisible;
	}

	public void loadInterstitial() {
		interstitialLoaded = true;
	}

	// Shows a loaded interstitial once; false when none was loaded.
	public boolean showInterstitial() {
		boolean shown = interstitialLoaded;
		interstitialLoaded = false;
		return shown;
	}
}

/*
 * Stand-in for the ad service behind the banner and the interstitial ads. No ad is fetched or
 * shown: the game's calls do nothing.
 */
package ads;

public class AdStandIn {
	public void setBannerVisible(boolean visible) {
	}

	public void loadInterstitial() {
	}

	public void showInterstitial() {
	}
}

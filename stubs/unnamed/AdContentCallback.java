// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package unnamed;

/** Told when a full-screen ad is shown and then dismissed. */
public abstract class AdContentCallback {
    public void onAdShown() {
    }

    public void onAdDismissed() {
    }
}

package unnamed;

import android.util.Log;

/** Logs that an interstitial was shown and dismissed; the caller moves on by itself. */
public class MainAdContentCallback extends AdContentCallback {
    public final Object owner;

    public MainAdContentCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShown() {
        // Only logs. Nothing here continues the flow when the ad is shown or closed.
        Log.i("ContentValues", "The ad was shown.");
    }

    @Override
    public void onAdDismissed() {
        Log.i("ContentValues", "The ad was dismissed.");
    }
}

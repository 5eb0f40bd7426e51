// Stand-in for the ads SDK, which is not served here: it lets the app's ad code run and shows no ads.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A blank interstitial: showing it reports at once that it was shown and dismissed. */
public class FullScreenAd {
    public AdContentCallback contentCallback;

    public static void load(Context context, String unitId, AdRequestSpec request,
                            final FullScreenAdLoadCallback callback) {
        if (unitId == null || unitId.isEmpty()) {
            callback.onAdFailedToLoad(new AdLoadFailure(1, "stand-in", "No ad unit id"));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new FullScreenAd());
            }
        });
    }

    public void setContentCallback(AdContentCallback callback) {
        contentCallback = callback;
    }

    public void show(Activity activity) {
        if (contentCallback != null) {
            contentCallback.onAdShown();
            contentCallback.onAdDismissed();
        }
    }
}

package unnamed;

import android.content.Intent;

import ixvetix.multicolorflash.MainActivity;
import ixvetix.multicolorflash.Splash_screen;

/** Once the splash interstitial is dismissed, opens MainActivity and closes the splash. */
public class SplashAdContentCallback extends AdContentCallback {
    public final Splash_screen splash;

    public SplashAdContentCallback(Splash_screen splash) {
        this.splash = splash;
    }

    @Override
    public void onAdDismissed() {
        // The home screen is started before the splash finishes, and only on dismissal.
        splash.startActivity(new Intent(splash, MainActivity.class));
        splash.finish();
    }
}

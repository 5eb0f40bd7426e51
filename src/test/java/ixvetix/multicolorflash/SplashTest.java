/*
 * Checks that the splash screen has created its interstitial after three seconds of main-looper
 * time. Once that flow ends, the splash must start the home MainActivity and finish itself.
 */
package ixvetix.multicolorflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void dismissedSplashAdOpensHomeAndFinishesSplash() {
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        // Advances the paused main looper's clock by 3 s so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(splash.interstitialAd);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

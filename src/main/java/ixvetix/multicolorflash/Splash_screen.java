/*
 * Acts as the launch screen: it starts the ad SDK, begins loading an interstitial, and after three
 * seconds either shows that ad or opens MainActivity and finishes. When an ad is shown, moving on
 * is left to the content callback attached on load. The handler's pending step is cleared in
 * onDestroy, so leaving early never triggers navigation.
 */
package ixvetix.multicolorflash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AdLoadFailure;
import unnamed.AdRequestSpec;
import unnamed.AdsSdk;
import unnamed.FullScreenAd;
import unnamed.FullScreenAdLoadCallback;
import unnamed.InitializationListener;
import unnamed.InitializationResult;
import unnamed.SplashAdContentCallback;

public class Splash_screen extends AppCompatActivity {
    public FullScreenAd interstitialAd;
    /**
     * This is created during construction on the main thread, so posted runnables run on the main
     * looper.
     */
    public Handler handler = new Handler();

    public void loadInterstitialAd() {
        // Create the interstitial ad request for the ad unit id.
        AdRequestSpec.Builder builder = new AdRequestSpec.Builder();
        AdRequestSpec adRequest = new AdRequestSpec(builder);
        FullScreenAd.load(this, getString(R.string.Admob_interstitial), adRequest, new FullScreenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdLoadFailure loadAdError) {
                Log.i("ContentValues", loadAdError.message);
                // With the field null, the delayed step takes the direct path to MainActivity.
                Splash_screen.this.interstitialAd=null;
            }

            @Override
            public void onAdLoaded(Object mInterstitialAd) {
                interstitialAd= (FullScreenAd) mInterstitialAd;
                Log.i("ContentValues", "onAdLoaded");
                // Once the ad is dismissed, SplashAdContentCallback opens MainActivity.
                interstitialAd.setContentCallback(new SplashAdContentCallback(Splash_screen.this));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdsSdk.instance.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationComplete(InitializationResult initializationStatus) {
            }
        });

        loadInterstitialAd();

        // The check runs once, after 3000 ms. An ad that finishes loading later still sets the
        // field, but it is never shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On this path the activity is not finished here; the content callback handles
                // leaving.
                if (interstitialAd != null) {
                    interstitialAd.show(Splash_screen.this);
                } else {
                    Splash_screen.this.startActivity(new Intent(Splash_screen.this, MainActivity.class));
                    Splash_screen.this.finish();
                }
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        // Leaving before the three seconds cancels the pending step.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

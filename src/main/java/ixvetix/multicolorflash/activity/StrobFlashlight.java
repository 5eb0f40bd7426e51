/*
 * Strobes the camera torch. A toggle starts a loop on a main-thread Handler that alternates
 * turnOnTorch and turnOffTorch and then reposts itself. The Camera is opened lazily on the first
 * torch-on and released when blinking stops (after a delay), when the preview surface is
 * destroyed, or on stop. lightOn, handler and camera are shared between the loop and the lifecycle
 * callbacks, and all of them run on the main thread. A banner ad is also loaded into the ad
 * container once the layout is set.
 */
package ixvetix.multicolorflash.activity;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import java.io.IOException;

import ixvetix.multicolorflash.R;

import unnamed.InitializationListener;
import unnamed.InitializationResult;
import unnamed.AdsSdk;
import unnamed.AdRequestSpec;
import unnamed.BannerSize;

public class StrobFlashlight extends AppCompatActivity implements SurfaceHolder.Callback {
    public AdView adView;
    public FrameLayout adContainer;
    /**
     * Each torch phase lasts blinkInterval * 100 ms. onCreate loads it from
     * "offTimeValueFlashlight" with a default of 4, which gives 400 ms on and 400 ms off.
     */
    public int blinkInterval = 50;
    public Runnable blinkRunnable;
    public Boolean blinking;
    public ToggleButton blinkToggle;
    public Camera camera;
    public Camera.Parameters cameraParams;
    public Handler handler;
    public Boolean lightOn;
    public SharedPreferences prefs;
    /**
     * Delay in ms before a scheduled releaseCamera runs; onCreate sets it to 500.
     */
    public int restartDelay;
    public SurfaceHolder previewHolder;
    public SurfaceView previewView;

    /**
     * Because lightOn starts true, the first pass lights the torch. Each pass then flips lightOn
     * and reposts itself, so the loop runs until its callbacks are removed.
     */
    public class BlinkTask implements Runnable {
        public void run() {
            if (StrobFlashlight.this.lightOn) {
                StrobFlashlight.this.turnOnTorch();
            } else {
                StrobFlashlight.this.turnOffTorch();
            }
            StrobFlashlight.this.lightOn = !StrobFlashlight.this.lightOn;
            StrobFlashlight.this.handler.postDelayed(this, StrobFlashlight.this.blinkInterval * 100);
        }
    }

    public class CameraReleaseTask implements Runnable {
        public void run() {
            StrobFlashlight.this.releaseCamera();
        }
    }

    /**
     * Unchecking stops the loop and turns the torch off. Checking starts the loop only when the
     * device reports a flash.
     */
    public class FlashSwitchListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                StrobFlashlight.this.blinking = false;
                StrobFlashlight.this.stopBlinking();
            } else if (StrobFlashlight.this.hasFlash()) {
                StrobFlashlight.this.startBlinking();
            }
        }
    }

    /**
     * Nulling camera lets turnOnTorch open it again and makes later scheduled releases do nothing.
     */
    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Each call posts its own release, so onPause followed by onStop schedules two; the null check
     * in releaseCamera makes the second one do nothing.
     */
    public void scheduleCameraRelease() {
        new Handler().postDelayed(new CameraReleaseTask(), this.restartDelay);
    }

    public Boolean hasFlash() {
        return getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    /**
     * Builds a fresh AdView, replaces whatever the container held, and sizes the banner to the
     * full display width in dp: 1080 px at density 2.625 gives 411 dp.
     */
    public final void loadBannerAd() {
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.Admob_banner));
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.adView);
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Banner width in dp
        this.adView.setAdSize(BannerSize.forWidth(this, (int) (adWidthPixels / density)));
        this.adView.loadAd(new AdRequestSpec(new AdRequestSpec.Builder()));
    }

    /**
     * Removing the old runnable first keeps only one loop; otherwise a second loop would toggle
     * the torch alongside the first. lightOn is not reset, so a restart resumes at whichever
     * on/off phase it stopped in.
     */
    public void startBlinking() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.blinkRunnable);
        }
        this.blinkRunnable = new BlinkTask();
        this.handler = new Handler();
        this.handler.post(this.blinkRunnable);
    }

    /** Ends the cycle, forces the torch off and releases the camera after restartDelay. */
    public void stopBlinking() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.blinkRunnable);
        }
        turnOffTorch();
        scheduleCameraRelease();
    }

    /**
     * Does nothing when no camera is open or the flash mode is not "torch". After switching the
     * mode to "off", it attaches a new SurfaceTexture and restarts the preview, and it ignores any
     * exception.
     */
    public void turnOffTorch() {
        if (this.camera != null) {
            try {
                this.cameraParams = this.camera.getParameters();
                if (this.cameraParams.getFlashMode().equals("torch")) {
                    this.cameraParams.setFlashMode("off");
                    this.camera.setParameters(this.cameraParams);
                    this.camera.setPreviewTexture(new SurfaceTexture(0));
                    this.camera.startPreview();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the default camera on first use and attaches it to previewHolder; an IOException at
     * that step is only logged. Any other exception, including a failed open, is swallowed, so the
     * loop keeps running with the torch dark.
     */
    public void turnOnTorch() {
        try {
            if (hasFlash()) {
                if (this.camera == null) {
                    this.camera = Camera.open();
                    try {
                        this.camera.setPreviewDisplay(this.previewHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("FlashlightActivity", e.toString());
                        Log.i("FlashlightActivity", e.getMessage());
                    }
                    this.camera.startPreview();
                }
                this.cameraParams = this.camera.getParameters();
                this.cameraParams.setFlashMode("torch");
                this.camera.setParameters(this.cameraParams);
                this.camera.setPreviewTexture(new SurfaceTexture(0));
                this.camera.startPreview();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Stops the loop and schedules the camera release before the default back handling runs.
     */
    public void onBackPressed() {
        stopBlinking();
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strob_flashlight);
        this.prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        this.blinkToggle = findViewById(R.id.blinklight);
        this.lightOn = true;
        this.prefs.getInt("onTimeValueFlashlight", 3);
        this.blinkInterval = this.prefs.getInt("offTimeValueFlashlight", 4);
        this.restartDelay = 500;
        this.previewView = findViewById(R.id.surface_view);
        this.previewHolder = this.previewView.getHolder();
        this.previewHolder.addCallback(this);
        this.blinkToggle.setOnCheckedChangeListener(new FlashSwitchListener());
        // Initialises the ads SDK with an empty completion listener. The banner load is posted to
        // the container, so it runs after onCreate returns.
        AdsSdk.instance.initialize(this, new InitializationListener() {
            public void onInitializationComplete(InitializationResult status) {
            }
        });
        this.adContainer = findViewById(R.id.ad_view_container);
        this.adContainer.post(new Runnable() {
            public void run() {
                loadBannerAd();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // The cycle stops while the screen is away, so the released camera is not reopened.
        stopBlinking();
    }

    /**
     * Restarts blinking when the toggle is still checked, undoing the stop made in onPause.
     */
    public void onResume() {
        super.onResume();
        if (this.blinkToggle.isChecked()) {
            startBlinking();
        }
    }

    public void onStop() {
        scheduleCameraRelease();
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    /**
     * Removes this callback, then stops the preview and releases the camera directly. Nulling
     * camera lets a later turnOnTorch reopen it and makes releaseCamera skip it.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.previewView.getHolder().removeCallback(this);
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }
}

/*
 * Blinks the camera torch when the button is pressed. The click checks the flash feature, resets
 * step and posts BlinkTask, which reposts itself every blinkTime ms and alternates turnOnTorch and
 * turnOffTorch. When the count is reached, the task releases the camera. The camera opens on the
 * first turnOnTorch and stays in the field until releaseCamera. The count and time are read under
 * noofblinkss and blinktimes.
 */
package ixvetix.multicolorflash.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

/** Tries the SMS alert: blinks the torch its saved number of times with its saved blink time. */
public class Flashtest_Check extends AppCompatActivity {
    public int blinkCount = 3;
    public int blinkTime = 300;
    public Runnable blinkRunnable;
    public Camera camera;
    public Camera.Parameters cameraParams;
    public Handler handler;
    public SharedPreferences prefs;
    public int step;
    public Button testButton;

    /** Even steps turn the torch on, odd ones off; after the last off it releases the camera. */
    public class BlinkTask implements Runnable {
        public void run() {
            // For example, with a count of 3 and 300 ms: on at 0, off at 300, on at 600, off at
            // 900, on at 1200, off at 1500, and release at 1800 with no further post.
            if (step == blinkCount * 2) {
                releaseCamera();
                return;
            }
            if (step % 2 == 0) {
                turnOnTorch();
            } else {
                turnOffTorch();
            }
            step++;
            handler.postDelayed(this, blinkTime);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_test);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.blinkCount = this.prefs.getInt("noofblinkss", 3);
        this.blinkTime = this.prefs.getInt("blinktimes", 300);
        this.handler = new Handler();
        this.blinkRunnable = new BlinkTask();
        this.testButton = findViewById(R.id.btn_flashtest);
        this.testButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!hasFlash()) {
                    Toast.makeText(Flashtest_Check.this, R.string.no_LED_flash, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Removing a queued run before resetting step keeps a second press from running
                // two loops on one counter.
                handler.removeCallbacks(blinkRunnable);
                step = 0;
                handler.post(blinkRunnable);
            }
        });
    }

    public boolean hasFlash() {
        return getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }

    public void releaseCamera() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    public void turnOffTorch() {
        if (this.camera != null) {
            try {
                this.cameraParams = this.camera.getParameters();
                // Does nothing unless the torch mode is set, and errors are ignored.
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

    public void turnOnTorch() {
        try {
            // The camera opens once and is reused for every on step. If opening fails, the
            // exception is ignored, the camera stays null and the next on step tries again.
            if (this.camera == null) {
                this.camera = Camera.open();
                this.camera.startPreview();
            }
            this.cameraParams = this.camera.getParameters();
            this.cameraParams.setFlashMode("torch");
            this.camera.setParameters(this.cameraParams);
            this.camera.setPreviewTexture(new SurfaceTexture(0));
            this.camera.startPreview();
        } catch (Exception e) {
        }
    }

    public void onBackPressed() {
        // The loop is cancelled first, so no pending step reopens the camera after it is released.
        this.handler.removeCallbacks(this.blinkRunnable);
        turnOffTorch();
        releaseCamera();
        startActivity(new Intent(this, flash_options.class));
        finish();
    }
}

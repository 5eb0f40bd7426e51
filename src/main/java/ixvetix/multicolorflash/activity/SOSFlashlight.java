package ixvetix.multicolorflash.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

public class SOSFlashlight extends AppCompatActivity implements View.OnClickListener {
    public Camera camera;
    /**
     * Created with the activity on the main thread, so the blink steps run there.
     */
    public Handler handler = new Handler();
    public Runnable blinkTask = new SosBlinkTask();
    /**
     * Never reset, so each instance walks the pattern once.
     */
    public int pattern_count;
    // Durations in ms of each dark/lit phase of the SOS signal, sent four times: SOSScreenlight's pattern
    public int[] pattern = SOSScreenlight.pattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosflashlight);
        findViewById(R.id.turn_off_sos_flashlight).setOnClickListener(this);
        handler.post(blinkTask);
    }

    @Override
    public void onClick(View v) {
        stopSos();
        finish();
    }

    @Override
    public void onBackPressed() {
        stopSos();
        // Stops the blinking and releases the camera before the default back handling finishes the
        // activity.
        super.onBackPressed();
    }

    public void stopSos() {
        // Pending steps are removed first, so none turns the torch back on after the release.
        handler.removeCallbacks(blinkTask);
        turnTorchOff();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void turnTorchOn() {
        try {
            if (camera == null)
                camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode("torch");
            camera.setParameters(params);
            // The flash mode takes effect only while a preview runs.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    public void turnTorchOff() {
        // Only resets the flash mode; unlike turnTorchOn it leaves the preview as it is.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode("off");
            camera.setParameters(params);
        }
    }

    /**
     * Walks the pattern once: even phases are dark, odd ones lit, each held for its duration.
     * After the last one the torch is switched off and the camera released.
     */
    public class SosBlinkTask implements Runnable {
        public void run() {
            // Reached once the last phase's duration has passed.
            if (pattern_count == pattern.length) {
                stopSos();
                return;
            }
            if (pattern_count % 2 == 1)
                turnTorchOn();
            else
                turnTorchOff();
            // Post-increment: the delay is the duration of the phase just set, then the index
            // moves on.
            handler.postDelayed(this, pattern[pattern_count++]);
        }
    }
}

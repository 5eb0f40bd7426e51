package ixvetix.multicolorflash.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

public class SOSScreenlight extends AppCompatActivity implements View.OnClickListener {

    public Boolean running, dark;
    public RelativeLayout layout;
    public Button stopButton;
    public int pattern_count;
    // Durations in ms of each light/dark phase of the SOS signal
    public static int[] pattern = {900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 900, 300, 300, 300, 300, 300, 900,
            900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300,
            300, 300, 900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300};

    public void initViews() {
        running = false;
        dark = true;
        pattern_count = 0;

        layout = findViewById(R.id.activity_sosscreenlight);
        stopButton = findViewById(R.id.turn_off_sos_screenlight);
        stopButton.setText(getResources().getString(R.string.screenlight_stop_button));
    }

    /**
     * True when either the back or the home key is not a physical key, i.e. the device uses
     * on-screen navigation.
     */
    public boolean lacksHardwareKeys() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_sos_screenlight:
                finish();
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosscreenlight);
        getSharedPreferences("Settings", MODE_PRIVATE);
        initViews();
        stopButton.setOnClickListener(this);
        this.running = true;
        this.dark = true;
        // The flags are set before the thread starts because SosBlinkTask reads running and
        // dark on its first loop pass.
        new Thread(new SosBlinkTask()).start();
    }

    public void onDestroy() {
        super.onDestroy();
        // Stop or back ends the blink thread after its current phase.
        running = false;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && lacksHardwareKeys()) {
            getWindow().getDecorView().setSystemUiVisibility(StrobScreenlight.IMMERSIVE_FLAGS);
        }
    }

    /**
     * Runs on a background thread and walks the pattern once: each entry is how long the current
     * light or dark phase lasts before dark flips. It stops after the last entry, on
     * interrupt or once onDestroy clears running, and resets pattern_count to 0 only at the end.
     */
    public class SosBlinkTask implements Runnable {
        public void run() {
            while (running) {
                updateBackground();
                try {
                    // The index is advanced only after the sleep, so phase n is drawn with the
                    // colour set just before and held for pattern[n] ms.
                    Thread.sleep(pattern[pattern_count]);
                } catch (InterruptedException e) {
                    running = false;
                }
                dark = !dark;
                if (pattern_count < pattern.length - 1) {
                    pattern_count++;
                } else {
                    // Reaching the final entry ends the loop rather than wrapping, so the signal
                    // plays through once per activity start.
                    running = false;
                    pattern_count = 0;
                }
            }
        }
    }

    /**
     * Must run on the UI thread because it touches layout; dark paints black, otherwise white.
     */
    public class ColorFlashTask implements Runnable {
        public void run() {
            if (dark) {
                layout.setBackgroundColor(Color.BLACK);
            } else {
                layout.setBackgroundColor(Color.WHITE);
            }
        }
    }

    public void updateBackground() {
        runOnUiThread(new ColorFlashTask());
    }
}

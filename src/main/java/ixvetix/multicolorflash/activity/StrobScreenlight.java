/*
 * Full-screen strobe that flips the layout background between white and black until the user
 * leaves. onCreate starts a loop on a main-thread Handler. Each StrobTask run asks
 * scheduleFlashToggle to run a ToggleTask on the UI thread, then reposts itself after offTime *
 * 100 ms. ToggleTask reads and flips lightOn, the phase shared across runs. The loop ends when the
 * turn-off button removes the callback and finishes, or in onDestroy; immersive full screen is
 * applied on focus only on devices missing a back or home key.
 */
package ixvetix.multicolorflash.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

public class StrobScreenlight extends AppCompatActivity implements View.OnClickListener {

    /** Sticky immersive full screen, shared by the screen lights: both system bars hidden. */
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

    /**
     * The delay unit is tenths of a second: StrobTask waits offTime * 100 ms, so the stored
     * default 4 gives 400 ms per half cycle.
     */
    public int offTime = 50;
    public Button turnOffButton;

    public SharedPreferences prefs;
    public RelativeLayout layout;

    /**
     * Current phase: true once the background is white; ToggleTask uses it to pick the next
     * colour.
     */
    public Boolean lightOn;

    public Handler handler;
    public Runnable flashRunnable;


    public void scheduleFlashToggle() {
        this.runOnUiThread(new ToggleTask());
    }

    /**
     * True when either the back key or the home key is absent, so only a device with both keys
     * skips immersive mode.
     */
    public boolean lacksHardwareKeys() {
        return !(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK))
                || !(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Removing the callback before finish stops the reposting loop, so no toggle runs on the
        // closing screen.
        if (v.getId() == R.id.turn_off_strob_screenlight) {
            if (handler != null) {
                handler.removeCallbacks(flashRunnable);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strob_screenlight);


        prefs = getSharedPreferences("Settings", MODE_PRIVATE);

        if (handler != null) {
            handler.removeCallbacks(flashRunnable);
        }
        flashRunnable = new StrobTask();
        handler = new Handler();
        // The posted task runs only after onCreate returns, so layout and lightOn, assigned below,
        // are already set when the first toggle runs.
        handler.post(flashRunnable);

        prefs.getInt("onTimeValueScreenlight", 3);
        // Read after the post but before any run, so the very first delay already uses the stored
        // value.
        offTime = prefs.getInt("offTimeValueScreenlight", 4);
        lightOn = false;


        layout = findViewById(R.id.activity_strobscreenlight);
        turnOffButton = findViewById(R.id.turn_off_strob_screenlight);
        turnOffButton.setOnClickListener(this);

    }


    // flash effect
    public class ToggleTask implements Runnable {


        @Override
        public void run() {

            if (lightOn) {

                layout.setBackgroundColor(Color.BLACK);

                lightOn = false;
            } else {
                layout.setBackgroundColor(Color.WHITE);

                lightOn = true;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving by back ends the loop too.
        handler.removeCallbacks(flashRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();

    }




    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // hide status bar & navigation bar
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain so the bars are hidden again each time the window comes
        // back into focus.
        if (hasFocus && lacksHardwareKeys()) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    // looper class to handle flash effect
    public class StrobTask implements Runnable {

        @Override
        public void run() {

            // Toggles first, then schedules the next run on the same handler. onDestroy and the
            // button remove this runnable by identity, so it must repost itself rather than a new
            // instance.
            scheduleFlashToggle();

            handler.postDelayed(this, offTime * 100);
        }
    }
}

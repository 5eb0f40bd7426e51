/*
 * Keeps the current colour in redOn, which PoliceTask reads and flips on each run before reposting
 * itself on handler. onCreate posts the first run, and stop removes the pending one before opening
 * Flashlight.
 */
package ixvetix.multicolorflash.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

/**
 * Police light: a handler loop flips the layout between red and blue, as StrobScreenlight does with
 * black and white, until the turn-off button or back reopens Flashlight.
 */
public class PoliceScreenlight extends AppCompatActivity implements View.OnClickListener {

    public Button turnOffButton;
    public RelativeLayout layout;
    public Boolean redOn;
    public Handler handler;
    public Runnable flashRunnable;

    /**
     * Removing the pending run first stops the loop from posting again after the screen finishes.
     */
    public void stop() {
        handler.removeCallbacks(flashRunnable);
        startActivity(new Intent(this, Flashlight.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        stop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.turn_off_police_screenlight) {
            stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_screenlight);
        // Starts false, so the first run paints red at once, and blue follows.
        redOn = false;
        layout = findViewById(R.id.activity_policescreenlight);
        turnOffButton = findViewById(R.id.turn_off_police_screenlight);
        turnOffButton.setOnClickListener(this);
        flashRunnable = new PoliceTask();
        handler = new Handler();
        handler.post(flashRunnable);
    }

    public class PoliceTask implements Runnable {
        @Override
        public void run() {
            // redOn false paints red and sets it true; the next run paints blue and sets it false.
            layout.setBackgroundColor(redOn ? Color.BLUE : Color.RED);
            redOn = !redOn;
            // Each colour is held 500 ms.
            handler.postDelayed(this, 500);
        }
    }
}

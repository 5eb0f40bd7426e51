/*
 * Shows a full-screen coloured light that the user steers by swiping: horizontal swipes step
 * through the colorArray resource, and vertical swipes raise or lower window brightness in 0.1
 * steps. Each colour change is written to the "Settings" preferences under "Color", and
 * restoreBrightness reads it back after dimScreen has blacked out the screen. onCreate must run
 * first, because it builds the preferences editor, the colour list and the ShakeDetector that the
 * other methods use. The accelerometer and, when enabled, the proximity sensor feed that same
 * ShakeDetector; both are registered in onResume and removed in onPause.
 */
package ixvetix.multicolorflash.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import ixvetix.multicolorflash.R;

import unnamed.ScreenlightShakeCallback;
import unnamed.ShakeDetector;

public class Screenlight extends AppCompatActivity implements View.OnClickListener {
    public Button turnOffButton;
    public String[] colors;
    /**
     * Index into colors. onCreate sets it to colors.length, one past the end, so the first swipe
     * back lands on the last colour.
     */
    public int colorIndex;
    public Handler handler;
    public ImageView handOne;
    public ImageView handTwo;
    public long lastShakeTime;
    public Boolean paused;
    public Boolean shakeLightOn;
    public Boolean shakeRegistered;
    public int shakePauseMs;
    public int shakeDelay;
    public ShakeDetector shakeDetector;
    public SensorManager sensorManager;
    public long startTime;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public RelativeLayout rootLayout;
    /**
     * Touch-down coordinates are recorded on ACTION_DOWN and compared with the touch-up ones on
     * ACTION_UP to classify a swipe.
     */
    public float touchDownX;
    public float touchDownY;
    public float touchUpX;
    public float touchUpY;
    /**
     * Window brightness from 0.0 to 1.0, changed only by vertical swipes. It starts at the field
     * default of 0, so the first downward swipe sets it to 0.1.
     */
    public float brightness;
    /**
     * Set to true by registerProximity and cleared by unregisterShake.
     */
    public Boolean proximityOn;

    /**
     * Steps back one colour and saves it under "Color" so restoreBrightness can repaint it later.
     * At index 0 it wraps to the last colour.
     */
    public void previousColor() {
        if (this.colorIndex > 0) {
            this.colorIndex--;
            this.rootLayout.setBackgroundColor(Color.parseColor(this.colors[this.colorIndex]));
            this.prefsEditor.remove("Color");
            this.prefsEditor.putInt("Color", Color.parseColor(this.colors[this.colorIndex]));
            // commit writes synchronously, so the colour is already saved when restoreBrightness
            // later reads it.
            this.prefsEditor.commit();
            return;
        }
        this.colorIndex = this.colors.length - 1;
        this.rootLayout.setBackgroundColor(Color.parseColor(this.colors[this.colors.length - 1]));
        this.prefsEditor.remove("Color");
        this.prefsEditor.putInt("Color", Color.parseColor(this.colors[this.colors.length - 1]));
        this.prefsEditor.commit();
    }

    /**
     * Steps forward one colour and saves it under "Color" in the same way as previousColor. At or
     * past the last index it repaints the last colour and leaves colorIndex unchanged, so right
     * swipes stop at the end instead of wrapping.
     */
    public void nextColor() {
        if (this.colorIndex < this.colors.length - 1) {
            this.colorIndex++;
            this.rootLayout.setBackgroundColor(Color.parseColor(this.colors[this.colorIndex]));
            this.prefsEditor.remove("Color");
            this.prefsEditor.putInt("Color", Color.parseColor(this.colors[this.colorIndex]));
            this.prefsEditor.commit();
            return;
        }
        this.rootLayout.setBackgroundColor(Color.parseColor(this.colors[this.colors.length - 1]));
        this.prefsEditor.remove("Color");
        this.prefsEditor.putInt("Color", Color.parseColor(this.colors[this.colors.length - 1]));
        this.prefsEditor.commit();
    }

    /**
     * True when the device reports no back key or no home key; onWindowFocusChanged then switches
     * to immersive mode.
     */
    public boolean lacksHardwareKeys() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    public void registerProximity() {
        // It shares the same listener as the shake sensor.
        this.sensorManager.registerListener(this.shakeDetector,
                this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        this.proximityOn = true;
    }

    /**
     * unregisterListener with only the listener removes it from every sensor. This stops both
     * accelerometer and proximity events, which is why proximityOn is cleared here.
     */
    public void unregisterShake() {
        this.sensorManager.unregisterListener(this.shakeDetector);
        this.proximityOn = false;
    }

    /**
     * Uses SENSOR_DELAY_UI, a faster rate than the SENSOR_DELAY_NORMAL used for proximity.
     */
    public void registerShake() {
        this.sensorManager.registerListener(this.shakeDetector,
                this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Sets window brightness to 0 and paints the background black. The saved "Color" is left
     * untouched, so restoreBrightness can bring it back.
     */
    public void dimScreen() {
        WindowManager.LayoutParams attribute = getWindow().getAttributes();
        attribute.screenBrightness = 0.0f;
        getWindow().setAttributes(attribute);
        this.rootLayout.setBackgroundColor(Color.BLACK);
    }

    /**
     * Returns the window to full brightness and repaints the saved colour.
     */
    public void restoreBrightness() {
        WindowManager.LayoutParams attribute = getWindow().getAttributes();
        attribute.screenBrightness = 1.0f;
        getWindow().setAttributes(attribute);
        // Falls back to white when no colour has been saved yet.
        this.rootLayout.setBackgroundColor(this.prefs.getInt("Color", Color.WHITE));
    }

    /**
     * Stops sensor events before leaving for Flashlight; finish removes this screen from the back
     * stack.
     */
    public void onBackPressed() {
        unregisterShake();
        startActivity(new Intent(this, Flashlight.class));
        finish();
    }

    /**
     * Only the turn_off button is handled: it opens Flashlight and finishes. Sensors are then
     * removed by onPause.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off:
                startActivity(new Intent(this, Flashlight.class));
                finish();
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenlight);
        this.prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.paused = false;
        this.shakeLightOn = false;
        // Both values are stored as text and parsed here. Integer.parseInt throws
        // NumberFormatException when a stored value is not a whole number, which would stop
        // onCreate.
        this.shakePauseMs = Integer.parseInt(this.prefs.getString("ShakePausaValue", "2000"));
        this.shakeDelay = Integer.parseInt(this.prefs.getString("DelayValue", "2000"));
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        this.rootLayout = findViewById(R.id.activity_screenlight);
        this.turnOffButton = findViewById(R.id.turn_off);
        this.turnOffButton.setAlpha(0.5f);
        this.shakeDetector = new ShakeDetector();
        // Sets the shake threshold from preferences, or 30 when none is saved.
        this.shakeDetector.shakeSpeed = this.prefs.getInt("ShakeSpeed", 30);
        this.colors = getResources().getStringArray(R.array.colorArray);
        this.colorIndex = this.colors.length;
        this.lastShakeTime = Calendar.getInstance().getTimeInMillis();
        this.handTwo = findViewById(R.id.handtwo);
        this.handOne = findViewById(R.id.handone);
        Animation zoomin_zoomout = AnimationUtils.loadAnimation(this, R.anim.zoominout);
        Animation blink_animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        this.handOne.startAnimation(zoomin_zoomout);
        this.handTwo.startAnimation(blink_animation);
        this.turnOffButton.setOnClickListener(this);
        // The callback is given this activity, and it is attached only after every field above has
        // been initialised.
        this.shakeDetector.callback = new ScreenlightShakeCallback(this);
    }

    public void onPause() {
        unregisterShake();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Shake defaults to on. When it is off, unregisterShake also drops any proximity
        // registration, but proximity is registered again below when its own setting is on.
        if (this.prefs.getBoolean("Shake", true)) {
            registerShake();
        } else {
            unregisterShake();
        }
        if (this.prefs.getBoolean("Proximity", true)) {
            registerProximity();
        }
    }

    /**
     * Blacks out the screen and drops brightness to 0 whenever the activity leaves view.
     */
    public void onStop() {
        dimScreen();
        super.onStop();
    }

    /**
     * Acts on swipes of more than 100 px between down and up. The horizontal tests come first, so
     * a diagonal swipe of more than 100 px across changes colour and never brightness. For
     * example, down at (50,50) and up at (200,300) calls nextColor.
     */
    public boolean onTouchEvent(MotionEvent tEvent) {
        switch (tEvent.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                this.touchUpX = tEvent.getX();
                this.touchUpY = tEvent.getY();
                // Horizontal swipes change the color, vertical swipes the brightness
                if (this.touchDownX < this.touchUpX && this.touchUpX - this.touchDownX > 100.0f) {
                    nextColor();
                } else if (this.touchDownX > this.touchUpX && this.touchDownX - this.touchUpX > 100.0f) {
                    previousColor();
                } else if (this.touchDownY < this.touchUpY && this.touchUpY - this.touchDownY > 100.0f) {
                    // A downward swipe raises brightness: below 0.9 it adds 0.1, so 0.85 becomes
                    // 0.95, and otherwise it clamps to 1.0.
                    if (((double) this.brightness) < 0.9d) {
                        this.brightness = (float) (((double) this.brightness) + 0.1d);
                        WindowManager.LayoutParams attribute = getWindow().getAttributes();
                        attribute.screenBrightness = this.brightness;
                        getWindow().setAttributes(attribute);
                    } else {
                        this.brightness = 1.0f;
                        WindowManager.LayoutParams attribute2 = getWindow().getAttributes();
                        attribute2.screenBrightness = this.brightness;
                        getWindow().setAttributes(attribute2);
                    }
                } else if (this.touchDownY > this.touchUpY && this.touchDownY - this.touchUpY > 100.0f) {
                    // An upward swipe lowers brightness: above 0.1 it subtracts 0.1, and otherwise
                    // it sets 0. For example, 0.15 becomes about 0.05 and then 0.
                    if (((double) this.brightness) > 0.1d) {
                        this.brightness = (float) (((double) this.brightness) - 0.1d);
                        WindowManager.LayoutParams attribute3 = getWindow().getAttributes();
                        attribute3.screenBrightness = this.brightness;
                        getWindow().setAttributes(attribute3);
                    } else {
                        this.brightness = 0.0f;
                        WindowManager.LayoutParams attribute4 = getWindow().getAttributes();
                        attribute4.screenBrightness = this.brightness;
                        getWindow().setAttributes(attribute4);
                    }
                }
                findViewById(R.id.activity_screenlight).invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = tEvent.getX();
                this.touchDownY = tEvent.getY();
                break;
        }
        return super.onTouchEvent(tEvent);
    }

    /**
     * Reapplies StrobScreenlight.IMMERSIVE_FLAGS every time focus returns, but only on devices
     * missing a back or home key.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && lacksHardwareKeys()) {
            getWindow().getDecorView().setSystemUiVisibility(StrobScreenlight.IMMERSIVE_FLAGS);
        }
    }
}

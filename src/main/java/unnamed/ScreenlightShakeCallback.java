package unnamed;

import java.util.Calendar;

import ixvetix.multicolorflash.activity.Screenlight;

/**
 * Screenlight's counterpart of Flashlight.ShakeListener: a shake past the pause switches the screen
 * between lit and dimmed; near lights it and far dims it.
 */
public class ScreenlightShakeCallback implements ShakeDetector.MotionCallback {
    public Screenlight screenlight;

    public ScreenlightShakeCallback(Screenlight screenlight) {
        this.screenlight = screenlight;
    }

    @Override
    public void onProximityOff() {
        // Proximity only acts while not paused and while "Proximity" is on, which defaults to
        // true.
        if (!screenlight.paused && screenlight.prefs.getBoolean("Proximity", true)) {
            screenlight.dimScreen();
        }
    }

    @Override
    public void onProximityOn() {
        if (!screenlight.paused && screenlight.prefs.getBoolean("Proximity", true)) {
            screenlight.restoreBrightness();
        }
    }

    @Override
    public void onShake() {
        // lastShakeTime is set from Calendar in Screenlight.onCreate, so the same clock is used here.
        long time = Calendar.getInstance().getTimeInMillis();
        // Shakes within shakePauseMs of the last accepted one are ignored. The time is recorded
        // even when "Shake" is off.
        if (time - screenlight.lastShakeTime >= screenlight.shakePauseMs) {
            screenlight.lastShakeTime = time;
            if (screenlight.prefs.getBoolean("Shake", true)) {
                // Each accepted shake flips shakeLightOn and then dims or restores to match.
                if (screenlight.shakeLightOn) {
                    screenlight.shakeLightOn = false;
                    screenlight.dimScreen();
                    return;
                }
                screenlight.shakeLightOn = true;
                screenlight.restoreBrightness();
            }
        }
    }
}

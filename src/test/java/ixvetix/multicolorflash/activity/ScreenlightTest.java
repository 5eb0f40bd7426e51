/*
 * Robolectric tests for the screen-light activities: they feed in swipes, clicks, sensor events
 * and time, then read back the root view's background colour, the window's screenBrightness, the
 * saved "Color" preference and the next started activity. The swipe, strobe and police checks run
 * on the paused main-looper clock through idle, so their timings are exact. The shake and SOS
 * checks also need real time to pass, so they sleep the thread or poll with waitFor, and their
 * time checks allow a margin.
 */
package ixvetix.multicolorflash.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import ixvetix.multicolorflash.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenlightTest {
    /**
     * Casts the background to ColorDrawable, so it throws if a view has no background or another
     * drawable; for that reason, the SOS test's wait checks for a null background first.
     */
    static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Sends only a down and an up event, both at event time 0 with no move between them, so the
     * activity can judge the swipe only by where it starts and ends.
     */
    static void swipe(Activity a, float x0, float y0, float x1, float y1) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Moves the paused main-looper clock forward by ms and runs each task due in that span; no
     * real time passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each started activity is
     * checked once.
     */
    static void assertOpened(Activity a, Class<?> target) {
        assertTrue(a.isFinishing());
        assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipesStepColoursAndBrightness() {
        Screenlight a = Robolectric.buildActivity(Screenlight.class).setup().get();
        View root = a.findViewById(R.id.activity_screenlight);
        String[] c = a.colors;
        int last = c.length - 1;
        swipe(a, 50, 100, 150, 100); // exactly 100 px: no step
        assertEquals(Color.WHITE, bg(root));
        swipe(a, 50, 100, 200, 100); // from the start index: the last colour
        assertEquals(Color.parseColor(c[last]), bg(root));
        // Each leftward swipe of 150 px steps one index down; the loop runs last + 1 times and
        // ends showing c[0].
        for (int i = last; i >= 0; i--) {
            swipe(a, 200, 100, 50, 100);
            assertEquals(Color.parseColor(c[i]), bg(root));
        }
        // The shown colour is saved at once as its int value under "Color".
        assertEquals(Color.parseColor(c[0]), a.prefs.getInt("Color", 0));
        swipe(a, 200, 100, 50, 100); // wraps to the last colour, then steps back from it
        assertEquals(Color.parseColor(c[last]), bg(root));
        swipe(a, 200, 100, 50, 100);
        assertEquals(Color.parseColor(c[last - 1]), bg(root));
        assertEquals(Color.parseColor(c[last - 1]), a.prefs.getInt("Color", 0));

        // A 250 px downward swipe raises brightness by 0.1 from 0. Twelve swipes in all would
        // reach 1.2, so the check at 1.0 shows a cap. Eleven upward swipes from 1.0 would reach
        // -0.1, so 0.0 shows the floor.
        swipe(a, 100, 50, 100, 300);
        assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        for (int i = 0; i < 11; i++) swipe(a, 100, 50, 100, 300);
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0);
        for (int i = 0; i < 11; i++) swipe(a, 100, 300, 100, 50);
        assertEquals(0.0f, a.getWindow().getAttributes().screenBrightness, 0);

        // Both the off button and Back finish the activity and open Flashlight; b is a fresh
        // instance because a is already finishing.
        a.findViewById(R.id.turn_off).performClick();
        assertOpened(a, Flashlight.class);
        Screenlight b = Robolectric.buildActivity(Screenlight.class).setup().get();
        b.onBackPressed();
        assertOpened(b, Flashlight.class);
    }

    @Test
    public void shakeAfterPauseTogglesAndProximityLightsOrDims() throws Exception {
        // The shake pause and the colour are written before the activity is built.
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("Settings", 0).edit()
                .putString("ShakePausaValue", "500").putInt("Color", Color.RED).commit();
        // Both sensors are added before setup. With a maximum range of 5, a reading of 0 is near
        // and 5 is at the far limit.
        ShadowSensorManager sm = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(prox).setMaximumRange(5);
        sm.addSensor(acc);
        sm.addSensor(prox);
        Screenlight a = Robolectric.buildActivity(Screenlight.class).setup().get();
        View root = a.findViewById(R.id.activity_screenlight);
        // One accelerometer reading of 40 on the x axis and 0 on the others, used as a shake.
        Runnable shake = () -> sm.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(acc, new float[]{40, 0, 0}).build());

        // Sleeps 550 ms of real time, longer than the 500 ms pause, before the first shake.
        Thread.sleep(550);
        shake.run();
        assertEquals(Color.RED, bg(root));
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0);
        shake.run(); // within the pause
        assertEquals(Color.RED, bg(root));
        Thread.sleep(550);
        shake.run();
        // A shake after a further pause turns the light off: black at brightness 0.
        assertEquals(Color.BLACK, bg(root));
        assertEquals(0.0f, a.getWindow().getAttributes().screenBrightness, 0);

        // While off, a near reading relights red and a reading at the maximum range blacks it out
        // again.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[]{0}).build());
        assertEquals(Color.RED, bg(root));
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[]{5}).build());
        assertEquals(Color.BLACK, bg(root));
    }

    @Test
    public void sosPlaysThePatternOnceInBlackAndWhite() throws Exception {
        long start = System.currentTimeMillis();
        SOSScreenlight a = Robolectric.buildActivity(SOSScreenlight.class).create().get();
        long created = System.currentTimeMillis();
        StringBuilder marks = new StringBuilder();
        // Odd indices hold the lit durations. 300 counts as a dot and any other value as a dash,
        // so the 36 lit entries among the 72 give SOS four times.
        for (int i = 1; i < a.pattern.length; i += 2) marks.append(a.pattern[i] == 300 ? '.' : '-');
        assertEquals(72, a.pattern.length);
        assertEquals("...---...".repeat(4), marks.toString());

        View root = a.findViewById(R.id.activity_sosscreenlight);
        waitFor(() -> root.getBackground() != null && bg(root) == Color.BLACK);
        Thread.sleep(100);
        a.pattern_count = a.pattern.length - 2; // jump to the last, white entry after phase 0
        long white = waitFor(() -> bg(root) == Color.WHITE);
        // The white must appear at least 900 ms after start and at most 1200 ms after creation,
        // both measured in wall time.
        assertTrue(white >= start + 900 && white <= created + 1200);
        long end = waitFor(() -> !a.running);
        // The last white entry lasts about 300 ms, within 150, before running turns false and
        // pattern_count is reset to 0.
        assertEquals(300, end - white, 150);
        assertEquals(0, a.pattern_count);
        // A further second of looper time leaves the screen white, so the pattern does not start
        // over.
        idle(1000);
        assertEquals(Color.WHITE, bg(root));

        a.findViewById(R.id.turn_off_sos_screenlight).performClick();
        assertTrue(a.isFinishing());
    }

    interface Cond {
        boolean ok();
    }

    /**
     * Polls until c holds and returns the wall time at that moment. Each round runs the due
     * main-looper tasks, then sleeps 5 ms of real time. The assertion fails the test once 3000 ms
     * have passed.
     */
    static long waitFor(Cond c) throws InterruptedException {
        long limit = System.currentTimeMillis() + 3000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.ok()) return System.currentTimeMillis();
            assertTrue(System.currentTimeMillis() < limit);
            Thread.sleep(5);
        }
    }

    @Test
    public void strobeFlipsBlackAndWhiteUntilTurnedOff() {
        // An off time of 2 gives a flip every 200 ms here: still white at 199 ms, black at 200.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putInt("offTimeValueScreenlight", 2).commit();
        StrobScreenlight a = Robolectric.buildActivity(StrobScreenlight.class).create().get();
        idle(0);
        View root = a.findViewById(R.id.activity_strobscreenlight);
        assertEquals(Color.WHITE, bg(root));
        idle(199);
        assertEquals(Color.WHITE, bg(root));
        idle(1);
        assertEquals(Color.BLACK, bg(root));
        idle(200);
        assertEquals(Color.WHITE, bg(root));
        a.findViewById(R.id.turn_off_strob_screenlight).performClick();
        assertTrue(a.isFinishing());
        // After the off click the screen stays white through another 200 ms, so flipping has
        // stopped.
        idle(200);
        assertEquals(Color.WHITE, bg(root));

        // A second instance leaves through Back and then a full pause, stop and destroy; its
        // screen must also stay white.
        ActivityController<StrobScreenlight> back = Robolectric.buildActivity(StrobScreenlight.class).setup();
        idle(0);
        back.get().onBackPressed();
        back.pause().stop().destroy();
        root = back.get().findViewById(R.id.activity_strobscreenlight);
        idle(200);
        assertEquals(Color.WHITE, bg(root));
    }

    @Test
    public void policeFlipsRedAndBlueUntilTurnedOff() {
        // Police flips every 500 ms starting from red; the off button opens Flashlight and ends
        // the flipping.
        PoliceScreenlight a = Robolectric.buildActivity(PoliceScreenlight.class).create().get();
        idle(0);
        View root = a.findViewById(R.id.activity_policescreenlight);
        assertEquals(Color.RED, bg(root));
        idle(499);
        assertEquals(Color.RED, bg(root));
        idle(1);
        assertEquals(Color.BLUE, bg(root));
        idle(500);
        assertEquals(Color.RED, bg(root));
        a.findViewById(R.id.turn_off_police_screenlight).performClick();
        assertOpened(a, Flashlight.class);
        idle(500);
        assertEquals(Color.RED, bg(root));
    }
}

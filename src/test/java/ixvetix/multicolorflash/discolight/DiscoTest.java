/*
 * Robolectric tests for the disco light screen and its selector views. The screen runs on a static
 * game loop in Game. start pauses any loop left from an earlier test and builds the activity; with
 * stop it also pauses the new loop, so frames happen only when the test calls tick. pick opens the
 * controls first so a tap reaches a selector. Results are read from the screen view's background
 * colour and the window's screenBrightness.
 */
package ixvetix.multicolorflash.discolight;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import ixvetix.multicolorflash.R;
import ixvetix.multicolorflash.activity.Flashlight;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoTest {
    // With stop, the game loop is paused and the test calls tick() itself.
    static MainActivity start(boolean stop) throws Exception {
        // Game.gameLoop is static and outlives an activity, so a loop from a previous test is
        // paused first.
        if (Game.gameLoop != null) Game.onPause();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (stop) { Game.onPause(); Thread.sleep(50); }
        idle();
        return a;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void tap(View v, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    // A first tap opens the controls; the next reaches the view.
    static void pick(MainActivity a, View v, int x, int y) {
        if (a.isControlsHidden()) tap(a.settingsLayout, 1, 1);
        tap(v, x, y);
    }

    /**
     * Goes through the activity's dispatchKeyEvent, so the volume, back and camera keys reach its
     * own key handling.
     */
    static void key(MainActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
    }

    static int screen(MainActivity a) { return ((ColorDrawable) a.screenView.getBackground()).getColor(); }

    static float light(MainActivity a) { return a.getWindow().getAttributes().screenBrightness; }

    @Test public void pickedHueAndPointLightTheScreen() throws Exception {
        MainActivity a = start(true);
        HSVView h = a.hsvView;
        pick(a, h, h.centerX + h.outerRadius - 2, h.centerY); // ring, right of centre
        tap(h, h.centerX, h.centerY - h.svRadius); // triangle apex
        a.tick();
        assertEquals(Color.rgb(127, 255, 0), screen(a));
    }

    @Test public void blinkAlternatesAtThePeriod() throws Exception {
        MainActivity a = start(true);
        BlinkView b = a.blinkView;
        // 5/14 of the track past lineLeft is step 5, a 500 ms period.
        pick(a, b, b.lineLeft + (b.viewWidth - 2 * b.lineLeft) * 5 / 14, 10);
        assertEquals(500, b.getSelectValue());
        // Black on the first two frames, the picked colour on the third, then black again.
        int[] want = {Color.BLACK, Color.BLACK, a.hsvView.getSelectColor(), Color.BLACK};
        for (int i = 0; i < 4; i++) { // at 0, 250, 750, 1250 ms
            a.tick();
            assertEquals("tick " + i, want[i], screen(a));
            Thread.sleep(i == 0 ? 250 : 500);
        }
    }

    @Test public void gradationTurnsTheHueEitherWay() throws Exception {
        MainActivity a = start(true);
        HSVView h = a.hsvView;
        GradationView g = a.gradationView;
        pick(a, h, h.centerX, h.centerY - h.svRadius); // full red
        // Bands 29, 18 and 7 of 36. Starting from full red, two ticks 300 ms apart must keep red
        // at 255, add green only for the positive rate and blue only for the negative one, and add
        // neither for zero.
        for (int i : new int[] {29, 18, 7}) { // 90, 0, -90 degrees a second
            tap(g, g.margin + (g.viewWidth - 2 * g.margin) * i / 36, 10);
            a.tick();
            Thread.sleep(300);
            a.tick();
            int c = screen(a);
            assertEquals(255, Color.red(c));
            assertEquals(i == 29, Color.green(c) > 0);
            assertEquals(i == 7, Color.blue(c) > 0);
        }
        key(a, KEYCODE_VOLUME_DOWN); // brightness still follows while the colour updates
        a.tick();
        assertEquals(0.65f, light(a), 0.015f);
    }

    @Test public void volumeStepsStopAtBothEnds() throws Exception {
        MainActivity a = start(true);
        // One volume-up step reaches full brightness; five downs end at 0.05.
        key(a, KEYCODE_VOLUME_UP);
        a.tick();
        assertEquals(1f, light(a), 0f);
        for (int i = 0; i < 5; i++) key(a, KEYCODE_VOLUME_DOWN);
        a.tick();
        assertEquals(0.05f, light(a), 0.001f);
    }

    @Test public void controlsHideAndPicksComeBack() throws Exception {
        MainActivity a = start(true);
        tap(a.settingsLayout, 1, 1);
        assertFalse(a.isControlsHidden());
        // Back only hides the controls while they show, and starts no activity. With the controls
        // hidden, Back opens Flashlight, as clockBatteryAndLinks checks.
        key(a, KEYCODE_BACK);
        assertTrue(a.isControlsHidden());
        assertNull(shadowOf(a).getNextStartedActivity());
        HSVView h = a.hsvView;
        pick(a, h, h.centerX - h.outerRadius + 2, h.centerY);
        pick(a, a.lightView, a.lightView.viewWidth / 2, 10);
        // Six seconds of looper time with no input hide the controls again. A new activity then
        // restores the same hue point and light column.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(a.isControlsHidden()); // faded out and hid by itself
        MainActivity b = start(true);
        assertEquals(h.getSelectH(), b.hsvView.getSelectH());
        assertTrue(b.hsvView.getSelectH().x < h.centerX);
        assertEquals(a.lightView.viewWidth / 2, b.lightView.getSelect());
    }

    @Test public void lockAndCameraKey() throws Exception {
        MainActivity a = start(true);
        // The lock view shows the disable toast, and while locked a tap no longer opens the
        // controls; the camera key unlocks with the enable toast.
        pick(a, a.noSettingView, 5, 5);
        assertEquals(a.getString(R.string.disable_setting), ShadowToast.getTextOfLatestToast());
        tap(a.settingsLayout, 1, 1);
        assertTrue(a.isControlsHidden());
        key(a, KEYCODE_CAMERA);
        assertEquals(a.getString(R.string.enable_setting), ShadowToast.getTextOfLatestToast());
        tap(a.settingsLayout, 1, 1);
        assertFalse(a.isControlsHidden());
    }

    @Test public void clockBatteryAndLinks() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("H:mm", Locale.US);
        // The time is formatted before and after the wait, so a change of minute in between still
        // passes; the wait polls at most 100 times, 20 ms apart.
        String before = f.format(new Date());
        MainActivity a = start(false); // the game loop ticks
        for (int i = 0; i < 100 && a.watchText.length() == 0; i++) { Thread.sleep(20); idle(); }
        String shown = a.watchText.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(f.format(new Date())));
        Game.onPause();
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        idle();
        // Level 30 of scale 60 shows as 50.
        assertEquals("50", a.batteryText.getText().toString());
        key(a, KEYCODE_BACK);
        assertEquals(Flashlight.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a.settingsLayout, 1, 1);
        a.copyrightView.performClick();
        assertEquals(Uri.parse(a.getString(R.string.web_site_url)), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test public void stepRules() {
        Context c = RuntimeEnvironment.getApplication();
        // The views are built with no attributes and sized by calling onSizeChanged directly, with
        // no layout pass.
        BlinkView b = new BlinkView(c, null);
        b.onSizeChanged(300, 40, 0, 0);
        // w is the track between the two lineLeft insets, split into 14 gaps for 15 steps, so step
        // p sits at lineLeft + w * p / 14; if lineLeft were 10, w would be 280 and step 5 would
        // sit at 110.
        int w = 300 - 2 * b.lineLeft;
        for (int p = 0; p < 15; p++) { // each step selects itself and the cursor sits on it
            b.setSelectValue(b.valueAtX(b.lineLeft + w * p / 14));
            assertEquals(b.stepValues[p], b.getSelectValue());
            // The cursor sits one pixel left of its step, except that steps 0 to 2 all put it at
            // lineLeft - 1.
            assertEquals(b.lineLeft + w * (p < 3 ? 0 : p) / 14 - 1, b.getSelectLine());
        }
        // Left of the track reads Integer.MAX_VALUE, and right of it reads 50.
        assertEquals(Integer.MAX_VALUE, b.valueAtX(-50));
        assertEquals(50, b.valueAtX(1000));

        GradationView g = new GradationView(c, null);
        g.onSizeChanged(300, 40, 0, 0);
        // 37 bands over 36 gaps; bands whose value is 0 put the cursor on band 18, the centre, and
        // the two ends read -1800 and 1800.
        w = 300 - 2 * g.margin;
        for (int i = 0; i < 37; i++) { // the zero band's cursor sits on the centre
            g.setSelectValue(g.valueAt(g.margin + w * i / 36));
            assertEquals(g.valueSteps[i], g.getSelectValue());
            assertEquals(g.margin + w * (g.valueSteps[i] == 0 ? 18 : i) / 36 - 1, g.getSelectLine());
        }
        assertEquals(-1800, g.valueAt(0));
        assertEquals(1800, g.valueAt(300));

        LightView l = new LightView(c, null);
        // Before layout the view reports 100 but keeps 40, which takes effect, within 1, once it
        // has a size; a value of 3 is raised to 5.
        l.setSelectValue(40); // kept until layout
        assertEquals(100, l.getSelectValue());
        l.onSizeChanged(300, 40, 0, 0);
        assertEquals(40, l.getSelectValue(), 1);
        l.setSelectValue(3);
        assertEquals(5, l.getSelectValue());
        // 100 puts the selection on the last column, width - edgeInset - 1.
        l.setSelectValue(100);
        assertEquals(300 - l.edgeInset - 1, l.getSelect());
        l.onSizeChanged(200, 40, 300, 40); // narrower: the selection moves onto the new last column
        assertEquals(200 - l.edgeInset - 1, l.getSelect());
        l.setSelectValue(40);
        assertEquals(40, l.getSelectValue(), 1);
    }
}

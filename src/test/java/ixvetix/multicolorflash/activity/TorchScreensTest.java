/*
 * Robolectric tests for the camera-torch screens and for Back on the help screen. flash marks the
 * device as having a camera flash before each test. lit treats a null camera as dark. All timing
 * runs on the paused main-looper clock through idle, so the torch is sampled at exact points.
 */
package ixvetix.multicolorflash.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

import ixvetix.multicolorflash.R;

@RunWith(RobolectricTestRunner.class)
public class TorchScreensTest {
    @Before
    public void flash() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.camera.flash", true);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A null camera counts as dark, which matches the field being cleared after release.
     */
    static boolean lit(Camera c) {
        return c != null && "torch".equals(c.getParameters().getFlashMode());
    }

    @Test
    public void sosPlaysThePatternOnceAndStopEndsIt() {
        SOSFlashlight s = Robolectric.buildActivity(SOSFlashlight.class).setup().get();
        StringBuilder seen = new StringBuilder(); // the torch every 300 ms: 1 lit, 0 dark
        Camera c = null;
        // 136 samples, 34 for each of four plays. c keeps the last non-null camera, so its release
        // can be checked after the field is cleared.
        for (int i = 0; i < 4 * 34; i++) {
            seen.append(lit(s.camera) ? '1' : '0');
            c = s.camera == null ? c : s.camera;
            idle(300);
        }
        // A dash and a long gap last 900 ms, a dot and a short gap 300 ms.
        String marks = seen.toString().replace("111", "-").replace("000", " ")
                .replace("1", ".").replace("0", "");
        // The replacements turn, for example, "000101010" into " ...".
        assertEquals(" ... - - - ...".repeat(4), marks);
        assertNull(s.camera);
        assertTrue(shadowOf(c).isReleased());

        // Two fresh runs each stop at the first lit entry, 900 ms in: once by the off button and
        // once by Back. Each must darken and release the torch at once, then finish.
        for (int i = 0; i < 2; i++) {
            s = Robolectric.buildActivity(SOSFlashlight.class).setup().get();
            idle(900);
            c = s.camera;
            assertTrue(lit(c));
            if (i == 0) s.findViewById(R.id.turn_off_sos_flashlight).performClick();
            else s.onBackPressed();
            assertFalse(lit(c));
            assertTrue(shadowOf(c).isReleased());
            assertTrue(s.isFinishing());
            idle(1000);
            assertNull(s.camera);
        }
    }

    @Test
    public void strobeBlinksAtTheSetIntervalUntilOffOrBack() {
        // An off time of 2 gives 200 ms phases: lit at 0, dark at 200, lit at 400.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit()
                .putInt("offTimeValueFlashlight", 2).commit();
        StrobFlashlight s = Robolectric.buildActivity(StrobFlashlight.class).setup().get();
        s.blinkToggle.performClick();
        idle(0);
        Camera c = s.camera;
        assertTrue(lit(c));
        idle(200);
        assertFalse(lit(c));
        idle(200);
        assertTrue(lit(s.camera));
        // A second toggle click stops the blinking and leaves the torch dark.
        s.blinkToggle.performClick();
        idle(1000);
        assertFalse(lit(c));

        s = Robolectric.buildActivity(StrobFlashlight.class).setup().get();
        s.blinkToggle.performClick();
        idle(0);
        c = s.camera;
        assertTrue(lit(c));
        s.onBackPressed();
        idle(1000);
        assertFalse(lit(c));
        assertTrue(s.isFinishing());

        // Pausing and stopping while blinking releases the camera and does not reopen it;
        // restarting and resuming lights it again within 200 ms.
        ActivityController<StrobFlashlight> home = Robolectric.buildActivity(StrobFlashlight.class).setup();
        s = home.get();
        s.blinkToggle.performClick();
        idle(0);
        home.pause().stop();
        idle(1000);
        assertNull(s.camera); // released, and not reopened while away
        home.restart().start().resume();
        idle(200);
        assertTrue(lit(s.camera));
    }

    @Test
    public void cameraViewPreviewsAndReleasesAndHowtoBackOpensFlashlight() {
        ActivityController<CameraView> ctl = Robolectric.buildActivity(CameraView.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder h =
                shadowOf((SurfaceView) ctl.get().findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // The test itself reports surface creation to each registered callback. The camera must
        // then preview on that holder and be released on pause.
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        Camera c = ctl.get().camera;
        assertSame(h, shadowOf(c).getPreviewDisplay());
        assertTrue(shadowOf(c).isPreviewing());
        ctl.pause();
        assertTrue(shadowOf(c).isReleased());

        // Back from the help screen opens Flashlight and finishes the help screen.
        howto h2 = Robolectric.buildActivity(howto.class).setup().get();
        h2.onBackPressed();
        assertEquals(Flashlight.class.getName(),
                shadowOf(h2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h2.isFinishing());
    }
}

/*
 * Robolectric tests for the flash options screen, the call and SMS alert settings, and the flash
 * test screen. open builds an activity through setup and drains the main looper. prefs reads the
 * default shared preferences, where the controls are expected to write each change at once. Values
 * are checked straight after a click and again in a newly opened instance, and navigation is
 * checked through the intent each screen starts.
 */
package ixvetix.multicolorflash.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ixvetix.multicolorflash.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Switch ids that both alert screens share; one click on each is expected to turn it from on
     * to off.
     */
    static final int[] SWITCHES = {R.id.ringmode, R.id.vibratemode, R.id.silentemode};

    static <T extends Activity> T open(Class<T> c) {
        T a = Robolectric.buildActivity(c).setup().get();
        idle(0);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the started intent off the queue, so a series of clicks is checked one intent at a
     * time, in order.
     */
    static void opened(Activity a, Class<?> target) {
        assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsSaveAtOnceReopenAndAskForMissingPermissions() {
        flash_options a = open(flash_options.class);
        // With no permission granted, a single request with code 1 asks for five permissions.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, r.requestCode);
        assertEquals(5, r.requestedPermissions.length);
        a.callSwitch.performClick();
        a.smsSwitch.performClick();
        a.batterySeekBar.setProgress(40);
        assertEquals("40%", text(a, R.id.set_battery));
        // Reading with a default of true means a false result can only come from the saved value.
        assertFalse(prefs().getBoolean("call", true));
        assertFalse(prefs().getBoolean("sms", true));
        assertEquals(40, prefs().getInt("battery", 0));

        Application app = RuntimeEnvironment.getApplication();
        // With four of the five granted, the reopened screen still asks, and camera stands at
        // index 4. Once camera is also granted, no request is made.
        shadowOf(app).grantPermissions(READ_CONTACTS, RECEIVE_SMS, READ_PHONE_STATE, READ_SMS);
        flash_options b = open(flash_options.class);
        assertFalse(b.callSwitch.isChecked());
        assertFalse(b.smsSwitch.isChecked());
        assertEquals(40, b.batterySeekBar.getProgress());
        assertEquals(CAMERA, shadowOf(b).getLastRequestedPermission().requestedPermissions[4]);
        shadowOf(app).grantPermissions(CAMERA);
        assertNull(shadowOf(open(flash_options.class)).getLastRequestedPermission());
    }

    @Test
    public void optionsShowBatteryAndOpenTheirScreens() {
        flash_options a = open(flash_options.class);
        // Level 114 of scale 200 gives 114 * 100 / 200 = 57%.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 114).putExtra("scale", 200));
        idle(0);
        assertEquals("57%", text(a, R.id.tv_percentage));
        a.findViewById(R.id.callalert).performClick();
        opened(a, CallActvity_Settings.class);
        a.findViewById(R.id.smsalert).performClick();
        opened(a, SmsAct_Settings.class);
        a.findViewById(R.id.flashtest).performClick();
        opened(a, Flashtest_Check.class);
        a.onBackPressed();
        opened(a, Flashlight.class);
    }

    /** Also shows that the call screen does not read the SMS screen's keys (it starts at defaults). */
    @Test
    public void smsAndCallSettingsSaveUnderTheirKeysWithOffsets() {
        alert(SmsAct_Settings.class, "rings", "vibrates", "silents", "noofblinkss", "blinktimes");
        alert(CallActvity_Settings.class, "ring", "vibrate", "silent", "noofblinks", "blinktime");
    }

    /**
     * k lists the three switch keys, then the blink-count key, then the blink-time key.
     */
    static void alert(Class<? extends Activity> c, String... k) {
        Activity a = open(c);
        // A fresh screen shows 3 blinks and 300 ms before any change.
        assertEquals("3 Blinks", text(a, R.id.num_blinks));
        assertEquals("300ms", text(a, R.id.time));
        for (int id : SWITCHES) a.findViewById(id).performClick();
        ((SeekBar) a.findViewById(R.id.seekBar_numofblinks)).setProgress(0);
        ((SeekBar) a.findViewById(R.id.seekBar_timeoblink)).setProgress(0);
        // Progress 0 shows and saves 1 blink and 100 ms, so both bars are offset from their stored
        // values.
        assertEquals("1 Blinks", text(a, R.id.num_blinks));
        assertEquals("100ms", text(a, R.id.time));
        for (int i = 0; i < 3; i++) assertFalse(k[i], prefs().getBoolean(k[i], true));
        assertEquals(1, prefs().getInt(k[3], 0));
        assertEquals(100, prefs().getInt(k[4], 0));

        Activity b = open(c);
        for (int id : SWITCHES) assertFalse(((Switch) b.findViewById(id)).isChecked());
        // The stored 1 blink comes back as progress 0, so the offset is undone on load.
        assertEquals(0, ((SeekBar) b.findViewById(R.id.seekBar_numofblinks)).getProgress());
        assertEquals("100ms", text(b, R.id.time));
        b.onBackPressed();
        opened(b, flash_options.class);
    }

    @Test
    public void flashTestBlinksSavedCountThenReleasesCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The flash test reads the SMS keys: two blinks of 150 ms.
        prefs().edit().putInt("noofblinkss", 2).putInt("blinktimes", 150).commit();
        Flashtest_Check a = open(Flashtest_Check.class);
        a.findViewById(R.id.btn_flashtest).performClick();
        idle(0);
        Camera cam = a.camera;
        StringBuilder modes = new StringBuilder();
        // Samples the flash mode every 150 ms, at most ten times, until the activity clears its
        // camera field; cam keeps the object so its release can still be checked.
        for (int i = 0; i < 10 && a.camera != null; i++) {
            modes.append(cam.getParameters().getFlashMode()).append(' ');
            idle(150);
        }
        assertEquals("torch off torch off ", modes.toString());
        assertTrue(shadowOf(cam).isReleased());
    }

    @Test
    public void flashTestWithoutFlashSaysSoAndGoesBack() {
        // With no flash feature set, the click shows the no-flash toast and leaves camera null.
        Flashtest_Check a = open(Flashtest_Check.class);
        a.findViewById(R.id.btn_flashtest).performClick();
        idle(1000);
        assertEquals(a.getString(R.string.no_LED_flash), ShadowToast.getTextOfLatestToast());
        assertNull(a.camera);
        a.onBackPressed();
        opened(a, flash_options.class);
    }
}

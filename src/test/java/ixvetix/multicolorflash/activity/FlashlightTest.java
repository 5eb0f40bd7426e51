/*
 * Robolectric tests of the Flashlight screen. They cover the camera permission flow and the torch
 * toggle, the dialog listing missing hardware, the battery readout, shake and proximity control,
 * and the menus and buttons that open other screens. start sets the three hardware features before
 * building the activity, so each test chooses what the device has. mode reads the torch state from
 * the camera parameters, and idle advances the main looper's clock. Code 122 is used both for the
 * permission result and for the return from the settings page.
 */
package ixvetix.multicolorflash.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.HashSet;

import ixvetix.multicolorflash.MainActivity;
import ixvetix.multicolorflash.R;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    static final String CAM = "android.permission.CAMERA";
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    Flashlight start(boolean flash, boolean prox, boolean acc) {
        pm.setSystemFeature("android.hardware.camera.flash", flash);
        pm.setSystemFeature("android.hardware.sensor.proximity", prox);
        pm.setSystemFeature("android.hardware.sensor.accelerometer", acc);
        return Robolectric.buildActivity(Flashlight.class).setup().get();
    }

    static String mode(Flashlight a) {
        return a.camera.getParameters().getFlashMode();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void torchFollowsToggleAfterGrantAndBackSwitchesItOff() {
        Flashlight a = start(true, true, true);
        // With every feature present, no warning dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Result 0 is PERMISSION_GRANTED, as if the user allowed the camera.
        a.onRequestPermissionsResult(122, new String[]{CAM}, new int[]{0});
        a.torchToggle.performClick();
        assertEquals("torch", mode(a));
        a.torchToggle.performClick();
        assertEquals("off", mode(a));
        a.torchToggle.performClick();
        // The toggle is on when back is pressed, and back must turn the torch off before going
        // home.
        a.onBackPressed();
        assertEquals("off", mode(a));
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // granted on the settings page, then back
        a = start(true, true, true);
        shadowOf(app).grantPermissions(CAM);
        // A return from the settings page with the permission now held must also make the toggle
        // work.
        a.onActivityResult(122, 0, null);
        a.torchToggle.performClick();
        assertEquals("torch", mode(a));
    }

    @Test
    public void denialDialogsCloseTheScreen() {
        Flashlight a = start(true, true, true);
        // -1 is PERMISSION_DENIED. With no rationale due, the dialog points the user to settings.
        a.onRequestPermissionsResult(122, new String[]{CAM}, new int[]{-1});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_camera_save_settings), shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the settings page for a result under code 122.
        assertEquals(122, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.onRequestPermissionsResult(122, new String[]{CAM}, new int[]{-1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());

        // When a rationale is due, a different message is shown, and declining it also closes the
        // screen.
        pm.setShouldShowRequestPermissionRationale(CAM, true);
        a = start(true, true, true);
        a.onRequestPermissionsResult(122, new String[]{CAM}, new int[]{-1});
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_camera_rationale), shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingFeaturesAreListedInOneDialog() {
        Flashlight a = start(false, true, false);
        a.onRequestPermissionsResult(122, new String[]{CAM}, new int[]{0});
        // No flash and no accelerometer give one line each, flash first and each ending in a
        // newline. The proximity sensor is present, so it is left out.
        assertEquals(a.getString(R.string.no_LED_flash) + "\n" + a.getString(R.string.no_accelerometer) + "\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only one distinct dialog was ever shown, so all missing features share it.
        assertEquals(1, new HashSet<>(ShadowDialog.getShownDialogs()).size());
    }

    @Test
    public void batteryBroadcastShowsLevelTemperatureAndImage() {
        Flashlight a = start(true, true, true);
        // Each pair maps a level to its image: 9 to battery_0, 57 to battery_50 and 100 to
        // battery_100.
        int[][] cases = {{9, R.drawable.battery_0}, {57, R.drawable.battery_50}, {100, R.drawable.battery_100}};
        for (int[] c : cases) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra("level", c[0]).putExtra("temperature", 287));
            idle(0);
            assertEquals(c[0] + "%", a.batteryLevelText.getText().toString());
            assertEquals(c[1], shadowOf(a.batteryImage.getDrawable()).getCreatedFromResId());
        }
        // 287 tenths is shown as 28,7 with a comma separator.
        assertEquals("28,7\u00b0C", a.batteryTemperatureText.getText().toString());
    }

    @Test
    public void shakeTogglesAfterThePauseAndProximitySwitches() {
        ShadowSensorManager sm = shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, readings below 5 count as near.
        shadowOf(prox).setMaximumRange(5);
        sm.addSensor(acc);
        sm.addSensor(prox);
        Flashlight a = start(true, true, true);
        // Lets any shake pause counted from start-up run out before the first shake.
        idle(3000);
        // The magnitude of (0, 20, 25) is about 32.0. The first shake turns the torch on, the one
        // 1 s later falls inside the pause and is ignored, and the one 2 s after the first turns
        // it off. So the pause is over 1 s and at most 2 s.
        boolean[] expect = {true, true, false};
        for (boolean e : expect) {
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 20, 25}).build(), acc);
            assertEquals(e, a.torchToggle.isChecked());
            idle(1000);
        }
        idle(3000);
        // (0, 20, 20) has a magnitude of about 28.3, and no pause is pending. Staying off places
        // the shake threshold between 28.3 and 32.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 20, 20}).build(), acc);
        assertFalse(a.torchToggle.isChecked());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[]{0}).build(), prox);
        // Near lights the torch, and a reading equal to the maximum range counts as far and turns
        // it off.
        assertTrue(a.torchToggle.isChecked());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[]{5}).build(), prox);
        assertFalse(a.torchToggle.isChecked());
    }

    @Test
    public void menusOpenAndCloseAndButtonsOpenTheirScreens() {
        Flashlight a = start(true, true, true);
        View flash = a.findViewById(R.id.flashlight), screen = a.findViewById(R.id.flashlight_screen_button);
        flash.performClick();
        // Opening the flash menu hides the torch toggle. Closing it sets the menu to GONE and
        // shows the toggle again.
        assertEquals(View.VISIBLE, a.flashlistLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.torchToggle.getVisibility());
        flash.performClick();
        assertEquals(View.GONE, a.flashlistLayout.getVisibility());
        assertEquals(View.VISIBLE, a.torchToggle.getVisibility());
        screen.performClick();
        assertEquals(View.VISIBLE, a.screenlistLayout.getVisibility());
        // A flash tap while the screen menu is open closes it, and reopening the screen menu
        // leaves the flash menu closed.
        flash.performClick();
        assertEquals(View.GONE, a.screenlistLayout.getVisibility());
        screen.performClick();
        assertEquals(View.VISIBLE, a.screenlistLayout.getVisibility());
        assertEquals(View.GONE, a.flashlistLayout.getVisibility());

        // Each row holds a button id, the screen it must open, and whether Flashlight finishes
        // afterwards.
        Object[][] targets = {
                {R.id.btn_2, flash_options.class, true},
                {R.id.disco, ixvetix.multicolorflash.discolight.MainActivity.class, true},
                {R.id.cameraview, CameraView.class, false},
                {R.id.howto, howto.class, true},
                {R.id.flashlight_sos_button, SOSFlashlight.class, false},
                {R.id.flashlight_strob_button, StrobFlashlight.class, false},
                {R.id.screenlight_button, Screenlight.class, true},
                {R.id.screenlight_strob_button, StrobScreenlight.class, false},
                {R.id.screenlight_sos_button, SOSScreenlight.class, false},
                {R.id.screenlight_police_button, PoliceScreenlight.class, true}};
        for (Object[] t : targets) {
            // A fresh activity for each row, so no earlier click's state carries over.
            a = Robolectric.buildActivity(Flashlight.class).setup().get();
            a.findViewById((Integer) t[0]).performClick();
            assertEquals(((Class<?>) t[1]).getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // The class name is the failure message, so a failure names the row that broke.
            assertEquals(t[1].toString(), t[2], a.isFinishing());
        }
    }
}

/*
 * Runs the app as a live session inside a Robolectric test. The run method sets up device
 * features, the camera and the sensors, starts the promoted-apps server and launches the launcher
 * activity. It then loops over input, calling command, then settle, then report for each line. The
 * class keeps its own back stack in stack and stopped, which start, startAndDrop, top and command
 * all share. Activities asked for with startActivity come up only when startAndDrop reads each
 * shadow's next started intent, so settle must follow every command. The torch state is static:
 * the camera shadow sets it and it is printed when it changes.
 */
package ixvetix.multicolorflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import unnamed.PromotedAppsServer;

/**
 * The phone's part for running the app here: Robolectric hosts it, and this starts the launcher
 * activity, starts what the app starts, and reads a user's and the hardware's input from standard
 * input, one a line. Run it with the README's start command; -Dlauncher.bare=true gives a device
 * without camera flash, proximity sensor and accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.TorchCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Last torch state printed. It starts as "off", so the first line appears only once the torch
     * is lit.
     */
    static String torch = "off";

    /** The device's camera, which says when its torch (the LED) goes on or off. */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /**
         * Only the flash mode "torch" counts as on. Any other mode counts as off, and so does a
         * null mode, since the constant is on the left of equals.
         */
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            torch("torch".equals(parameters.getFlashMode()) ? "on" : "off");
        }

        /**
         * Releasing the camera reports off whatever mode was last set.
         */
        @Implementation
        @Override
        protected void release() {
            super.release();
            torch("off");
        }
    }

    /**
     * Prints only on a change, so repeated calls with the same state give one line.
     */
    static void torch(String state) {
        if (!state.equals(torch)) {
            torch = state;
            System.out.println("torch " + state);
        }
    }

    /**
     * Controllers in start order. The last one is the top activity that commands act on.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities paused and stopped under a newer one. */
    final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    Application app;
    SensorManager sensors;
    Sensor accelerometer, proximity;
    /**
     * Counts of toasts and dialogs already reported, so that report prints only new ones.
     */
    int toastsSeen, dialogsSeen;
    /**
     * The request last answered. getLastRequestedPermission keeps returning the same request, and
     * comparing with this one stops a second allow or deny from replying to it again.
     */
    ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property and gives false when it is absent.
        boolean bare = Boolean.getBoolean("launcher.bare");
        for (String feature : new String[]{"android.hardware.camera.flash",
                "android.hardware.sensor.proximity", "android.hardware.sensor.accelerometer"}) {
            // The features are set to false as well in bare mode, so hasSystemFeature gives a
            // definite answer either way.
            shadowOf(app.getPackageManager()).setSystemFeature(feature, !bare);
        }
        sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // In bare mode there is no camera info and no sensors, so accelerometer and proximity stay
        // null and sense prints "no such sensor".
        if (!bare) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, info);
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
            // A range of 5 matches the value sent by "far"; "near" sends 0.
            shadowOf(proximity).setMaximumRange(5f);
            shadowOf(sensors).addSensor(accelerometer);
            shadowOf(sensors).addSensor(proximity);
        }
        // The server listens on the port taken from app_list_url. The finally block stops it even
        // when the launch or the loop throws.
        PromotedAppsServer server = PromotedAppsServer.start(
                Uri.parse(app.getString(R.string.app_list_url)).getPort());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Throws when no launcher activity resolves. The finally block still stops the server.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            // Sets the component, because start reads the class name from it.
            start(main.setClassName(app, launcher.activityInfo.name));
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // A failing command, for example one with too few words, is printed. The loop goes
                // on, and report still runs after it.
                try {
                    command(line.trim().split("\\s+"));
                    settle();
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                report();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * w[0] is the verb and the words after it are its arguments. A missing argument throws an
     * index error, which run catches.
     */
    void command(String[] w) throws Exception {
        Activity top = top();
        switch (w[0]) {
            case "tap":
                // The app's own ids are looked up first. The framework package is tried next, for
                // the ids that platform-built dialogs use.
                int id = app.getResources().getIdentifier(w[1], "id", app.getPackageName());
                if (id == 0) {
                    id = app.getResources().getIdentifier(w[1], "id", "android");
                }
                View view = null;
                // A showing dialog covers the activity, so its views are searched before the
                // activity's.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    view = dialog.findViewById(id);
                }
                if (view == null && top != null) {
                    view = top.findViewById(id);
                }
                if (view == null) {
                    System.out.println("no view " + w[1]);
                } else {
                    view.performClick();
                }
                break;
            case "swipe":
                // Sends down, a midpoint move and up, 50 ms apart and sharing one down time. For
                // example, swipe 0 0 100 200 sends down at (0,0), move at (50,100) after 50 ms and
                // up at (100,200) after 100 ms.
                long t = SystemClock.uptimeMillis();
                float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]);
                float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
                top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
                top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE,
                        (x1 + x2) / 2, (y1 + y2) / 2, 0));
                top.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
                break;
            case "key":
                key(top, Integer.parseInt(w[1]));
                break;
            case "back":
                // A showing dialog takes back first; otherwise the top activity gets a back key
                // press.
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing()) {
                    shown.onBackPressed();
                } else {
                    key(top, KeyEvent.KEYCODE_BACK);
                }
                break;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
                if (request == null || request == answered) {
                    System.out.println("no permission request");
                    break;
                }
                answered = request;
                boolean allow = w[0].equals("allow");
                // 0 and -1 are the platform's granted and denied results, and every requested
                // permission gets the same answer.
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = allow ? 0 : -1;
                }
                if (allow) {
                    // Grants in the shadow application, so that later permission checks agree with
                    // the reply.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "shake":
                // 30 on each axis.
                sense(accelerometer, new float[]{30f, 30f, 30f});
                break;
            case "near":
                sense(proximity, new float[]{0f});
                break;
            case "far":
                sense(proximity, new float[]{5f});
                break;
            case "battery":
                // The level is out of a scale of 100, and temperature is the standard extra in
                // tenths of a degree. For example, battery 15 350 gives 15% at 35.0 degrees.
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra("level", Integer.parseInt(w[1])).putExtra("scale", 100)
                        .putExtra("temperature", Integer.parseInt(w[2])));
                break;
            case "wait":
                // Steps in real time, 10 ms at a time. Each step idles the main looper by the same
                // 10 ms, so delayed posts such as blink loops fire at their pace, and startAndDrop
                // catches activities started along the way. For example, wait 1000 takes about 100
                // steps.
                long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    startAndDrop();
                }
                break;
            case "home":
                // Stops the top activity, waits the given milliseconds, then brings it back
                // through restart, start and resume, as a trip to the home screen would.
                ActivityController<? extends Activity> away = stack.get(stack.size() - 1);
                away.pause().stop();
                command(new String[]{"wait", w[1]});
                away.restart().start().resume();
                break;
            case "shot":
                // Draws the window, then centres a showing dialog's window over it. For example, a
                // 480x800 window and a 400x300 dialog give a shift of (40, 250). The result is
                // saved as a PNG at the path in w[1].
                View decor = top.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                        Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                Dialog over = ShadowDialog.getLatestDialog();
                if (over != null && over.isShowing()) {
                    View d = over.getWindow().getDecorView();
                    Canvas canvas = new Canvas(bitmap);
                    canvas.translate((decor.getWidth() - d.getWidth()) / 2f,
                            (decor.getHeight() - d.getHeight()) / 2f);
                    d.draw(canvas);
                }
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                System.out.println("unknown command " + w[0]);
        }
    }

    /**
     * Sends a down event, then an up event.
     */
    void key(Activity top, int code) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    void sense(Sensor sensor, float[] values) {
        if (sensor == null) {
            System.out.println("no such sensor");
            return;
        }
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /**
     * Null when no activity is on the stack.
     */
    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main looper, then starts and drops activities as the system would. */
    void settle() {
        // Runs the tasks due now on the main looper. The lifecycle changes in startAndDrop then
        // see their effects.
        shadowOf(Looper.getMainLooper()).idle();
        startAndDrop();
    }

    /**
     * Follows the system's order: the previous activity is paused, the new one is taken through
     * setup to resumed, and only then is the previous one stopped. The previous one goes into
     * stopped so that it is restarted when it is on top again.
     */
    void start(Intent intent) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
            previous.pause();
            stopped.add(previous);
        }
        // Throws ClassNotFoundException for an unknown component. startAndDrop catches it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /**
     * Repeats until a pass changes nothing. Each pass first handles each activity's next started
     * intent, walking a copy because start adds to the stack. It then drops finishing activities
     * from the top down and restarts the new top if it was stopped. For example, when
     * Back_Activity starts MainActivity and finishes, MainActivity is pushed; Back_Activity, which
     * is in stopped, is only destroyed; and the next pass finds nothing.
     */
    void startAndDrop() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                if (next == null) {
                    continue;
                }
                changed = true;
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    System.out.println("asks for permission (allow / deny)");
                } else if (next.getComponent() == null) {
                    System.out.println("opens outside the app: " + next);
                } else {
                    try {
                        start(next);
                    } catch (ClassNotFoundException e) {
                        System.out.println("no activity " + next.getComponent());
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    stack.remove(i);
                    // An activity not in stopped is still resumed, so it is paused and stopped
                    // before destroy.
                    if (!stopped.remove(controller)) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    changed = true;
                }
            }
            // remove succeeds only once, so the top is restarted a single time.
            if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
                stack.get(stack.size() - 1).restart().start().resume();
            }
            // Runs what the lifecycle calls posted, which may start or finish more activities for
            // the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints the top activity. If several toasts appeared since the last report, only the text of
     * the latest is printed. Each new dialog gets its own line.
     */
    void report() {
        Activity top = top();
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getName()));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("dialog: " + texts(dialogs.get(dialogsSeen).getWindow().getDecorView()).trim());
        }
        System.out.flush();
    }

    /**
     * Walks the view tree depth first and prefixes each non-empty text with " | ", buttons
     * included, since they are TextViews. For example, a title "A" and a button "B" give " | A |
     * B", which report trims.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : " | " + text;
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}

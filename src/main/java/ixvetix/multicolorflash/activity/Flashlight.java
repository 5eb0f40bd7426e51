/*
 * Runs the phone's camera LED as a torch from one toggle, shows battery level and temperature, and
 * opens screen-light, strobe, SOS, police, disco and camera screens. onCreate reads the "Settings"
 * preferences, wires the views, starts ad loading and asks for the camera permission; the toggle
 * listener is attached only in PermissionGrantedCallback.onGranted, so before that, checking the
 * toggle does not touch the camera. Shake, proximity and the "isFlashOn" launch extra all act
 * through torchToggle.setChecked, and TorchCheckedListener turns that into turnTorchOn or
 * turnTorchOff. Battery broadcasts update a BatteryState observable, whose notifications reach
 * update and redraw the battery views. The camera is released delayMs after back, pause and stop
 * through a Handler, and reopened on resume when the toggle is still checked.
 */
package ixvetix.multicolorflash.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import ixvetix.multicolorflash.MainActivity;
import ixvetix.multicolorflash.R;
import ixvetix.multicolorflash.subfile.Alertdialog;
import ixvetix.multicolorflash.subfile.BatteryImage;

import unnamed.AdLoadFailure;
import unnamed.AdRequestSpec;
import unnamed.InitializationListener;
import unnamed.InitializationResult;
import unnamed.AdsSdk;
import unnamed.BannerSize;
import unnamed.BatteryState;
import unnamed.FullScreenAd;
import unnamed.MainAdContentCallback;
import unnamed.FullScreenAdLoadCallback;
import unnamed.ShakeDetector;

/**
 * Acts as the click listener for every button, as the Observer of batteryState and as a surface
 * callback.
 */
public class Flashlight extends AppCompatActivity
        implements View.OnClickListener, Observer, SurfaceHolder.Callback {
    public Button screenSosButton;
    public Alertdialog alertDialog;
    /**
     * True until onResume and again from onPause; while true, proximity events leave the toggle
     * alone.
     */
    public boolean paused;
    /**
     * Minimum gap in milliseconds between accepted shakes, read from the string preference
     * "ShakePausaValue" with a default of 2000.
     */
    public int shakePauseMs;
    public LinearLayout flashlistLayout;
    /**
     * Tracks whether the flash mode menu is collapsed; onClick flips it together with the layout's
     * visibility.
     */
    public boolean flashlistHidden;
    public ToggleButton torchToggle;
    /**
     * Set by checkRequiredFeatures; TorchCheckedListener only turns the torch off when this is
     * true.
     */
    public Boolean hasFlash;
    public ShakeDetector.MotionCallback shakeListener;
    public SensorManager sensorManager;
    public ShakeDetector shakeDetector;
    /**
     * Torch state last set by a shake, so the next accepted shake does the opposite, whatever
     * other paths did to the toggle meanwhile.
     */
    public Boolean shakeTorchOn;
    public TextView batteryTemperatureText;
    public TextView batteryLevelText;
    public ImageView flashOptionsImage;
    public ImageView discoImage;
    public BatteryImage batteryImage;
    public BatteryState batteryState;
    public BroadcastReceiver batteryReceiver;
    /**
     * Null whenever no camera is open; turnTorchOn opens it on demand and releaseCamera resets it
     * to null.
     */
    public Camera camera;
    public Camera.Parameters cameraParams;
    public SharedPreferences sharedPreferences;
    /**
     * Delay in milliseconds for the deferred camera release and the deferred torch-on tasks.
     */
    public int delayMs;
    public SurfaceView surfaceView;
    public SurfaceHolder previewHolder;

    /**
     * elapsedRealtime of the last accepted shake; starting at 0 lets the first shake through once
     * the device has been up for at least shakePauseMs.
     */
    public long lastShakeTime;
    public Button flashlightScreenButton;
    public Button flashlightButton;
    public Button flashlightSosButton;
    public AdView bannerAd;
    /**
     * Permission request state saved by requestPermissionWithRationale and read again by the
     * result callbacks and the dialog listeners.
     */
    public String permission;
    public String rationale;
    public String settingsMessage;
    public PermissionCallback permissionCallback;
    public int requestCode;
    public Button strobButton;
    public Button flashStrobButton;
    public Button screenlightButton;
    public Button policeButton;
    /**
     * Same role as flashlistHidden, for the screen-light menu.
     */
    public boolean screenlistHidden;
    public LinearLayout screenlistLayout;
    public Button cameraViewButton;
    public FullScreenAd interstitialAd;
    public Button settingsButton;
    public FrameLayout adContainer;

    /**
     * The listener and receiver are built once here, so onPause unregisters the same receiver
     * object that onResume registered.
     */
    public Flashlight() {
        delayMs = 500;
        flashlistHidden = true;
        paused = true;
        shakeListener = new ShakeListener();
        batteryReceiver = new BatteryReceiver();
        lastShakeTime = 0;
        screenlistHidden = true;
    }

    public Button howtoButton;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Turns the torch off at once but releases the camera delayMs later, then returns to
        // MainActivity and ends this screen.
        turnTorchOff();
        releaseCameraDelayed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for a full-screen light.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flashlight);
        alertDialog = new Alertdialog(this);
        // Must follow the Alertdialog creation above, since a missing feature is reported through
        // alertDialog.
        checkRequiredFeatures();
        // Starts at level 0 and temperature 0; registering this activity as observer makes every
        // setter call update.
        batteryState = new BatteryState(0, 0);
        batteryState.addObserver(this);
        sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // Keeping the screen on is the default when the preference was never saved.
        if (sharedPreferences.getBoolean("KeepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        shakeTorchOn = false;
        delayMs = 500;
        // Stored as a string, so a value that is not a whole number throws NumberFormatException
        // here.
        shakePauseMs = Integer.parseInt(sharedPreferences.getString("ShakePausaValue", "2000"));
        Integer.parseInt(sharedPreferences.getString("DelayValue", "2000"));
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        batteryTemperatureText = findViewById(R.id.flashlight_battery_temperature);
        batteryLevelText = findViewById(R.id.flashlight_battery_level);
        batteryImage = findViewById(R.id.flashlight_battery_level_image);
        torchToggle = findViewById(R.id.turn_on_off_flashlight_button);

        flashlightScreenButton = findViewById(R.id.flashlight_screen_button);
        flashlightScreenButton.setOnClickListener(this);

        settingsButton = findViewById(R.id.flashlight_settings_button);
        settingsButton.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the space these views take in the layout.
        if (sharedPreferences.getBoolean("BatteryTemperature", true)) {
            batteryTemperatureText.setVisibility(View.VISIBLE);
        } else {
            batteryTemperatureText.setVisibility(View.INVISIBLE);
        }
        if (sharedPreferences.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryImage.setVisibility(View.VISIBLE);
        } else {
            batteryLevelText.setVisibility(View.INVISIBLE);
            batteryImage.setVisibility(View.INVISIBLE);
        }
        flashlightButton = findViewById(R.id.flashlight);
        flashlightButton.setOnClickListener(this);

        flashlistLayout = findViewById(R.id.flashlist);

        flashlightSosButton = findViewById(R.id.flashlight_sos_button);
        flashlightSosButton.setOnClickListener(this);

        flashStrobButton = findViewById(R.id.flashlight_strob_button);
        flashStrobButton.setOnClickListener(this);

        screenlistLayout = findViewById(R.id.screenlist);

        strobButton = findViewById(R.id.screenlight_strob_button);
        strobButton.setOnClickListener(this);

        screenSosButton = findViewById(R.id.screenlight_sos_button);
        screenSosButton.setOnClickListener(this);

        policeButton = findViewById(R.id.screenlight_police_button);
        policeButton.setOnClickListener(this);

        screenlightButton = findViewById(R.id.screenlight_button);
        screenlightButton.setOnClickListener(this);

        cameraViewButton = findViewById(R.id.cameraview);
        cameraViewButton.setOnClickListener(this);

        flashOptionsImage = findViewById(R.id.btn_2);
        flashOptionsImage.setOnClickListener(this);

        discoImage = findViewById(R.id.disco);
        discoImage.setOnClickListener(this);

        howtoButton = findViewById(R.id.howto);
        howtoButton.setOnClickListener(this);

        // The completion listener is empty, so the ad loads below do not wait for initialization
        // to finish.
        AdsSdk.instance.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationComplete(InitializationResult status) {
            }
        });

        loadInterstitialAd();

        adContainer = findViewById(R.id.ad_view_container);
        // View.post defers the banner load until the container is attached and onCreate has
        // returned.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        // Request code 122 is stored and matched later; the callback runs onGranted at once if the
        // permission is already held, or after the user grants it.
        requestPermissionWithRationale("android.permission.CAMERA", 122,
                getString(R.string.permission_camera_rationale),
                getString(R.string.permission_camera_save_settings),
                new PermissionGrantedCallback());
    }

    /**
     * Reports every missing feature in one dialog, one line each; for example a device with no
     * flash and no proximity sensor gets two lines. It also runs again from onGranted.
     */
    public void checkRequiredFeatures() {
        hasFlash = getPackageManager().hasSystemFeature(
                "android.hardware.camera.flash");
        Boolean hasProximity = getPackageManager().hasSystemFeature(
                "android.hardware.sensor.proximity");
        Boolean hasAccelerometer = getPackageManager().hasSystemFeature(
                "android.hardware.sensor.accelerometer");
        // The dialog shows only when at least one of the three features is absent.
        if (!hasAccelerometer || !hasProximity || !hasFlash) {
            String message = "";
            if (!hasFlash)
                message += getString(R.string.no_LED_flash) + "\n";
            if (!hasProximity)
                message += getString(R.string.no_proximity) + "\n";
            if (!hasAccelerometer)
                message += getString(R.string.no_accelerometer) + "\n";
            alertDialog.showMessage(message);
        }
    }

    /**
     * Setting paused first stops proximity events from flipping the toggle while the activity is
     * in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        releaseCameraDelayed();
        // Balances the registerReceiver in onResume, which runs on each resume.
        unregisterReceiver(batteryReceiver);
        unregisterSensors();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseCameraDelayed();
    }

    /**
     * Resetting camera to null makes the next turnTorchOn open a fresh camera.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * The Handler binds to the calling thread's looper, the main thread in all uses here, and
     * ReleaseCameraTask runs releaseCamera after delayMs.
     */
    public final void releaseCameraDelayed() {
        new Handler().postDelayed(new ReleaseCameraTask(), delayMs);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Receiving the sticky battery broadcast on registration fills the battery views without
        // waiting for the next change.
        registerReceiver(batteryReceiver, new IntentFilter(
                "android.intent.action.BATTERY_CHANGED"));
        // Visibility is applied again on every resume so changes made on the settings screen take
        // effect on return.
        if (sharedPreferences.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryImage.setVisibility(View.VISIBLE);
        } else {
            batteryImage.setVisibility(View.INVISIBLE);
            batteryLevelText.setVisibility(View.INVISIBLE);
        }
        if (sharedPreferences.getBoolean("BatteryTemperature", true)) {
            batteryTemperatureText.setVisibility(View.VISIBLE);
        } else {
            batteryTemperatureText.setVisibility(View.INVISIBLE);
        }
        // A still-checked toggle means the torch should be lit, but the camera was released on
        // pause, so it is released and reopened after delayMs.
        if (torchToggle.isChecked()) {
            releaseCamera();
            new Handler().postDelayed(new DelayedTorchOnTask(), delayMs);
        }
        // A fresh detector is built each resume and fully configured before any sensor is
        // registered with it; ShakeSpeed defaults to 30.
        shakeDetector = new ShakeDetector();
        shakeDetector.shakeSpeed = this.sharedPreferences.getInt("ShakeSpeed", 30);
        shakeDetector.callback = shakeListener;
        if (sharedPreferences.getBoolean("Shake", true)) {
            registerShakeSensor();
        } else {
            unregisterSensors();
        }
        // Proximity registration comes after the shake branch, so the unregister call there does
        // not undo it.
        if (sharedPreferences.getBoolean("Proximity", true)) {
            registerProximitySensor();
        }
        // Reread on resume so a pause length changed in settings applies to the next shake.
        shakePauseMs = Integer.parseInt(sharedPreferences.getString("ShakePausaValue", "2000"));
    }

    public Boolean hasCameraFlash() {
        return getPackageManager().hasSystemFeature(
                "android.hardware.camera.flash");
    }

    /**
     * A failed load leaves interstitialAd null, which makes showInterstitialAd do nothing; a
     * loaded ad is stored and given its content callback.
     */
    public void loadInterstitialAd() {
        AdRequestSpec adRequest = new AdRequestSpec(new AdRequestSpec.Builder());

        FullScreenAd.load(this, getString(R.string.Admob_interstitial), adRequest,
                new FullScreenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(AdLoadFailure loadAdError) {
                        Log.i("ContentValues", loadAdError.message);
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(Object ad) {
                        FullScreenAd loadedAd = (FullScreenAd) ad;
                        interstitialAd = loadedAd;
                        Log.i("ContentValues", "onAdLoaded");
                        loadedAd.setContentCallback(
                                new MainAdContentCallback(this));
                    }
                });
    }

    public final void loadBannerAd() {
        // Creates a new banner each call; removeAllViews keeps repeated calls from stacking
        // banners in the container.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.Admob_banner));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts screen width from pixels to density-independent units, for example 1080 px at
        // density 3.0 gives 360, and the banner is sized for that width.
        int adWidth = (int) (widthPixels / density);

        BannerSize adSize =
                BannerSize.forWidth(this, adWidth);
        bannerAd.setAdSize(adSize);

        AdRequestSpec adRequest = new AdRequestSpec(new AdRequestSpec.Builder());
        bannerAd.loadAd(adRequest);
    }

    public void registerProximitySensor() {
        // Proximity events reach the same detector as shake events, at SENSOR_DELAY_NORMAL.
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensors() {
        // Removes the detector from every sensor it was registered for, proximity and
        // accelerometer alike.
        sensorManager.unregisterListener(shakeDetector);
    }

    public void setToggleListener() {
        torchToggle.setOnCheckedChangeListener(new TorchCheckedListener());
    }

    public void registerShakeSensor() {
        // SENSOR_DELAY_UI delivers accelerometer readings fast enough for shake detection.
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Shown only when a loaded ad is waiting; otherwise navigation goes ahead with no ad.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Acts only on an open camera already in torch mode; flash mode is set to off, parameters
     * reapplied and the preview restarted on a placeholder texture. Any exception is swallowed, so
     * a camera error leaves the toggle as it is.
     */
    public void turnTorchOff() {
        try {
            if (camera != null) {
                cameraParams = camera.getParameters();
                if (cameraParams.getFlashMode().equals("torch")) {
                    cameraParams.setFlashMode("off");
                    camera.setParameters(cameraParams);
                    camera.setPreviewTexture(new SurfaceTexture(0));
                    camera.startPreview();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the default camera only when the device reports a flash and none is open yet, starts a
     * preview, then sets torch mode and restarts the preview on a placeholder texture. Any
     * exception, such as a camera held by another app, is swallowed and the LED stays dark.
     */
    public void turnTorchOn() {
        try {
            if (hasCameraFlash()) {
                if (camera == null) {
                    camera = Camera.open();
                    try {
                        // A failure to attach the preview display is only logged; the preview is
                        // still started.
                        camera.setPreviewDisplay(previewHolder);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        Log.i("FlashlightActivity", exception.toString());
                        Log.i("FlashlightActivity", exception.getMessage());
                    }
                    camera.startPreview();
                }
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode("torch");
                camera.setParameters(cameraParams);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Honors an "isFlashOn" extra from the launching intent; ToggleOnTask checks the toggle after
     * delayMs, and the listener attached in onGranted then lights the torch.
     */
    public void restoreTorchState() {
        if (getIntent().getBooleanExtra("isFlashOn", false)) {
            new Handler().postDelayed(new ToggleOnTask(), delayMs);
        }
    }

    @Override
    public void onActivityResult(int resultRequestCode, int resultCode, Intent intent) {
        super.onActivityResult(resultRequestCode, resultCode, intent);
        // After returning from the settings screen, the requested permission is checked again.
        if ((resultRequestCode == this.requestCode)
                && (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED)) {
            onPermissionGranted();
            if (permissionCallback != null)
                ((PermissionGrantedCallback) permissionCallback).onGranted();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        Intent intent;
        // Unknown view ids fall to the default case and return without doing anything.
        switch (view.getId()) {
            default:
                return;
            // Opening the flash menu hides the toggle behind it; a second tap closes the menu and
            // shows the toggle again.
            case R.id.flashlight:
                // Opening one menu hides the other.
                screenlistLayout.setVisibility(View.GONE);
                screenlistHidden = true;

                if (flashlistHidden) {
                    torchToggle.setVisibility(View.INVISIBLE);
                    flashlistLayout.setVisibility(View.VISIBLE);
                    flashlistHidden = false;
                } else {
                    torchToggle.setVisibility(View.VISIBLE);
                    flashlistLayout.setVisibility(View.GONE);
                    flashlistHidden = true;
                }
                return;
            case R.id.flashlight_screen_button:
                // Mirror of the flash menu case: this menu opens, the flash menu closes.
                flashlistLayout.setVisibility(View.GONE);
                flashlistHidden = true;
                if (screenlistHidden) {
                    torchToggle.setVisibility(View.INVISIBLE);
                    screenlistLayout.setVisibility(View.VISIBLE);
                    screenlistHidden = false;
                } else {
                    torchToggle.setVisibility(View.VISIBLE);
                    screenlistLayout.setVisibility(View.GONE);
                    screenlistHidden = true;
                }
                return;

            // The how-to screen replaces this one, so back from it does not return here.
            case R.id.howto:
                intent = new Intent(Flashlight.this, howto.class);
                startActivity(intent);
                Flashlight.this.finish();
                break;

            case R.id.disco:

                // Create Intent
                intent = new Intent(Flashlight.this,
                        ixvetix.multicolorflash.discolight.MainActivity.class);
                startActivity(intent);
                // The ad is shown after the next screen starts, and this activity then finishes.
                showInterstitialAd();
                Flashlight.this.finish();

                break;

            case R.id.btn_2:

                // Create Intent
                intent = new Intent(Flashlight.this,
                        flash_options.class);
                startActivity(intent);
                showInterstitialAd();
                Flashlight.this.finish();
                return;

            // This activity is not finished, so leaving the camera screen comes back here.
            case R.id.cameraview:

                // Create Intent
                intent = new Intent(Flashlight.this,
                        CameraView.class);
                startActivity(intent);
                showInterstitialAd();
                return;
            case R.id.screenlight_strob_button:
                intent = new Intent(Flashlight.this,
                        StrobScreenlight.class);
                startActivity(intent);
                showInterstitialAd();
                return;
            case R.id.screenlight_sos_button:
                intent = new Intent(Flashlight.this,
                        SOSScreenlight.class);
                startActivity(intent);
                showInterstitialAd();

                return;
            case R.id.flashlight_sos_button:
                // Shows the toggle and marks the flash menu hidden before SOS mode starts.
                torchToggle.setVisibility(View.VISIBLE);
                flashlistHidden = true;
                intent = new Intent(Flashlight.this, SOSFlashlight.class);
                startActivity(intent);
                showInterstitialAd();
                return;
            case R.id.screenlight_police_button:
                intent = new Intent(Flashlight.this,
                        PoliceScreenlight.class);
                startActivity(intent);
                showInterstitialAd();
                Flashlight.this.finish();
                return;
            case R.id.flashlight_strob_button:
                intent = new Intent(Flashlight.this,
                        StrobFlashlight.class);
                startActivity(intent);
                showInterstitialAd();
                return;
            case R.id.screenlight_button:
                intent = new Intent(Flashlight.this,
                        Screenlight.class);
                startActivity(intent);
                showInterstitialAd();
                Flashlight.this.finish();
                return;
        }

    }

    /**
     * Empty hook run on every granted path before the stored callback.
     */
    public void onPermissionGranted() {
    }

    /**
     * Empty hook run when the user declines in either denial dialog.
     */
    public void onPermissionDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int code,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions,
                grantResults);
        // An empty result array, as after a cancelled request, is ignored.
        if (grantResults.length > 0)
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant for any other request code is ignored.
                if (code == requestCode) {
                    onPermissionGranted();
                    if (permissionCallback != null)
                        ((PermissionGrantedCallback) permissionCallback)
                                .onGranted();
                }
            } else if ((grantResults[0] == PackageManager.PERMISSION_DENIED)
                    && (code == requestCode)) {
                // While the system would still show its permission prompt, the rationale dialog
                // offers a retry; otherwise, as after the user chose not to be asked again, the
                // dialog sends them to the app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permission)) {
                    // 显示权限解释
                    AlertDialog.Builder rationaleBuilder = new AlertDialog.Builder(
                            this);
                    rationaleBuilder.setTitle(getString(R.string.permission_denied));
                    rationaleBuilder.setMessage(rationale);
                    rationaleBuilder.setPositiveButton(
                            getString(R.string.yes),
                            new RetryPermissionListener());
                    rationaleBuilder.setNegativeButton(getString(R.string.no),
                            new DenyPermissionListener());
                    rationaleBuilder.show();
                } else {
                    // 显示去设置页
                    AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(
                            this);
                    settingsBuilder.setTitle(getString(R.string.permission_denied));
                    settingsBuilder.setMessage(settingsMessage);
                    settingsBuilder.setPositiveButton(
                            getString(R.string.goToSettings),
                            new OpenSettingsListener());
                    settingsBuilder.setNegativeButton(
                            getString(R.string.cancel),
                            new CancelPermissionListener());
                    settingsBuilder.show();
                }
            }
    }

    /**
     * Stores everything the later result handlers and dialogs need, then either requests the
     * permission or, when already granted, runs the grant path at once.
     */
    public void requestPermissionWithRationale(String permissionName,
                                               int code, String rationaleText, String settingsText,
                                               PermissionCallback callback) {
        permissionCallback = callback;
        permission = permissionName;
        requestCode = code;
        rationale = rationaleText;
        settingsMessage = settingsText;
        // An empty rationale or settings text falls back to the camera permission strings.
        if (rationale.equals(""))
            rationale = getString(R.string.permission_camera_rationale);
        if (settingsMessage.equals(""))
            settingsMessage = getString(R.string.permission_camera_save_settings);
        if (ContextCompat.checkSelfPermission(this,
                permissionName) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,
                    new String[]{permissionName}, code);
        else {
            onPermissionGranted();
            if (permissionCallback != null)
                ((PermissionGrantedCallback) permissionCallback).onGranted();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                               int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    /**
     * Detaches this callback and stops and releases any open camera when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceView.getHolder().removeCallback(this);
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        batteryLevelText.setText(String.valueOf(batteryState.level) + "%");
        batteryTemperatureText.setText(String.valueOf(batteryState.temperature / 10) + ","
                + String.valueOf(batteryState.temperature % 10) + "\u00b0C");
        switch (batteryState.level / 10) {
            default:
                break;
            case 0:
                batteryState.imageResource = R.drawable.battery_0;
                break;
            case 1:
                batteryState.imageResource = R.drawable.battery_10;
                break;
            case 2:
                batteryState.imageResource = R.drawable.battery_20;
                break;
            case 3:
                batteryState.imageResource = R.drawable.battery_30;
                break;
            case 4:
                batteryState.imageResource = R.drawable.battery_40;
                break;
            case 5:
                batteryState.imageResource = R.drawable.battery_50;
                break;
            case 6:
                batteryState.imageResource = R.drawable.battery_60;
                break;
            case 7:
                batteryState.imageResource = R.drawable.battery_70;
                break;
            case 8:
                batteryState.imageResource = R.drawable.battery_80;
                break;
            case 9:
                batteryState.imageResource = R.drawable.battery_90;
                break;
            case 10:
                batteryState.imageResource = R.drawable.battery_100;
                break;

        }
        // Applies whatever imageResource holds, including a value set on an earlier call.
        batteryImage.setImageResource(batteryState.imageResource);
    }

    /**
     * Marker type; every use casts the stored callback to PermissionGrantedCallback before calling
     * it.
     */
    public interface PermissionCallback {
    }

    /**
     * Finishes setup once the camera permission is held: attaches the toggle listener before
     * restoring the torch state so the restored check actually lights the torch.
     */
    public class PermissionGrantedCallback implements PermissionCallback {
        public PermissionGrantedCallback() {
        }

        public void onGranted() {
            setToggleListener();
            checkRequiredFeatures();
            restoreTorchState();
            registerReceiver(batteryReceiver, new IntentFilter(
                    "android.intent.action.BATTERY_CHANGED"));
        }
    }

    /**
     * Reads the "level" and "temperature" extras of the battery broadcast, each defaulting to 0
     * when absent.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        public BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each setter notifies observers, which triggers update once for level and once for
            // temperature.
            batteryState.setLevel(intent.getIntExtra("level", 0));
            batteryState
                    .setTemperature(intent.getIntExtra("temperature", 0));
        }
    }

    /**
     * Deferred form of releaseCamera, posted by releaseCameraDelayed.
     */
    public class ReleaseCameraTask implements Runnable {
        @Override
        public void run() {
            releaseCamera();
        }
    }

    /**
     * Deferred torch-on used by onResume after the camera was released.
     */
    public class DelayedTorchOnTask implements Runnable {
        @Override
        public void run() {
            turnTorchOn();
        }
    }

    /**
     * Turns detector events into toggle changes; proximity needs the activity resumed and the
     * "Proximity" preference on, while shakes are rate-limited by shakePauseMs.
     */
    public class ShakeListener implements ShakeDetector.MotionCallback {
        @Override
        public void onProximityOff() {
            // Proximity off unchecks the toggle and proximity on checks it.
            if (!paused
                    && sharedPreferences.getBoolean("Proximity", true)) {
                torchToggle.setChecked(false);
            }
        }

        @Override
        public void onProximityOn() {
            if (!paused
                    && sharedPreferences.getBoolean("Proximity", true)) {
                torchToggle.setChecked(true);
            }
        }

        @Override
        public void onShake() {
            long time = SystemClock.elapsedRealtime();
            // With shakePauseMs 2000 and lastShakeTime 10000, a shake at 11500 is ignored and one
            // at 12000 is accepted. The time is stamped before the preference check, so a shake
            // with "Shake" off still restarts the wait.
            if (time - lastShakeTime >= shakePauseMs) {
                lastShakeTime = SystemClock.elapsedRealtime();
                if (sharedPreferences.getBoolean("Shake", true)) {
                    // Alternates on each accepted shake: on, then off, then on.
                    if (shakeTorchOn) {
                        shakeTorchOn = false;
                        torchToggle.setChecked(false);
                        return;
                    }
                    shakeTorchOn = true;
                    torchToggle.setChecked(true);
                }
            }
        }
    }

    /**
     * Connects the toggle to the camera; checking always tries turnTorchOn, while unchecking calls
     * turnTorchOff only when the device reports a flash.
     */
    public class TorchCheckedListener
            implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                turnTorchOn();
            } else if (hasFlash) {
                turnTorchOff();
            }
        }
    }

    /**
     * Checking the toggle fires TorchCheckedListener, which does the actual turn-on.
     */
    public class ToggleOnTask implements Runnable {
        @Override
        public void run() {
            torchToggle.setChecked(true);
        }
    }

    /**
     * Cancel in the settings dialog runs the denial hook and closes this screen when a callback
     * was stored, as the request from onCreate does.
     */
    public class CancelPermissionListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            onPermissionDenied();
            if (permissionCallback != null) {
                Flashlight.this.finish();
            }

        }
    }

    /**
     * The settings page result returns to onActivityResult under the same request code, where the
     * permission is checked again.
     */
    public class OpenSettingsListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            Intent intent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS");
            // 傳遞請求码requestCode
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Asks for the stored permission again, so the answer arrives once more in
     * onRequestPermissionsResult.
     */
    public class RetryPermissionListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            ActivityCompat.requestPermissions(
                    Flashlight.this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Declining the rationale dialog ends the same way as cancelling the settings dialog.
     */
    public class DenyPermissionListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            onPermissionDenied();
            if (permissionCallback != null)
                Flashlight.this.finish();

        }

    }
}

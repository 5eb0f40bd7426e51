/*
 * Alert settings screen that loads the call and SMS switches and a battery threshold from default
 * shared preferences, shows them, and commits each change as soon as it happens. It also registers
 * a battery-change receiver, released in onDestroy, and asks for contact, SMS, phone-state and
 * camera permissions. It loads an interstitial ad asynchronously and builds a banner sized to the
 * screen width. Buttons open other settings or a flash test and finish this screen, the call and
 * test buttons first showing the interstitial if one has loaded; back returns to Flashlight.
 */
package ixvetix.multicolorflash.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import ixvetix.multicolorflash.R;

import unnamed.BatteryChangeReceiver;
import unnamed.AdLoadFailure;
import unnamed.AdRequestSpec;
import unnamed.AdsSdk;
import unnamed.BannerSize;
import unnamed.FullScreenAd;
import unnamed.FullScreenAdLoadCallback;
import unnamed.InitializationListener;
import unnamed.InitializationResult;
import unnamed.MainAdContentCallback;

public class flash_options extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    public Switch callSwitch, smsSwitch;
    public Boolean smsEnabled, callEnabled;
    public SharedPreferences preferences;

    public SharedPreferences.Editor prefsEditor;
    public ImageButton callAlertButton, smsAlertButton, flashTestButton;
    public FrameLayout adContainer;
    public AdView bannerAd;
    public FullScreenAd interstitialAd;
    public int batteryThreshold;
    public SeekBar batterySeekBar;
    public TextView percentageText, batteryLabel;
    public BatteryChangeReceiver batteryReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashoptions);

        // Register receiver for battery status changes
        try {
            batteryReceiver = new BatteryChangeReceiver(this);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
            // right after registering as well as later changes. A failure here is swallowed and
            // the screen carries on without the receiver.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ignored) {
        }

        AdsSdk.instance.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationComplete(InitializationResult initializationStatus) {
            }
        });

        // The load completes in a callback that sets interstitialAd; until then the field stays
        // null and the navigation buttons skip showing it.
        loadInterstitialAd();

        adContainer = findViewById(R.id.ad_view_container);
        // Posting to the container defers the banner setup until the container is attached and the
        // main queue runs the task, after onCreate has returned.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                setupBannerAd();
            }
        });

        requestPermissions();

        // Initialize UI Components
        percentageText = findViewById(R.id.tv_percentage);
        batteryLabel = findViewById(R.id.set_battery);

        batterySeekBar = findViewById(R.id.seekBar_battery);
        // The listener writes through prefsEditor, which is created below; its first call comes
        // from setProgress after the editor exists.
        batterySeekBar.setOnSeekBarChangeListener(this);

        callSwitch = findViewById(R.id.simpleSwitch1);
        smsSwitch = findViewById(R.id.simpleSwitch2);

        callAlertButton = findViewById(R.id.callalert);
        smsAlertButton = findViewById(R.id.smsalert);
        flashTestButton = findViewById(R.id.flashtest);

        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = preferences.edit();
        } catch (Exception ignored) {
        }

        // Load Preferences
        smsEnabled = preferences.getBoolean("sms", true);
        callEnabled = preferences.getBoolean("call", true);
        // Defaults when nothing is stored: both alerts on and a 15 percent threshold.
        batteryThreshold = preferences.getInt("battery", 15);

        // Set UI initial state
        batterySeekBar.setProgress(batteryThreshold); // Updates batteryLabel via listener
        callSwitch.setChecked(callEnabled);
        smsSwitch.setChecked(smsEnabled);

        // Click listeners run after the switch has toggled, so isChecked is already the new state
        // that gets stored.
        callSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callSwitch.isChecked()) {
                    prefsEditor.putBoolean("call", true);
                } else {
                    prefsEditor.putBoolean("call", false);
                }
                prefsEditor.commit();
            }
        });

        smsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smsSwitch.isChecked()) {
                    prefsEditor.putBoolean("sms", true);
                } else {
                    prefsEditor.putBoolean("sms", false);
                }
                prefsEditor.commit();
            }
        });

        callAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the next screen, shows a loaded interstitial, then finishes this activity
                // so it is dropped from the back stack.
                startActivity(new Intent(flash_options.this, CallActvity_Settings.class));
                if (interstitialAd != null) {
                    interstitialAd.show(flash_options.this);
                }
                finish();
            }
        });

        smsAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(flash_options.this, SmsAct_Settings.class));
                finish();
            }
        });

        flashTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(flash_options.this, Flashtest_Check.class));
                if (interstitialAd != null) {
                    interstitialAd.show(flash_options.this);
                }
                finish();
            }
        });
    }

    /**
     * Below Android M the check is skipped and areAllGranted stays true, so no request is made.
     * From M on, the full list is requested with request code 1.
     */
    public void requestPermissions() {
        boolean areAllGranted = true;
        String[] permissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS,
                Manifest.permission.CAMERA};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                // One missing entry is enough to request the whole list.
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    areAllGranted = false;
                    break;
                }
            }
        }
        if (!areAllGranted) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    public void loadInterstitialAd() {
        AdRequestSpec adRequest = new AdRequestSpec(new AdRequestSpec.Builder());

        // The unit id comes from a string resource. The callback either stores the loaded ad with
        // a content callback attached, or clears the field and logs the failure message.
        FullScreenAd.load(this, getString(R.string.Admob_interstitial), adRequest, new FullScreenAdLoadCallback() {
            @Override
            public void onAdLoaded(Object loaded) {
                // The callback delivers a plain Object, cast here to FullScreenAd.
                FullScreenAd interstitial = (FullScreenAd) loaded;
                interstitialAd = interstitial;
                Log.i("Main", "onAdLoaded");
                interstitial.setContentCallback(new MainAdContentCallback(this));
            }

            @Override
            public void onAdFailedToLoad(AdLoadFailure loadAdError) {
                Log.i("Main", loadAdError.message);
                interstitialAd = null;
            }
        });
    }

    /**
     * Replaces any previous banner in the container with a new one whose adaptive size matches the
     * display width in density-independent pixels.
     */
    public final void setupBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.Admob_banner));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        // Dividing pixels by density gives dp; for example, 1080 px at density 3.0 becomes a width
        // of 360.
        BannerSize adSize = BannerSize.forWidth(this, (int) (adWidthPixels / density));

        bannerAd.setAdSize(adSize);
        AdRequestSpec adRequest = new AdRequestSpec(new AdRequestSpec.Builder());
        bannerAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it runs
        // only while the screen is in the foreground.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Flashlight and drops this screen, instead of returning to whatever
        // opened it.
        startActivity(new Intent(flash_options.this, Flashlight.class));
        finish();
    }

    /**
     * Every change, from the user or from setProgress in onCreate, updates the label and commits
     * synchronously; progress 20 shows "20%" and stores battery = 20.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        batteryLabel.setText(progress + "%");
        prefsEditor.putInt("battery", progress);
        prefsEditor.commit();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Edits the SMS flash alert settings in the default shared preferences: whether to flash in ring,
 * vibrate and silent modes, how long each blink lasts and how many blinks there are. Each switch
 * writes its own boolean key when tapped, and both seek bars write through onProgressChanged, with
 * a commit after every change. Seek bar positions are offset from the stored values, by 100 ms for
 * time and by 1 for count.
 */
package ixvetix.multicolorflash.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ixvetix.multicolorflash.R;

public class SmsAct_Settings extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public int blinkCount = 3;
    public TextView blinkCountText;
    public int blinkTime = 300;
    public SeekBar countSeekBar;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public Boolean rings;
    public Switch ringSwitch;
    public Boolean silents;
    public Switch silentSwitch;
    public SeekBar timeSeekBar;
    public TextView timeText;
    public Boolean vibrates;
    public Switch vibrateSwitch;

    /**
     * Back opens flash_options and finishes this screen, instead of returning to whatever was
     * below it.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, flash_options.class));
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_sms_alert);
        // getSupportActionBar can return null when the theme has no action bar. The catch ignores
        // that and any other failure, so the rest of onCreate still runs.
        try {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2B2A29")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        // These keys live in the default preferences, not in the "Settings" file that the other
        // screens read.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.editor = this.prefs.edit();
        this.timeSeekBar = findViewById(R.id.seekBar_timeoblink);
        // Listeners are attached before the setProgress calls below, so restoring saved values can
        // fire onProgressChanged, which refreshes the labels and commits the same values back.
        this.timeSeekBar.setOnSeekBarChangeListener(this);
        this.countSeekBar = findViewById(R.id.seekBar_numofblinks);
        this.countSeekBar.setOnSeekBarChangeListener(this);
        this.ringSwitch = findViewById(R.id.ringmode);
        this.vibrateSwitch = findViewById(R.id.vibratemode);
        this.silentSwitch = findViewById(R.id.silentemode);
        this.blinkCountText = findViewById(R.id.num_blinks);
        this.timeText = findViewById(R.id.time);
        this.rings = this.prefs.getBoolean("rings", true);
        this.vibrates = this.prefs.getBoolean("vibrates", true);
        this.silents = this.prefs.getBoolean("silents", true);
        this.blinkTime = this.prefs.getInt("blinktimes", 300);
        this.blinkCount = this.prefs.getInt("noofblinkss", 3);
        // A stored 300 ms becomes progress 200, and 3 blinks become progress 2; this is the
        // inverse of the mapping in onProgressChanged.
        this.timeSeekBar.setProgress(this.blinkTime - 100);
        this.countSeekBar.setProgress(this.blinkCount - 1);
        this.ringSwitch.setChecked(this.rings);
        this.vibrateSwitch.setChecked(this.vibrates);
        this.silentSwitch.setChecked(this.silents);
        // Click listeners are used rather than checked-change listeners, so setChecked above
        // writes nothing; only a user tap saves a value.
        this.ringSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SmsAct_Settings.this.ringSwitch.isChecked()) {
                    SmsAct_Settings.this.editor.putBoolean("rings", true);
                } else {
                    SmsAct_Settings.this.editor.putBoolean("rings", false);
                }
                SmsAct_Settings.this.editor.commit();
            }
        });
        this.vibrateSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SmsAct_Settings.this.vibrateSwitch.isChecked()) {
                    SmsAct_Settings.this.editor.putBoolean("vibrates", true);
                } else {
                    SmsAct_Settings.this.editor.putBoolean("vibrates", false);
                }
                SmsAct_Settings.this.editor.commit();
            }
        });
        this.silentSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SmsAct_Settings.this.silentSwitch.isChecked()) {
                    SmsAct_Settings.this.editor.putBoolean("silents", true);
                } else {
                    SmsAct_Settings.this.editor.putBoolean("silents", false);
                }
                SmsAct_Settings.this.editor.commit();
            }
        });
    }

    /**
     * The seek bar id decides which value changes. Count is progress + 1, so progress 0 gives "1
     * Blinks"; time is progress + 100, so progress 0 gives "100ms". commit runs for any seek bar,
     * even one matched by neither case.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar_numofblinks:
                this.blinkCount = progress + 1;
                this.blinkCountText.setText(this.blinkCount + " Blinks");
                this.editor.putInt("noofblinkss", this.blinkCount);
                break;
            case R.id.seekBar_timeoblink:
                this.blinkTime = progress + 100;
                this.timeText.setText(this.blinkTime + "ms");
                this.editor.putInt("blinktimes", this.blinkTime);
                break;
        }
        this.editor.commit();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

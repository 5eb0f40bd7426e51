/*
 * Loads the call alert settings from the default SharedPreferences into two seek bars and three
 * switches. Every change is written back at once with commit, through one shared editor. The bars
 * hold offsets: the time bar holds blinkTime minus 100 and the count bar holds blinkCount minus 1.
 * onProgressChanged turns progress back into values and label text. Back opens flash_options and
 * finishes this screen.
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

/** The call alert settings: SmsAct_Settings' screen under keys of its own. */
public class CallActvity_Settings extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Same defaults as the getInt calls in onCreate, which overwrite them.
     */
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

    public void onBackPressed() {
        startActivity(new Intent(this, flash_options.class));
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_call_alert);
        try {
            // When there is no action bar, the null access throws and is ignored, and the screen
            // carries on without the colour.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2B2A29")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // All listeners share this one editor. Each commit writes whatever was put since the last
        // one.
        this.editor = this.prefs.edit();
        this.timeSeekBar = findViewById(R.id.seekBar_timeoblink);
        this.timeSeekBar.setOnSeekBarChangeListener(this);
        this.countSeekBar = findViewById(R.id.seekBar_numofblinks);
        this.countSeekBar.setOnSeekBarChangeListener(this);
        this.ringSwitch = findViewById(R.id.ringmode);
        this.vibrateSwitch = findViewById(R.id.vibratemode);
        this.silentSwitch = findViewById(R.id.silentemode);
        this.blinkCountText = findViewById(R.id.num_blinks);
        this.timeText = findViewById(R.id.time);
        // All three modes default to true until a value is saved.
        this.rings = this.prefs.getBoolean("ring", true);
        this.vibrates = this.prefs.getBoolean("vibrate", true);
        this.silents = this.prefs.getBoolean("silent", true);
        this.blinkTime = this.prefs.getInt("blinktime", 300);
        this.blinkCount = this.prefs.getInt("noofblinks", 3);
        // For example, a saved 300 ms gives progress 200 and 3 blinks give progress 2. The
        // listeners are attached first, so when setProgress changes a bar's value,
        // onProgressChanged fills the labels and writes the same values back.
        this.timeSeekBar.setProgress(this.blinkTime - 100);
        this.countSeekBar.setProgress(this.blinkCount - 1);
        this.ringSwitch.setChecked(this.rings);
        this.vibrateSwitch.setChecked(this.vibrates);
        this.silentSwitch.setChecked(this.silents);
        // A Switch flips its checked state before calling its click listener, so isChecked here
        // reads the new state.
        this.ringSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CallActvity_Settings.this.ringSwitch.isChecked()) {
                    CallActvity_Settings.this.editor.putBoolean("ring", true);
                } else {
                    CallActvity_Settings.this.editor.putBoolean("ring", false);
                }
                CallActvity_Settings.this.editor.commit();
            }
        });
        this.vibrateSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CallActvity_Settings.this.vibrateSwitch.isChecked()) {
                    CallActvity_Settings.this.editor.putBoolean("vibrate", true);
                } else {
                    CallActvity_Settings.this.editor.putBoolean("vibrate", false);
                }
                CallActvity_Settings.this.editor.commit();
            }
        });
        this.silentSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CallActvity_Settings.this.silentSwitch.isChecked()) {
                    CallActvity_Settings.this.editor.putBoolean("silent", true);
                } else {
                    CallActvity_Settings.this.editor.putBoolean("silent", false);
                }
                CallActvity_Settings.this.editor.commit();
            }
        });
    }

    /**
     * Runs for user drags and for setProgress alike, and commits at every step of a drag. For
     * example, count progress 0 shows "1 Blinks" and time progress 200 shows "300ms".
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar_numofblinks:
                this.blinkCount = progress + 1;
                this.blinkCountText.setText(this.blinkCount + " Blinks");
                this.editor.putInt("noofblinks", this.blinkCount);
                break;
            case R.id.seekBar_timeoblink:
                this.blinkTime = progress + 100;
                this.timeText.setText(this.blinkTime + "ms");
                this.editor.putInt("blinktime", this.blinkTime);
                break;
        }
        this.editor.commit();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

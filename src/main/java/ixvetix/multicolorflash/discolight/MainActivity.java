/*
 * Runs the light screen: a full-window view shows a color chosen through the HSV, gradation and
 * blink controls, and the LightView selection sets the window brightness. Each tick refreshes the
 * clock text roughly every 60 calls, asks updateScreenColor to repaint when a setting changed or
 * an effect is running, and applies brightness when the light value moved. The controls fade in on
 * touch and hide again when the fade animation ends; every hide saves the selections to shared
 * preferences, which onCreate restores. Volume keys step the brightness, and camera or focus keys
 * switch the hidden-settings mode back off.
 */
package ixvetix.multicolorflash.discolight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import ixvetix.multicolorflash.R;
import ixvetix.multicolorflash.activity.Flashlight;

import unnamed.AdEventListener;
import unnamed.ClockUpdateTask;

public class MainActivity extends Activity implements OnTouchListener
{
	public Context context;
	public AdView adView;

	public static boolean debuggable;


	public TextView batteryText = null;

	/**
	 * Shows the battery as a percentage: level 37 on scale 50 gives 74. The default scale of 1
	 * keeps a missing extra from dividing by zero.
	 */
	public BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

				level = ((level*100) / scale);


				String str = String.valueOf(level);
				batteryText.setText(str);

			}
		}
	};


	public View copyrightView = null;

	public GradationView gradationView = null;
	public BlinkView blinkView = null;

	public HSVView hsvView = null;

	public boolean adLoaded = false;

	public boolean blinkState = true;
	public long blinkStartNanos = 0L;

	public boolean settingEnabled = true;
	public boolean controlsHidden = true;
	public boolean touchFlag = true;

	@SuppressLint("WrongConstant")
	public void setSettingEnabled(boolean enable) {

		if (!settingEnabled && enable) {

			settingEnabled = true;

			View decorView = getWindow().getDecorView();
			int uiOptions = decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_FULLSCREEN);
			uiOptions = uiOptions & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			uiOptions = uiOptions & ~(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			decorView.setSystemUiVisibility(uiOptions);


        	Toast.makeText(MainActivity.this, R.string.enable_setting, Toast.LENGTH_SHORT).show();
			adView.resume();

		} else
		if (settingEnabled && !enable) {

			settingEnabled = false;

			hideControls();

			View decorView = getWindow().getDecorView();
			int mode = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(mode);

        	Toast.makeText(MainActivity.this, R.string.disable_setting, Toast.LENGTH_SHORT).show();




			adView.pause();
		}
	}

	/**
	 * Any failure to start the viewer, such as no app handling the link, is swallowed.
	 */
	public void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
		}
	}


	public void clickLinkToDeveloper(View v)
	{
		String url = getResources().getString(R.string.web_site_url);


		openUrl(url);
	}

	public void updateScreenColor() {

		// updatingBackground stops a second runnable from being queued before the first has run;
		// it is cleared at the end of the runnable.
		if( !updatingBackground && screenView != null ){
			updatingBackground = true;

			this.runOnUiThread(new Runnable() {
				public void run() {


					gradationSpeed = gradationView.getSelectValue();
					hsvView.setGradationSpeed(gradationSpeed);

					// A gradation speed of 0 shows the fixed HSV selection; any other speed takes
					// the moving gradation color.
					if (gradationSpeed == 0) {
						blinkColor = hsvView.getSelectColor();
					} else {
						blinkColor = hsvView.getGradationColor();
					}

					// blinkPeriod holds Integer.MAX_VALUE for a steady light. This branch runs
					// when blinking was already active, and the other branch handles the start of
					// blinking.
					if (blinkPeriod != Integer.MAX_VALUE) {

						blinkPeriod = blinkView.getSelectValue();

						if (blinkPeriod == Integer.MAX_VALUE) {
							screenView.setBackgroundColor(blinkColor);
						} else {
							long time = System.nanoTime();
							// The period is treated as milliseconds and scaled to nanoseconds to
							// compare with System.nanoTime.
							if (blinkStartNanos + blinkPeriod*1000*1000 <= time) {

								blinkState = !blinkState;

								if (blinkState) {
									screenView.setBackgroundColor(blinkColor);
								} else {
									screenView.setBackgroundColor(Color.BLACK);
								}

								// Moves the start forward by whole periods until the next switch
								// lies in the future, so a late frame toggles only once. With a
								// 100 ms period, start 0 and now 350 ms, the start ends at 300 ms.
								do {
									blinkStartNanos += blinkPeriod * 1000*1000;
								} while (blinkStartNanos + blinkPeriod*1000*1000 <= time);

							} else {
								if (blinkState) {

									// Between switches a lit screen is repainted only while the
									// gradation runs, since otherwise its color cannot have
									// changed.
									if (gradationSpeed != 0) {

										screenView.setBackgroundColor(blinkColor);
									}

								}
							}
						}
					} else {

						blinkPeriod = blinkView.getSelectValue();

						if (blinkPeriod == Integer.MAX_VALUE) {
							screenView.setBackgroundColor(blinkColor);
						} else {
							// blinking just started: begin with the dark phase
							blinkStartNanos = System.nanoTime();
							blinkState = false;
							screenView.setBackgroundColor(Color.BLACK);
						}
					}

					updatingBackground = false;
				}
			});

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;

		int keyCode = event.getKeyCode();
		switch (keyCode){
			case KeyEvent.KEYCODE_CAMERA:{

				// Once a focus key event has been seen, the camera key no longer enables the
				// settings, but both keys are still consumed.
				if (!focusKeySeen) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						setSettingEnabled(true);
					}
				}
				ret = true;
			} break;
			case KeyEvent.KEYCODE_FOCUS:{

				focusKeySeen = true;

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					setSettingEnabled(true);
				}
				ret = true;
			} break;
			case KeyEvent.KEYCODE_VOLUME_UP:{
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					int lightLevel = lightView.getSelectValue();

					// Finds the highest step not above the current level and moves one step up. A
					// level of 52 matches 40 and becomes 65, and a level of 100 matches 65 and
					// stays 100.
					for (int i = levelSteps.length - 2; i >= 0; i--) {
						if (levelSteps[i] <= lightLevel) {
							lightView.setSelectValue(levelSteps[i+1]);
							// While the controls are hidden the new level is saved at once;
							// otherwise showControls restarts the fade, and the save happens when
							// it ends.
							if (controlsHidden) {
								savePreferences();
							} else {
								showControls();
							}
							break;
						}
					}
				}
				ret = true;
			} break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:{
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					int lightLevel = lightView.getSelectValue();

					// Finds the first step from index 1 that reaches the level and moves to the
					// one before it. A level of 52 becomes 40, and a level of 5 stays 5.
					for (int i = 1; i <= levelSteps.length - 1; i++) {
						if (levelSteps[i] >= lightLevel) {
							lightView.setSelectValue(levelSteps[i-1]);
							if (controlsHidden) {
								savePreferences();
							} else {
								showControls();
							}
							break;
						}
					}
				}
				ret = true;
			} break;
			case KeyEvent.KEYCODE_BACK:{
				// Back is consumed only when it closes visible controls; otherwise it goes on to
				// the default handling.
				if (!controlsHidden) {
					hideControls();
					ret = true;
				}
			}
		}


		if (!ret) {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}


	public LightView lightView = null;

	public ArrayList<MyBaseView> views = new ArrayList<MyBaseView>();

	public void onIdle() {
	}

	public void applyBrightness() {
		// Window attributes are changed on the UI thread. Brightness runs from 0.05 to 1.0,
		// because light values run from 5 to 100.
		runOnUiThread(new Runnable(){

				public void run()
				{
					android.view.WindowManager.LayoutParams layoutParams = MainActivity.this.getWindow().getAttributes();
					layoutParams.screenBrightness = brightness;
					MainActivity.this.getWindow().setAttributes(layoutParams);
				}
		});
	}

	@SuppressLint("WrongConstant")
	public final void showControls(){

		if (!settingEnabled) {return;}

		controlsHidden = false;

		if (!adLoaded) {
			copyrightView.setVisibility(View.VISIBLE);
		}

		adView.setVisibility(View.VISIBLE);

		RelativeLayout layoutAll = findViewById(R.id.all);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.alpha_max_min);
		// The fade animation ends by hiding the controls again, so each call restarts a countdown
		// to auto-hide.
		ani.setAnimationListener(new Animation.AnimationListener(){

				public void onAnimationEnd(Animation animation)
				{
					hideControls();   
				}

				public void onAnimationRepeat(Animation animation){}

				public void onAnimationStart(Animation animation){}
		});
		layoutAll.startAnimation(ani);

		redrawViews();
	}

	public void tick() {
		// tickCounter starts at 0, so the first call checks the clock immediately; after that the
		// minute string is compared once per tickInterval calls, and the UI is updated only when
		// it differs.
		if (tickCounter <= 0) {
			String nowTime;
			Date d = Calendar.getInstance().getTime();
			nowTime = timeFormat.format(d);

			if (!nowTime.equals(lastTime)) {
				lastTime = nowTime;
				this.runOnUiThread(new ClockUpdateTask(this));
			}

			tickCounter = tickInterval;
		}
		tickCounter--;

		int selectColor = hsvView.getSelectColor();

		int selectPeriod = blinkView.getSelectValue();
		int selectGradationSpeed = gradationView.getSelectValue();
		long time = System.nanoTime();

		// a running gradation or blink keeps the screen color updating
		if (blinkColor != selectColor ||
			blinkPeriod != selectPeriod ||
			(gradationSpeed != selectGradationSpeed) ||
			gradationSpeed != 0 || blinkPeriod != Integer.MAX_VALUE) {

			updateScreenColor();
		}

		int lightLevel = lightView.getSelectValue();

		// brightnessPercent starts at 100, so nothing is applied until the light value moves away
		// from full.
		if (brightnessPercent != lightLevel) {
			brightnessPercent = lightLevel;
			brightness = brightnessPercent / 100.0f;
			applyBrightness();
		}
	}

	/**
	 * Brightness percentages for the volume keys; they must stay ascending for the step searches
	 * in dispatchKeyEvent.
	 */
	public int levelSteps[] = {5,20,40,65,100};
	public int blinkPeriod = Integer.MAX_VALUE;
	public int blinkColor = Color.WHITE;
	public int gradationSpeed = 0;
	public int brightnessPercent = 100;
	public float brightness = 1.0f;
	public boolean focusKeySeen = false;

	/**
	 * Hours without leading zero and two-digit minutes, formatted with US locale rules.
	 */
	public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.US);
	public String lastTime = "";
	public int tickCounter = 0;
	public int tickInterval = 60;
	public TextView watchText = null;


	public boolean updatingBackground = false;
	public View screenView = null;
	public NoSettingView noSettingView = null;

	@SuppressLint("WrongConstant")
	public void hideControls()
	{
		controlsHidden = true;
		// touchFlag set here makes the next touch on a control only reveal the controls; see
		// onTouch.
		touchFlag = true;

		RelativeLayout layoutAll = findViewById(R.id.all);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.alpha_min);
		layoutAll.startAnimation(ani);

		redrawViews();

		copyrightView.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.INVISIBLE);

		// Each hide writes the current selections, so the settings persist without an explicit
		// save action.
		savePreferences();
	}

	public boolean isControlsHidden()
	{
		return(controlsHidden);
	}

	public RelativeLayout settingsLayout = null;

	public void restorePreferences()
	{
		int hX, hY;
		int sX, sY;
		int vX;
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);

		if (hsvView != null) {
			// -1 marks a key that was never saved; only non-negative coordinates are restored.
			hX = settings.getInt("HSV_selectHX", -1);
			hY = settings.getInt("HSV_selectHY", -1);
			if (0 <= hX && 0 <= hY) {
				hsvView.setSelectH(hX, hY);
			}

			sX = settings.getInt("HSV_selectSVX", -1);
			sY = settings.getInt("HSV_selectSVY", -1);
			if (0 <= sX && 0 <= sY) {
				hsvView.setSelectSV(sX, sY);
			}
		}

		if (lightView != null) {
			vX = settings.getInt("Light_selectLine", -1);
			if (vX >= 0) {
				// A restored column may be out of range for the current width;
				// LightView.createBitmaps clamps it once the view has a size.
				lightView.setSelect(vX);
			}
		}
	}




	@Override
	public void onResume() {
		super.onResume();

		Game.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);

		// The full-screen flags are applied again while settings are disabled.
		if (!settingEnabled) {
			hideControls();

			int mode = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(mode);
		}
	}

	public void onDestroy() {
		super.onDestroy();

	}

	public void onPause() {
		super.onPause(); 

		Game.onPause();
		// The receiver is registered in onResume and unregistered here, so the two calls stay
		// paired.
		unregisterReceiver(batteryReceiver);
	}



	public void onBackPressed() {

		startActivity(new Intent(MainActivity.this, Flashlight.class));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void redrawViews() {
		Iterator<MyBaseView> iterator = views.iterator();
		while (iterator.hasNext()) {
			MyBaseView view = iterator.next();
			view.redraw();
		}
	}

	@SuppressLint("WrongConstant")
	public void savePreferences()
	{
		Point pt;

		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		try {
			// The app's version name is saved with the selections; if the package lookup fails,
			// only that entry is skipped.
			editor.putString("lastVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName);
		} catch (NameNotFoundException e) {
		}

		if (hsvView != null) {
			pt = hsvView.getSelectH();
			editor.putInt("HSV_selectHX", pt.x);
			editor.putInt("HSV_selectHY", pt.y);

			pt = hsvView.getSelectSV();
			editor.putInt("HSV_selectSVX", pt.x);
			editor.putInt("HSV_selectSVY", pt.y);
		}

		if (lightView != null) {
			editor.putInt("Light_selectLine", lightView.getSelect());
		}

		// commit writes synchronously, so the values are on disk when this returns.
		editor.commit() ;

	}

	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		context = this;



		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
			debuggable = (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
		} catch (NameNotFoundException e) {
			debuggable = false;
		}


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		watchText = findViewById(R.id.watchTextView);
		batteryText = findViewById(R.id.batteryTextView);

		settingsLayout = findViewById(R.id.relativeLayoutSettings);
		settingsLayout.setOnTouchListener(this);

		screenView = findViewById(R.id.screenView);
		screenView.setBackgroundColor(Color.WHITE);


		blinkView = findViewById(R.id.blinkView);

		// Each control gets the shared touch listener and a back-reference, and joins views so
		// that redrawViews repaints it; LightView needs its back-reference before it draws.
		blinkView.setOnTouchListener(this);
		blinkView.setMainActivity(this);
		views.add(blinkView);

		gradationView = findViewById(R.id.gradationView);
		gradationView.setOnTouchListener(this);
		gradationView.setMainActivity(this);
		views.add(gradationView);

		hsvView = findViewById(R.id.hsvView);

		hsvView.setOnTouchListener(this);
		hsvView.setMainActivity(this);
		views.add(hsvView);

		lightView = findViewById(R.id.lightView);
		lightView.setOnTouchListener(this);
		lightView.setMainActivity(this);
		views.add(lightView);

		noSettingView = findViewById(R.id.noSettingView);
		noSettingView.setOnTouchListener(this);
		noSettingView.setMainActivity(this);
		views.add(noSettingView);
        

		copyrightView = findViewById(R.id.copyrightView);

		adView = findViewById(R.id.adView);
		adView.setAdListener(new AdEventListener() {

				@Override
				public void onAdLoaded() {

					adLoaded = true;
					copyrightView.setVisibility(View.INVISIBLE);

				}
				@Override
				public void onAdFailedToLoad() {}
				@Override
				public void onAdClosed() { }
		});
		adView.setOnTouchListener(this);


		// Order matters: selections are restored before hideControls runs, and hideControls saves
		// them straight back.
		restorePreferences();

		applyBrightness();

		hideControls();

		new Game(this);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event)
	{
		// With the controls already shown and the revealing touch finished, returning false lets
		// the control's own touch handling change the selection, and the fade restarts.
		if (!controlsHidden && !touchFlag) {
			showControls();
			return false;
		}
		// Otherwise the gesture only reveals the controls and is consumed; the touch flag is
		// cleared on its up event, so the next gesture reaches the control.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchFlag = false;
		}
		showControls();
		return true;
	}



	/**
	 * Touches that no control consumed toggle the controls on each down event. Showing clears
	 * touchFlag, so the next touch on a control acts at once.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controlsHidden) {
				showControls();

				touchFlag = false;
			} else {
				hideControls();
			}
		}
		return super.onTouchEvent(event);
	}


}

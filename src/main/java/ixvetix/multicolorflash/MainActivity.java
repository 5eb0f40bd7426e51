/*
 * Runs the app's home screen: it shows a banner and an interstitial ad, starts the flashlight
 * screen, and fills a grid of other apps from a JSON list held in KeyValueStore. loadList checks
 * the time of the last fetch and either reads the cache through loadAppList or fetches again on a
 * background thread through fetchAppList. fetchAppList stores the reply, stamps the time and calls
 * loadList again. The three static lists are shared between loadAppList and the grid's click
 * handler, and jsonLoaded stops an empty reply from causing repeated fetches. storage must be
 * assigned before loadList runs, and prefs before the back button is used.
 */
package ixvetix.multicolorflash;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetix.multicolorflash.activity.Flashlight;

import unnamed.AdLoadFailure;
import unnamed.AdRequestSpec;
import unnamed.AdsSdk;
import unnamed.ApiClient;
import unnamed.AppGridAdapter;
import unnamed.BannerSize;
import unnamed.FullScreenAd;
import unnamed.FullScreenAdLoadCallback;
import unnamed.InitializationListener;
import unnamed.InitializationResult;
import unnamed.KeyValueStore;
import unnamed.MainAdContentCallback;

public class MainActivity extends AppCompatActivity {
    /**
     * These lists run in parallel, so index i in each describes the same app. They are static, so
     * every instance shares them. loadAppList clears and refills them together, and the grid click
     * handler reads appUrls by item position.
     */
    public static ArrayList<String> appImages = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appUrls = new ArrayList<>();
    /**
     * This stays null until a load succeeds and is set back to null when a load fails, so callers
     * must null-check it before showing.
     */
    public FullScreenAd interstitialAd;
    public ImageView start_btn;
    public ImageView myalbum_btn;
    public ImageView privecy_btn, share_btn;
    public GridView app_grid;
    public KeyValueStore storage;

    /**
     * The request runs on a new thread, so the callback and the loadList call it makes also run
     * off the UI thread. onError is empty, so a failed request leaves the cached list and its
     * timestamp as they were.
     */
    public final void fetchAppList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getString(R.string.app_list_url);
                String params = "app_id=51&category=splash";
                ApiClient.request(url, params, false, new ApiClient.Callback() {
                    @Override
                    public void onResponse(int code, String response) {
                        // Set before loadList so that an empty array from the server does not make
                        // loadAppList call fetchAppList again, which would loop on every empty
                        // reply.
                        jsonLoaded = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);

                        // The body is stored as-is without checking it; loadAppList parses it
                        // later, and a body that is not a JSON array ends there in a caught
                        // JSONException.
                        storage.putString("splash1_json", response);

                        // The time is stamped before loadList, so loadList sees a difference of
                        // about zero hours and reads the cache instead of fetching again.
                        saveTimeInPreference();
                        loadList();
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                    }
                });
            }
        }).start();
    }

    /**
     * This returns false when there is no active network, because getActiveNetworkInfo then gives
     * null. It returns true when a network is still connecting, before traffic may actually flow.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Loading is asynchronous: the field is set only when the callback fires, so it may still be
     * null when the start button is tapped.
     */
    public void loadInterstitialAd() {
        // Create the interstitial ad request for the ad unit id.
        AdRequestSpec.Builder builder = new AdRequestSpec.Builder();
        AdRequestSpec adRequest = new AdRequestSpec(builder);
        FullScreenAd.load(this, getString(R.string.Admob_interstitial), adRequest, new FullScreenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdLoadFailure loadAdError) {
                Log.i("ContentValues", loadAdError.message);
                MainActivity.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(Object mInterstitialAd) {
                interstitialAd = (FullScreenAd) mInterstitialAd;
                Log.i("ContentValues", "onAdLoaded");
                interstitialAd.setContentCallback(new MainAdContentCallback(this));
            }
        });
    }

    public FrameLayout adContainer;
    public AdView bannerAd;

    /**
     * This needs adContainer already assigned; onCreate posts it onto the container so it runs
     * after that assignment.
     */
    public final void loadBanner() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.Admob_banner));
        // Removing the old views first means a repeated call replaces the banner instead of
        // stacking a second one.
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // This converts the screen width from pixels to dp for the adaptive size. For example,
        // 1080 px at density 2.625 gives 411.43, which is truncated to 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        BannerSize adSize = BannerSize.forWidth(this, adWidth);
        bannerAd.setAdSize(adSize);
        // Create an ad request.
        AdRequestSpec.Builder builder = new AdRequestSpec.Builder();
        AdRequestSpec adRequest = new AdRequestSpec(builder);
        // Load the adView with the ad request.
        bannerAd.loadAd(adRequest);
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Neither button reads
     * anything from the layout: "no" only dismisses, and "yes" shows a toast and then dismisses.
     */
    public void showFeedbackDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comment_diaog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnno = dialog.findViewById(R.id.btn_no);
        Button btnyes = dialog.findViewById(R.id.btn_yes);

        btnno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(MainActivity.this, "Thnank For Submit Feedback", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void saveTimeInPreference() {

        //get current time
        Calendar c = Calendar.getInstance();
        // This pattern must match the one in loadList, otherwise parsing the saved value fails and
        // loadList falls back to the cache.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        //set time in preference
        storage.putString("time_of_get_app_splash", formattedDate);
    }

    /**
     * diff is in milliseconds, and diffHours is that value in whole hours, truncated. jsonLoaded
     * is set by the first fetch response and is never reset during this instance.
     */
    public long diff = 0L;
    public int diffHours;
    public boolean jsonLoaded = false;

    /**
     * This decides between the cache and the network using the hours since the last stored fetch
     * time.
     */
    public final void loadList() {
        //get Current time
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The current time is formatted and parsed again, so both sides drop milliseconds and are
        // compared to the same second precision.
        String formattedDate = df.format(c.getTime());

        //Loading saved time from preference
        String getSavedTime = storage.getString("time_of_get_app_splash");

        try {
            Date d1 = df.parse(formattedDate);
            Date d2 = df.parse(getSavedTime);

            diff = d1.getTime() - d2.getTime();
            // Integer division truncates toward zero. A gap of 7h30m gives 27,000,000 ms and 7
            // hours, so the data is stale. A gap of 5h59m gives 5 hours, so the data is fresh. A
            // clock moved back 30 minutes gives -1,800,000 ms, which still counts as 0 hours.
            diffHours = (int) (diff / (60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            // If the saved time cannot be parsed, diffHours becomes 0 and the cache path runs;
            // loadAppList then fetches when the cache itself is empty.
            diffHours = 0;
        }

        //code for show interval
        if (diffHours>=0 && diffHours<6) { //if your session is not expired
            // Data under six hours old is read from the cache with no network use. Stale data is
            // read from the cache only when there is no network. A negative hour count counts as
            // stale.
            loadAppList();
        } else if(isNetworkAvailable())
            fetchAppList();
        else
            loadAppList();
    }

    public final void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String shareBody = "Multi Color Flash" + " Created By :"
                + "https://play.google.com/store/apps/details?id=com.example.flashlight";
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Writes the launcher icon into the shared media store on every share, so each share adds
        // one more image there. When that fails, the text is shared alone.
        String image = MediaStore.Images.Media.insertImage(
                getContentResolver(), BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher), null, null);
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        } else {
            intent.setType("text/plain");
        }
        // The chooser lets the user pick a target each time, and startActivity is called whether
        // the image or only the text is attached.
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * The cached JSON is expected to be an array of objects with the keys "app_name", "url" and
     * "app_img". A missing key throws JSONException partway through, leaving the lists holding
     * only the entries before it and the grid adapter unchanged.
     */
    public final void loadAppList() {
        String response = storage.getString("splash1_json");
        // An empty or absent cache triggers a fetch; that fetch comes back through loadList to
        // this method.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // An empty array leaves the previous list contents in place. It fetches only if no
                // response has arrived yet in this instance.
                if (jsonArray.length() != 0) {
                    appImages.clear();
                    appNames.clear();
                    appUrls.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String app_name = jsonObject.getString("app_name");
                        String url = jsonObject.getString("url");
                        String logo_url = jsonObject.getString("app_img");
                        System.out.println("app_name -" + app_name);
                        System.out.println("url -" + url);
                        System.out.println("app_img -" + logo_url);
                        appImages.add(logo_url);
                        appNames.add(app_name);
                        appUrls.add(url);
                    }
                    final AppGridAdapter adapter = new AppGridAdapter(this, appUrls, appImages, appNames);
                    // setAdapter is posted to the UI thread because this method is also reached
                    // from the fetch thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_grid.setAdapter(adapter);
                        }
                    });
                } else if (!jsonLoaded) {
                    fetchAppList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fetchAppList();
        }
        // The listener is set on every call, whatever the parse result was. It looks up appUrls by
        // the tapped position, so it relies on the adapter showing the same lists in the same
        // order.
        app_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(appUrls.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // This catches the case where no installed activity can open the item's URL.
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * These are assigned at the end of onCreate and read only by the back-press flow.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * This holds the last MainActivity created and is read by the high-rating button to get the
     * package name.
     */
    public static AppCompatActivity instance;

    /**
     * Once "rateus" is true, back goes straight to Back_Activity and finishes this screen. Until
     * then, it shows the rating dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (prefs.getBoolean("rateus", false)) {
            startActivity(new Intent(MainActivity.this, Back_Activity.class));
            finish();
        } else {
            final Dialog dialog1 = new Dialog(MainActivity.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.rating_cusyom_dialog);
            dialog1.setCancelable(false);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button star123 = dialog1.findViewById(R.id.star123);
            Button star45 = dialog1.findViewById(R.id.star45);
            Button maybe = dialog1.findViewById(R.id.maybe);
            Button ratenow = dialog1.findViewById(R.id.ratenow);

            star123.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // commit writes the flag to storage synchronously, so the next back press sees
                    // it even if the process ends soon after.
                    prefsEditor.putBoolean("rateus", true);
                    prefsEditor.commit();
                    prefsEditor.apply();
                    dialog1.dismiss();
                    showFeedbackDialog();
                    Toast.makeText(MainActivity.this, "Thanks For Give FeedBack", Toast.LENGTH_LONG).show();
                }
            });
            star45.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    prefsEditor.putBoolean("rateus", true);
                    prefsEditor.commit();
                    prefsEditor.apply();
                    dialog1.dismiss();
                    // This activity is not finished here, so returning to it and pressing back
                    // again goes straight to Back_Activity, because "rateus" is now true.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" + MainActivity.instance.getPackageName())));
                }
            });

            maybe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Storing false keeps the rating dialog coming back on later back presses,
                    // while this press still leaves to Back_Activity.
                    prefsEditor.putBoolean("rateus", false);
                    prefsEditor.commit();
                    prefsEditor.apply();
                    dialog1.dismiss();
                    Intent in = new Intent(MainActivity.this, Back_Activity.class);
                    startActivity(in);
                    finish();
                }
            });
            ratenow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            dialog1.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Full-screen is set after setContentView, through the window flags.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        // Request the permissions used by the flash features; any one missing requests all four.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.WRITE_SETTINGS") != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.CHANGE_CONFIGURATION") != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                "android.permission.WRITE_SETTINGS",
                                "android.permission.CHANGE_CONFIGURATION",
                                "android.permission.READ_PHONE_STATE",
                                "android.permission.CAMERA"
                        }, 10);
            }
        }

        // The listener is empty, so the ad loads below start without waiting for initialization to
        // finish.
        AdsSdk.instance.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationComplete(InitializationResult initializationStatus) {
            }
        });

        loadInterstitialAd();
        adContainer = findViewById(R.id.ad_view_container);
        // Posting delays loadBanner until the container's message queue runs it, after onCreate
        // returns and the view is attached.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

        // This must come before loadList at the end of onCreate, because loadList and loadAppList
        // read from storage straight away.
        storage = KeyValueStore.getInstance(this);

        privecy_btn = findViewById(R.id.privecy_btn);
        share_btn = findViewById(R.id.share_btn);
        app_grid = findViewById(R.id.splash_app);

        // Both this button and the share button check the network first and show a toast instead
        // of acting when there is none.
        privecy_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    MainActivity.this.startActivity(
                            new Intent(MainActivity.this.getApplicationContext(),
                                    WebActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "No Internet Access", Toast.LENGTH_LONG).show();
                }
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isNetworkAvailable()) {
                    shareImage();
                } else {
                    Toast.makeText(MainActivity.this, "No Internet Access",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        start_btn = findViewById(R.id.start_btn);
        myalbum_btn = findViewById(R.id.myalbum_btn);

        // Flashlight is started right after show is called, without waiting for the ad to close.
        // When no ad has loaded, it simply starts.
        start_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Flashlight.class);
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                }
                startActivity(intent);
            }
        });

        myalbum_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // By this point storage and app_grid are assigned, and both are used by loadList and
        // loadAppList.
        loadList();
        prefs = getSharedPreferences("rate", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        instance = this;
    }

    @Override
    public void onPause() {
        // bannerAd stays null until the posted loadBanner runs, so a pause before then skips it.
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
}

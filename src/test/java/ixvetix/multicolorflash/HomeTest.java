/*
 * Robolectric tests of the home screen and the screens next to it. They cover the promoted-apps
 * grid with its stored copy and refetch, the start, privacy and share buttons with and without a
 * network, and the back-press rating dialog leading to Back_Activity. Helpers start an activity
 * and drain the main looper, read the next started intent, and poll the grid until its cell names
 * match. The store keys splash1_json and time_of_get_app_splash act as the cached list and the
 * time it was fetched.
 */
package ixvetix.multicolorflash;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ixvetix.multicolorflash.activity.Flashlight;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.KeyValueStore;
import unnamed.PromotedAppsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final KeyValueStore store = KeyValueStore.getInstance(app);
    /**
     * A server must listen on the same port that the app's list URL names, or the activity's fetch
     * will not reach it.
     */
    private final int port = Uri.parse(app.getString(R.string.app_list_url)).getPort();
    /**
     * Only tests that start a PromotedAppsServer set this field. stop() shuts the server after
     * each test so the port is free for the next one.
     */
    private PromotedAppsServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, including posts that
        // background threads have made by now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> c) {
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // runs whatever those steps posted.
        T a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // An intent naming a component yields its class name, an implicit one yields its data URI
        // such as a market link, and no intent yields null.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    /** The names the grid's cells show, after waiting up to 5 s for them to be these. */
    private static List<String> grid(Activity a, String... want) throws Exception {
        List<String> names = new ArrayList<>();
        // Makes up to 100 passes of 50 ms, about 5 s in all. On timeout it returns the last names
        // read, so the caller's assertEquals shows what the grid held.
        for (int t = 0; t < 100 && !names.equals(asList(want)); t++) {
            Thread.sleep(50);
            idle();
            GridView g = a.findViewById(R.id.splash_app);
            // Before the list is set the adapter can be null, and that reads as an empty grid.
            ListAdapter ad = g.getAdapter();
            names.clear();
            for (int i = 0; ad != null && i < ad.getCount(); i++)
                names.add(((TextView) ad.getView(i, null, g).findViewById(R.id.cell_name)).getText().toString());
        }
        return names;
    }

    private static String json(String name) {
        // A one-entry list with the keys app_name, url and app_img, in the shape stored under
        // splash1_json.
        return "[{\"app_name\":\"" + name + "\",\"url\":\"market://x\",\"app_img\":\"http://127.0.0.1:1/x.png\"}]";
    }

    private String cache(String name, int hoursAgo) {
        store.putString("splash1_json", json(name));
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        store.putString("time_of_get_app_splash", time);
        // The stamp is returned so that callers can check the app left it unchanged.
        return time;
    }

    @Test
    public void fetchedListFillsGridAndTapOpensUrl() throws Exception {
        // The server answers with three sample apps, A to C in that order.
        server = PromotedAppsServer.start(port);
        MainActivity a = start(MainActivity.class);
        assertEquals(asList("Sample App A", "Sample App B", "Sample App C"),
                grid(a, "Sample App A", "Sample App B", "Sample App C"));
        GridView g = a.findViewById(R.id.splash_app);
        // Position 1 is Sample App B. Activities are not checked yet, so its market link is
        // recorded as started.
        g.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.sample.b", started(a));
        // From here Robolectric starts only intents that some activity resolves, so the market
        // link fails and the screen's toast is checked instead.
        shadowOf(a.getApplication()).checkActivities(true);
        g.performItemClick(null, 0, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void youngCacheIsUsedWithoutRequestAndOldOneRefetched() throws Exception {
        server = PromotedAppsServer.start(port);
        // A list stored 5 hours ago must be shown as it is, with no fetch.
        String time = cache("Cached", 5);
        MainActivity a = start(MainActivity.class);
        // Gives a fetch, if one were sent, time to reply and rewrite the stamp checked below.
        Thread.sleep(1000);
        assertEquals(asList("Cached"), grid(a, "Cached"));
        assertEquals(time, store.getString("time_of_get_app_splash"));
        // At 6 hours the stored list counts as stale, so the next start fetches the server's list.
        cache("Cached", 6);
        a = start(MainActivity.class);
        assertEquals(asList("Sample App A", "Sample App B", "Sample App C"),
                grid(a, "Sample App A", "Sample App B", "Sample App C"));
    }

    @Test
    public void serverErrorLeavesCachedGrid() throws Exception {
        CountDownLatch hit = new CountDownLatch(1);
        // A server on the same port that answers every path with status 500 and counts the hit on
        // the latch.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", e -> {
            // A length of -1 means the reply has no body.
            e.sendResponseHeaders(500, -1);
            e.close();
            hit.countDown();
        });
        s.start();
        try {
            String time = cache("Cached", 1);
            MainActivity a = start(MainActivity.class);
            // The 1-hour-old cache means no fetch happens at start, so the test calls the fetch
            // directly.
            a.fetchAppList();
            assertTrue(hit.await(5, TimeUnit.SECONDS));
            // The latch fires once the reply is sent, so this pause gives the app time to handle
            // the 500 before the checks.
            Thread.sleep(300);
            assertEquals(asList("Cached"), grid(a, "Cached"));
            assertEquals(json("Cached"), store.getString("splash1_json"));
            // Both keys are unchanged, which shows the error wrote nothing to the store.
            assertEquals(time, store.getString("time_of_get_app_splash"));
        } finally {
            // Frees the port at once. This server is not in the field, so stop() would not close
            // it.
            s.stop(0);
        }
    }

    @Test
    public void startOpensFlashlight() {
        MainActivity a = start(MainActivity.class);
        a.findViewById(R.id.start_btn).performClick();
        assertEquals(Flashlight.class.getName(), started(a));
    }

    @Test
    public void privacyAndShareNeedNetwork() {
        MainActivity a = start(MainActivity.class);
        // With the default active network, privacy opens WebActivity and share opens a chooser.
        a.findViewById(R.id.privecy_btn).performClick();
        assertEquals(WebActivity.class.getName(), started(a));
        a.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // In this case the share carries an image stream.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Clearing the active network makes both buttons show a toast instead of starting
        // anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.privecy_btn).performClick();
        a.findViewById(R.id.share_btn).performClick();
        assertNull(started(a));
        // Two toasts, one for each button, counted from the start of this test.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No Internet Access", ShadowToast.getTextOfLatestToast());
        WebActivity w = start(WebActivity.class);
        assertNotNull(shadowOf(w.webView).getLastLoadedUrl());
    }

    @Test
    public void shareWithoutStoredImageAndLinkWithoutApp() {
        // Replaces the MediaStore provider with one whose insert returns null, so the share image
        // cannot be stored.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; } // storage refused
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        MainActivity a = start(MainActivity.class);
        a.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the image the share falls back to plain text with no stream.
        assertEquals("text/plain", share.getType());

        WebActivity w = start(WebActivity.class);
        shadowOf(w.getApplication()).checkActivities(true);
        // With activities checked, nothing handles mailto. Returning true means the WebView does
        // not load the link, and the screen shows a toast and stays open.
        assertTrue(shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, "mailto:a@example.com"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
    }

    private MainActivity back(int choice) {
        MainActivity a = start(MainActivity.class);
        // commit writes at once, so no rating answer left from an earlier call in the same test is
        // present when back is pressed.
        a.prefs.edit().clear().commit();
        a.onBackPressed();
        // The back press opens the rating dialog, and choice is the id of the option tapped in it.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
        return a;
    }

    @Test
    public void ratingChoices() {
        MainActivity a = back(R.id.star123);
        assertTrue(a.prefs.getBoolean("rateus", false));
        // A low rating leads on to a second dialog, found here by its btn_yes.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        a = back(R.id.star45);
        assertTrue(a.prefs.getBoolean("rateus", false));
        // A high rating opens this app's own store page.
        assertEquals("market://details?id=" + app.getPackageName(), started(a));
        a.onBackPressed();
        // Once rated, back goes straight to Back_Activity and closes the home screen.
        assertEquals(Back_Activity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        a = back(R.id.maybe);
        // Reading with a default of true shows that maybe stored false.
        assertEquals(false, a.prefs.getBoolean("rateus", true));
        assertEquals(Back_Activity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backActivityButtons() throws Exception {
        // Back_Activity's grid shows these static lists, so they are reset to one known entry
        // first.
        MainActivity.appNames.clear();
        MainActivity.appUrls.clear();
        MainActivity.appImages.clear();
        MainActivity.appNames.add("Kept");
        MainActivity.appUrls.add("market://x");
        MainActivity.appImages.add("http://127.0.0.1:1/x.png");
        Back_Activity b = start(Back_Activity.class);
        assertEquals(asList("Kept"), grid(b, "Kept"));
        b.findViewById(R.id.btn_no).performClick();
        assertEquals(MainActivity.class.getName(), started(b));
        assertTrue(b.isFinishing());
        b = start(Back_Activity.class);
        b.findViewById(R.id.btn_yes).performClick();
        // Yes starts nothing and only closes the screen.
        assertNull(started(b));
        assertTrue(b.isFinishing());
    }
}

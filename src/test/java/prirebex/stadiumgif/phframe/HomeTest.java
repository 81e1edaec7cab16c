/*
 * Robolectric tests of the home screen and the screens it leads to: what the first start stores
 * and starts, the install count posted once, and the ad unit codes saved in preferences. They also
 * cover the app panel with its store and privacy links, the store's web fallback, and the exit
 * screen's Stay and Exit buttons. startHome makes AsyncTasks run inline and waits until the app
 * panel shows cells, so later steps can click them.
 */
package prirebex.stadiumgif.phframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private TapToStartActivity startHome() throws InterruptedException {
        // The fetches run in turn as they are started, so both lists are in when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final TapToStartActivity home = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
        // The panel's child count, rather than the adapter's, shows that the cells are laid out
        // and can be clicked.
        assertTrue(TestHost.waitUntil(() -> home.ad_recycle_view.getChildCount() > 0));
        // Exactly one view has been added to the adView container.
        assertEquals(1, ((RelativeLayout) home.findViewById(R.id.adView)).getChildCount());
        return home;
    }

    @Test
    public void homeStoresScreenSizeAsksPermissionsStartsSyncAndTapOpensPicker() throws InterruptedException {
        // Built without startHome because this test needs none of the fetched lists.
        TapToStartActivity home = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The display metrics are stored under screenWidth and screenHeight.
        assertEquals(metrics.widthPixels, prefs.getInt("screenWidth", 0));
        assertEquals(metrics.heightPixels, prefs.getInt("screenHeight", 0));
        // Some permission request was made; which one is not checked.
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        // Home starts the frame sync service.
        assertEquals(GetCardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        home.findViewById(R.id.lin_start).performClick();
        // lin_start opens the frame picker.
        assertEquals(Mountain_FirstActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installCounterPostsOnFirstStartOnly() throws InterruptedException {
        // The count recorded by StubServers for this package before any start.
        final int before = stubs.StubServers.downloadCount(app.getPackageName());
        startHome();
        // The first start posts once and not immediately, so the test polls for before + 1.
        assertTrue(TestHost.waitUntil(() -> stubs.StubServers.downloadCount(app.getPackageName()) == before + 1));
        startHome();
        // The second start must not post again, so the count stays at before + 1.
        assertEquals(before + 1, stubs.StubServers.downloadCount(app.getPackageName()));
    }

    @Test
    public void adCodesAreStoredInPrefs() throws InterruptedException {
        Robolectric.buildActivity(TapToStartActivity.class).setup();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The test waits for one key and then expects the other three to be set already.
        assertTrue(TestHost.waitUntil(() -> prefs.contains("stadiumad_appopen")));
        // Each value is the one the server returns for that ad unit.
        assertEquals("stub-banner-unit", prefs.getString("stadiumad_banner", ""));
        assertEquals("stub-inter-unit", prefs.getString("stadiumad_inter", ""));
        assertEquals("stub-native-unit", prefs.getString("stadiumad_native", ""));
    }

    @Test
    public void panelShowsAppsOpensStoreAndPrivacy() throws InterruptedException {
        TapToStartActivity home = startHome();
        // Nine apps, with the first cell showing the first entry's name.
        assertEquals(9, home.ad_recycle_view.getAdapter().getItemCount());
        assertEquals("Photo Frames Pro", ((TextView) home.ad_recycle_view.getChildAt(0).findViewById(R.id.appname)).getText().toString());

        home.ad_recycle_view.getChildAt(0).performClick();
        // Tapping an app opens its store page through a market URI carrying the package id.
        assertEquals(Uri.parse("market://details?id=com.example.photoframes"), shadowOf(home).getNextStartedActivity().getData());

        home.txt_privacyPolicy.performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Privacy_Policy_activity.class.getName(), privacy.getComponent().getClassName());
        home.lin_see_all.performClick();
        // See-all opens the same privacy screen as the privacy text.
        assertEquals(Privacy_Policy_activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Privacy_Policy_activity page = Robolectric.buildActivity(Privacy_Policy_activity.class, privacy).setup().get();
        // The WebView is the only child of the content frame, placed there by setContentView.
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PrireBex_Const.PRIVACY_POLICY2, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void storeFallsBackToWebAddressWithoutStoreApp() throws InterruptedException {
        TapToStartActivity home = startHome();
        // The web address that the store call falls back to for the same package.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.photoframes"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, an intent that nothing resolves fails to start. So the market
        // URI can't open, and only the browser registered above can handle the web address.
        shadowOf(app).checkActivities(true);

        home.ad_recycle_view.getChildAt(0).performClick();
        // The started intent carries the web address, which shows the fallback ran.
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void exitScreenListsAppsExitClosesHomeAndStayReturns() throws InterruptedException {
        ActivityController<TapToStartActivity> controller = Robolectric.buildActivity(TapToStartActivity.class).setup();
        TapToStartActivity home = controller.get();
        // Back is pressed only after the exit list holds all nine apps.
        assertTrue(TestHost.waitUntil(() -> TapToStartActivity.AdData.getArrAdDataExit().size() == 9));
        // Back on home opens the exit screen instead of closing home.
        home.onBackPressed();
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AdViewExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        AdViewExitActivity stay = Robolectric.buildActivity(AdViewExitActivity.class, exitIntent).setup().get();
        RecyclerView grid = stay.findViewById(R.id.exit_recycle_view);
        assertEquals(9, grid.getAdapter().getItemCount());
        // Cell 1 is the second app, whose store page must open.
        grid.getChildAt(1).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.dailynotes"), shadowOf(stay).getNextStartedActivity().getData());
        stay.findViewById(R.id.btn_stay).performClick();
        assertTrue(stay.isFinishing());
        // Idling the main looper runs anything pending, such as a broadcast, before home is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Stay finished only its own screen, so home is still running.
        assertFalse(home.isFinishing());

        // A new exit screen built from the same intent, since the first one has finished.
        AdViewExitActivity exit = Robolectric.buildActivity(AdViewExitActivity.class, exitIntent).setup().get();
        exit.findViewById(R.id.btn_exit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(exit.isFinishing());
        // The ACTION_CLOSE broadcast from Exit, delivered on idle, finished home too.
        assertTrue(home.isFinishing());
    }
}

/*
 * Launches StartApp from the package's launch intent with the network off, then checks its toast,
 * the interstitial's timing, its buttons, the back key and the close-system-dialogs broadcast.
 * Buttons are found by their visible text. Whether the interstitial was shown is read from the log
 * that InterstitialAd.show writes. started() consumes the next intent the activity launched. These
 * helpers are also used by the other two test classes.
 */
package com.cyvano.apps.fingure.battery.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start screen's own jobs, offline so that no promo fetch runs beside them. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    static final String PKG = "com.cyvano.apps.fingure.battery.charger";
    StartApp app;

    @Before
    public void launch() {
        PromoTest.offline();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
        // Confirms that the manifest's launcher entry is StartApp before building it from that
        // intent.
        assertEquals(StartApp.class.getName(), launch.getComponent().getClassName());
        app = Robolectric.buildActivity(StartApp.class, launch).setup().get();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // found.get(0) takes the first match in tree order and throws if there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static boolean interstitialShown() {
        // Matching the prefix counts a show with any ad unit id, since show() appends the id after
        // "interstitial shown: ".
        return ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(log -> log.msg.startsWith("interstitial shown"));
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets a browser, and nothing else, open the web store page of pkg; returns that page. */
    static Uri onlyWebStoreFor(String pkg) {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + pkg);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // From here on, startActivity fails for intents that nothing resolves. The market link
        // therefore fails, and only the registered browser can take the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return web;
    }

    @Test
    public void openingToastsAndShowsTheInterstitialOnceLoaded() {
        // The toast appears during setup. The interstitial has not shown yet, because its load
        // reports onAdLoaded only after 1000 ms on the main looper.
        assertEquals("Please wait ad loading...", ShadowToast.getTextOfLatestToast());
        assertFalse(interstitialShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(interstitialShown());
    }

    @Test
    public void startOpensChargingScreenAndNoLateInterstitial() {
        click(app, "Start");
        assertEquals(StartActivity.class.getName(), started(app).getComponent().getClassName());
        assertTrue(app.isFinishing());
        // Idling the same second lets the pending load callback run after the screen has left, and
        // no show may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(interstitialShown());
    }

    @Test
    public void rateOpensOwnStorePageInMarketOrOnTheWeb() {
        click(app, "Rate app");
        // Market is tried first, and the web page is opened only once that link can't be resolved.
        assertEquals(Uri.parse("market://details?id=" + PKG), started(app).getData());

        Uri web = onlyWebStoreFor(PKG);
        click(app, "Rate app");
        assertEquals(web, started(app).getData());
    }

    @Test
    public void moreAppsOpensMoreUrl() {
        click(app, "More apps");
        assertEquals(Uri.parse(app.getString(R.string.more_url)), started(app).getData());
    }

    @Test
    public void backOpensExitScreen() {
        app.onBackPressed();
        assertEquals(ExitActivity.class.getName(), started(app).getComponent().getClassName());
        assertTrue(app.isFinishing());
    }

    @Test
    public void homeKeyEndsTheAppButRecentAppsDoesNot() {
        // The same intent is sent twice, and the second putExtra replaces the reason.
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        app.sendBroadcast(close.putExtra("reason", "recentapps"));
        // Broadcasts are delivered through the main looper, so it must be drained before the
        // receiver's effect can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        app.sendBroadcast(close.putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).isTaskMovedToBack());
        assertTrue(app.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

package com.cyvano.apps.fingure.battery.charger;

import static com.cyvano.apps.fingure.battery.charger.StartAppTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The promo lists, fetched from the stand-in server in stubs/promo (started by mvn test). */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * After a fetch, arrAdData must hold exactly these packages, and each row in the grid or the
     * exit list must be one of them.
     */
    static final Set<String> OTHERS = Set.of("com.cyvano.apps.solar.torch", "com.cyvano.apps.water.reminder",
            "com.cyvano.apps.pixel.puzzle", "com.cyvano.apps.night.clock");

    /**
     * Tries a plain TCP connect up to 101 times, 200 ms apart (about 20 s in all), and rethrows
     * the last failure. Each socket is closed as soon as it connects.
     */
    @BeforeClass
    public static void awaitServer() throws Exception {
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (java.io.IOException notYet) {
                if (tries == 100) throw notYet;
                Thread.sleep(200);
            }
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once. Otherwise the assertion fails after 200 rounds of 50 ms, that is 10 s.
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static AlertDialog tap(AdapterView<?> list, int position) {
        // Builds the row's view from the adapter with no recycled view, so the list's item click
        // listener runs as for a real tap. The returned dialog is simply the latest one shown, so
        // it is meaningful only if this click opened a dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dialog's button hands its click to the main looper. */
    static void press(int button) {
        // Always acts on the dialog opened most recently.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network info, the app treats the device as offline, as the two offline
        // tests below show.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void gridShowsTwoOtherAppsAndOpensTheirDialog() throws Exception {
        StartApp app = Robolectric.buildActivity(StartApp.class).setup().get();
        View lay = app.findViewById(R.id.staticlink_lay);
        // The layout turning visible is the sign that the grid has been filled.
        waitFor(() -> lay.getVisibility() == View.VISIBLE);
        AdapterView<?> grid = app.findViewById(R.id.gridView1);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            shown.add(((linkclass.AdData) grid.getItemAtPosition(i)).getPackage_name());
        }
        // Counting distinct packages checks that the grid shows two different apps.
        assertEquals(2, shown.size());
        assertTrue(OTHERS.containsAll(shown));
        Set<String> fetched = new HashSet<>();
        app.arrAdData.forEach(entry -> fetched.add(entry.getPackage_name()));
        assertEquals(OTHERS, fetched); // the grid's picks come from every entry but the own package

        linkclass.AdData first = (linkclass.AdData) grid.getItemAtPosition(0);
        AlertDialog dialog = tap(grid, 0);
        assertEquals(first.getApp_name(), shadowOf(dialog).getTitle());
        assertEquals("Are you sure you want to open " + first.getApp_name() + " in Play Store?", shadowOf(dialog).getMessage());
    }

    @Test
    public void appIconPulsesWithTheFirstNewAppAndOpensItsDialog() throws Exception {
        StartApp app = Robolectric.buildActivity(StartApp.class).setup().get();
        ImageView icon = app.findViewById(R.id.app_icon);
        // The icon gets a click listener only once its app has arrived, so waiting for the
        // listener waits for the fetch.
        waitFor(icon::hasOnClickListeners);
        assertEquals(Animation.INFINITE, icon.getAnimation().getRepeatCount());
        icon.performClick();
        assertEquals("Solar Torch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void storeDialogYesOpensMarketOrWebAndNoOnlyCloses() throws Exception {
        StartApp app = Robolectric.buildActivity(StartApp.class).setup().get();
        ImageView icon = app.findViewById(R.id.app_icon);
        waitFor(icon::hasOnClickListeners);
        // Drains any intent already started, so later started() calls see only what the dialog
        // starts.
        started(app);
        String pkg = "com.cyvano.apps.solar.torch";

        icon.performClick();
        // No only closes the dialog, and nothing is started.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(started(app));

        icon.performClick();
        // With the default package manager the market link opens.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + pkg), started(app).getData());

        // checkActivities is now on, so a market link that nothing resolves fails and the same Yes
        // must fall back to the web page.
        Uri web = StartAppTest.onlyWebStoreFor(pkg);
        icon.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(web, started(app).getData());
    }

    @Test
    public void exitListHoldsEveryOtherAppOnceAndOpensItsDialog() throws Exception {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        AdapterView<?> list = exit.findViewById(R.id.listView1);
        // The adapter is set only when the exit list has arrived.
        waitFor(() -> list.getAdapter() != null);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((linkclass.AdData) list.getItemAtPosition(i)).getPackage_name());
        }
        // Set equality plus equal size together mean that each other app appears exactly once.
        assertEquals(OTHERS, new HashSet<>(shown));
        assertEquals(OTHERS.size(), shown.size());

        String name = ((linkclass.AdData) list.getItemAtPosition(3)).getApp_name();
        assertEquals(name, shadowOf(tap(list, 3)).getTitle());
    }

    @Test
    public void offlineStartScreenFetchesNothing() throws Exception {
        offline();
        StartApp app = Robolectric.buildActivity(StartApp.class).setup().get();
        // A real second of sleep, then draining the looper, gives any fetch time to land. The
        // layout still stays gone.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, app.findViewById(R.id.staticlink_lay).getVisibility());
        assertFalse(app.findViewById(R.id.app_icon).hasOnClickListeners());
    }

    @Test
    public void offlineExitScreenAlertsAndOkCloses() {
        offline();
        // The alert is up as soon as setup returns, without any waiting.
        Robolectric.buildActivity(ExitActivity.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert !", shadowOf(alert).getTitle());
        assertEquals("Please Check Internet Connection!!!!", shadowOf(alert).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(alert.isShowing());
    }
}

/*
 * Drives StartActivity, ResultActivity and ExitActivity under Robolectric and moves the main
 * looper's clock by hand, so delayed steps fire at known moments. Before each test, open() builds
 * a fresh charging screen. touch and advance feed it input and time, and startedClass reads which
 * screen it asked to open next. The exit tests put a security manager in place around the action,
 * so a call to System.exit becomes an exception the test can read. They then check that the task
 * moved back, the activity finished and the process was marked killed.
 */
package com.cyvano.apps.fingure.battery.charger;

import static com.cyvano.apps.fingure.battery.charger.StartAppTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The charging screen's hold and fast paths, the result screen, and the exit screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ChargingAndExitTest {
    /**
     * This is the status text the charging screen falls back to once the finger lifts.
     */
    static final String IDLE = "Put your finger on the finger position and waiting a second...";
    StartActivity charging;
    View thumb, fast, slider, thermo;
    TextView text;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume to a visible state, so its
        // views are laid out before they are looked up.
        charging = Robolectric.buildActivity(StartActivity.class).setup().get();
        thumb = charging.findViewById(R.id.tunbbar);
        fast = charging.findViewById(R.id.fastchaking);
        slider = charging.findViewById(R.id.slider);
        thermo = charging.findViewById(R.id.thermo);
        text = charging.findViewById(R.id.Text1);
    }

    /**
     * Builds an event at (10, 10) whose down time and event time are both the current uptime. It
     * is dispatched straight to the thumb view, so the view's own touch handling sees it as a
     * press or a release.
     */
    void touch(int action) {
        long now = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * idleFor moves the paused main looper's clock forward by millis and runs each task that falls
     * due within that span, so postDelayed work fires in order at exact times.
     */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getNextStartedActivity consumes the intent it returns. A second call sees the next one, or
     * null, which this turns into a null class name.
     */
    static String startedClass(Activity activity) {
        Intent next = started(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void holdingTheThumbChargesThenOpensResult() {
        touch(MotionEvent.ACTION_DOWN);
        assertEquals("Charging...Hold on your finger please", text.getText().toString());
        // The 499 + 1 split brackets a 500 ms step: at 499 ms nothing has changed, and at exactly
        // 500 ms the slider and thermometer show and the fast button is disabled.
        advance(499);
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertTrue(fast.isEnabled());
        advance(1);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.VISIBLE, thermo.getVisibility());
        assertFalse(fast.isEnabled());
        // Sixty more seconds covers the whole hold charge. Only the screen started is checked, not
        // the exact moment it was started.
        advance(60000);
        assertEquals(ResultActivity.class.getName(), startedClass(charging));
        assertTrue(charging.isFinishing());
    }

    @Test
    public void releasingFirstRestoresIdleAndOpensNothing() {
        touch(MotionEvent.ACTION_DOWN);
        // Releasing at 200 ms falls before the 500 ms step, so that step must never take effect.
        advance(200);
        touch(MotionEvent.ACTION_UP);
        assertEquals(IDLE, text.getText().toString());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertNull(thermo.getAnimation());
        assertTrue(fast.isEnabled());
        // Running the clock a full minute past the release shows that every pending step was
        // dropped: the thermometer stays hidden and nothing is started.
        advance(60000);
        assertEquals(View.INVISIBLE, thermo.getVisibility());
        assertNull(startedClass(charging));
    }

    @Test
    public void fastChargingDisablesTheThumbThenOpensResult() {
        fast.performClick();
        assertEquals("Fast Charging... please wait", text.getText().toString());
        // The fast path uses the same 500 ms step, but it disables the thumb instead of the fast
        // button.
        advance(499);
        assertTrue(thumb.isEnabled());
        advance(1);
        assertFalse(thumb.isEnabled());
        assertEquals(View.VISIBLE, thermo.getVisibility());
        advance(30000);
        assertEquals(ResultActivity.class.getName(), startedClass(charging));
        assertTrue(charging.isFinishing());
    }

    @Test
    public void backReturnsToStartScreen() {
        charging.onBackPressed();
        assertEquals(StartApp.class.getName(), startedClass(charging));
        assertTrue(charging.isFinishing());
    }

    @Test
    public void resultTellsTheChargeHasFinished() {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        TextView shown = result.findViewById(R.id.result_text);
        assertEquals(result.getString(R.string.charge_finished), shown.getText().toString());
    }

    /** Refuses System.exit, so that the test JVM lives on and sees that it was called. */
    static class NoExit extends SecurityManager {
        /**
         * Every permission is allowed, including the one needed to clear this manager again in
         * assertEndsTheApp's finally block.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message, so System.exit(0) is read back as "exit 0".
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * Going offline first makes the exit screen take its no-network path (the alert that PromoTest
     * checks) rather than fetching its list.
     */
    static ExitActivity openExit() {
        PromoTest.offline();
        return Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    static void assertEndsTheApp(java.util.function.Consumer<ExitActivity> action) {
        // Resets the killed-process record so that wasKilled reflects only this action. This
        // matters because exitButtonAndBackEndTheApp calls this method twice.
        ShadowProcess.clearKilledProcesses();
        ExitActivity exit = openExit();
        String exitCall = null;
        // The manager is in place only around the action and is removed in finally, so a failure
        // here cannot leave exit blocked for later tests. Because exit throws, the checks below
        // pass only if moving back, finishing and killing happen before the exit call.
        System.setSecurityManager(new NoExit());
        try {
            action.accept(exit);
        } catch (SecurityException refused) {
            exitCall = refused.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        // exitCall stays null when exit was never reached, so this fails in that case.
        assertEquals("exit 0", exitCall);
        assertTrue(shadowOf(exit).isTaskMovedToBack());
        assertTrue(exit.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitButtonAndBackEndTheApp() {
        // Each call opens its own ExitActivity, so the button and the back key are tested on
        // separate screens.
        assertEndsTheApp(exit -> exit.findViewById(R.id.btnlay_exit).performClick());
        assertEndsTheApp(ExitActivity::onBackPressed);
    }

    @Test
    public void cancelStartsTheStartScreenAfresh() {
        ExitActivity exit = openExit();
        exit.findViewById(R.id.btnlay_cancel).performClick();
        assertEquals(StartApp.class.getName(), startedClass(exit));
        assertTrue(exit.isFinishing());
    }
}

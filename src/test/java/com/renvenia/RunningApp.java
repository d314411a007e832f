/*
 * Shared base for the app's Robolectric tests. Before each test it starts a DataHost on the
 * loopback address, points AppGlobals.baseUrl at it and resets the app's static state. After each
 * test it stops the server. Because Robolectric runs the main looper only when told to, the
 * helpers idle it by hand: before a dialog or row is read, while a background fetch is awaited,
 * and when an intent that a click started is turned into a set-up activity.
 */
package com.renvenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.renvenia.activity.MainActivity;

import common.AppGlobals;
import datahost.DataHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a person starts it: the data host stand-in on 127.0.0.1, AppGlobals.baseUrl pointed
 * at it, and the home screen from the launcher intent.
 */
public abstract class RunningApp
{
    /**
     * Server for the current test; a test reads its baseUrl, or closes it to launch with no host.
     */
    protected DataHost host;

    @Before
    public void startHost() throws Exception {
        this.host = DataHost.start();
        AppGlobals.baseUrl = this.host.baseUrl();
        // AppGlobals keeps these across tests in the same JVM, so they are cleared to keep one
        // test's database handle and downloads out of the next.
        AppGlobals.database = null;
        AppGlobals.downloadTasks = new ArrayList<DownloadTask>();
        // lastBackPressTime is a private static field of MainActivity; zeroing it keeps a back
        // press in an earlier test from pairing with the first press in this one.
        final Field lastBack = MainActivity.class.getDeclaredField("lastBackPressTime");
        lastBack.setAccessible(true);
        lastBack.setLong(null, 0L);
    }

    @After
    public void stopHost() {
        this.host.close();
        AppGlobals.getInstance().prepare(null);
    }

    /** Starts home and, as a person does, waits while a first-run fetch shows its dialog. */
    protected static ActivityController<MainActivity> launchHome() throws InterruptedException {
        // The launcher intent is looked up by package name, so home starts with the intent a
        // launcher would send.
        final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvenia.toefl_practice_six");
        final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Waits while a ProgressDialog is showing, and passes at once when no fetch dialog
        // appeared.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return home;
    }

    /** Clicks a view and opens the activity that the click started. */
    protected static <T extends Activity> ActivityController<T> open(final Activity from, final View view, final Class<T> type) {
        view.performClick();
        return openNext(from, type);
    }

    protected static <T extends Activity> ActivityController<T> openNext(final Activity from, final Class<T> type) {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // if the click started nothing it returns null and this line throws.
        assertTrue(type.getName().equals(intent.getComponent().getClassName()));
        // Building with the captured intent passes its extras on to the new activity.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds, while worker threads finish. */
    protected static void await(final BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds. The sleep lets worker threads
        // run, and idle then runs what they posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** Lays a list out so that its rows exist. */
    protected static void layout(final View view) {
        // Idles first so that pending adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // The exact 1080 by 1920 specs give the view a real size; a RecyclerView creates no rows
        // at zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        // Idles first so that a dialog shown by a posted callback counts as the latest one.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(final Activity activity, final int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(final View root, final int id) {
        return ((TextView)root.findViewById(id)).getText().toString();
    }
}

/*
 * Covers the app's start. A first launch fetches data from the host and sets ValidData in the
 * preferences, and a later launch still runs with the host gone. A fetch that hangs and then fails
 * closes the app, an offline first run asks for a network, and a second back press cancels
 * downloads and exits. Each test runs against the fresh host that RunningApp starts, and ValidData
 * shows whether a fetch completed.
 */
package com.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.renvenia.activity.MainActivity;
import com.renvenia.toefl_practice_six.R;

import common.AppGlobals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends RunningApp
{
    /**
     * False when the flag is absent, which is how a run without a finished fetch shows up.
     */
    private static boolean validData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyLessonsFile", 0).getBoolean("ValidData", false);
    }

    @Test
    public void firstRunFetchesTheDataThenLaterStartsSkipTheFetch() throws Exception {
        final MainActivity home = launchHome().get();
        assertTrue(validData());
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonReading4).getVisibility());
        assertEquals("Synonym", ((TextView)home.findViewById(R.id.buttonReading3)).getText().toString());
        // The fetched database must hold three rows in question1, matching the host's sample data.
        final Cursor cursor = AppGlobals.database.rawQuery("SELECT count(*) FROM question1", null);
        cursor.moveToFirst();
        assertEquals(3, cursor.getInt(0));
        cursor.close();
        assertTrue(AppGlobals.audioPath.endsWith("/"));

        // With the host closed the second launch cannot fetch, so it must come up and query
        // question from the data already stored.
        this.host.close();
        final MainActivity again = launchHome().get();
        assertFalse(again.isFinishing());
        assertTrue(AppGlobals.database.rawQuery("SELECT * FROM question", null).moveToFirst());
    }

    @Test
    public void onASlowNetworkHomeWaitsBehindTheFetchDialogAndAFailedFetchClosesTheApp() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 lets the app's
        // connection wait there unaccepted.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a host that holds each request until the test lets it go, then closes it unanswered
            new Thread(() -> {
                try {
                    answer.await(10, TimeUnit.SECONDS);
                    // The loop ends only when the socket is closed at the end of the try, which
                    // makes accept throw into the empty catch.
                    while (true) {
                        slow.accept().close();
                    }
                }
                catch (final Exception closed) {
                }
            }).start();
            AppGlobals.baseUrl = "http://127.0.0.1:" + slow.getLocalPort();
            // Built without the launcher intent and without launchHome, which would wait for the
            // fetch dialog to go away.
            final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertFalse(home.isFinishing());
            assertTrue(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
            // Releasing the host closes the request unanswered, so home must finish within await's
            // limit, with its dialog dismissed and ValidData still false.
            answer.countDown();
            await(home::isFinishing);
            assertFalse(latestDialog().isShowing());
            assertFalse(validData());
        }
    }

    @Test
    public void aFirstRunOfflineAsksForTheNetworkAndOkCloses() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // With no active network set, the device reads as offline before home starts.
        shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final MainActivity home = launchHome().get();
        final AlertDialog dialog = (AlertDialog)latestDialog();
        assertEquals("Please connect to the internet and try again!", text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertFalse(home.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertFalse(validData());
    }

    @Test
    public void aSecondBackWithinThreeSecondsCancelsDownloadsAndExits() throws Exception {
        final MainActivity home = launchHome().get();
        // A download registered in AppGlobals, which the second back press must cancel and remove.
        final DownloadTask task = new DownloadTask(new AudioItem("1", "Lesson", 1, AppGlobals.baseUrl + "/Data/TOEFLConversation/conv1.mp3"));
        AppGlobals.downloadTasks.add(task);
        // The first press only shows the toast; the zeroed lastBackPressTime keeps a press from
        // another test from counting.
        home.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(task.cancelled);
        assertTrue(AppGlobals.downloadTasks.isEmpty());
        assertTrue(home.isFinishing());
    }
}

/*
 * Robolectric tests of the listening lesson lists on RunningApp's served data. They check that
 * both list kinds show their lessons, that a row opens TestActivity with the expected extras, and
 * that the download button fetches audio into AppGlobals.audioPath. openList opens a list from a
 * home-screen button and lays out its recycler so rows exist. download taps a row's button, checks
 * that one task started with its progress bar shown, then waits for the button to return. Other
 * tests cover a host that is down and resuming from a partial file.
 */
package com.renvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.activity.LessonListeningActivity;
import com.renvenia.activity.MainActivity;
import com.renvenia.activity.TestActivity;
import com.renvenia.toefl_practice_six.R;

import common.AppGlobals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest extends RunningApp
{
    private MainActivity home;

    @Before
    public void startHome() throws Exception {
        this.home = launchHome().get();
    }

    private LessonListeningActivity openList(final int button) {
        final LessonListeningActivity list = open(this.home, this.home.findViewById(button), LessonListeningActivity.class).get();
        // Laying out the recycler creates the view holders that row() looks up; without it they
        // would be null.
        layout(list.findViewById(R.id.recyclerLessons));
        return list;
    }

    private static View row(final LessonListeningActivity list, final int position) {
        return ((RecyclerView)list.findViewById(R.id.recyclerLessons)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int shownDrawable(final View row) {
        return shadowOf(((ImageButton)row.findViewById(R.id.buttonDownload)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row's download button and waits until its task has ended. */
    private static void download(final View row) throws InterruptedException {
        row.findViewById(R.id.buttonDownload).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressDownload).getVisibility());
        // Exactly one task is in the shared list at this point, so one tap starts one download.
        assertEquals(1, AppGlobals.downloadTasks.size());
        // The button reappears when the task ends, whether it succeeded or failed, so both
        // download tests can use this wait.
        await(() -> row.findViewById(R.id.buttonDownload).getVisibility() == View.VISIBLE);
    }

    private byte[] served(final String name) throws Exception {
        return Files.readAllBytes(this.host.root().resolve("Data/TOEFLConversation/" + name));
    }

    @Test
    public void bothKindsListTheirLessonsAndARowOpensItsTest() {
        final LessonListeningActivity lectures = this.openList(R.id.buttonLecture);
        assertEquals("TOEFL Lectures", text(lectures, R.id.textTitle));
        assertEquals("Early astronomy", text(row(lectures, 1), R.id.textDescription));
        final LessonListeningActivity conversations = this.openList(R.id.buttonConversation);
        assertEquals("TOEFL Conversations", text(conversations, R.id.textTitle));
        // The conversation list holds two lessons; only the second lecture row's description is
        // checked.
        assertEquals(2, ((RecyclerView)conversations.findViewById(R.id.recyclerLessons)).getAdapter().getItemCount());
        assertEquals("At the library", text(row(conversations, 0), R.id.textDescription));
        // A lesson with no local file shows the plain download icon.
        assertEquals(R.drawable.ic_download, shownDrawable(row(conversations, 0)));

        row(conversations, 1).performClick();
        final Intent intent = shadowOf(conversations).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is lesson "2", and its score key and audio URL are built from type 1 and that id,
        // as ListeningAdapter builds them.
        assertEquals("2", intent.getStringExtra("Lesson"));
        assertEquals(1, intent.getIntExtra("TypeID", 0));
        assertEquals("Listening_1_2", intent.getStringExtra("LessonScore"));
        assertEquals(AppGlobals.baseUrl + "/Data/TOEFLConversation/conv2.mp3", intent.getStringExtra("AudioSrc"));
    }

    @Test
    public void aDownloadEndsWithTheFileAtTheAudioPathAndTheFinishedIcon() throws Exception {
        final LessonListeningActivity list = this.openList(R.id.buttonConversation);
        download(row(list, 0));
        final File file = new File(AppGlobals.audioPath + "conv1.mp3");
        // The saved file must match the served bytes exactly.
        assertArrayEquals(this.served("conv1.mp3"), Files.readAllBytes(file.toPath()));
        // Once the task completes, the bar reads 100 and is hidden again.
        assertEquals(100, ((ProgressBar)row(list, 0).findViewById(R.id.progressDownload)).getProgress());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.progressDownload).getVisibility());
        assertEquals(0x7f080194, shownDrawable(row(list, 0)));

        // Reopening the list binds rows afresh from disk. The downloaded row keeps the same icon
        // it showed after the download, while the other row still shows the download icon.
        final LessonListeningActivity again = this.openList(R.id.buttonConversation);
        assertEquals(0x7f080194, shownDrawable(row(again, 0)));
        assertEquals(R.drawable.ic_download, shownDrawable(row(again, 1)));
    }

    @Test
    public void aDownloadWithTheHostDownFailsAndBringsTheButtonBack() throws Exception {
        final LessonListeningActivity list = this.openList(R.id.buttonConversation);
        // Closing the host before the tap makes the fetch fail.
        this.host.close();
        download(row(list, 0));
        // After the failure no audio file exists, the download icon is back and the progress bar
        // is hidden again.
        assertTrue(!new File(AppGlobals.audioPath + "conv1.mp3").exists());
        assertEquals(R.drawable.ic_download, shownDrawable(row(list, 0)));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.progressDownload).getVisibility());
    }

    @Test
    public void aPartialFileIsResumed() throws Exception {
        final byte[] whole = this.served("conv2.mp3");
        // The first 300 bytes are written as the ".download" partial file. The download must end
        // with the whole served file and no partial left.
        Files.write(new File(AppGlobals.audioPath + "conv2.mp3.download").toPath(), Arrays.copyOf(whole, 300));
        final LessonListeningActivity list = this.openList(R.id.buttonConversation);
        download(row(list, 1));
        assertArrayEquals(whole, Files.readAllBytes(new File(AppGlobals.audioPath + "conv2.mp3").toPath()));
        assertTrue(!new File(AppGlobals.audioPath + "conv2.mp3.download").exists());
    }
}

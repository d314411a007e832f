/*
 * Robolectric tests of a listening lesson's test screen, reached from the home screen's
 * conversation button through the lesson list, against RunningApp's served data host. openLesson
 * opens the first row and waits until no progress dialog shows, which means questions, transcript
 * and player are ready. Reflection reads TestActivity's private player to check its media and
 * speed. The tests cover answering and scoring, the transcript toggle, speed bounds kept across
 * lessons, streaming versus local audio, the offline error, and layout on three screen sizes.
 */
package com.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.renvenia.activity.LessonListeningActivity;
import com.renvenia.activity.MainActivity;
import com.renvenia.activity.TestActivity;
import com.renvenia.toefl_practice_six.R;

import common.AppGlobals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListeningQuizTest extends RunningApp
{
    private ActivityController<LessonListeningActivity> list;

    @Before
    public void openConversations() throws Exception {
        final MainActivity home = launchHome().get();
        // Kept as a controller rather than an activity, so a test can pause and resume the list.
        this.list = open(home, home.findViewById(R.id.buttonConversation), LessonListeningActivity.class);
    }

    private View row(final int position) {
        final RecyclerView recycler = this.list.get().findViewById(R.id.recyclerLessons);
        // Forces a layout pass; without it no holder exists for the position and the lookup below
        // returns null.
        layout(recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the first conversation from its row and waits until its questions and audio are loaded. */
    private TestActivity openLesson() throws InterruptedException {
        final TestActivity test = open(this.list.get(), this.row(0), TestActivity.class).get();
        // The screen shows a ProgressDialog while loading, so the absence of a showing one signals
        // that loading is done.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return test;
    }

    private void keepAudioLocally() throws Exception {
        // Puts the served audio under the file name ListeningAdapter checks in
        // AppGlobals.audioPath, so the lesson plays it from disk rather than streaming.
        Files.copy(this.host.root().resolve("Data/TOEFLConversation/conv1.mp3"), Paths.get(AppGlobals.audioPath, "conv1.mp3"));
    }

    private static Player player(final TestActivity test) throws Exception {
        // The field is private, so it is read by reflection. It is null when the screen built no
        // player, as in the offline test.
        final Field field = TestActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player)field.get(test);
    }

    private static String playing(final TestActivity test) throws Exception {
        return player(test).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static RadioButton option(final TestActivity test, final String answer) {
        final ListView questions = test.findViewById(R.id.lvQuestion);
        for (int i = 0; i < questions.getAdapter().getCount(); i++) {
            // Asks the adapter for each row view, so the search does not depend on which rows are
            // on screen.
            final View row = questions.getAdapter().getView(i, null, questions);
            for (final int id : new int[] { R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4 }) {
                final RadioButton button = row.findViewById(id);
                if (button.getText().toString().equals(answer)) {
                    return button;
                }
            }
        }
        // Fails the test and names the answer text that no option carried.
        throw new AssertionError("no option " + answer);
    }

    @Test
    public void aLessonIsAnsweredSubmittedAndScored() throws Exception {
        this.keepAudioLocally();
        final TestActivity test = this.openLesson();
        assertEquals("At the library", text(test, R.id.lessonName));
        option(test, "Two weeks").setChecked(true);
        option(test, "A bank").setChecked(true);
        test.findViewById(R.id.submitButton).performClick();
        final View score = latestDialog().getWindow().getDecorView();
        // With the two choices above, one answer counts as correct and one as incorrect.
        assertEquals("CORRECT: 1", text(score, R.id.correctCount));
        assertEquals("INCORRECT: 1", text(score, R.id.incorrectCount));
        // The key is the one ListeningAdapter builds for type 1, lesson 1. The default of -1 would
        // show that nothing was written.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("MyLessonsFile", 0).getInt("Listening_1_1", -1));
        // After submission both the button and the options are disabled, so the answers can no
        // longer change.
        assertFalse(test.findViewById(R.id.submitButton).isEnabled());
        assertFalse(option(test, "A library").isEnabled());
        score.findViewById(R.id.CloseButton).performClick();
        test.onBackPressed();

        this.list.pause().resume();
        // The row is read after the list resumes, and its rating must match the score just saved.
        assertEquals(2.0f, ((RatingBar)this.row(0).findViewById(R.id.listeningRating)).getRating(), 0.001f);
    }

    @Test
    public void theTranscriptIsBuiltFromTheScriptAndTheToggleSwapsItIn() throws Exception {
        final TestActivity test = this.openLesson();
        final WebView transcript = test.findViewById(R.id.transcript);
        // The transcript is HTML built from the lesson's script: the title in bold, then each line
        // as three non-breaking spaces, a bold speaker label, the text and a line break.
        assertEquals("<html><body> <b>At the library</b><br><br>"
                + "&nbsp;&nbsp;&nbsp;<b>Student: </b>Can I borrow this book?<br>"
                + "&nbsp;&nbsp;&nbsp;<b>Librarian: </b>Yes, for two weeks.<br> </body></html>",
                shadowOf(transcript).getLastLoadData().data);
        // Hidden at first. The toggle swaps it with the question list and marks itself selected.
        assertEquals(View.INVISIBLE, transcript.getVisibility());
        test.findViewById(R.id.toggleButton).performClick();
        assertEquals(View.VISIBLE, transcript.getVisibility());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.lvQuestion).getVisibility());
        assertTrue(test.findViewById(R.id.toggleButton).isSelected());
    }

    @Test
    public void theSpeedStaysWithinItsBoundsAndIsKeptForTheNextLesson() throws Exception {
        this.keepAudioLocally();
        final TestActivity test = this.openLesson();
        assertTrue(playing(test).startsWith("file:"));
        final TextView speed = test.findViewById(R.id.speedText);
        assertEquals("1.0x", speed.getText().toString());
        // Fifteen taps are more than enough to reach the upper bound, so both the label and the
        // player stop at 2.0.
        for (int i = 0; i < 15; i++) {
            test.findViewById(R.id.fastButton).performClick();
        }
        assertEquals("2.0x", speed.getText().toString());
        assertEquals(2.0f, player(test).getPlaybackParameters().speed, 0.01f);
        // Twenty-five taps reach the lower bound of 0.3. One tap up then gives 0.4, so a step is
        // 0.1 at that end.
        for (int i = 0; i < 25; i++) {
            test.findViewById(R.id.slowButton).performClick();
        }
        assertEquals("0.3x", speed.getText().toString());
        test.findViewById(R.id.fastButton).performClick();
        test.onBackPressed();

        // The next lesson opens at 0.4x, so the last chosen speed is kept between lessons and
        // applied to the new player.
        final TestActivity next = this.openLesson();
        assertEquals("0.4x", text(next, R.id.speedText));
        assertEquals(0.4f, player(next).getPlaybackParameters().speed, 0.01f);
    }

    @Test
    public void withoutADownloadTheAudioStreamsOrOfflineTheConnectionErrorShows() throws Exception {
        final TestActivity streaming = this.openLesson();
        // With no local file, the player streams from the host URL built on AppGlobals.baseUrl.
        assertEquals(AppGlobals.baseUrl + "/Data/TOEFLConversation/conv1.mp3", playing(streaming));
        streaming.onBackPressed();

        final Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes AppGlobals.isNetworkAvailable report no
        // connection. With no local audio, the screen then shows the error and creates no player.
        shadowOf((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final TestActivity offline = this.openLesson();
        final AlertDialog error = (AlertDialog)latestDialog();
        assertTrue(error.isShowing());
        assertEquals("Connection Error!", text(error.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertNull(player(offline));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyControlAndTheTitleFitOnAPhonesScreen() throws Exception {
        // Two portrait phones of different size and density, and one small landscape screen.
        for (final String screen : new String[] { "w320dp-h470dp-port", "w411dp-h891dp-port-xxhdpi", "w470dp-h320dp-land" }) {
            RuntimeEnvironment.setQualifiers(screen);
            final TestActivity test = this.openLesson();
            final View root = test.getWindow().getDecorView();
            for (final int id : new int[] { R.id.backButton, R.id.toggleButton, R.id.submitButton, R.id.rewindButton, R.id.slowButton,
                    R.id.playPauseButton, R.id.speedText, R.id.fastButton, R.id.forwardButton, R.id.repeatButton }) {
                final View control = test.findViewById(id);
                final int[] at = new int[2];
                control.getLocationOnScreen(at);
                final String where = screen + " " + test.getResources().getResourceEntryName(id);
                // Each control must lie fully within the window's width and end above its bottom
                // edge.
                assertTrue(where, at[0] >= 0 && at[0] + control.getWidth() <= root.getWidth() && at[1] + control.getHeight() <= root.getHeight());
                // Text controls must fit on one line. Others must be at least 36 dp wide, for
                // example 108 px on the xxhdpi screen, where density is 3.
                assertTrue(where, control instanceof TextView ? ((TextView)control).getLineCount() == 1
                        : control.getWidth() >= 36 * test.getResources().getDisplayMetrics().density);
            }
            // The lesson title may wrap, but to no more than two lines.
            assertTrue(screen, ((TextView)test.findViewById(R.id.lessonName)).getLineCount() <= 2);
            test.onBackPressed();
        }
    }
}

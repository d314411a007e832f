/*
 * Drives the reading section through its screens under Robolectric. From the home screen, a test
 * taps a reading button to open a lesson list, taps a lesson cell to open its test, then answers,
 * finishes and reads the result dialog. openList lays the list out so that its rows exist, lesson
 * picks a cell from a laid-out row, and openTest chains the two. Each test starts from the home
 * screen that startHome launches after RunningApp has started the local data host. Scores are read
 * straight from the app's shared preferences.
 */
package com.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.activity.LessonActivity;
import com.renvenia.activity.MainActivity;
import com.renvenia.activity.Test2Activity;
import com.renvenia.customize.CircularScoreView;
import com.renvenia.toefl_practice_six.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends RunningApp
{
    /**
     * Home screen for the current test, replaced before each test; every list is opened from it.
     */
    private MainActivity home;

    @Before
    public void startHome() throws Exception {
        // JUnit runs a superclass's @Before methods first, so startHost has already started the
        // host and set baseUrl when home is launched here.
        this.home = launchHome().get();
    }

    /**
     * Taps a home button and lays out the list that was started; without the layout the
     * RecyclerView has no view holders, and lesson would fail for any row.
     */
    private ActivityController<LessonActivity> openList(final int button) {
        final ActivityController<LessonActivity> list = open(this.home, this.home.findViewById(button), LessonActivity.class);
        layout(list.get().findViewById(R.id.recyclerLessons));
        return list;
    }

    /**
     * Each adapter row holds two cells, lessonFirst and lessonSecond, so Lesson 3 is row 1,
     * lessonFirst. The row must be laid out, or the holder lookup returns null and this call
     * fails.
     */
    private static View lesson(final LessonActivity list, final int row, final int cell) {
        final RecyclerView recycler = list.findViewById(R.id.recyclerLessons);
        return recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(cell);
    }

    /**
     * The list controller is dropped here, so a test that needs the list again afterwards calls
     * openList itself, as the stored-score test does.
     */
    private Test2Activity openTest(final int button, final int row, final int cell) {
        final LessonActivity list = this.openList(button).get();
        return open(list, lesson(list, row, cell), Test2Activity.class).get();
    }

    /** Taps the option whose text ends with the answer; the tap moves on, as Next does. */
    private static void choose(final Test2Activity test, final String... answers) {
        // Options are tried in order A to D, each against every given answer, so the first option
        // matching any answer is the one tapped. Passing the answers for several questions lets
        // one call fit whichever question is showing.
        for (final int id : new int[] { R.id.radioA, R.id.radioB, R.id.radioC, R.id.radioD }) {
            final RadioButton option = test.findViewById(id);
            for (final String answer : answers) {
                if (option.getText().toString().endsWith(". " + answer)) {
                    option.performClick();
                    return;
                }
            }
        }
        // Reached only when no option A to D ends with any given answer; the message names the
        // answers tried.
        throw new AssertionError("no option among " + String.join(", ", answers));
    }

    private static float storedScore(final String key) {
        // Returns -1 when the key is missing, so a score that was never saved fails the
        // comparisons instead of passing as zero.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyLessonsFile", 0).getFloat(key, -1f);
    }

    /**
     * Reading type 1 has three lessons: row 0 holds lessons 1 and 2, and row 1 holds lesson 3 with
     * its second cell INVISIBLE. Types 2 to 4 are only checked for a visible second cell in row 0.
     */
    @Test
    public void anOddTypeListsTwoLessonsARowAndTheLoneLastOneAlone() {
        final LessonActivity list = this.openList(R.id.buttonReading1).get();
        assertEquals("Sentence Completion", text(list, R.id.textTitle));
        assertEquals(2, ((RecyclerView)list.findViewById(R.id.recyclerLessons)).getAdapter().getItemCount());
        assertEquals("Lesson 1", text(lesson(list, 0, R.id.lessonFirst), R.id.lessonTitle));
        assertEquals("Lesson 2", text(lesson(list, 0, R.id.lessonSecond), R.id.lessonTitle));
        assertEquals("Lesson 3", text(lesson(list, 1, R.id.lessonFirst), R.id.lessonTitle));
        assertEquals(View.INVISIBLE, lesson(list, 1, R.id.lessonSecond).getVisibility());
        final String[] titles = { "Incorrect Word", "Synonym", "Reading Comprehension" };
        final int[] buttons = { R.id.buttonReading2, R.id.buttonReading3, R.id.buttonReading4 };
        // Titles and buttons are paired by index, and each list is opened again from the same home
        // screen.
        for (int i = 0; i < 3; i++) {
            final LessonActivity other = this.openList(buttons[i]).get();
            assertEquals(titles[i], text(other, R.id.textTitle));
            assertEquals(View.VISIBLE, lesson(other, 0, R.id.lessonSecond).getVisibility());
        }
    }

    @Test
    public void aLessonTestRunsToItsResultAndTheListShowsTheStoredScore() {
        final ActivityController<LessonActivity> list = this.openList(R.id.buttonReading1);
        final Test2Activity test = open(list.get(), lesson(list.get(), 0, R.id.lessonFirst), Test2Activity.class).get();
        assertEquals("Lesson 1", text(test, R.id.textTitleTest2));
        assertEquals("Question 1/2", text(test, R.id.textViewProgress));
        // Tapping an option also advances, so progress goes from 1/2 to 2/2 without Next.
        choose(test, "goes", "were having");
        assertEquals("Question 2/2", text(test, R.id.textViewProgress));
        // On the last question the choice opens the finish confirmation instead of advancing.
        choose(test, "goes", "were having");
        final AlertDialog confirm = (AlertDialog)latestDialog();
        assertEquals("Do you want to finish?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, the result dialog replaces the confirmation as the latest
        // dialog.
        final View result = latestDialog().getWindow().getDecorView();
        assertEquals("CORRECT: 2", text(result, R.id.correctResult));
        assertEquals("INCORRECT: 0", text(result, R.id.incorrectResult));
        assertEquals(100, ((CircularScoreView)result.findViewById(R.id.scoreCircle)).getScore());
        // Two of two correct gives score 100, stored as 5.0 out of five; the next test's 50 gives
        // 2.5.
        assertEquals(5.0f, storedScore("Reading_1_101"), 0.001f);
        result.findViewById(R.id.buttonClose).performClick();

        // After the list is paused, resumed and laid out again, the first cell's rating bar must
        // show the stored 5.0.
        list.pause().resume();
        layout(list.get().findViewById(R.id.recyclerLessons));
        final View cell = lesson(list.get(), 0, R.id.lessonFirst);
        assertEquals(5.0f, ((RatingBar)cell.findViewById(R.id.lessonRating)).getRating(), 0.001f);
    }

    /**
     * One right and one wrong answer: 1 of 2 gives score 50, stored as 2.5.
     */
    @Test
    public void scoringCountsEachAnswerStoresOutOfFiveAndLocksTheOptions() {
        final Test2Activity test = this.openTest(R.id.buttonReading1, 0, R.id.lessonFirst);
        choose(test, "goes", "were having");
        choose(test, "gone", "has");
        // Idles so that the confirmation opened by the last choice is up. It is left open and the
        // finish image is tapped instead, which must still lead to the result dialog.
        latestDialog();
        test.findViewById(R.id.imageFinish).performClick();
        final View result = latestDialog().getWindow().getDecorView();
        assertEquals("CORRECT: 1", text(result, R.id.correctResult));
        assertEquals("INCORRECT: 1", text(result, R.id.incorrectResult));
        assertEquals(50, ((CircularScoreView)result.findViewById(R.id.scoreCircle)).getScore());
        assertEquals(2.5f, storedScore("Reading_1_101"), 0.001f);
        // Once scored, the finish image and option A are disabled, so the answers cannot be
        // submitted again.
        assertFalse(test.findViewById(R.id.imageFinish).isEnabled());
        assertFalse(test.findViewById(R.id.radioA).isEnabled());
    }

    /**
     * Prev starts disabled. Next on the last question keeps progress at 2/2 and opens the finish
     * confirmation, and its negative button only dismisses it.
     */
    @Test
    public void previousIsOffOnTheFirstQuestionAndNextOnTheLastAsksToFinish() {
        final Test2Activity test = this.openTest(R.id.buttonReading1, 0, R.id.lessonFirst);
        final Button prev = test.findViewById(R.id.buttonPrev);
        assertFalse(prev.isEnabled());
        test.findViewById(R.id.buttonNext).performClick();
        assertTrue(prev.isEnabled());
        assertEquals("Question 2/2", text(test, R.id.textViewProgress));
        test.findViewById(R.id.buttonNext).performClick();
        assertEquals("Question 2/2", text(test, R.id.textViewProgress));
        final AlertDialog confirm = (AlertDialog)latestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal be processed before isShowing is checked.
        idle();
        assertFalse(confirm.isShowing());
        prev.performClick();
        assertEquals("Question 1/2", text(test, R.id.textViewProgress));
        assertFalse(prev.isEnabled());
        // The close image must finish the test activity.
        test.findViewById(R.id.imageClose).performClick();
        assertTrue(test.isFinishing());
    }

    /**
     * Type 4's first lesson must reach the test with Lesson "401" and TypeID 4 in its intent, and
     * a single question whose text begins with the passage.
     */
    @Test
    public void aPassageOfTypeFourOpensItsQuestions() {
        final Test2Activity test = this.openTest(R.id.buttonReading4, 0, R.id.lessonFirst);
        final Intent intent = test.getIntent();
        assertEquals("401", intent.getStringExtra("Lesson"));
        assertEquals(4, intent.getIntExtra("TypeID", 0));
        assertEquals("Question 1/1", text(test, R.id.textViewProgress));
        assertTrue(text(test, R.id.textContentQuestion).startsWith("Bees carry pollen"));
    }

    /**
     * ACTION_DOWN must set the settings button's alpha to 0.5, and ACTION_UP must restore 1.0. The
     * release comes 10 ms after the press at the same point, so it still counts as a tap. idle
     * then runs any work the click posted before the started activity is checked.
     */
    @Test
    public void aPressDimsTheButtonAndTheClickGoesThrough() {
        final View button = this.home.findViewById(R.id.buttonSetting);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.5f, button.getAlpha(), 0.001f);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1.0f, button.getAlpha(), 0.001f);
        idle();
        assertNotNull(org.robolectric.Shadows.shadowOf(this.home).getNextStartedActivity());
    }
}

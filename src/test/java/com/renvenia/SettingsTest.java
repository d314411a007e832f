/*
 * Checks that the orientation chosen in settings is applied by the home screen when it resumes,
 * and by a lesson list opened afterwards. Home starts in portrait with the portrait option
 * checked, and choosing landscape then tapping back must finish the settings screen.
 */
package com.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.RadioButton;

import com.renvenia.activity.LessonActivity;
import com.renvenia.activity.MainActivity;
import com.renvenia.activity.SettingActivity;
import com.renvenia.toefl_practice_six.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RunningApp
{
    @Test
    public void landscapeChosenInSettingsIsAppliedByHomeAndTheLists() throws Exception {
        final ActivityController<MainActivity> home = launchHome();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.get().getRequestedOrientation());
        // The settings activity is built from the intent that the home button started.
        final SettingActivity settings = open(home.get(), home.get().findViewById(R.id.buttonSetting), SettingActivity.class).get();
        assertTrue(((RadioButton)settings.findViewById(R.id.orientationPortrait)).isChecked());
        settings.findViewById(R.id.orientationLandscape).performClick();
        settings.findViewById(R.id.buttonBack).performClick();
        assertTrue(settings.isFinishing());

        // Pausing and resuming home, as when settings closes over it, must make home request
        // landscape; the list opened next must request it as well.
        home.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.get().getRequestedOrientation());
        final LessonActivity list = open(home.get(), home.get().findViewById(R.id.buttonReading1), LessonActivity.class).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());
    }
}

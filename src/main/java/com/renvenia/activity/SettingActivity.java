/*
 * Lets the user pick portrait, landscape or sensor-driven orientation from a radio group. onCreate
 * checks the button that matches the stored value, and each later change writes the new value to
 * the "ScreenOrientation" key in "MyLessonsFile" and applies it at once. Other screens read that
 * key through AppGlobals.getScreenOrientation.
 */
package com.renvenia.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.renvenia.toefl_practice_six.R;

import common.AppGlobals;
import common.PressEffectListener;

/**
 * Settings: the screen orientation that every screen applies, kept in "MyLessonsFile".
 */
public class SettingActivity extends AppCompatActivity
{
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.setting_layout);
        // Applied before any listener is set, so the stored choice governs this screen from the
        // start.
        this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        this.findViewById(R.id.buttonBack).setOnTouchListener(new PressEffectListener());
        this.findViewById(R.id.buttonBack).setOnClickListener(view -> this.onBackPressed());
        final RadioGroup group = this.findViewById(R.id.orientationGroup);
        // Any stored value other than landscape or sensor checks the portrait button, including
        // the portrait default.
        switch (AppGlobals.getScreenOrientation(this)) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
                group.check(R.id.orientationLandscape);
                break;
            }
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR: {
                group.check(R.id.orientationDevice);
                break;
            }
            default: {
                group.check(R.id.orientationPortrait);
                break;
            }
        }
        // Registered after the initial check, so selecting the stored button above does not
        // trigger a save.
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> this.onOrientationChosen(checkedId));
    }
    
    private void onOrientationChosen(final int checkedId) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (checkedId == R.id.orientationLandscape) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        else if (checkedId == R.id.orientationDevice) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        // apply() writes in the background, but later reads of the same preferences already see
        // the new value, so the onResume below reads it back correctly.
        this.getSharedPreferences("MyLessonsFile", MODE_PRIVATE).edit().putInt("ScreenOrientation", orientation).apply();
        this.setRequestedOrientation(orientation);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored value on return, since it may have changed while this screen was
        // hidden.
        this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
    }
}

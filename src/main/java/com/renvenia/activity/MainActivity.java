/*
 * The home screen, which prepares shared app state before any lesson screen opens. onCreate sets
 * the data host and starts ads unless they are disabled. When preferences show no valid data yet,
 * it fetches the lesson data on a worker thread. It then picks the audio download folder and opens
 * the SQLCipher database, and the fetch result comes back through onDataFetched, which prepares
 * and opens the database again. Button handlers pass the tapped view's tag as "TypeID" to the
 * lesson screens, and a double back press cancels every running download before exiting.
 */
package com.renvenia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renvenia.DownloadTask;
import com.renvenia.toefl_practice_six.R;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import common.AppGlobals;
import common.DatabaseBuilder;
import common.AdManager;
import common.PressEffectListener;

public class MainActivity extends AppCompatActivity
{
    /**
     * Static, so the time of the last back press outlives this activity instance.
     */
    private static long lastBackPressTime;
    private ImageButton settingButton;
    
    private void initViews() {
        this.settingButton = this.findViewById(R.id.buttonSetting);
        this.findViewById(R.id.buttonConversation).setOnTouchListener(new PressEffectListener());
        this.findViewById(R.id.buttonLecture).setOnTouchListener(new PressEffectListener());
        this.findViewById(R.id.buttonReading1).setOnTouchListener(new PressEffectListener());
        this.findViewById(R.id.buttonReading2).setOnTouchListener(new PressEffectListener());
        this.findViewById(R.id.buttonReading3).setOnTouchListener(new PressEffectListener());
        this.findViewById(R.id.buttonReading4).setOnTouchListener(new PressEffectListener());
        this.settingButton.setOnTouchListener(new PressEffectListener());
        // A fresh, empty list each time this screen is created; onBackPressed walks it to cancel
        // downloads.
        AppGlobals.downloadTasks = new ArrayList<DownloadTask>();
    }
    
    /**
     * loadLibs must run before the database is opened; the handle goes into a static that every
     * screen shares.
     */
    private void initDatabase() {
        SQLiteDatabase.loadLibs(this);
        AppGlobals.database = DatabaseBuilder.create(this, "Data.db").open();
    }
    
    /**
     * A failed fetch closes the app. Otherwise the database that onCreate opened before the data
     * was in is closed, and the fetched data is opened.
     */
    private void onDataFetched(final ProgressDialog progress, final boolean fetched) {
        // The worker thread can finish after the activity is gone, and in that case nothing is
        // touched.
        if (this.isDestroyed()) {
            return;
        }
        progress.dismiss();
        if (!fetched) {
            this.finish();
            return;
        }
        AppGlobals.getInstance().prepare(this);
        this.initDatabase();
    }
    
    private void onExitConfirmed(final DialogInterface dialogInterface, final int which) {
        this.finish();
    }
    
    @Override
    public void onBackPressed() {
        // a second press within three seconds cancels downloads and exits
        if (MainActivity.lastBackPressTime + 3000L > System.currentTimeMillis()) {
            // For example, presses at 10000 ms and 12000 ms exit, since 10000 + 3000 > 12000,
            // while a press at 14000 ms after one at 10000 ms only shows the toast; the press time
            // is stored in both branches.
            try {
                for (final DownloadTask task : AppGlobals.downloadTasks) {
                    // Each task sees the flag at its next check and stops; clearing the list drops
                    // the tasks from the shared list.
                    task.cancelled = true;
                }
                AppGlobals.downloadTasks.clear();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onBackPressed();
            // finishAndRemoveTask exists only from API 21, so older devices just finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.finishAndRemoveTask();
            }
            else {
                this.finish();
            }
        }
        else {
            Toast.makeText(this.getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        }
        MainActivity.lastBackPressTime = System.currentTimeMillis();
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_main);
        AppGlobals.getInstance().attach(this);
        // The data host is a setting: this is its first value, and a run may point it elsewhere
        // before the fetch below.
        if (AppGlobals.baseUrl == null) {
            AppGlobals.baseUrl = "https://audio-host.example";
        }
        if (!AdManager.adsDisabled) {
            AdManager.initialize(this, null);
        }
        // The "ValidData" flag in the "MyLessonsFile" preferences gates the fetch; when it is
        // already true, nothing is downloaded.
        if (!this.getSharedPreferences("MyLessonsFile", MODE_PRIVATE).getBoolean("ValidData", false)) {
            if (!AppGlobals.isNetworkAvailable(this)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // With no network and no data, the only choice closes the app, because the dialog
                // cannot be dismissed any other way.
                builder.setMessage("Please connect to the internet and try again!").setCancelable(false).setPositiveButton("Ok", (dialog, which) -> onExitConfirmed(dialog, which));
                builder.show();
            }
            else {
                // The fetch runs on a worker thread behind a dialog that cannot be cancelled, and
                // its result comes back on the UI thread.
                final ProgressDialog progress = ProgressDialog.show(this, "Loading data", "Please wait...");
                new Thread(() -> {
                    final boolean fetched = AppGlobals.getInstance().downloadData(this);
                    this.runOnUiThread(() -> onDataFetched(progress, fetched));
                }).start();
            }
        }
        AppGlobals.getInstance().prepare(this);
        try {
            // getExternalFilesDir can return null when external storage is unavailable, and the
            // resulting NullPointerException falls back to the cache folder.
            AppGlobals.audioPath = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        catch (Exception ex) {
            AppGlobals.audioPath = this.getCacheDir().getPath();
            ex.printStackTrace();
        }
        // After this step the path always ends with a slash.
        if (!AppGlobals.audioPath.endsWith("/")) {
            AppGlobals.audioPath += "/";
        }
        this.initViews();
        this.initDatabase();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
    }
    
    public void openListening(final View view) {
        final Intent intent = new Intent(this, LessonListeningActivity.class);
        // The tag must be a numeric string, because the lesson screens parse it with
        // Integer.valueOf.
        intent.putExtra("TypeID", view.getTag().toString());
        this.startActivity(intent);
    }
    
    public void openReading(final View view) {
        final Intent intent = new Intent(this, LessonActivity.class);
        intent.putExtra("TypeID", view.getTag().toString());
        this.startActivity(intent);
    }
    
    public void setting(final View view) {
        this.startActivity(new Intent(this, SettingActivity.class));
    }
}

package common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvenia.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * State shared by every screen: the lesson database, where audio is kept, where the data host is,
 * the running downloads, and the helpers the screens use for files, time and orientation.
 */
public class AppGlobals
{
    public static SQLiteDatabase database;
    public static String audioPath;
    /**
     * Where the lesson data and audio are fetched from, without a trailing slash.
     */
    public static String baseUrl;
    public static ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    private static AppGlobals instance;
    
    public static AppGlobals getInstance() {
        if (AppGlobals.instance == null) {
            AppGlobals.instance = new AppGlobals();
        }
        return AppGlobals.instance;
    }
    
    /**
     * Makes the app's database folder, where the fetched data is stored and opened.
     */
    public void attach(final Activity activity) {
        activity.getDatabasePath("Data.db").getParentFile().mkdirs();
    }
    
    /**
     * Fetches Data.db from the data host into the app's database path and marks it valid.
     * Returns false when the fetch fails; a file only partly read is not kept. One fetch runs at a
     * time, so a home screen recreated during a fetch waits for it and then fetches afresh.
     */
    public synchronized boolean downloadData(final Activity activity) {
        final File target = activity.getDatabasePath("Data.db");
        final File partial = new File(target.getPath() + ".download");
        try (InputStream input = new URL(AppGlobals.baseUrl + "/Data/Data.db").openStream();
             OutputStream output = new FileOutputStream(partial)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        catch (final IOException ex) {
            ex.printStackTrace();
            partial.delete();
            return false;
        }
        if (!partial.renameTo(target)) {
            return false;
        }
        activity.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).edit().putBoolean("ValidData", true).apply();
        return true;
    }
    
    /**
     * Closes a database left open by an earlier home screen, so the home screen opens the data
     * afresh.
     */
    public void prepare(final Activity activity) {
        if (AppGlobals.database != null && AppGlobals.database.isOpen()) {
            AppGlobals.database.close();
        }
        AppGlobals.database = null;
    }
    
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    
    /**
     * The orientation chosen in the settings screen, portrait until a choice is made.
     */
    public static int getScreenOrientation(final Activity activity) {
        return activity.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).getInt("ScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    public static String getFilePath(final String dir, final String name) {
        return new File(dir, name).getPath();
    }
    
    /**
     * A position in ms as minutes:seconds, e.g. 75,000 gives "1:15".
     */
    public static String formatTime(final long millis) {
        final long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60L, seconds % 60L);
    }
    
    /**
     * A position as 0..100 of the duration; 0 while the duration is unknown.
     */
    public static int getPercent(final long position, final long duration) {
        if (duration <= 0L) {
            return 0;
        }
        return (int)Math.min(100L, Math.max(0L, position * 100L / duration));
    }
    
    /**
     * A percent of the duration back to ms.
     */
    public static int getSeekPosition(final int percent, final int duration) {
        return (int)((long)percent * duration / 100L);
    }
}

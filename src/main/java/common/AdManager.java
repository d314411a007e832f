package common;

import android.app.Activity;

/**
 * Stand-in for the ad service: it loads and shows no ad. A listener is called at once, as after an
 * ad that was closed.
 */
public class AdManager
{
    public static boolean adsDisabled;
    
    public static void initialize(final Activity activity, final Runnable listener) {
        if (listener != null) {
            listener.run();
        }
    }
    
    public static void init(final Activity activity) {
    }
    
    public static void onResume(final Activity activity) {
    }
    
    public static void showAd(final Activity activity, final Runnable listener) {
        if (listener != null) {
            listener.run();
        }
    }
}

/*
 * Shows a long failure toast on the mixer through its static instance field, and does nothing
 * while that field is null.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.widget.Toast;

import mobi.almenex.djnamemixer.tool.R;

/**
 * Tells the user on the mixer screen that an ffmpeg run failed.
 */
public class MergeErrorHandler {
    public static void onMergeFailed() {
        if (MainActivity.instance != null) {
            Toast.makeText(MainActivity.instance, R.string.merge_failed, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Static, stateless helpers for file names and for media-store rescans.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class FileUtils {
    /**
     * The name without its last extension: "mix.mp3" gives "mix"; a name without a dot stays.
     */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        // The check is dot > 0, so a name whose only dot comes first, such as ".nomedia", stays
        // whole; "a.b.mp3" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Asks the media scanner to scan the path again, so the media store follows a file that was
     * added, renamed or deleted.
     */
    public static void refreshMediaStore(Context context, File file, String mimeType) {
        // The null callback means the caller is never told when the scan finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{mimeType}, null);
    }
}

/*
 * Resolves a picked Uri to a path by its scheme and authority and falls back to a media-store
 * query, so callers must handle null.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri that the audio picker returns into a file path.
 */
public class UriPathResolver {
    /**
     * A file Uri gives its path; an external-storage document ("primary:dir/name") gives that
     * file under external storage; another content Uri gives the media store's data column of
     * its row. Returns null when nothing resolves.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The limit of 2 keeps any later colons in the path part: "primary:a:b.mp3" splits
            // into "primary" and "a:b.mp3".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // An id with no colon gives a one-element array, and volumes other than primary are
            // not mapped, so both cases return null.
            if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The query asks for the data column only; if the provider lacks that column,
        // getColumnIndexOrThrow throws instead of returning null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        // An empty cursor gives null, and the finally block closes the cursor on every path out.
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}

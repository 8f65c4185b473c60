package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;

import mobi.almenex.djnamemixer.tool.R;

public class TrackPickTest extends AppTestBase {
    /**
     * The list has 18 rows. Row 17 copies the Usher raw resource byte for byte and closes the
     * list, and row 0 (None) clears the choice.
     */
    @Test
    public void bundledTrackIsCopiedAndNoneClearsIt() throws Exception {
        ActivityController<MainActivity> mixer = startMixer();
        MainActivity main = mixer.get();
        click(main.findViewById(R.id.music1Lay));
        MusicFilesActivity files = next(main, MusicFilesActivity.class).get();
        RecyclerView list = files.findViewById(R.id.musicListRV);
        assertEquals(18, list.getAdapter().getItemCount());
        click(row(list, 17));
        assertTrue(files.isFinishing());
        // The copy is named after the resource id, not after the title.
        File copy = new File(appDir, ".Ringtones/" + R.raw.usher + ".mp3");
        try (InputStream raw = app.getResources().openRawResource(R.raw.usher)) {
            assertArrayEquals(raw.readAllBytes(), java.nio.file.Files.readAllBytes(copy.toPath()));
        }
        mixer.pause().resume();
        assertEquals("Usher", text(main, R.id.music1));

        click(main.findViewById(R.id.music1Lay));
        files = next(main, MusicFilesActivity.class).get();
        list = files.findViewById(R.id.musicListRV);
        // Reopening the list ticks the current choice, row 17, and not None.
        assertEquals(View.VISIBLE, row(list, 17).findViewById(R.id.ticked).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ticked).getVisibility());
        click(row(list, 0));
        mixer.pause().resume();
        assertNull(MainActivity.music1Path);
        assertEquals("None", text(main, R.id.music1));

        // Storage that takes no copy leaves no selection, and the list stays open.
        File ringtones = new File(appDir, ".Ringtones");
        // File.delete only removes an empty folder, so this also proves that choosing None left
        // .Ringtones empty. The plain file put in its place makes the next copy fail.
        assertTrue(ringtones.delete() && ringtones.createNewFile());
        click(main.findViewById(R.id.music1Lay));
        files = next(main, MusicFilesActivity.class).get();
        click(row(files.findViewById(R.id.musicListRV), 17));
        assertNull(MainActivity.music1Path);
        assertFalse(files.isFinishing());
    }

    @Test
    public void deviceAudioIsPickedByItsPath() {
        ActivityController<MainActivity> mixer = startMixer();
        click(mixer.get().findViewById(R.id.music1Lay));
        MusicFilesActivity files = next(mixer.get(), MusicFilesActivity.class).get();
        click(files.findViewById(R.id.fab));
        Intent picker = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        File song = tone(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), 2, 300);
        shadowOf(files).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertTrue(files.isFinishing());
        mixer.pause().resume();
        assertEquals(song.getPath(), MainActivity.music1Path);
        assertEquals("song.mp3", text(mixer.get(), R.id.music1));
    }

    @Test
    public void pickedUriKindsResolveToPaths() {
        // A document id of primary:Music/a.mp3 on external storage resolves to that path under the
        // external storage folder.
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Music/a.mp3");
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/a.mp3", UriPathResolver.getPath(app, document));
        // The media Uri below is answered by MediaStoreProvider.query, so it resolves to
        // /sdcard/Music/7.mp3. An authority that nothing serves gives null.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri media = Uri.parse("content://media/external/audio/media/7");
        assertEquals("/sdcard/Music/7.mp3", UriPathResolver.getPath(app, media));
        Uri unknown = Uri.parse("content://nowhere/audio/7");
        assertNull(UriPathResolver.getPath(app, unknown));
    }

    @Test
    public void delayTimeCopiesItsSilence() throws Exception {
        ActivityController<MainActivity> mixer = startMixer();
        click(mixer.get().findViewById(R.id.delayLay));
        DelaytimeActivity delays = next(mixer.get(), DelaytimeActivity.class).get();
        assertEquals("Delay time", text(delays, R.id.heading));
        RecyclerView list = delays.findViewById(R.id.musicListRV);
        // The list has seven clips, and row 2 is the 10-second one, copied from raw s10 under its
        // resource id.
        assertEquals(7, list.getAdapter().getItemCount());
        click(row(list, 2));
        assertTrue(delays.isFinishing());
        File silence = new File(appDir, ".Silence/" + R.raw.s10 + ".mp3");
        assertEquals(silence.getPath(), MainActivity.silencePath);
        assertEquals(10000, durationMs(silence), 150);
        // The folder keeps only the chosen clip.
        assertEquals(1, silence.getParentFile().list().length);
        mixer.pause().resume();
        assertEquals("10 Seconds", text(mixer.get(), R.id.delaytime));
    }

    /** The phone's media store, holding one audio row. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets one row, /sdcard/Music/<last path segment>.mp3. MatrixCursor.addRow
         * throws unless the projection has exactly one column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/Music/" + uri.getLastPathSegment() + ".mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Tests the saved-mix screens: the share screen opened on one file, and the creations list that
 * reads the Merged folder. Each test writes real tone files with ffmpeg under that test's own
 * external storage, so playing, renaming and deleting act on real files. setLastModified fixes the
 * list order, and rows are reached through the base class's row helper, which scrolls to a row and
 * binds it. assertSharedStream checks that sharing goes through a chooser wrapping an ACTION_SEND
 * whose stream is a content Uri from the app's provider.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import mobi.almenex.djnamemixer.tool.R;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.ShareActivity;

public class CreationsTest extends AppTestBase {
    @Test
    public void shareScreenPlaysSharesAndOpensTheCreations() {
        File mix = tone(new File(appDir, "Merged/Party.mp3"), 3, 300);
        // As AudioMerger opens it from the mixer once a mix is saved.
        MainActivity main = startMixer().get();
        main.startActivity(new Intent(main, ShareActivity.class).putExtra("path", mix.getPath()));
        // next takes the intent the mixer queued and builds ShareActivity from it, so the path
        // arrives as the extra, as it would on a device.
        ShareActivity share = next(main, ShareActivity.class).get();
        assertEquals("Party.mp3", text(share, R.id.mixName));
        click(share.findViewById(R.id.playMix));
        // The player is read from its field by reflection; it is playing only because the media
        // info provider found the file.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(share, "mediaPlayer")).isPlaying());
        assertEquals(app.getString(R.string.stop), text(share, R.id.playMix));
        // A second tap goes through stopPlayer, which releases the player and puts back the play
        // label.
        click(share.findViewById(R.id.playMix));
        assertEquals(app.getString(R.string.play), text(share, R.id.playMix));
        click(share.findViewById(R.id.shareMix));
        assertSharedStream(shadowOf(share).getNextStartedActivity(), "Party.mp3");
        click(share.findViewById(R.id.creations));
        next(share, CreationListActivity.class);
    }

    @Test
    public void listPlaysNewestFirstSharesAndDeletes() {
        File older = tone(new File(appDir, "Merged/Older.mp3"), 1, 300);
        File newer = tone(new File(appDir, "Merged/Newer.mp3"), 2, 300);
        // Older gets an early timestamp, so Newer sorts first no matter how quickly the two files
        // were written.
        older.setLastModified(1000000);
        CreationListActivity creations = Robolectric.buildActivity(CreationListActivity.class).setup().get();
        assertEquals(View.GONE, creations.findViewById(R.id.emptyView).getVisibility());
        RecyclerView list = creations.findViewById(R.id.recyleToneList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Newer", ((android.widget.TextView) row(list, 0).findViewById(R.id.pretv)).getText().toString());
        // Tapping the row below plays Older through the list's static player, which freshApp
        // clears between tests.
        click(row(list, 1));
        assertTrue(CreationListActivity.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(CreationListActivity.mediaPlayer).getState());

        // The more button opens the row's options dialog, whose share, rename and delete buttons
        // these steps tap.
        click(row(list, 0).findViewById(R.id.more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.shareRingtone));
        assertSharedStream(shadowOf(creations).getNextStartedActivity(), "Newer.mp3");

        click(row(list, 0).findViewById(R.id.more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteRingtone));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes the file and its row, rescans the file's path and shows the success
        // toast, as the checks below show.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // The scanner shadow records each scanned path, which shows that the deleted file was
        // passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(newer.getPath()));
        assertEquals(app.getString(R.string.success_file_delete), ShadowToast.getTextOfLatestToast());
        // A file that is gone cannot be played, and the list stays open.
        older.delete();
        // Older is now gone from disk but still has a row, so this tap tries to play a file that
        // has no media info.
        click(row(list, 0));
        assertFalse(creations.isFinishing());
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() {
        File first = tone(new File(appDir, "Merged/First.mp3"), 1, 300);
        tone(new File(appDir, "Merged/Second.mp3"), 1, 300);
        // First is made older, so it sorts to row 1 below Second.
        first.setLastModified(1000000);
        CreationListActivity creations = Robolectric.buildActivity(CreationListActivity.class).setup().get();
        RecyclerView list = creations.findViewById(R.id.recyleToneList);
        click(row(list, 1).findViewById(R.id.more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.renameRingtone));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        // The rename field opens with the file name minus its extension.
        assertEquals("First", name.getText().toString());
        // Empty, blank and taken names are each refused and leave the dialog open; only the error
        // from the last one is checked below.
        for (String refused : new String[]{"", " ", "Second"}) {
            name.setText(refused);
            click(rename.findViewById(R.id.okay));
            assertTrue(rename.isShowing());
        }
        assertEquals(app.getString(R.string.error_file_exist), name.getError().toString());
        name.setText("Third");
        click(rename.findViewById(R.id.okay));
        assertFalse(rename.isShowing());
        assertFalse(first.exists());
        assertTrue(new File(appDir, "Merged/Third.mp3").exists());
        // The renamed file keeps row 1, so a rename does not reorder the list.
        assertEquals("Third", ((android.widget.TextView) row(list, 1).findViewById(R.id.pretv)).getText().toString());
    }

    @Test
    public void emptyListOffersANewMix() {
        CreationListActivity creations = Robolectric.buildActivity(CreationListActivity.class).setup().get();
        // With no files in Merged, the empty view shows, and the new-mix button opens the mixer.
        assertEquals(View.VISIBLE, creations.findViewById(R.id.emptyView).getVisibility());
        click(creations.findViewById(R.id.fabNew));
        next(creations, MainActivity.class);
    }

    private static void assertSharedStream(Intent chooser, String name) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("mobi.almenex.djnamemixer.tool.provider", stream.getAuthority());
        // Only the end of the path is checked, because the Uri's path prefix depends on how the
        // provider maps its root.
        assertTrue(stream.getPath().endsWith("/Merged/" + name));
    }
}

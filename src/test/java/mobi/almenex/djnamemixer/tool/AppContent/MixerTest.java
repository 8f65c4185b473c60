/*
 * Tests the mixer screen with real audio. Track 1 comes from the bundled list and track 2 from the
 * recorder, where an ffmpeg tone plays the microphone's part. Durations are registered from
 * ffprobe so the mixer can arrange the tracks, and saved mixes are measured again on disk, within
 * a tolerance of a few hundred milliseconds. Tests that check the loop rule save twice on one
 * mixer, recording anew between the saves, and then check that the intermediate folder is empty.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.io.File;

import mobi.almenex.djnamemixer.tool.AppContent.AudioRecorder.RecorderAct;
import mobi.almenex.djnamemixer.tool.R;

public class MixerTest extends AppTestBase {
    @Test
    public void startShowsTheRowsAndCopiesTheDefaultDelay() throws Exception {
        MainActivity main = startMixer().get();
        assertEquals("None", text(main, R.id.music1));
        assertEquals("None", text(main, R.id.music2));
        assertEquals("2 Seconds", text(main, R.id.delaytime));
        // The default silence is copied from raw resource s2 into .Silence and named after the
        // resource id; the checks compare its byte count and its 2 s length.
        File silence = new File(appDir, ".Silence/" + R.raw.s2 + ".mp3");
        assertEquals(app.getResources().openRawResource(R.raw.s2).available(), silence.length());
        assertEquals(2000, durationMs(silence), 100);
        ((SeekBar) main.findViewById(R.id.volumeSB)).setProgress(3);
        assertEquals(3, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void deniedPermissionClosesTheMixerWithAMessage() {
        // The grant from freshApp is undone before the mixer starts, so the mixer has to ask for
        // the permission.
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        MainActivity main = startMixer().get();
        assertEquals(RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is delivered by calling onRequestPermissionsResult directly, with no system
        // dialog shown.
        main.onRequestPermissionsResult(111, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot run without Storage Permissions"));
    }

    @Test
    public void recordedVoiceBecomesTheSecondTrack() {
        ActivityController<MainActivity> mixer = startMixer();
        // Back on the recorder returns nothing, and the list's choice falls back to None.
        pickSecond(mixer.get(), 2);
        StartedForResult started = new StartedForResult(mixer.get());
        RecorderAct recorder = Robolectric.buildActivity(RecorderAct.class, started.intent).setup().get();
        // Back finishes the recorder without setting a result, so the mixer receives
        // RESULT_CANCELED.
        recorder.onBackPressed();
        started.deliver(recorder);
        assertEquals(0, MainActivity.selectedIndex);
        // A real recording afterwards sets the second row's text and music2Path.
        record(mixer, 3);
        assertEquals("RecordedAudio.mp3", text(mixer.get(), R.id.music2));
        assertEquals(new File(appDir, ".Recordings/RecordedAudio.mp3").getPath(), MainActivity.music2Path);
    }

    @Test
    public void playArrangesTheTracksAndStopStopsThem() {
        ActivityController<MainActivity> mixer = startMixer();
        MainActivity main = mixer.get();
        click(main.findViewById(R.id.play));
        // Play with no tracks chosen shows an alert carrying the empty-path message instead of
        // starting anything.
        assertEquals(app.getString(R.string.music_path_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pickAlone(mixer);
        record(mixer, 3);
        // All three durations are registered before play, so the metadata retriever shadow can
        // answer for each file.
        registerTracks();
        click(main.findViewById(R.id.play));
        assertEquals(View.VISIBLE, main.findViewById(R.id.stopit).getVisibility());
        // At the start the track and the voice play while player3 waits.
        assertTrue(main.mainPlayer.isPlaying() && main.player2.isPlaying() && !main.player3.isPlaying());
        // The shorter voice ends and the silence follows it.
        ShadowLooper.idleMainLooper(3200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Advancing the looper 3.2 s runs past the 3 s voice, so the voice's completion has run
        // and player3 has started.
        assertTrue(main.player3.isPlaying() && main.mainPlayer.isPlaying());
        click(main.findViewById(R.id.stopit));
        assertFalse(main.mainPlayer.isPlaying() || main.player2.isPlaying() || main.player3.isPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void saveMixesIntoMergedAndOpensTheShareScreen() throws Exception {
        ActivityController<MainActivity> mixer = startMixer();
        pickAlone(mixer);
        record(mixer, 3);
        // The empty name is refused first, then First is saved, and the returned intent is the
        // start of the share screen.
        Intent share = save(mixer.get(), "", "First");
        assertEquals("mobi.almenex.djnamemixer.tool.SplashExit.activities.ShareActivity", share.getComponent().getClassName());
        File mix = new File(appDir, "Merged/First.mp3");
        assertEquals(mix.getPath(), share.getStringExtra("path"));
        // Voice and silence, 5 s, looped twice to cover the 8 s track; the mix is as long as it.
        assertEquals(8000, durationMs(mix), 300);
        // The latest dialog is the save progress dialog; it reached 100 and is closed once the
        // save ends.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getCurrentProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void loopCountFollowsTheLongerTrack() throws Exception {
        ActivityController<MainActivity> mixer = startMixer();
        pickAlone(mixer);
        // The voice is longer: the 8 s track and 2 s of silence are looped three times, which
        // covers the voice, and the mix lasts the voice.
        record(mixer, 20);
        save(mixer.get(), "Longer");
        assertEquals(20000, durationMs(new File(appDir, "Merged/Longer.mp3")), 300);
        // 7 s of voice and 2 s of silence outlast the track: no loop, the two are mixed at once.
        record(mixer, 7);
        save(mixer.get(), "Once");
        assertEquals(7000, durationMs(new File(appDir, "Merged/Once.mp3")), 300);
        // .MidFolder is empty after both saves, so no intermediate files are left behind.
        assertEquals(0, new File(appDir, ".MidFolder").list().length);
    }

    @Test
    public void failedFfmpegRunIsReported() throws Exception {
        ActivityController<MainActivity> mixer = startMixer();
        pickAlone(mixer);
        record(mixer, 3);
        // A one-second Taken.mp3 already sits in Merged, and saving under that name must show the
        // failure toast and leave the old file's length unchanged.
        File taken = tone(new File(appDir, "Merged/Taken.mp3"), 1, 300);
        save(mixer.get(), "Taken");
        assertEquals(app.getString(R.string.merge_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1000, durationMs(taken), 200);
    }
}

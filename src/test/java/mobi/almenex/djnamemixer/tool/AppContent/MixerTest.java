package mobi.almenex.djnamemixer.tool.AppContent;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mobi.almenex.djnamemixer.tool.R;

public class MixerTest extends AppTestBase {
    @Test
    public void startShowsTheRowsAndCopiesTheDefaultDelay() throws Exception {
        MainActivity main = startMixer().get();
        assertEquals("None", text(main, R.id.music1));
        assertEquals("None", text(main, R.id.music2));
        assertEquals("2 Seconds", text(main, R.id.delaytime));
        File silence = new File(appDir, ".Silence/" + R.raw.s2 + ".mp3");
        assertEquals(app.getResources().openRawResource(R.raw.s2).available(), silence.length());
        assertEquals(2000, durationMs(silence), 100);
    }

    @Test
    public void deniedPermissionClosesTheMixerWithAMessage() {
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        MainActivity main = startMixer().get();
        assertEquals(RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(111, new String[]{RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot run without Storage Permissions"));
    }

    @Test
    public void recordedVoiceBecomesTheSecondTrack() {
        ActivityController<MainActivity> mixer = startMixer();
        record(mixer, 3);
        assertEquals("RecordedAudio.mp3", text(mixer.get(), R.id.music2));
        assertEquals(new File(appDir, ".Recordings/RecordedAudio.mp3").getPath(), MainActivity.music2Path);
    }
}

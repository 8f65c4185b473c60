/*
 * Base for Robolectric tests that drive the app's real screens from start to finish. Before each
 * test, freshApp grants storage and microphone permissions, resets the app's static fields, clears
 * FileProvider's cached roots and makes ShadowMediaPlayer report real durations. Helpers run the
 * external ffmpeg and ffprobe tools to write tone files and measure them, click views and drain
 * the main looper, and step from one activity to the one it started. The flow helpers build on
 * each other: save calls registerTracks, which reads both track paths, so pickAlone and record
 * must run on the same mixer first.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import mobi.almenex.djnamemixer.tool.AppContent.AudioRecorder.RecorderAct;
import mobi.almenex.djnamemixer.tool.R;

/**
 * Starts the app as a fresh process would, and plays the phone's part: the media framework reads
 * the real files (durations from ffprobe), the microphone and the speech engine write tones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected File appDir;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any activity is built, so screens that check them see
        // them held; a test can still deny one afterwards, as MixerTest does.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // This folder name must equal the app_name string that RecorderAct joins into its path,
        // because MixerTest compares the recording path built from appDir with music2Path.
        appDir = new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer");
        // The app's static state as a new process has it.
        MainActivity.selectedIndex = 0;
        MainActivity.delayTimeName = null;
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        EchoSettings.selectedPosition = 0;
        TextToSpeechActivity.pitch = 1.0f;
        TextToSpeechActivity.speechRate = 1.0f;
        EchoSettings.delayTimePosition = 0;
        CreationListActivity.mediaPlayer = null;
        LoadingDialog.dismiss();
        // Each test has its own external storage, so no provider root may stay cached.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The shadow's source is read by reflection from its dataSource field and parsed as a
            // Uri, which gives the path for both plain paths and file Uris.
            File file = new File(Uri.parse(ReflectionHelpers.getField(source, "dataSource")).getPath());
            // A missing file gets no media info, so a deleted creation cannot be played;
            // CreationsTest relies on this.
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(durationMs(file), 0) : null;
        });
    }

    protected static int durationMs(File file) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        // ffprobe prints seconds as text, so "8.000000" becomes 8000 ms; the int cast drops any
        // fraction of a millisecond.
        return (int) (Double.parseDouble(out.trim()) * 1000);
    }

    /** A sine tone of that length, as the microphone or the speech engine would write it. */
    protected static File tone(File file, int seconds, int frequency) {
        // The parent folders are made first, because ffmpeg does not create missing directories
        // for its output.
        file.getParentFile().mkdirs();
        // The lavfi sine source generates the tone, and -y overwrites, so a second record in one
        // test replaces the earlier recording.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds,
                "-c:a", "libmp3lame", file.getPath());
        return file;
    }

    private static String run(String... command) {
        try {
            // Stderr is merged into stdout, so a tool's error text ends up in the assertion
            // message.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes());
            assertEquals(out, 0, process.waitFor());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's media framework reads a file's duration. */
    protected static void register(String path) {
        // The retriever shadow answers only with metadata added this way, so each file's measured
        // duration is registered under its path before the app asks for it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(new File(path))));
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled for up to 60 s of wall time, with the main looper drained and a
        // 20 ms sleep between checks, so work finished on other threads gets its posted callbacks
        // run.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected static void click(View view) {
        view.performClick();
        // Draining the looper after the click runs whatever the listener posted, so the caller
        // sees the settled screen.
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind the row, because
        // findViewHolderForAdapterPosition returns null for a position that has no attached
        // holder.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected ActivityController<MainActivity> startMixer() {
        // setup runs create, start, postCreate, resume and visible, and the extra drain runs
        // anything those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Builds the activity that the given one started last, with the intent it used. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is taken once and the next call sees the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Opens the second track list on the mixer and taps a row of it. */
    protected static void pickSecond(MainActivity main, int position) {
        click(main.findViewById(R.id.music2Lay));
        click(row(main.findViewById(R.id.musiclistRecyclerView), position));
    }

    /** Track 1 from the bundled list: row 1 is "Alone", an 8-second tone. */
    protected static void pickAlone(ActivityController<MainActivity> mixer) {
        click(mixer.get().findViewById(R.id.music1Lay));
        MusicFilesActivity files = next(mixer.get(), MusicFilesActivity.class).get();
        click(row(files.findViewById(R.id.musicListRV), 1));
        // The pause and resume make onResume run again after the picker, as it would when a real
        // user comes back to the mixer.
        mixer.pause().resume();
    }

    /** The second track recorded through the recorder screen, the microphone giving a tone. */
    protected static void record(ActivityController<MainActivity> mixer, int seconds) {
        MainActivity main = mixer.get();
        // Row 2 of the second-track list starts the recorder for a result, which StartedForResult
        // then takes from the queue.
        pickSecond(main, 2);
        StartedForResult started = new StartedForResult(main);
        RecorderAct recorder = Robolectric.buildActivity(RecorderAct.class, started.intent).setup().get();
        click(recorder.findViewById(R.id.recordButton));
        // The live recorder is read from the activity's field by reflection, to check that it is
        // recording and to learn its output path.
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(microphone).getState());
        // The tone is written to the recorder's output path before the second tap stops the
        // recording, so the mixer later finds a real file there.
        tone(new File(shadowOf(microphone).getOutputPath()), seconds, 500);
        click(recorder.findViewById(R.id.recordButton));
        // deliver returns the recorder's RESULT_OK to the mixer, and the resume then refreshes the
        // mixer's rows.
        started.deliver(recorder);
        mixer.pause().resume();
    }

    protected static void registerTracks() {
        // These read the static paths that the mixer set, so both tracks must be chosen before
        // this runs.
        register(MainActivity.music1Path);
        register(MainActivity.music2Path);
        register(MainActivity.silencePath);
    }

    /** Saves the mix, trying each name in turn in the name dialog, and waits for the share screen. */
    protected Intent save(MainActivity main, String... names) throws InterruptedException {
        registerTracks();
        click(main.findViewById(R.id.save));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nameEdit = dialog.findViewById(R.id.editText);
        assertTrue(nameEdit.getText().toString().startsWith("Djnamemixer-"));
        // An empty name is submitted and must be refused with the error text; every other name is
        // only typed, and the last one typed is submitted after the loop.
        for (String name : names) {
            if (name.isEmpty()) {
                nameEdit.setText(name);
                click(dialog.findViewById(R.id.okay));
                assertEquals(app.getString(R.string.error_name), nameEdit.getError().toString());
            }
            nameEdit.setText(name);
        }
        click(dialog.findViewById(R.id.okay));
        // A save ends by starting the share screen, so its queued intent marks the finish; peek
        // leaves the intent in the queue for the get below.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** An activity started for a result, and the way its result comes back. */
    protected static class StartedForResult {
        final Activity from;
        final Intent intent;
        final int requestCode;

        /**
         * The for-result intent is taken from its own queue, and the same start is then drained
         * from the plain started queue, so a later next call does not find it again.
         */
        StartedForResult(Activity from) {
            this.from = from;
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull(started);
            intent = started.intent;
            requestCode = started.requestCode;
            shadowOf(from).getNextStartedActivity();
        }

        void deliver(Activity finished) {
            // Only an activity that called finish has a final result to hand back.
            assertTrue(finished.isFinishing());
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
            // receiveResult calls the starter's onActivityResult with the request code of the
            // stored intent, plus the result code and the result intent, which is null after a
            // back press.
            shadowOf(from).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
            ShadowLooper.idleMainLooper();
        }
    }
}

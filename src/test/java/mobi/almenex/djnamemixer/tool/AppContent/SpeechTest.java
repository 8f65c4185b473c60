/*
 * Drives the voice path of the mixer: the second-track list, the screen that turns typed text into
 * speech, the optional ffmpeg echo over it, and the echo-parameter screens. Most tests start the
 * mixer and reach the speech screen through openSpeech, then act on its views and on the engine's
 * shadow. engineSpeaks answers for the engine, and only after it does the screen go on. Results
 * are read from static fields that the screens share (MainActivity.music2Path,
 * TextToSpeechActivity.pitch and speechRate, EchoSettings.inGain) and from files under appDir.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

import mobi.almenex.djnamemixer.tool.AppContent.AudioRecorder.RecorderAct;
import mobi.almenex.djnamemixer.tool.R;

public class SpeechTest extends AppTestBase {
    /**
     * The list has three rows: row 1 opens the speech screen, row 2 starts the recorder for a
     * result under request code 111, and row 0 (None) hides the list and labels the second track
     * None.
     */
    @Test
    public void secondTrackListOpensItsScreensAndNoneClears() {
        MainActivity main = startMixer().get();
        click(main.findViewById(R.id.music2Lay));
        assertEquals(View.VISIBLE, main.findViewById(R.id.preReLay).getVisibility());
        assertEquals(app.getString(R.string.select_music2), text(main, R.id.headingMain));
        RecyclerView list = main.findViewById(R.id.musiclistRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        click(row(list, 1));
        next(main, TextToSpeechActivity.class);
        click(row(list, 2));
        StartedForResult recorder = new StartedForResult(main);
        assertEquals(RecorderAct.class.getName(), recorder.intent.getComponent().getClassName());
        assertEquals(111, recorder.requestCode);
        // Row 0 does two things: it hides the list and it resets the label to None.
        click(row(list, 0));
        assertEquals(View.GONE, main.findViewById(R.id.preReLay).getVisibility());
        assertEquals("None", text(main, R.id.music2));
    }

    /**
     * Echo is on by default. Speak synthesizes into a file, ffmpeg writes an echoed copy and the
     * media player plays it. With echo off, Speak reads the text aloud through the engine instead.
     */
    @Test
    public void speakPreviewsWithEchoThroughFfmpegAndAloudWithout() throws Exception {
        MainActivity main = startMixer().get();
        ActivityController<TextToSpeechActivity> turned = openSpeech(main);
        ((EditText) turned.get().findViewById(R.id.speech_text)).setText("DJ Nova");
        click(turned.get().findViewById(R.id.speakbtn));
        // This dialog is kept only so that the next screen's dialog can be told apart from it by
        // identity.
        Dialog loading = ShadowDialog.getLatestDialog();
        // That screen goes before the engine answers; the next one shows a loading dialog of its own.
        turned.pause().stop().destroy();
        TextToSpeechActivity speech = openSpeech(main).get();
        click(speech.findViewById(R.id.speakbtn));
        EditText text = speech.findViewById(R.id.speech_text);
        // An empty field is refused, and the error_text message is shown on the field itself.
        assertEquals(app.getString(R.string.error_text), text.getError().toString());
        text.setText("DJ Nova");
        click(speech.findViewById(R.id.speakbtn));
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        File voice = engineSpeaks(speech, "DJ Nova");
        // ffmpeg runs on a thread of its own and reports back through the main looper, so the test
        // waits until the player has started.
        idleUntil(() -> speech.mediaPlayer.isPlaying());
        File echoed = new File(appDir, ".Recordings/RecordedAudio.mp3");
        assertEquals(durationMs(voice), durationMs(echoed), 200);
        // Speak only previews the result, so the screen stays open, unlike Next.
        assertFalse(speech.isFinishing());

        ((SeekBar) speech.findViewById(R.id.pitchSB)).setProgress(15);
        ((SeekBar) speech.findViewById(R.id.speechRateSB)).setProgress(5);
        // Pitch and rate are a tenth of the seek bar's progress: 15 gives 1.5 and 5 gives 0.5.
        assertEquals(1.5f, TextToSpeechActivity.pitch, 0.001f);
        assertEquals(0.5f, TextToSpeechActivity.speechRate, 0.001f);
        click(speech.findViewById(R.id.echoswitch));
        assertEquals(View.GONE, speech.findViewById(R.id.echoParams).getVisibility());
        click(speech.findViewById(R.id.speakbtn));
        // With echo off, the text goes to the engine's speak call, which the shadow records as the
        // last spoken text, rather than to synthesizeToFile.
        assertEquals("DJ Nova", shadowOf(speech.tts).getLastSpokenText());
    }

    /**
     * Next with echo off hands the synthesized file straight to the mixer as music2Path. With echo
     * on, it waits for ffmpeg and hands over .Recordings/RecordedAudio.mp3.
     */
    @Test
    public void nextHandsTheSpokenFileToTheMixer() throws Exception {
        ActivityController<MainActivity> mixer = startMixer();
        TextToSpeechActivity speech = openSpeech(mixer.get()).get();
        ((EditText) speech.findViewById(R.id.speech_text)).setText("DJ Nova");
        click(speech.findViewById(R.id.echoswitch));
        click(speech.findViewById(R.id.nextTV));
        File voice = engineSpeaks(speech, "DJ Nova");
        // The screen finishes as soon as the engine is done, because echo is off and there is no
        // ffmpeg step.
        assertTrue(speech.isFinishing());
        assertEquals(voice.getPath(), MainActivity.music2Path);
        mixer.pause().resume();
        assertEquals("RecordedAudio.mp3", text(mixer.get(), R.id.music2));
        pickAlone(mixer);
        save(mixer.get(), "Spoken");
        assertEquals(8000, durationMs(new File(appDir, "Merged/Spoken.mp3")), 300);

        // With echo on, the mixer gets ffmpeg's echoed file once it is written.
        speech = openSpeech(mixer.get()).get();
        ((EditText) speech.findViewById(R.id.speech_text)).setText("DJ Nova");
        click(speech.findViewById(R.id.nextTV));
        engineSpeaks(speech, "DJ Nova");
        TextToSpeechActivity echoing = speech;
        // The screen finishes only after ffmpeg's background run reports back.
        idleUntil(echoing::isFinishing);
        File echoed = new File(appDir, ".Recordings/RecordedAudio.mp3");
        assertEquals(echoed.getPath(), MainActivity.music2Path);
        assertEquals(durationMs(voice), durationMs(echoed), 200);
    }

    @Test
    public void echoRowsStoreTheirValueAndBackResetsThem() {
        ActivityController<TextToSpeechActivity> controller = openSpeech(startMixer().get());
        TextToSpeechActivity speech = controller.get();
        // Each row lists its values, ticks the stored one and stores the tapped one.
        EchoParamActivity inGain = echoParam(speech, R.id.ingain_rel, "In gain", 10, 5);
        click(row(inGain.findViewById(R.id.recyclerView), 2));
        assertTrue(inGain.isFinishing());
        EchoParamActivity outGain = echoParam(speech, R.id.outgain_rel, "Out gain", 10, 5);
        click(row(outGain.findViewById(R.id.recyclerView), 9));
        // Delay has 181 rows, with row 1 (110) ticked. Row 40 stores 500, so row i is 100 + 10 ×
        // i. Decay steps by 0.1 from 0.1, so row 4 is the default 0.5 and row 0 is 0.1.
        EchoParamActivity delay = echoParam(speech, R.id.delay_rel, "Delay", 181, 1);
        click(row(delay.findViewById(R.id.recyclerView), 40));
        EchoParamActivity decay = echoParam(speech, R.id.decay_rel, "Decay", 10, 4);
        click(row(decay.findViewById(R.id.recyclerView), 0));
        controller.pause().resume();
        assertEquals("0.3", text(speech, R.id.ingain_tv));
        assertEquals("1.0", text(speech, R.id.outgain_tv));
        assertEquals("500", text(speech, R.id.delay_tv));
        assertEquals("0.1", text(speech, R.id.decay_tv));
        // The four values are joined in aecho's order: in gain, out gain, delay, decay.
        assertEquals("aecho=0.3:1.0:500:0.1", speech.echoFilter);

        MainActivity.music2Path = "voice.mp3";
        // Back restores the defaults 0.6, 0.6, 110 and 0.5 in both EchoSettings and the filter,
        // and clears the second track that was set just above.
        speech.onBackPressed();
        assertTrue(speech.isFinishing());
        assertEquals("aecho=0.6:0.6:110:0.5", speech.echoFilter);
        assertEquals("0.6", EchoSettings.inGain);
        assertNull(MainActivity.music2Path);
    }

    private ActivityController<TextToSpeechActivity> openSpeech(MainActivity main) {
        pickSecond(main, 1);
        return next(main, TextToSpeechActivity.class);
    }

    /**
     * Taps the echo row, then checks the new screen's heading, its row count and which row shows
     * the tick. It returns that screen so the caller can tap a value.
     */
    private EchoParamActivity echoParam(TextToSpeechActivity speech, int rowId, String heading, int rows, int ticked) {
        click(speech.findViewById(rowId));
        EchoParamActivity param = next(speech, EchoParamActivity.class).get();
        assertEquals(heading, text(param, R.id.headingMain));
        RecyclerView list = param.findViewById(R.id.recyclerView);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, ticked).findViewById(R.id.ticked).getVisibility());
        return param;
    }

    /** The speech engine writes the spoken text as audio into the file it was given, and ends. */
    private static File engineSpeaks(TextToSpeechActivity speech, String expected) {
        ShadowTextToSpeech engine = shadowOf(speech.tts);
        assertEquals(expected, engine.getLastSynthesizeToFileText());
        // The target file comes from the shadow's record of synthesizeToFile, so this must follow
        // a click that synthesized.
        File voice = tone(engine.getLastSynthesizeToFile(), 2, 400);
        engine.getUtteranceProgressListener().onDone("utteranceId");
        return voice;
    }
}

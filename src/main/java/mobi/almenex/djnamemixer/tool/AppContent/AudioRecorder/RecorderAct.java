/*
 * Records the microphone on one toggle button, with the MediaRecorder field doubling as the state:
 * null means idle, non-null means recording. The first tap builds and starts a recorder that
 * writes to the fixed path set in onCreate. The second tap stops and releases it, puts that path
 * into MainActivity's static music2Path and finishes with RESULT_OK, so the activity that started
 * this one for a result can read the new track. Leaving without a second tap gives no result, and
 * onDestroy releases the open recorder.
 */
package mobi.almenex.djnamemixer.tool.AppContent.AudioRecorder;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import mobi.almenex.djnamemixer.tool.AppContent.MainActivity;
import mobi.almenex.djnamemixer.tool.R;

/**
 * Records the microphone into .Recordings/RecordedAudio.mp3. The first press starts recording,
 * the second stops it and hands the file to the mixer as its second track.
 */
public class RecorderAct extends AppCompatActivity implements View.OnClickListener {
    MediaRecorder recorder;
    Button recordButton;
    String recordingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(this);
        // The folder is made by MainActivity.initViews.
        recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getString(R.string.app_name) + "/.Recordings/RecordedAudio.mp3";
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The calls follow the order MediaRecorder needs: audio source, then output format,
            // then encoder and output file, then prepare.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingPath);
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed prepare releases the recorder and clears the field, so the next tap
                // builds a new one and the button keeps its old label.
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            recordButton.setText(R.string.recording);
        } else {
            recorder.stop();
            recorder.release();
            recorder = null;
            MainActivity.music2Path = recordingPath;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Only an unfinished recording leaves the field non-null here, because the stop path
        // always clears it.
        if (recorder != null) {
            recorder.release();
        }
        super.onDestroy();
    }
}

/*
 * Serves one saved mix, whose path arrives in the "path" intent extra and is read once in
 * onCreate. Play state sits in the mediaPlayer field: non-null means playing. stopPlayer is the
 * only place that stops, releases and clears the player and resets the label, and it runs on the
 * second play tap, before the creations list opens and in onDestroy. Sharing wraps the file in a
 * content Uri from the app's FileProvider authority and grants the receiver read access, so the
 * raw path never leaves the app.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import mobi.almenex.djnamemixer.tool.AppContent.CreationListActivity;
import mobi.almenex.djnamemixer.tool.R;

/**
 * Shows a saved mix, given by the "path" extra: plays and stops it, shares it, and opens the
 * creations list.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    MediaPlayer mediaPlayer;
    Button playButton;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // A missing extra leaves path null, and new File(null) then throws, so every caller must
        // supply it.
        path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.mixName)).setText(new File(path).getName());
        playButton = findViewById(R.id.playMix);
        playButton.setOnClickListener(this);
        findViewById(R.id.shareMix).setOnClickListener(this);
        findViewById(R.id.creations).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playMix:
                if (mediaPlayer != null) {
                    stopPlayer();
                } else {
                    // create returns null when the file cannot be played.
                    mediaPlayer = MediaPlayer.create(this, Uri.parse(path));
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        playButton.setText(R.string.stop);
                    }
                }
                break;
            case R.id.shareMix:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                // getUriForFile throws IllegalArgumentException when no provider with this
                // authority covers the file's folder, so the authority and the save folder must
                // stay in step.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                        "mobi.almenex.djnamemixer.tool.provider", new File(path)));
                // The read grant lets whichever app the user picks open the content Uri without
                // holding storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share audio File"));
                break;
            case R.id.creations:
                // Playback stops first, so this screen's player does not keep sounding behind the
                // list.
                stopPlayer();
                startActivity(new Intent(this, CreationListActivity.class));
                break;
        }
    }

    private void stopPlayer() {
        // The null check lets stopPlayer be called any number of times, which onDestroy relies on
        // after a stop or a visit to the list.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playButton.setText(R.string.play);
        }
    }

    @Override
    protected void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }
}

/*
 * Turns typed text into speech, can run it through an ffmpeg echo filter, and then either plays
 * the result as a preview or hands its path to MainActivity and closes. Text is first synthesized
 * to an internal file. When the utterance finishes, the echo path starts FfmpegTask, which writes
 * an echoed copy to external storage and reports through FfmpegCallback. The flags useEcho and
 * playAfterSpeak are set by the echo switch and by which button was pressed, and they decide at
 * each step whether to play, hand off or finish. Echo parameters live in the static EchoSettings,
 * are edited on a separate screen and are read again in onResume; a native ad is loaded into the
 * layout on creation.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import mobi.almenex.djnamemixer.tool.R;

/**
 * Serves as the click listener for its own back, next, speak and echo-parameter views; onClick
 * branches on the id of the tapped view.
 */
public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are static, so the last chosen pitch and rate carry into the next instance of this
     * screen and seed the seek bars. Each value is the bar progress divided by 10, giving a range
     * of 0.0 to 2.0.
     */
    public static float pitch = 1.0f, speechRate = 1.0f;
    Button speakButton;
    FFmpeg ffmpeg;
    EditText speechText;
    MediaPlayer mediaPlayer;
    /**
     * Built from the shared EchoSettings strings when the instance is created. It is rebuilt in
     * onResume and after each reset to defaults, and FfmpegTask reads it as the filter.
     */
    String echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" +
            EchoSettings.delay + ":" + EchoSettings.decay;
    TextToSpeech tts;
    /**
     * The speech synthesized to file under the app's internal files directory. It is the ffmpeg
     * input, or the file handed off when echo is off.
     */
    File recordedFile;
    String text;
    /**
     * useEcho follows the echo switch: true sends speech through the file and ffmpeg path.
     * playAfterSpeak is true for the speak button, which plays a preview, and false for next,
     * which hands the file off and finishes.
     */
    boolean useEcho = true, playAfterSpeak = false;
    RelativeLayout ingainRel, backRel, outgainRel, delayRel, decayRel;
    TextView ingainTv, outgainTv, delayTv, decayTv, nextTv;
    SeekBar speechRateSeekBar, pitchSeekBar;
    LinearLayout echoParams;
    SwitchCompat echoSwitch;
    /**
     * Set only in FfmpegTask.onPreExecute, to a file on external storage; read by onDone, by the
     * ffmpeg arguments and by FfmpegCallback.
     */
    String outputPath;
    /**
     * Holds the internal recordings folder after synthesizeSpeech, then the full external output
     * file path once FfmpegTask starts.
     */
    private String recordingDir;

    /**
     * Asks the media scanner to index the given file; MediaScanListener receives the result and
     * ignores it.
     */
    private void scanMedia(File file) {
        String[] path = {file.toString()};
        MediaScannerConnection.scanFile(getApplicationContext(), path, null, new MediaScanListener());
    }

    private boolean fileExists(String filePath) {
        final File file = new File(filePath);
        return file.exists();
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. It also
     * creates the player that other handlers stop and reset, starts loading the ffmpeg binary,
     * routes clicks to onClick and fills the four echo labels from EchoSettings.
     */
    private void bindViews() {
        backRel = findViewById(R.id.back);
        nextTv = findViewById(R.id.nextTV);
        speechText = findViewById(R.id.speech_text);
        speechRateSeekBar = findViewById(R.id.speechRateSB);
        pitchSeekBar = findViewById(R.id.pitchSB);
        speakButton = findViewById(R.id.speakbtn);
        ingainRel = findViewById(R.id.ingain_rel);
        ingainTv = findViewById(R.id.ingain_tv);
        outgainRel = findViewById(R.id.outgain_rel);
        outgainTv = findViewById(R.id.outgain_tv);
        delayRel = findViewById(R.id.delay_rel);
        delayTv = findViewById(R.id.delay_tv);
        decayRel = findViewById(R.id.decay_rel);
        decayTv = findViewById(R.id.decay_tv);
        echoSwitch = findViewById(R.id.echoswitch);
        echoParams = findViewById(R.id.echoParams);

        // onResume and onBackPressed call this player without a null check, so it is created here,
        // before either of them can run.
        mediaPlayer = new MediaPlayer();

        try {
            // getInstance is called only while the field is empty. loadBinary's handlers are empty
            // and any exception is swallowed, so nothing here reports whether the binary became
            // usable.
            if (ffmpeg == null)
                ffmpeg = FFmpeg.getInstance(TextToSpeechActivity.this);
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }
            });
        } catch (Exception e) {
        }


        backRel.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        ingainRel.setOnClickListener(this);
        outgainRel.setOnClickListener(this);
        delayRel.setOnClickListener(this);
        decayRel.setOnClickListener(this);

        // The EchoSettings values are strings, so setText shows them as text rather than treating
        // them as resource ids.
        ingainTv.setText(EchoSettings.inGain);
        outgainTv.setText(EchoSettings.outGain);
        delayTv.setText(EchoSettings.delay);
        decayTv.setText(EchoSettings.decay);
    }

    /**
     * Copies one loaded ad's assets into the inflated ad layout and registers each asset view.
     * setNativeAd is called last, after every view has been registered and filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView myAdView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();
        // The callback only forwards onVideoEnd to its parent, so the end of a video has no effect
        // on this screen.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = myAdView.findViewById(R.id.ad_media);
        ImageView mainImageView = myAdView.findViewById(R.id.ad_image);

        // Media view or main image, depending on the video controller.
        if (vc.hasVideoContent()) {

            myAdView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            myAdView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // The first entry of nativeAd.getImages() is used without a size check. An empty result
            // throws, and the catch in loadNativeAd absorbs it, so no ad is added.
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAd.getImages().get(0)).getDrawable());
        }

        // Register the view used for each individual asset.
        myAdView.setHeadlineView(myAdView.findViewById(R.id.ad_headline));
        myAdView.setBodyView(myAdView.findViewById(R.id.ad_body));
        myAdView.setCallToActionView(myAdView.findViewById(R.id.ad_call_to_action));
        myAdView.setIconView(myAdView.findViewById(R.id.ad_app_icon));
        myAdView.setPriceView(myAdView.findViewById(R.id.ad_price));
        myAdView.setStarRatingView(myAdView.findViewById(R.id.ad_stars));
        myAdView.setStoreView(myAdView.findViewById(R.id.ad_store));
        myAdView.setAdvertiserView(myAdView.findViewById(R.id.ad_advertiser));

        ((TextView) myAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) myAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) myAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Check the optional assets before showing them.
        if (nativeAd.getIcon() == null) {
            // A missing icon is collapsed with GONE. A missing price, store, rating or advertiser
            // below uses INVISIBLE instead, which keeps its space in the layout.
            myAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) myAdView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            myAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            myAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            myAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) myAdView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            myAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            myAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) myAdView.getStoreView()).setText(nativeAd.getStore());

        }

        if (nativeAd.getStarRating() == null) {
            myAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) myAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            myAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            myAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) myAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            myAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the populated view with the ad.
        myAdView.setNativeAd(nativeAd);
    }

    /**
     * Writes the typed text to RecordedAudio.mp3 in the internal recordings folder, shows the
     * loading dialog and leaves the utterance listener to decide what happens once the file is
     * written. Next calls it, and so does speak when echo is on. Each call installs a fresh
     * listener that replaces the previous one.
     */
    private void synthesizeSpeech() {
        // Whitespace-only input counts as empty. The field shows an error, and nothing is
        // synthesized and no dialog is shown.
        if (speechText.getText().toString().trim().isEmpty()) {
            speechText.setError(getString(R.string.error_text));
        } else {
            text = speechText.getText().toString();
            File filesDir = getApplication().getFilesDir();
            StringBuilder stringBuilder = new StringBuilder();
            // A leading "/" in the child name still resolves under filesDir, because File joins
            // parent and child.
            stringBuilder.append("/")
                    .append(getResources().getString(R.string.app_name));
            // Each folder is created only when absent, and mkdirs also creates any missing
            // parents.
            File folder = new File(filesDir, stringBuilder.toString());
            if (!folder.exists())
                folder.mkdirs();

            stringBuilder.append("/.Recordings");
            folder = new File(filesDir, stringBuilder.toString());
            if (!folder.exists())
                folder.mkdirs();

            // Builds the same recordings folder as an absolute path with a trailing slash.
            // recordedFile becomes <filesDir>/<app name>/.Recordings/RecordedAudio.mp3, and
            // recordingDir keeps the folder path.
            StringBuilder audioPath = new StringBuilder();
            audioPath.append(getApplication().getFilesDir().getAbsolutePath())
                    .append("/")
                    .append(getResources().getString(R.string.app_name))
                    .append("/")
                    .append(".Recordings")
                    .append("/");
            recordedFile = new File(audioPath.toString(),
                    "RecordedAudio.mp3");
            recordingDir = audioPath.toString();

            // Shown before synthesis starts. It is closed by the ffmpeg callbacks, by a failed
            // ffmpeg start, by a speech error or by the echo-off branch of onDone.
            LoadingDialog.show(TextToSpeechActivity.this);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d("speechTest", "started");
                }

                @Override
                public void onDone(String utteranceId) {
                    // useEcho is read when the utterance finishes, not when it started, so the
                    // switch's state at that moment picks the branch.
                    if (useEcho) {
                        Log.d("speechTest", "elseee");
                        // AsyncTask.execute runs onPreExecute before it returns, so outputPath
                        // already holds the external output path when it is copied to MainActivity
                        // below. ffmpeg writes the file itself later.
                        new TextToSpeechActivity.FfmpegTask().execute();

                        MainActivity.music2Path = outputPath;
                        // The name is the part after the last slash. For a path ending in
                        // /.Recordings/RecordedAudio.mp3 this gives RecordedAudio.mp3.
                        MainActivity.music2Name = outputPath
                                .substring(outputPath.lastIndexOf("/") + 1);
                    } else if (!playAfterSpeak) {
                        Log.d("speechTest", "ifff");
                        MainActivity.music2Path = recordedFile.getAbsolutePath();
                        MainActivity.music2Name = recordedFile.getName();
                        LoadingDialog.dismiss();
                        tts.shutdown();
                        finish();
                    }
                    Log.d("speechTest", "done");
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d("speechTest", "error");
                    LoadingDialog.dismiss();
                }

            });
            // Every request uses the same utterance id, so the listener cannot tell requests apart
            // and relies on the two flags instead.
            tts.synthesizeToFile(text, null,
                    recordedFile,
                    "utteranceId");
        }
    }

    /**
     * The system back key restores the echo defaults so the next visit starts from them, frees the
     * speech engine and the player, and clears MainActivity's path and name so no recording is
     * handed back.
     */
    @Override
    public void onBackPressed() {
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";

        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" +
                EchoSettings.delay + ":" + EchoSettings.decay;

        tts.stop();
        tts.shutdown();
        mediaPlayer.stop();
        mediaPlayer.release();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each echo-parameter row stops any preview and opens EchoParamActivity with an extra "pp"
        // that names the parameter: 1 for in gain, 2 for out gain, 3 for delay, 4 for decay.
        // onResume reads the edited value back from EchoSettings.
        switch (view.getId()) {

            case R.id.delay_rel:
                // stop followed by reset returns the player to its idle state, ready to be reused
                // or released.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent1 = new Intent(TextToSpeechActivity.this,
                        EchoParamActivity.class);
                intent1.putExtra("pp", 3);
                startActivity(intent1);
                break;

            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent2 = new Intent(TextToSpeechActivity.this,
                        EchoParamActivity.class);
                intent2.putExtra("pp", 4);
                startActivity(intent2);
                break;

            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent = new Intent(TextToSpeechActivity.this,
                        EchoParamActivity.class);
                intent.putExtra("pp", 1);
                startActivity(intent);
                break;

            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent intent3 = new Intent(TextToSpeechActivity.this,
                        EchoParamActivity.class);
                intent3.putExtra("pp", 2);
                startActivity(intent3);
                break;

            // Next always synthesizes to a file, with or without echo. playAfterSpeak is false, so
            // the result is handed to MainActivity and the screen closes instead of playing it.
            case R.id.nextTV:
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    playAfterSpeak = false;
                    synthesizeSpeech();
                }
                break;

            // Does the same reset and cleanup as onBackPressed, but checks the player for null and
            // ends with finish rather than the default back handling.
            case R.id.back:
                EchoSettings.inGain = "0.6";
                EchoSettings.outGain = "0.6";
                EchoSettings.delay = "110";
                EchoSettings.decay = "0.5";
                echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" +
                        EchoSettings.delay + ":" + EchoSettings.decay;
                tts.stop();
                tts.shutdown();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
                finish();
                break;

            // Speak previews the text. With echo it goes through the file and ffmpeg and is played
            // in FfmpegCallback.onFinish. Without echo it is spoken directly with QUEUE_FLUSH,
            // which drops anything queued, and no file is written.
            case R.id.speakbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                playAfterSpeak = true;
                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    if (useEcho) {
                        synthesizeSpeech();

                    } else {
                        text = speechText.getText().toString();
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }
                break;
        }
    }

    /**
     * requestWindowFeature has to come before setContentView, and bindViews has to follow it so
     * the views exist. The speech engine is created after bindViews, and the seek bars and the
     * switch are wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tts);

        LinearLayout cv_native_ad = findViewById(R.id.cv_native_ad);
        LinearLayout native_ad_container = findViewById(R.id.native_ad_container);
        loadNativeAd(cv_native_ad, native_ad_container);

        bindViews();
        Log.d("ffmpegTesting", "" + echoFilter);

        // The engine is created with the application context. UK English is set only once onInit
        // reports a status other than ERROR.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d("ttsStatus", "" + status);
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.UK);
                }
            }
        });

        // Progress 0 to 20 maps to a rate of progress / 10, so 0.0 to 2.0. A stored rate of 1.0
        // shows as progress 10, and moving the bar to 15 sets 1.5.
        speechRateSeekBar.setMax(20);
        // setProgress runs before the listener is attached, so restoring the bar does not call the
        // engine. The engine receives a rate only when the bar is moved.
        speechRateSeekBar.setProgress((int) (speechRate * 10));
        speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                speechRate = ((float) i) / 10;
                tts.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Pitch uses the same scale as the rate: progress 8 gives 0.8 and progress 20 gives 2.0,
        // the top of the range.
        pitchSeekBar.setMax(20);
        pitchSeekBar.setProgress((int) (pitch * 10));
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                pitch = ((float) i) / 10;
                tts.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Checked before the listener is attached, so it does not fire here. This matches the
        // initial useEcho = true.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling echo stops any playing preview. The new useEcho value applies to the
                // next speech that finishes, and the echo rows are visible only while echo is on.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                useEcho = isChecked;

                echoParams.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Runs after onCreate and again each time EchoParamActivity returns. It refreshes the labels
     * and rebuilds echoFilter from EchoSettings, so the next ffmpeg run uses the edited values,
     * and it stops any preview.
     */
    @Override
    protected void onResume() {
        ingainTv.setText(EchoSettings.inGain);
        outgainTv.setText(EchoSettings.outGain);
        delayTv.setText(EchoSettings.delay);
        decayTv.setText(EchoSettings.decay);

        // With an in gain of 0.8 and the other defaults, this gives aecho=0.8:0.6:110:0.5.
        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" +
                EchoSettings.delay + ":" + EchoSettings.decay;

        mediaPlayer.stop();
        super.onResume();
    }

    /**
     * Requests one native ad for this screen's ad unit. A loaded ad is rendered into a freshly
     * inflated small layout that replaces the container's contents. The outer cv_native_ad view is
     * shown by onAdLoaded and hidden when loading fails.
     */
    public void loadNativeAd(final LinearLayout cv_native_ad, LinearLayout native_ad_container) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));

        // OnLoadedListener implementation.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The container is cleared only after populateAdView returns. If inflating or
                // filling the view throws, the exception is dropped and the container keeps its
                // previous contents.
                try {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_small, null);
                    populateAdView(unifiedNativeAd, adView);

                    native_ad_container.removeAllViews();
                    native_ad_container.addView(adView);
                } catch (Exception ignored) {
                }
            }
        });

        // Default video options, passed to the loader through NativeAdOptions.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                cv_native_ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                cv_native_ad.setVisibility(View.GONE);
                // The int is the ad library's error code, and it is only logged.
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + i);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Completion callback for scanMedia; it does not use the path or URI it receives.
     */
    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    /**
     * Prepares the output file on the calling thread, then starts the echo run from a background
     * thread. The task's own result is empty; completion and failure arrive through
     * FfmpegCallback.
     */
    @SuppressLint("StaticFieldLeak")
    private class FfmpegTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", "" + echoFilter);
            // The output goes to <external storage>/<app name>/.Recordings/RecordedAudio.mp3, a
            // different tree from the internal input file of the same name. recordingDir and
            // outputPath both end up holding this full file path.
            recordingDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    TextToSpeechActivity.this.getResources().getString(R.string.app_name) +
                    "/.Recordings" + "/" + "RecordedAudio.mp3");
            Log.d("ffmpegExecuting", "onPreExecute: " + recordingDir);
            outputPath = recordingDir;

            // An existing output is deleted first. The arguments carry no -y, so ffmpeg would
            // otherwise stop to ask before overwriting it.
            if (fileExists(outputPath)) {
                final File outFile = new File(outputPath);
                outFile.delete();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Apply the echo filter and raise the volume.
            // The arguments are -i <input> -map 0 -c:v copy -af "<echo>,volume=6.5" <output>. All
            // input streams are kept, and any video stream is copied unchanged. Audio gets the
            // echo and then a gain of 6.5x. With the defaults the filter reads
            // "aecho=0.6:0.6:110:0.5,volume=6.5".
            String[] param = {"-i", recordedFile.getAbsolutePath(), "-map", "0", "-c:v", "copy",
                    "-af", echoFilter + ",volume=6.5", outputPath};

            try {
                // This method does not wait for a result and returns null whatever ffmpeg does;
                // the outcome is handled in FfmpegCallback.
                ffmpeg.execute(param, new TextToSpeechActivity.FfmpegCallback());
            } catch (Exception e) {
                Log.e("jordan222", "doInBackground: " + e.getMessage());
                e.printStackTrace();
                // Dialog.dismiss may be called from this thread; it posts to the dialog's own.
                LoadingDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Receives the ffmpeg run's callbacks; only onFinish() and onFailure() change state, and the others just log.
     */
    private class FfmpegCallback extends ExecuteBinaryResponseHandler {
        /**
         * Closes the dialog and then checks playAfterSpeak. After a speak press it plays
         * outputPath in a new player and clears the flag. After a next press it shuts down the
         * engine and finishes, with MainActivity already pointing at outputPath. The file is
         * scanned in both cases.
         */
        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismiss();
            if (playAfterSpeak) {
                try {
                    // A new player is built for each preview, taking the place of the one held
                    // before, which is released.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared once the preview starts; speak sets it again on each press.
                playAfterSpeak = false;
            } else {
                tts.shutdown();
                finish();
            }
            // Scan the new file so it shows up in the media store
            scanMedia(new File(outputPath));
        }

        @Override
        public void onProgress(String s) {
            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }

        /**
         * LoadingDialog.dismiss sets its field to null, so a later call from onFinish finds no
         * dialog and does nothing.
         */
        @Override
        public void onFailure(String s) {
            Log.d("ffmpegExecuting", "onFailure: " + s);
            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + s + s);
        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }
    }
}

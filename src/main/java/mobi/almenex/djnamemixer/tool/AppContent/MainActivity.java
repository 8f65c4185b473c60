/*
 * Drives a screen that previews and saves a mix of two audio tracks: the music1 and music2 paths
 * plus a silence clip played in the gaps between repeats of the shorter track. The chosen paths
 * and names sit in public static fields that other screens can also reach, so this activity resets
 * them on create and on exit. Preview uses three MediaPlayer instances whose completion listeners
 * pass playback between the shorter track and the silence until the longer track ends. Saving
 * builds an AudioMerger, which runs FFmpeg up to twice: once to concatenate the shorter track with
 * silence, then to mix that with the longer track into the Merged folder. Progress lines from
 * FFmpeg fill a progress dialog, and the finished file goes to the share screen.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import mobi.almenex.djnamemixer.tool.AppContent.AudioRecorder.RecorderAct;
import mobi.almenex.djnamemixer.tool.R;
import mobi.almenex.djnamemixer.tool.SplashExit.activities.ShareActivity;

/**
 * Handles every button through one onClick switch on the view id, and holds the players and the
 * selection panel (preReLayout with its RecyclerView) whose visibility decides what back and the
 * back button do.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so values set while other activities are in front are still here when onResume copies
     * the names into the text views; they outlive this activity, which is why exit paths set them
     * back to null.
     */
    public static String music1Path, music2Path, music1Name,
            music2Name, silencePath, mergedPath, delayTimeName;
    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance;
    /**
     * Row labels for the selection list, loaded from a string array in onCreate before the adapter
     * is attached, because getItemCount reads its length.
     */
    public static String[] postfixes;
    /**
     * Row of the selection list that shows the tick; reset to 0 whenever music2Name is found null
     * or the recorder result cannot be read.
     */
    public static int selectedIndex;
    SeekBar volumeSeekBar;
    public InterstitialAd interstitialAd;
    ImageView backButton;
    /**
     * Written by computeRepeatCount: true when music2 is longer than music1, so music1 is the
     * track to repeat with silence; read by the save flow and passed into AudioMerger.
     */
    boolean reversed = false;
    TextView music1Text, music2Text, headingText, delayTimeText;
    RelativeLayout music1Layout, music2Layout, delayLayout, preReLayout;
    /**
     * mainPlayer plays music1, player2 plays music2 and player3 plays the silence clip; the
     * completion listeners set in the play case may set them to null, so every use checks for null
     * first.
     */
    MediaPlayer mainPlayer, player2, player3;
    MusicAdapter adapter;
    LinearLayout saveLayout, playLayout, stopLayout;
    RecyclerView recyclerView;

    /**
     * Streams a raw resource to a file in 1024-byte chunks; any error during copying is swallowed
     * after the partial file is removed, so callers only see IOExceptions from opening the
     * resource or closing streams.
     */
    private void copyRawResource(final int rawResource, final String filePath) throws IOException {
        final byte buffer[] = new byte[1024];
        int bytesRead = 0;
        // A resource id of 0 is never valid on Android, so nothing is opened or written for it.
        if (rawResource != 0) {
            InputStream inputStream = getResources().openRawResource(rawResource);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(filePath);
                // read returns -1 at end of stream; the loop stops on any value of 0 or below and
                // writes exactly bytesRead bytes each pass, so the last short chunk is not padded.
                while (true) {
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (Throwable e) {
                // A part written is dropped, so the next start copies the file again.
                new File(filePath).delete();
            } finally {
                inputStream.close();
                if (outputStream != null) outputStream.close();
            }
        }
    }

    /**
     * Queues a permission that is not yet granted and returns false only when it is missing and no
     * rationale is advised; below Android 6 runtime permissions do not exist and it always returns
     * true.
     */
    private boolean addPermissionIfMissing(List<String> permissionList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the permission is already available.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Add the permission to the list of permissions to be requested.
                permissionList.add(permission);
                // Report false when no rationale should be shown for this permission.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Collects every missing permission and asks for all of them in one system dialog, so the user
     * answers once and onRequestPermissionsResult sees the whole set.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions that need to be explicitly requested from end user.
            List<String> permissionsList = new ArrayList<String>();
            List<String> permissionsNeeded = new ArrayList<String>();

            if (!addPermissionIfMissing(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (!addPermissionIfMissing(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Write Storage");
            }
            if (!addPermissionIfMissing(permissionsList, android.Manifest.permission.RECORD_AUDIO)) {
                permissionsNeeded.add("RECORD_AUDIO");
            }
            if (permissionsList.size() > 0) {
                // Request code 111 is also used for the recorder activity result, but permission
                // answers arrive in onRequestPermissionsResult and activity results in
                // onActivityResult, so the two never meet.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 111);
                return;
            }
        }
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Binds views, creates the three players and the adapter, and registers this activity as the
     * click listener for every control, so all taps land in onClick.
     */
    private void initViews() {
        backButton = findViewById(R.id.back);
        headingText = findViewById(R.id.headingMain);
        music1Layout = findViewById(R.id.music1Lay);
        music2Layout = findViewById(R.id.music2Lay);
        delayLayout = findViewById(R.id.delayLay);
        music1Text = findViewById(R.id.music1);
        music2Text = findViewById(R.id.music2);
        delayTimeText = findViewById(R.id.delaytime);
        preReLayout = findViewById(R.id.preReLay);
        saveLayout = findViewById(R.id.save);
        playLayout = findViewById(R.id.play);
        stopLayout = findViewById(R.id.stopit);
        // Only one of play and stop is shown at a time; the play and stop cases swap them.
        stopLayout.setVisibility(View.GONE);
        volumeSeekBar = findViewById(R.id.volumeSB);
        recyclerView = findViewById(R.id.musiclistRecyclerView);
        mainPlayer = new MediaPlayer();
        player2 = new MediaPlayer();
        player3 = new MediaPlayer();
        adapter = new MusicAdapter();
        // Assigned before any merge can start, since AudioMerger needs an activity to show its
        // dialog and launch the share screen.
        instance = MainActivity.this;
        String path = Environment.getExternalStorageDirectory().toString();
        String appName = getResources().getString(R.string.app_name);
        // mkdirs creates the app folder and the hidden recordings folder in one call if either is
        // missing.
        File file = new File(path + "/" + appName + "/.Recordings");
        if (!file.exists()) {
            file.mkdirs();
        }
        music1Layout.setOnClickListener(this);
        music2Layout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        stopLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
    }

    /**
     * Reads the duration metadata, which MediaMetadataRetriever gives in milliseconds despite the
     * method name; if the file has no duration the string is null and parseInt throws.
     */
    private int getDurationSeconds(String path) {
        Uri uri = Uri.parse(path);
        Log.d("pathofm1andm2", "m1: " + music1Path);
        Log.d("pathofm1andm2", "m2: " + music2Path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getApplication(), uri);
        String output = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        return Integer.parseInt(output);
    }

    /**
     * Decides which track is shorter and how many times it must be played, each time followed by
     * the silence clip, to cover the longer track; the side effect on reversed tells AudioMerger
     * which track to repeat.
     */
    private int computeRepeatCount() {
        int d1 = getDurationSeconds(music1Path);
        int d2 = getDurationSeconds(music2Path);
        int silenceDuration = getDurationSeconds(silencePath);
        int repeatCount;
        // Integer division then +1 rounds up to cover the remainder. Example: music1 60000 ms,
        // music2 10000 ms, silence 2000 ms gives 60000 / 12000 = 5, plus 1 is 6 with reversed
        // false. If the longer track is under shorter plus silence, the quotient is 0 and the
        // count is 1.
        if (d1 >= d2) {
            repeatCount = ((d1 / (d2 + silenceDuration)) + 1);
            reversed = false;
        } else {
            repeatCount = ((d2 / (d1 + silenceDuration)) + 1);
            reversed = true;
        }
        return repeatCount;
    }

    /**
     * Fills a small native ad layout from the loaded ad, hiding each optional field the ad lacks,
     * and registers the views with the ad last so clicks and impressions are tracked on the filled
     * views.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // A video ad uses the media view and hides the still image; otherwise the first image from
        // the ad is shown instead.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAd.getImages().get(0)).getDrawable());
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon is removed from layout with GONE, while the price, store, rating and advertiser
        // views below use INVISIBLE and keep their space when empty.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Must come after every asset view is set and filled, because the ad binds to the views
        // registered at this point.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Called from every onResume, so each return to this screen requests a fresh interstitial.
     */
    public void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Clearing the field after close or failure makes showInterstitialAd do nothing
                // until onResume loads a new one.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Shows only an ad that has finished loading; a request still in flight or a failed one is
     * skipped without waiting.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Requests one native ad and puts it in adContainer; the outer card view starts in whatever
     * state the layout gives it and is shown on load or hidden on failure.
     */
    public void loadNativeAd(final LinearLayout linearLayoutCardView, final LinearLayout adContainer) {
        final AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    LayoutInflater inflater = getLayoutInflater();
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.s_ad_unit_admob_small, null);
                    // show the ad
                    populateNativeAd(unifiedNativeAd, adView);
                    // Old content is cleared first so repeated loads replace the ad instead of
                    // stacking views.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } catch (Exception e) {
                    // Any error inflating or filling the ad leaves the container as it was.
                    return;
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Hiding the whole card means a failed request leaves no empty ad frame on screen.
                linearLayoutCardView.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                linearLayoutCardView.setVisibility(View.VISIBLE);
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        preReLayout.setVisibility(View.VISIBLE);
        headingText.setText(getString(R.string.select_music2));
        if (requestCode == 111) {
            try {
                // Keeps only the text after the last slash: for example "/x/y/take.mp3" shows
                // "take.mp3". If music2Path is null the call throws, which is caught and puts the
                // tick back on row 0.
                music2Name = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                music2Text.setText(music2Name);
            } catch (Exception ef) {
                ef.printStackTrace();
                selectedIndex = 0;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the selection panel and only pauses playback by stopping players;
        // pressed again with the panel closed it clears every shared selection, releases the
        // players and ends the activity.
        if (preReLayout.getVisibility() == View.VISIBLE) {
            preReLayout.setVisibility(View.GONE);
            headingText.setText(getString(R.string.app_name));
            if (mainPlayer != null)
                mainPlayer.stop();
            if (player2 != null)
                player2.stop();
            if (player3 != null) {
                player3.stop();
            }
        } else {
            // The static fields and echo indexes survive the activity, so they are emptied here to
            // stop the next launch starting with the old choices.
            music1Path = null;
            music2Path = null;
            music1Name = null;
            music2Name = null;
            silencePath = null;
            delayTimeName = null;
            EchoSettings.effectIndex = 0;
            EchoSettings.echoIndex = 0;
            delayTimeText.setText(R.string.none);
            music1Text.setText(R.string.none);
            music2Text.setText(R.string.none);
            if (mainPlayer != null) {
                mainPlayer.stop();
                mainPlayer.reset();
                mainPlayer.release();
            }
            if (player2 != null) {
                player2.stop();
                player2.reset();
                player2.release();
            }
            if (player3 != null) {
                player3.stop();
                player3.reset();
                player3.release();
            }
            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Every branch that leaves the screen or changes a choice stops and resets the players
        // first, so no preview keeps sounding behind another screen or with stale inputs.
        switch (v.getId()) {
            case R.id.music1Lay:
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    mainPlayer.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                startActivity(new Intent(MainActivity.this, MusicFilesActivity.class));
                // Called after startActivity; it shows only an interstitial that is already
                // loaded.
                showInterstitialAd();
                break;
            case R.id.delayLay:
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    mainPlayer.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                startActivity(new Intent(MainActivity.this, DelaytimeActivity.class));
                showInterstitialAd();
                break;
            case R.id.music2Lay:
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    mainPlayer.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                // Opens the selection panel in place instead of a new screen; notifying the
                // adapter rebinds rows so the tick follows selectedIndex.
                preReLayout.setVisibility(View.VISIBLE);
                headingText.setText(getString(R.string.select_music2));
                adapter.notifyDataSetChanged();
                break;
            case R.id.back:
                // Same two-level exit as onBackPressed: close the panel if open, otherwise clear
                // state, release players and finish.
                if (preReLayout.getVisibility() == View.VISIBLE) {
                    preReLayout.setVisibility(View.GONE);
                    headingText.setText(getString(R.string.app_name));
                    if (mainPlayer != null)
                        mainPlayer.stop();
                    if (player2 != null)
                        player2.stop();
                    if (player3 != null) {
                        player3.stop();
                    }
                } else {
                    music1Path = null;
                    music2Path = null;
                    music1Name = null;
                    music2Name = null;
                    silencePath = null;
                    delayTimeName = null;
                    EchoSettings.effectIndex = 0;
                    EchoSettings.echoIndex = 0;
                    delayTimeText.setText(R.string.none);
                    music1Text.setText(R.string.none);
                    music2Text.setText(R.string.none);
                    if (mainPlayer != null) {
                        mainPlayer.stop();
                        mainPlayer.reset();
                        mainPlayer.release();
                    }
                    if (player2 != null) {
                        player2.stop();
                        player2.reset();
                        player2.release();
                    }
                    if (player3 != null) {
                        player3.stop();
                        player3.reset();
                        player3.release();
                    }
                    finish();
                }
                break;
            case R.id.play:
                // Each play starts from new players, since the completion listeners of a previous
                // run may have released them and set them to null.
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    mainPlayer.reset();
                    mainPlayer.release();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                    player2.release();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                    player3.release();
                }
                mainPlayer = new MediaPlayer();
                player2 = new MediaPlayer();
                player3 = new MediaPlayer();
                // Preview needs both tracks and the silence clip; if any path is missing only an
                // alert is shown.
                if (music1Path == null || music2Path == null || silencePath == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.music_path_empty));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.okay),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });

                    alertDialogBuilder.show();
                } else {
                    // Only logged here; the call is made for its side effect on reversed, which
                    // the duration comparison below does not depend on.
                    int repetition = computeRepeatCount();
                    Log.d("repetition", ": " + repetition);
                    try {
                        playLayout.setVisibility(View.GONE);
                        stopLayout.setVisibility(View.VISIBLE);
                        mainPlayer.setDataSource(music1Path);
                        player2.setDataSource(music2Path);
                        player3.setDataSource(silencePath);
                        // music2 and music1 start together; the silence player is prepared but not
                        // started, as it only plays between repeats of the shorter track.
                        player2.prepare();
                        player2.start();
                        mainPlayer.prepare();
                        mainPlayer.start();
                        player3.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        playLayout.setVisibility(View.VISIBLE);
                        stopLayout.setVisibility(View.GONE);
                    }
                    // Chooses which track loops: the shorter one, with silence between each pass,
                    // until the longer track completes. A player in the completed state restarts
                    // from the beginning when start is called again, which is what the listener
                    // chain relies on.
                    if (mainPlayer.getDuration() > player2.getDuration()) {
                        player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Shorter music2 finished, so the gap clip plays; when that
                                // finishes, music2 starts again.
                                player3.start();
                            }
                        });
                        player3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                player2.start();
                            }
                        });
                        mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The longer music1 has ended, so the loop is broken by releasing
                                // all three players and nulling them; later code checks for null
                                // before using them.
                                player2.stop();
                                player2.reset();
                                player2.release();
                                player2 = null;
                                player3.stop();
                                player3.reset();
                                player3.release();
                                player3 = null;
                                mainPlayer.reset();
                                mainPlayer.release();
                                mainPlayer = null;
                            }
                        });
                    } else {
                        // Mirror of the branch above for a shorter or equal music1: music1 and
                        // silence alternate until music2 completes.
                        mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                player3.start();
                            }
                        });
                        player3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mainPlayer.start();
                            }
                        });
                        player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // music2 ending tears down all three players the same way; equal
                                // durations also land in this branch.
                                mainPlayer.stop();
                                mainPlayer.reset();
                                mainPlayer.release();
                                mainPlayer = null;
                                player3.stop();
                                player3.reset();
                                player3.release();
                                player3 = null;
                                player2.reset();
                                player2.release();
                                player2 = null;
                            }
                        });
                    }

                }

                break;
            case R.id.stopit:
                // Stop keeps the players allocated but resets them to idle; the next play releases
                // and recreates them anyway.
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    mainPlayer.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                playLayout.setVisibility(View.VISIBLE);
                stopLayout.setVisibility(View.GONE);
                break;
            case R.id.save:
                if (music2Path == null || music1Path == null || silencePath == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.music_path_empty));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.okay),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });

                    alertDialogBuilder.show();
                } else {
                    // Saving first ends any preview and resets the buttons, then reads the repeat
                    // count and the reversed flag before the name dialog opens.
                    playLayout.setVisibility(View.VISIBLE);
                    stopLayout.setVisibility(View.GONE);
                    // Computed once here and captured as final, so the count used by the merge
                    // reflects the paths at the moment save was tapped.
                    final int repetition = computeRepeatCount();
                    if (mainPlayer != null) {
                        mainPlayer.stop();
                        mainPlayer.reset();
                    }
                    if (player2 != null) {
                        player2.stop();
                        player2.reset();
                    }
                    if (player3 != null) {
                        player3.stop();
                        player3.reset();
                    }
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.rename_d);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final EditText nameEdit = dialog.findViewById(R.id.editText);
                    Button okay = dialog.findViewById(R.id.okay);
                    Button cancel = dialog.findViewById(R.id.cancel);
                    TextView heading = dialog.findViewById(R.id.heading);
                    heading.setText(R.string.save);
                    // The suggested name is made unique with the current time in milliseconds; the
                    // user can replace it.
                    nameEdit.setText("Djnamemixer-" + System.currentTimeMillis());
                    okay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nameEdit.getText().toString().trim().isEmpty()) {
                                nameEdit.setError(getString(R.string.error_name));
                            } else {
                                dialog.dismiss();
                                // A blank or whitespace-only name is refused above; otherwise the
                                // constructor starts the whole FFmpeg job itself, so no further
                                // call is needed.
                                new AudioMerger(getApplicationContext(), repetition, reversed, nameEdit.getText().toString().trim());
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        LinearLayout linearLayoutCardView = findViewById(R.id.cv_native_ad);
        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        // Ad loading starts before the rest of setup so the request runs while the views are
        // prepared.
        loadNativeAd(linearLayoutCardView, adContainer);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            this.requestStoragePermissions();
        // Clears names and paths left in the static fields by a previous run of this activity.
        music1Name = null;
        music1Path = null;
        music2Name = null;
        music2Path = null;
        silencePath = null;
        mergedPath = null;
        initViews();
        // Must precede setAdapter below, because the adapter reads postfixes for its item count.
        postfixes = getResources().getStringArray(R.array.postfix);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        try {
            final AudioManager audioManager = (AudioManager) MainActivity.this.getSystemService(Context.AUDIO_SERVICE);
            if (null != audioManager) {
                // The seek bar range matches the device's steps for the music stream, and it
                // starts at the current level.
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Moves the system music volume with the bar; flag 0 changes it without
                    // showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default gap is the first entry of DelaytimeActivity's tables, stored under the
        // hidden .Silence folder and named by its raw resource id value.
        silencePath = String.valueOf(Environment.getExternalStorageDirectory()
                + "/" + getString(R.string.app_name) + "/.Silence" + File.separator
                + DelaytimeActivity.durationRawIds[0] + ".mp3");
        delayTimeName = DelaytimeActivity.durationLabels[0];
        if (!fileExists(silencePath)) {
            String appDirectory = String.valueOf(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            File folder = new File(appDirectory);
            if (!folder.exists()) {
                // mkdir creates one level only, so the app folder is made before the .Silence
                // folder inside it.
                folder.mkdir();
            }
            appDirectory = String.valueOf(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + ".Silence");
            folder = new File(appDirectory);
            if (!folder.exists()) {
                folder.mkdir();
            }
            String filename = DelaytimeActivity.durationRawIds[0] + ".mp3";
            try {
                copyRawResource(DelaytimeActivity.durationRawIds[0], folder.getAbsolutePath() + File.separator + filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The players may already be null after a completed preview, hence the checks.
        if (mainPlayer != null) mainPlayer.release();
        if (player2 != null) player2.release();
        if (player3 != null) player3.release();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // Permissions not in this request were already granted, so each starts as granted
                // and the returned results overwrite only those that were asked; any of the three
                // left denied ends the activity with a toast.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Any denied permission closes the app
                if ((perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                        (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                        (perms.get(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

                    if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs each time this screen returns, copying names chosen elsewhere into the text views
        // and loading a new interstitial.
        loadInterstitialAd(this);
        preReLayout.setVisibility(View.GONE);
        headingText.setText(getString(R.string.app_name));
        music1Text.setText(music1Name);
        music2Text.setText(music2Name);
        delayTimeText.setText(delayTimeName);
        // Any name still null shows the "none" label instead of an empty view.
        if (music1Name == null)
            music1Text.setText(R.string.none);
        if (music2Name == null) {
            music2Text.setText(R.string.none);
            // No second track means the list tick returns to row 0.
            selectedIndex = 0;
        }
        if (delayTimeName == null)
            delayTimeText.setText(R.string.none);
        super.onResume();
    }

    /**
     * Lists the postfixes labels, ticks the row at selectedIndex, and reacts to taps on rows 0 to
     * 2; no other position has a tap case.
     */
    private class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
        @Override
        public int getItemCount() {
            return postfixes.length;
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(final MusicViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.playPauseLayout.setVisibility(View.GONE);
            holder.prettyText.setText(postfixes[position]);
            // The tick follows the static selectedIndex rather than any per-row state, so a rebind
            // after notifyDataSetChanged moves it.
            if (selectedIndex == position) {
                holder.tickImage.setVisibility(View.VISIBLE);
            } else {
                holder.tickImage.setVisibility(View.GONE);
            }
            holder.relLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position comes from the bind call and is fixed in the listener, so taps use
                    // the index the row had when it was bound.
                    switch (position) {
                        case 0:
                            // Row 0 means no second track: the panel closes and music2 is cleared,
                            // which also makes play and save refuse with the missing-path alert.
                            preReLayout.setVisibility(View.GONE);
                            headingText.setText(getString(R.string.app_name));
                            selectedIndex = 0;
                            music2Path = null;
                            music2Name = null;
                            music2Text.setText(postfixes[0]);

                            break;
                        case 1:
                            selectedIndex = 1;
                            // Rows 1 and 2 set the same four echo values as strings before opening
                            // their screens.
                            EchoSettings.inGain = "0.6";
                            EchoSettings.outGain = "0.6";
                            EchoSettings.delay = "110";
                            EchoSettings.decay = "0.5";
                            startActivity(new Intent(getApplicationContext(), TextToSpeechActivity.class));
                            break;
                        case 2:
                            selectedIndex = 2;
                            EchoSettings.inGain = "0.6";
                            EchoSettings.outGain = "0.6";
                            EchoSettings.delay = "110";
                            EchoSettings.decay = "0.5";
                            // Started with code 111 so onActivityResult reads the resulting
                            // music2Path on return.
                            startActivityForResult(new Intent(MainActivity.this, RecorderAct.class), 111);
                            break;
                    }

                }
            });
        }

        /**
         * Holds the row views found once per created holder, so binding only sets text, visibility
         * and the click listener.
         */
        class MusicViewHolder extends RecyclerView.ViewHolder {
            TextView prettyText;
            RelativeLayout relLayout, playPauseLayout;
            ImageView tickImage;

            MusicViewHolder(View itemView) {
                super(itemView);
                relLayout = itemView.findViewById(R.id.rel);
                playPauseLayout = itemView.findViewById(R.id.playPause);
                prettyText = itemView.findViewById(R.id.pretv);
                tickImage = itemView.findViewById(R.id.ticked);
            }
        }
    }

    /**
     * Builds the FFmpeg commands for a save and runs them in order: an optional concatenation of
     * the shorter track and silence into a temp file, then a two-input mix into mergedPath, with a
     * shared progress dialog across both runs.
     */
    public class AudioMerger {
        private Context context;
        /**
         * Also acts as a phase marker: above 1 means the concatenation still has to run, and
         * onFinish sets it to 1 so the next finish is treated as the end of the mix.
         */
        private int inputCount;
        private boolean reversedInput;
        private String outputTempPath;
        /**
         * True only when a concatenation command was built, which tells SaveTask to mix with the
         * temp file instead of the raw track.
         */
        private boolean mergeStarted = false;
        // The longer track's length in ms, which is the mix's length; progress is measured on it.
        private int finalValue;
        FFmpeg ffmpegRunner;
        MaterialDialog progressDialog;
        /**
         * Arguments for the concatenation run; it stays empty when the count is 1, since only
         * MergeTask uses it.
         */
        private ArrayList<String> ffmpegArgs = new ArrayList<>();
        File midFolder;

        @SuppressLint("NewApi")
        AudioMerger(Context applicationContext, final int repetitionCount, final boolean reversed, String customName) {
            context = applicationContext;
            inputCount = repetitionCount;
            reversedInput = reversed;
            File mainDirectory = Environment.getExternalStorageDirectory();
            // Saved mixes go to the visible Merged folder; intermediate output goes to the hidden
            // .MidFolder.
            File recordingsDir = new File(mainDirectory.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
            if (!recordingsDir.exists())
                recordingsDir.mkdirs();
            midFolder = new File(mainDirectory.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
            if (!midFolder.exists())
                midFolder.mkdirs();
            // Every direct entry in the temp folder is deleted before a new job, so only this
            // run's file is there.
            if (midFolder != null && midFolder.exists())
                deleteFiles(midFolder);
            mergedPath = mainDirectory.getAbsolutePath()
                    + "/" + context.getString(R.string.app_name) + "/Merged/" + customName + ".mp3";
            outputTempPath = mainDirectory.getAbsolutePath()
                    + "/" + context.getString(R.string.app_name) + "/.MidFolder/silenceMerged" + System.currentTimeMillis() + ".mp3";
            try {
                if (ffmpegRunner == null) {
                    ffmpegRunner = FFmpeg.getInstance(context);
                }
                // The FFmpeg binary must be loaded before execute; both outcomes of loading are
                // ignored here.
                ffmpegRunner.loadBinary(new LoadBinaryResponseHandler() {
                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } catch (Exception e) {
            }
            // With no silence path nothing is built and no dialog appears.
            if (silencePath != null) {
                String filter_complex;
                Collection<String> listForCommand = new ArrayList<>();
                listForCommand.add("-i");
                if (reversed) {
                    listForCommand.add(music1Path);
                    listForCommand.add("-i");
                    listForCommand.add(silencePath);
                    finalValue = getDurationSeconds(music2Path);
                    // The first two inputs are the repeated track and the silence clip; their
                    // first streams are labelled [0:0] and [1:0] for the concat filter.
                    filter_complex = "[0:0][1:0]";
                } else {
                    listForCommand.add(music2Path);
                    listForCommand.add("-i");
                    listForCommand.add(silencePath);
                    // Progress is measured against the longer track, since the final mix runs for
                    // that length. Reversed means music2 is longer, otherwise music1.
                    finalValue = getDurationSeconds(music1Path);
                    filter_complex = "[0:0][1:0]";
                }
                // Each further pass adds one track input and one silence input, labelled with the
                // next two input numbers in turn.
                if (repetitionCount > 1) {
                    int index = 2;
                    // Example with a count of 3: inputs 0 to 5 alternate track and silence, giving
                    // "[0:0][1:0][2:0][3:0][4:0][5:0]" and, below, concat=n=6 joining audio only
                    // into the label [out].
                    for (int i = 1; i < (repetitionCount); i++) {
                        listForCommand.add("-i");
                        if (reversed) {
                            listForCommand.add(music1Path);
                            listForCommand.add("-i");
                            listForCommand.add(silencePath);
                            // Reversed, music1 is repeated with the silence after each pass, the
                            // same way as music2 below.
                            filter_complex += "[" + index++ + ":" + "0]" + "[" + (index++) + ":" + "0]";
                        } else {
                            listForCommand.add(music2Path);
                            listForCommand.add("-i");
                            listForCommand.add(silencePath);
                            filter_complex += "[" + index++ + ":" + "0]" + "[" + (index++) + ":" + "0]";
                        }
                    }
                    if (reversed) {
                        ffmpegArgs.addAll(listForCommand);
                        ffmpegArgs.add("-filter_complex");
                        // n is twice the count because each pass contributes the track plus one
                        // silence; v=0 and a=1 mean no video and one audio stream per segment.
                        ffmpegArgs.add(filter_complex + "concat=n=" + repetitionCount * 2 + ":v=0:a=1[out]");
                        ffmpegArgs.add("-map");
                        ffmpegArgs.add("[out]");
                        ffmpegArgs.add(outputTempPath);
                        Log.d("ffmpegCommand", "" + ffmpegArgs);
                    } else {
                        ffmpegArgs.addAll(listForCommand);
                        ffmpegArgs.add("-filter_complex");
                        ffmpegArgs.add(filter_complex + "concat=n=" + repetitionCount * 2 + ":v=0:a=1[out]");
                        ffmpegArgs.add("-map");
                        ffmpegArgs.add("[out]");
                        ffmpegArgs.add(outputTempPath);
                        Log.d("ffmpegCommand", "" + ffmpegArgs);
                    }
                    mergeStarted = true;
                }
                // A dialog needs an activity window, so it is built on the activity instance
                // rather than the application context held in context.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.instance);
                builder.content("Generating Audio");
                builder.progress(false, 100, false);
                builder.cancelable(false);
                progressDialog = builder.build();
                // Runs last, after the arguments, paths and dialog are ready, since the tasks read
                // all of them.
                startProcessing();
            }
        }

        @SuppressLint("NewApi")
        private void scanFile(File saveDirectory) {
            // Passes the saved file to the media scanner with no MIME types so it appears in other
            // media apps; the listener ignores the result.
            MediaScannerConnection.scanFile(context,
                    new String[]{saveDirectory.toString()},
                    null, new MediaScanListener());
        }

        private void deleteFiles(File midFolder) {
            // Removes only the files directly inside the folder, without descending into
            // subfolders.
            if (midFolder.isDirectory())
                for (String children : midFolder.list())
                    new File(midFolder, children).delete();
        }

        @SuppressLint("NewApi")
        private void startProcessing() {
            // A count above 1 runs the concatenation first and lets its onFinish start SaveTask; a
            // count of 1 goes straight to mixing the two original tracks.
            if (inputCount > 1)
                new MergeTask().execute("");
            else
                new SaveTask().execute("");
        }


        private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
            MediaScanListener() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        }


        /**
         * Submits the concatenation command; results arrive in FFmpegCallback, not in
         * onPostExecute.
         */
        @SuppressLint("StaticFieldLeak")
        private class MergeTask extends AsyncTask<String, String, String> {

            MergeTask() {
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    ffmpegRunner.execute(ffmpegArgs.toArray(new String[ffmpegArgs.size()]),
                            new FFmpegCallback());
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
                return "executed";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work, so the dialog is already
                // showing when FFmpeg starts reporting progress.
                progressDialog.setContent("Generating Audio");
                progressDialog.show();
            }
        }

        @SuppressLint({"StaticFieldLeak", "NewApi"})
        private class SaveTask extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... strings) {
                String input1 = music1Path, input2 = music2Path;
                // The repeated side is replaced by the temp file: reversed puts repeated music1
                // first with music2, otherwise music1 is mixed with repeated music2. Without a
                // prior concatenation the two original tracks are mixed.
                if (reversedInput && mergeStarted) {
                    input1 = outputTempPath;
                    input2 = music2Path;
                } else if (!reversedInput && mergeStarted) {
                    input1 = music1Path;
                    input2 = outputTempPath;

                }
                // amix ends at the shorter input, fades out the first ending input over 2 seconds,
                // and the volume filter multiplies the result by 4.
                try {
                    ffmpegRunner.execute(new String[]{
                                    "-i", input1,
                                    "-i", input2,
                                    "-filter_complex",
                                    "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4",
                                    mergedPath},
                            new FFmpegCallback());
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
                return "executed";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The same dialog is reused, so on a two-step save its text changes from
                // "Generating Audio" to "Saving File".
                progressDialog.setContent("Saving File");
                progressDialog.show();
            }
        }

        /**
         * Shared by both FFmpeg runs: it turns progress lines into a percentage, and its onFinish
         * either starts the mix step or finishes the save.
         */
        private class FFmpegCallback extends ExecuteBinaryResponseHandler {
            FFmpegCallback() {
            }

            @Override
            public void onStart() {
                Log.d("ffmpegExecuting", "started");
            }

            @Override
            public void onFailure(String s) {
                // The failure is passed to MergeErrorHandler and the FFmpeg output is logged.
                MergeErrorHandler.onMergeFailed();
                Log.d("ffmpegExecuting", "Failed :>> " + s);
            }

            @Override
            public void onProgress(String s) {
                // Both markers must be present; lines without a time value leave the bar
                // unchanged.
                int i = s.indexOf("time=");
                int j = s.indexOf(" bitrate");
                if (i != -1 && j != -1) {
                    int len = "time=".length();
                    // Takes the "time=" value that ffmpeg prints before " bitrate" in each
                    // progress line. Prefixing the epoch date and parsing in UTC makes getTime()
                    // return the elapsed time in milliseconds, taken as a share of the mix.
                    String time = s.substring(i + len, j);
                    if (time != "") {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date elapsed = null;
                        try {
                            elapsed = dateFormat.parse("1970-01-01 " + time);
                            // Elapsed time in milliseconds times 100 over the longer track's
                            // length. Example: 30 seconds in gives 30000 ms, and with finalValue
                            // 60000 the bar shows 50.
                            int progressPercentage = (int) (elapsed.getTime() * 100 / finalValue);
                            progressDialog.setProgress(progressPercentage);
                            Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + progressPercentage);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.d("ffmpegExecuting", "Succeed :>> " + s);
            }

            @Override
            public void onFinish() {
                Log.d("ffmpegExecuting", "finished");
                // After the concatenation run the mix still has to happen, so SaveTask starts and
                // the count drops to 1 so the next onFinish takes the final branch.
                if (inputCount > 1) {
                    new SaveTask().execute("");
                    inputCount = 1;
                } else {
                    // The bar is forced to full before the dialog closes, whatever the last
                    // progress line reported.
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                    // The merged file is scanned into the media library and goes to the share
                    // screen.
                    File file = new File(mergedPath);
                    Intent i = new Intent(instance, ShareActivity.class);
                    i.putExtra("path", mergedPath);
                    instance.startActivity(i);
                    scanFile(file);
                }
            }
        }
    }
}

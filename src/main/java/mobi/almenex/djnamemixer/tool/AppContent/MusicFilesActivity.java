/*
 * Lets the user choose a backing track, either a bundled raw audio track from a scrolling list or
 * any audio file picked through the system content chooser, and also loads one small native ad
 * into a card at the top. The choice is handed back through the static fields
 * MainActivity.music1Path and MainActivity.music1Name. The chosen list row is kept in
 * EchoSettings.selectedPosition, and the screen closes after a successful choice. A bundled track
 * is copied before use into a hidden ".Ringtones" folder under external storage, inside a folder
 * named after the app, and that folder is emptied before each copy. The arrays rawResourceIds and
 * trackNames are read in parallel by row position, and index 0 stands for no track.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import fonts.FontLoader;
import mobi.almenex.djnamemixer.tool.R;

public class MusicFilesActivity extends AppCompatActivity {

    FloatingActionButton pickRingtoneButton;
    RecyclerView musicList;

    RelativeLayout backButton;
    MusicAdapter adapter;

    Uri pickedUri;

    /**
     * Read in parallel with trackNames: the row at position p uses rawResourceIds[p] and is titled
     * trackNames[p]. getItemCount reads this array's length, so both arrays must keep the same
     * length (18) and the same order. Entry 0 is not a resource; it marks the "None" row, for
     * which copyRawResource copies nothing.
     */
    int[] rawResourceIds = new int[] {
            0,
            R.raw.alone,
            R.raw.armywizard,
            R.raw.beatsmix,
            R.raw.discoremix,
            R.raw.djhakki,
            R.raw.djmixx,
            R.raw.djremix,
            R.raw.middledjsnake,
            R.raw.mix,
            R.raw.nagin,
            R.raw.newdjeffect,
            R.raw.nicetone,
            R.raw.remix,
            R.raw.shenai,
            R.raw.techno,
            R.raw.tiesto,
            R.raw.usher
    };

    /**
     * Row titles, indexed by the same position as rawResourceIds; index 0 is the no-track choice.
     */
    public static String[] trackNames = new String[]{
            "None",
            "Alone",
            "Army Wizard",
            "Beats Mix",
            "Disco Remix",
            "DJ Hakki",
            "DJ Mix",
            "DJ Remix",
            "Middle DJ Snake",
            "Mix",
            "Naagin",
            "New DJ Effect",
            "Nice Tone",
            "Remix",
            "Shenai",
            "Techno",
            "Tiesto",
            "Usher"
    };


    /**
     * Streams a raw resource into filePathName in 1 KB chunks, replacing any file already there. A
     * resourceId of 0 skips everything, so no file is created. Both streams are closed in finally,
     * so an IOException from opening, reading or writing still releases them before it propagates
     * to the caller.
     */
    private void copyRawResource(int resourceId, String filePathName) throws IOException {
        InputStream in;
        FileOutputStream out = null;

        if (resourceId != 0) {
            in = getResources().openRawResource(resourceId);
            try {
                out = new FileOutputStream(filePathName);
                byte[] buff = new byte[1024];
                int read;

                // Each pass writes only the bytes actually read, so the last short chunk is not
                // padded: a 2,500-byte resource is written as 1024, 1024 and then 452 bytes. The
                // loop ends when read returns -1 at the end of the stream.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * Deletes the entries directly inside folder. A path that is missing or is a regular file
     * fails the isDirectory check and is left alone. File.delete removes only empty directories,
     * so a non-empty subfolder survives.
     */
    private void clearDirectory(File folder) {
        if (folder.isDirectory()) {
            for (String name : folder.list()) {
                new File(folder, name).delete();
            }
        }
    }
    /**
     * Binds a loaded ad to the inflated layout. It picks the media view or the static image
     * depending on whether the ad has video, registers each asset view, fills in the text, and
     * hides optional assets the ad lacks. setNativeAd comes last, after every asset view is
     * registered and filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();


        VideoController.VideoLifecycleCallbacks vcl = new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        };
        vc.setVideoLifecycleCallbacks(vcl);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);


        // With video, the MediaView shows it and the image view is removed from layout. Otherwise
        // the first image of the ad goes into the ImageView and the MediaView is hidden.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);


            List<?> images = nativeAd.getImages();
            mainImageView.setImageDrawable(((NativeAd.Image) images.get(0)).getDrawable());
        }

        // The views must be registered here before the getters below can return them; the casts
        // that follow rely on the view types in the ad layout.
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

        // A missing icon uses GONE and gives up its space. A missing price, store, rating or
        // advertiser uses INVISIBLE, which keeps the neighbouring views in place.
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
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad for the ad unit id held in a string resource. adCard becomes visible
     * when the ad loads and gone when loading fails. On load, the ad view is inflated, populated
     * and made the only child of adContainer. An exception while building it is swallowed, and
     * because the container is cleared only after populating succeeds, it keeps its previous
     * content.
     */
    public void loadNativeAd(LinearLayout adCard, LinearLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                try {
                    @SuppressLint("InflateParams")
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.s_ad_unit_admob_small, null);

                    populateNativeAdView(nativeAd, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } catch (Exception e) {
                }
            }
        });

        // Default video options are wrapped in NativeAdOptions and attached to the loader.
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adCard.setVisibility(View.GONE);
                // i is the error code the ads SDK reports; it is logged under a fixed tag.
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Show the ad.
                adCard.setVisibility(View.VISIBLE);
            }
        });
        AdLoader adLoader = builder.build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Handles the audio picker started with request code 1. On success, UriPathResolver turns the
     * picked content URI into a file path, and the name is the text after the last "/":
     * "/sdcard/Music/song.mp3" gives "song.mp3". The screen then closes. If resolving or splitting
     * throws, the trace is printed and the screen stays open. A cancel or another request code
     * leaves the static fields untouched, and EchoSettings.selectedPosition is not changed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //the selected audio.
                pickedUri = data.getData();
                Ringtone ringtone =  RingtoneManager.getRingtone(this, pickedUri);
                ringtone.getTitle(this);


                try {
                    MainActivity.music1Path = UriPathResolver.getPath(getApplicationContext(), data.getData());
                    MainActivity.music1Name= MainActivity.music1Path.substring(MainActivity.music1Path.lastIndexOf("/") + 1);
                    MusicFilesActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sets the layout, starts the ad request, wires the picker and back buttons, and attaches the
     * adapter with a vertical linear layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_files);

        LinearLayout adCard = findViewById(R.id.cv_native_ad);
        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        loadNativeAd(adCard, adContainer);

        musicList = findViewById(R.id.musicListRV);
        pickRingtoneButton = findViewById(R.id.fab);

        TextView nextText = findViewById(R.id.nextTV);
        backButton = findViewById(R.id.back);

        adapter = new MusicAdapter();



        pickRingtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicFilesActivity.this.finish();
            }
        });

        // The row count is fixed by rawResourceIds, so the list size never changes.
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);


    }

    /**
     * Builds one row per entry in rawResourceIds: the "None" row followed by each bundled track.
     */
    private class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder>  {

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_items, null);

            return new MusicViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.titleText.setText(trackNames[position]);

            // Alternates row backgrounds: odd positions are tinted and even ones white, so "None"
            // at 0 is white and "Alone" at 1 is tinted.
            if (position % 2 == 1) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Recycled rows may carry an old tick, so both branches set the visibility explicitly.
            // Only the row equal to EchoSettings.selectedPosition shows it.
            if (EchoSettings.selectedPosition == position) {
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tickIcon.setVisibility(View.GONE);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The path is <external storage>/<app name>/.Ringtones/<resource id>.mp3. The
                    // resource id, not the title, names the file, so the check below finds an
                    // earlier copy of the same track. For position 0 the name is "0.mp3", which
                    // copyRawResource never creates, so each "None" tap empties the folder.
                    MainActivity.music1Path = Environment.getExternalStorageDirectory()
                            +"/"+ getString(R.string.app_name) +"/.Ringtones"+ File.separator +rawResourceIds[position]+".mp3";
                    MainActivity.music1Name =  trackNames[position];

                    // Only when no copy exists: create the app folder and then its hidden
                    // subfolder, one level at a time, because mkdir does not create missing
                    // parents. Then empty the subfolder and copy the track into it.
                    if (!fileExists(MainActivity.music1Path)) {
                        File extDir = new File(Environment.getExternalStorageDirectory()+"/"+ getString(R.string.app_name));
                        if (!extDir.exists()) {
                            extDir.mkdir();
                        }
                        extDir = new File(Environment.getExternalStorageDirectory()+"/"+ getString(R.string.app_name) +"/.Ringtones");
                        if (!extDir.exists()) {
                            extDir.mkdir();
                        }

                        // Emptying before the copy keeps only the most recent track on disk, so
                        // going back to an earlier track copies it again.
                        if (extDir.exists()) {
                            // delete old files if exists
                            clearDirectory(extDir);
                        }

                        String filePathName;

                        // Uses the same "<id>.mp3" name as the last part of music1Path, so the
                        // next tap on this row finds the copy.
                        filePathName = rawResourceIds[position] + ".mp3";
                        try {
                            copyRawResource(rawResourceIds[position], extDir.getAbsolutePath() + File.separator + filePathName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed copy leaves no part file and no selection; the screen stays
                            // open for another choice.
                            new File(MainActivity.music1Path).delete();
                            MainActivity.music1Path = null;
                            MainActivity.music1Name = null;
                            return;
                        }
                    }

                    // finish() only schedules the close, so the lines below still run. The
                    // selection index is stored for the tick, and for "None" the path and name set
                    // above are cleared.
                    MusicFilesActivity.this.finish();
                    EchoSettings.selectedPosition = position;

                    // Position 0 is the "None" row; setting both fields to null means no track is
                    // chosen.
                    if(position == 0)
                    {
                        MainActivity.music1Path = null;
                        MainActivity.music1Name = null;

                    }
                    // Rebinds every row so the tick moves to the newly selected one.
                    MusicAdapter.this.notifyDataSetChanged();
                }
            });

        }

        private boolean fileExists(String fileFullName) {
            File file = new File(fileFullName);
            return file.exists();
        }

        /**
         * One row per resource slot, "None" included, which gives 18 rows.
         */
        @Override
        public int getItemCount() {
            return rawResourceIds.length;
        }

        /**
         * Looks up the title, background layout and tick icon once per holder. The FontLoader
         * typeface is applied here, so binding only sets the text.
         */
        class MusicViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            RelativeLayout itemLayout;
            ImageView tickIcon;

            MusicViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.rel);
                RelativeLayout playPause = itemView.findViewById(R.id.playPause);
                titleText = itemView.findViewById(R.id.pretv);

                titleText.setTypeface(FontLoader.getTypeface(MusicFilesActivity.this));

                RelativeLayout more = itemView.findViewById(R.id.more);
                tickIcon = itemView.findViewById(R.id.ticked);

            }
        }
    }

}

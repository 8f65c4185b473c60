/*
 * Shows a list of seven silence durations and a native ad card, and lets the user pick one
 * duration. A tap sets MainActivity.silencePath and MainActivity.delayTimeName, and copies the
 * matching raw clip to external storage when no file is at that path yet. It then records the row
 * index in EchoSettings.delayTimePosition and closes the screen. The ad path is loadNativeAd,
 * which inflates a view, passes it to populateAdView to fill it, and puts it in the ad container.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fonts.FontLoader;
import mobi.almenex.djnamemixer.tool.R;

public class DelaytimeActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    RelativeLayout backButton;
    TextView heading;
    FloatingActionButton fab;
    SoundAdapter adapter;

    /**
     * durationRawIds and durationLabels are parallel, so index i of one matches index i of the
     * other. getItemCount uses durationRawIds.length while binding reads durationLabels[position],
     * so both arrays must keep the same length (seven each). Their order is the row order and
     * gives EchoSettings.delayTimePosition its meaning.
     */
    public static int durationRawIds[] = {
            R.raw.s2,
            R.raw.s5,
            R.raw.s10,
            R.raw.s15,
            R.raw.s20,
            R.raw.s30,
            R.raw.s60};
    public static String durationLabels[] = {"2 Seconds",
    "5 Seconds","10 Seconds","15 Seconds","20 Seconds","30 Seconds","60 Seconds"};

    // Copies a raw resource into the given file; a file that can't be opened or written throws,
    // and a part written is deleted
    private void copyRawResource(int resId, String fileName) throws IOException {
        byte[] buffer = new byte[1024];
        FileOutputStream fileOutputStream = null;
        // A resId of 0 skips everything: no stream is opened and no file is created or changed.
        if (resId != 0) {
            InputStream inputStream = getResources().openRawResource(resId);
            try {
                // If the output file can't be opened, the input stream is closed before the
                // exception is passed on.
                fileOutputStream = new FileOutputStream(fileName);
            } catch (Throwable e) {
                inputStream.close();
                throw e;
            }
            // fileOutputStream is not null inside this loop, since a failed constructor throws
            // above; the loop ends on the break. For a 2500-byte resource, read returns 1024, 1024
            // and 452 bytes, then -1, and the loop ends.
            while (fileOutputStream != null) {
                try {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, bytesRead);
                } catch (Throwable e) {
                    inputStream.close();
                    fileOutputStream.close();
                    new File(fileName).delete();
                    throw e;
                }
            }
            inputStream.close();

            if (fileOutputStream != null) {
                fileOutputStream.close();
            }

        }
    }
    /**
     * Deletes only the entries directly inside directory. File.delete fails on a non-empty
     * subdirectory, which then stays. A path that is not a directory is left alone.
     */
    private void deleteFiles(File directory) {
        if (directory.isDirectory()) {
            for (String fileName : directory.list()) {
                new File(directory, fileName).delete();
            }
        }
    }
    /**
     * Registers each asset view from the inflated ad layout with unifiedNAdView, then fills it
     * from the loaded ad. A missing icon becomes GONE, while a missing price, store, rating or
     * advertiser becomes INVISIBLE so its space is kept. setNativeAd comes last, after every asset
     * view has been registered.
     */
    private void populateAdView(UnifiedNativeAd adFromGoogle, UnifiedNativeAdView unifiedNAdView) {
        VideoController videoController = adFromGoogle.getVideoController();
        // The callback only calls the superclass on video end and adds no behavior of its own.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = unifiedNAdView.findViewById(R.id.ad_media);
        ImageView mainImage = unifiedNAdView.findViewById(R.id.ad_image);
        // Exactly one of the two views stays: mediaView when videoController.hasVideoContent() is
        // true, otherwise mainImage.
        if (videoController.hasVideoContent()) {
            unifiedNAdView.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);
        } else {
            unifiedNAdView.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);
            // This needs at least one entry in getImages(). A throw here is caught in
            // onUnifiedNativeAdLoaded.
            mainImage.setImageDrawable(((NativeAd.Image) adFromGoogle.getImages().get(0)).getDrawable());
        }
        unifiedNAdView.setHeadlineView(unifiedNAdView.findViewById(R.id.ad_headline));
        unifiedNAdView.setBodyView(unifiedNAdView.findViewById(R.id.ad_body));
        unifiedNAdView.setCallToActionView(unifiedNAdView.findViewById(R.id.ad_call_to_action));
        unifiedNAdView.setIconView(unifiedNAdView.findViewById(R.id.ad_app_icon));
        unifiedNAdView.setPriceView(unifiedNAdView.findViewById(R.id.ad_price));
        unifiedNAdView.setStarRatingView(unifiedNAdView.findViewById(R.id.ad_stars));
        unifiedNAdView.setStoreView(unifiedNAdView.findViewById(R.id.ad_store));
        unifiedNAdView.setAdvertiserView(unifiedNAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNAdView.getHeadlineView()).setText(adFromGoogle.getHeadline());
        ((TextView) unifiedNAdView.getBodyView()).setText(adFromGoogle.getBody());
        ((Button) unifiedNAdView.getCallToActionView()).setText(adFromGoogle.getCallToAction());
        if (adFromGoogle.getIcon() == null) {
            unifiedNAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNAdView.getIconView()).setImageDrawable(adFromGoogle.getIcon().getDrawable());
            unifiedNAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (adFromGoogle.getPrice() == null) {
            unifiedNAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNAdView.getPriceView()).setText(adFromGoogle.getPrice());
        }
        if (adFromGoogle.getStore() == null) {
            unifiedNAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNAdView.getStoreView()).setText(adFromGoogle.getStore());
        }
        if (adFromGoogle.getStarRating() == null) {
            unifiedNAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNAdView.getStarRatingView()).setRating(adFromGoogle.getStarRating().floatValue());
            unifiedNAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (adFromGoogle.getAdvertiser() == null) {
            unifiedNAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNAdView.getAdvertiserView()).setText(adFromGoogle.getAdvertiser());
            unifiedNAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        unifiedNAdView.setNativeAd(adFromGoogle);
    }

    /**
     * Requests one native ad. On load it replaces the content of adContainer. onAdFailedToLoad hides
     * adCard and logs the error code, and onAdLoaded shows adCard again.
     */
    public void loadNativeAd(final LinearLayout adCard, final LinearLayout adContainer) {
        // The ad unit id comes from the admob_native_advance string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd adFromGoogle) {
                try {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_small, null);
                    populateAdView(adFromGoogle, adView);
                    // Old content is cleared only after populateAdView returns, so a throw while
                    // binding leaves adContainer as it was. Clearing also keeps repeated loads
                    // from stacking ad views.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } catch (Exception e) {
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptionsBuilder.build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adCard.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adCard.setVisibility(View.VISIBLE);
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }



    /**
     * Builds the screen on the activity_music_files layout, starts the ad request, hides the
     * floating button and makes the back button finish the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_files);

        loadNativeAd((LinearLayout) findViewById(R.id.cv_native_ad), (LinearLayout) findViewById(R.id.native_ad_container));

        recyclerView = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        TextView saveTV = findViewById(R.id.nextTV);
        backButton = findViewById(R.id.back);

        heading = findViewById(R.id.heading);
        // The heading and each row title use the typeface from FontLoader.
        heading.setTypeface(FontLoader.getTypeface(DelaytimeActivity.this));
        heading.setText(R.string.delaytime);

        adapter = new SoundAdapter();
        fab.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * One row per entry of durationRawIds. A tap selects that duration, makes sure its silence
     * clip is on disk and closes the screen.
     */
    private class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {

        @Override
        public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items,null));
        }

        @Override
        public void onBindViewHolder(SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.titleView.setText(durationLabels[position]);
            // Rows alternate colors by index: positions 1 (5 Seconds) and 3 get AquaGreenTrans,
            // positions 0 and 2 get white.
            if (position % 2 == 1) {
                holder.container.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.container.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Both branches set visibility because a recycled holder may still show a tick from an
            // earlier row. Only the row equal to EchoSettings.delayTimePosition shows it.
            if(EchoSettings.delayTimePosition == position){
                holder.tickView.setVisibility(View.VISIBLE);
            }
            else {
                holder.tickView.setVisibility(View.GONE);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clip file is named after the numeric raw resource id, not the label, and
                    // sits in a hidden .Silence folder inside the app's folder on external
                    // storage, as <external>/<app_name>/.Silence/<id>.mp3.
                    MainActivity.silencePath = String.valueOf(Environment.getExternalStorageDirectory()) + "/" + getString(R.string.app_name) +
                            "/.Silence" + File.separator + durationRawIds[position] + ".mp3";
                    MainActivity.delayTimeName = durationLabels[position];
                    // An existing file at that path is reused and no copy is made.
                    if(!isExisting(MainActivity.silencePath)){
                        File appDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!appDir.exists()) {
                            appDir.mkdir();
                        }

                        // mkdir creates a single level, so the app folder is made first and
                        // .Silence inside it second.
                        File silenceDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) +
                                "/.Silence");
                        if (!silenceDir.exists()) {
                            silenceDir.mkdir();
                        }

                        // The folder is emptied before the copy, so after a successful copy it
                        // holds only the clip just chosen.
                        if (silenceDir.exists()) {
                            deleteFiles(silenceDir);
                        }
                        String fileName = durationRawIds[position]+".mp3";
                        try {
                            copyRawResource(durationRawIds[position], silenceDir.getAbsolutePath() + File.separator + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // No silence is selected when its clip could not be copied.
                            MainActivity.silencePath = null;
                            MainActivity.delayTimeName = null;
                        }
                    }
                    // The tapped position is stored whether or not the copy succeeded, and
                    // notifyDataSetChanged rebinds the rows so the tick moves to this row.
                    finish();
                    EchoSettings.delayTimePosition = position;
                    notifyDataSetChanged();
                }

                // Returns true when anything exists at the path, a directory included.
                private boolean isExisting(String path) {
                    File file = new File(path);
                    if(file.exists())
                        return true;
                    else
                        return false;
                }


            });
        }

        @Override
        public int getItemCount() {
            return durationRawIds.length;
        }

        /**
         * Holds the row container, title and tick of recycle_items. The title font is set once per
         * holder here, not on every bind.
         */
        class SoundViewHolder extends RecyclerView.ViewHolder{
             RelativeLayout container;
             TextView titleView;
             ImageView tickView;
             SoundViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.rel);
                RelativeLayout preview1 = itemView.findViewById(R.id.playPause);
                titleView = itemView.findViewById(R.id.pretv);
                titleView.setTypeface(FontLoader.getTypeface(DelaytimeActivity.this));
                RelativeLayout more = itemView.findViewById(R.id.more);
                tickView = itemView.findViewById(R.id.ticked);
            }
        }
    }
}

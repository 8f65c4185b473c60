/*
 * Lets the user pick one value for an echo parameter chosen by the int extra "pp" and stores the
 * picked row text in the matching static string of EchoSettings, then closes. onCreate reads the
 * mode, sets the heading and builds a list of numeric options. The adapter then uses mode to
 * choose the list source, which row gets the tick, and which field a tap writes. A native ad is
 * loaded into a card through loadNativeAd and populateAdView.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.os.Bundle;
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

import java.util.ArrayList;

import mobi.almenex.djnamemixer.tool.R;

public class EchoParamActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ImageView backButton;
    TextView heading;
    /**
     * Numeric choices from 100 to 1900 in steps of 10, filled once in onCreate and shown only for
     * modes other than 1, 2 and 4.
     */
    ArrayList<String> options = new ArrayList<>();
    OptionAdapter adapter;
    /**
     * Stays -1 until onCreate reads the pp extra. It then picks the heading, the list source, the
     * tick comparison and the EchoSettings field a tap writes.
     */
    int mode = -1;

    /**
     * Binds each ad asset to its view in the inflated layout. A missing icon is GONE, while a
     * missing price, store, rating or advertiser is INVISIBLE so layout space is kept. setNativeAd
     * is called after all asset views are registered.
     */
    private void populateAdView(UnifiedNativeAd adFromGoogle, UnifiedNativeAdView unifiedNAdView) {
        VideoController videoController = adFromGoogle.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = unifiedNAdView.findViewById(R.id.ad_media);
        ImageView mainImage = unifiedNAdView.findViewById(R.id.ad_image);
        // Only one of mediaView or mainImage stays visible. The image branch needs at least one
        // entry in getImages().
        if (videoController.hasVideoContent()) {
            unifiedNAdView.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);
        } else {
            unifiedNAdView.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);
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
     * Requests one native ad. Success replaces the content of adContainer, onAdFailedToLoad hides
     * adCard, and onAdLoaded shows it.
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
                    // The container is cleared only after populateAdView returns, so a throw while
                    // binding leaves the old content in place.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_param);

        loadNativeAd((LinearLayout) findViewById(R.id.cv_native_ad), (LinearLayout) findViewById(R.id.native_ad_container));


        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.back);
        heading = findViewById(R.id.headingMain);
        // i runs 100, 110, …, 1900, giving (1900 - 100) / 10 + 1 = 181 strings.
        for (int i = 100; i <= 1900; i += 10) {
            options.add(i + "");
        }
        // With no pp extra the mode is -1, which falls to the decay heading below.
        mode = getIntent().getIntExtra("pp", -1);
        // The heading test (1, 2, 3, else) differs from the list test (1, 2, 4, else) in the
        // adapter. Modes 1, 2 and 4 list in_out_gain, while mode 3 and any other value list the
        // 100–1900 options. So an unknown mode shows the decay heading with numeric options and
        // writes EchoSettings.decay.
        if (mode == 1) {
            heading.setText(getString(R.string.in_gain));
        } else if (mode == 2) {
            heading.setText(getString(R.string.out_gain));
        } else if (mode == 3) {
            heading.setText(getString(R.string.delay));
        } else {
            heading.setText(getString(R.string.decay));
        }
        adapter = new OptionAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rows come from either the in_out_gain array or options, chosen by mode. Tapping a row saves
     * its text and closes the screen.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items,null));
        }

        @Override
        public void onBindViewHolder(final OptionViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if(mode==1||mode==2||mode==4) {
                holder.titleView.setText(getResources().getStringArray(R.array.in_out_gain)[position]);
            }
            else {
                holder.titleView.setText(options.get(position));
            }

            // The selection is matched by string equality between the row text and the stored
            // EchoSettings value. equals is called on that value, so it must not be null.
            if(mode == 1){
                if(EchoSettings.inGain.equals(holder.titleView.getText().toString()))
                    holder.tickView.setVisibility(View.VISIBLE);
                else
                    holder.tickView.setVisibility(View.GONE);
            }
            else if(mode == 2){
                if(EchoSettings.outGain.equals(holder.titleView.getText().toString()))
                    holder.tickView.setVisibility(View.VISIBLE);
                else
                    holder.tickView.setVisibility(View.GONE);
            }
            else if(mode == 3){
                if(EchoSettings.delay.equals (holder.titleView.getText().toString()))
                    holder.tickView.setVisibility(View.VISIBLE);
                else
                    holder.tickView.setVisibility(View.GONE);
            }
            else {
                if(EchoSettings.decay.equals(holder.titleView.getText().toString()))
                    holder.tickView.setVisibility(View.VISIBLE);
                else
                    holder.tickView.setVisibility(View.GONE);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored value is the row's displayed text. In mode 3, tapping position 5
                    // stores "150" (100 + 5 × 10).
                    if(mode == 1) {
                        EchoSettings.inGain = holder.titleView.getText().toString();
                    }
                    else if(mode ==2){
                        EchoSettings.outGain = holder.titleView.getText().toString();
                    }
                    else if(mode == 3){
                        EchoSettings.delay = holder.titleView.getText().toString();
                    }
                    else{
                        EchoSettings.decay = holder.titleView.getText().toString();
                    }

                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Uses the same mode test as onBindViewHolder, so every position bound here exists in
            // the chosen source.
            if(mode==1||mode==2||mode==4)
                return getResources().getStringArray(R.array.in_out_gain).length;
            else
                return options.size();
        }

        /**
         * Reuses the recycle_items row layout and hides its img view on this screen.
         */
        class OptionViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout container;
            TextView titleView;
            ImageView tickView, imageView;
            OptionViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.rel);
                RelativeLayout preview1 = itemView.findViewById(R.id.playPause);
                titleView = itemView.findViewById(R.id.pretv);
                tickView = itemView.findViewById(R.id.ticked);
                imageView = itemView.findViewById(R.id.img);
                imageView.setVisibility(View.GONE);
            }
        }
    }
}

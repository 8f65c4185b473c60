/*
 * Shows the audio files in the app's Merged folder on external storage as a list, newest first,
 * with a native ad card above it. Names are held in the static ringtoneNames list, which
 * loadRingtones fills from disk in onCreate and again in each onResume, and which the adapter
 * reads by position. Tapping a row plays the file through the static mediaPlayer. The row's
 * overflow dialog shares, deletes or renames the file and then edits ringtoneNames in place and
 * refreshes the adapter and empty state. onDestroy releases the player.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import fonts.FontLoader;
import mobi.almenex.djnamemixer.tool.R;

/**
 * Both the back layout and the floating add button use this activity as their click listener, and
 * onClick tells them apart by view id.
 */
public class CreationListActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout backLayout;
    /**
     * Static, so the layout found by the latest onCreate can be reached without an instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout recycleLayout;
    /**
     * Static and shared by every row. Each tap releases the previous player before making a new
     * one, and onDestroy releases the last one and sets this to null.
     */
    public static MediaPlayer mediaPlayer;
    RecyclerView ringtoneList;
    TextView headingView, emptyView;

    FloatingActionButton fabNew;
    RingtoneAdapter adapter;

    /**
     * Static list that backs the adapter. Index i here is row i on screen, so every edit to it
     * must be followed by a notify call on the adapter.
     */
    public static ArrayList<String> ringtoneNames = new ArrayList<>();
    /**
     * Set by loadRingtones and read by the row click handlers to rebuild full file paths, so the
     * handlers depend on loadRingtones having run first.
     */
    String mergedDirPath;

    /**
     * Set by the rename duplicate check and read straight after it in the same click.
     */
    boolean fileExists = false;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_list);

        // The ad card starts in whatever state the layout gives it; the ad listener shows it on
        // load and hides it on failure.
        LinearLayout adCardLayout = findViewById(R.id.cv_native_ad);
        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        loadNativeAd(adCardLayout, adContainer);

        // Views must be bound before loadRingtones and the adapter setup, because updateEmptyState
        // and the adapter touch those fields.
        initViews();
        loadRingtones();

        // The adapter keeps no copy of the data and reads ringtoneNames directly, so the list
        // filled just above is what it shows.
        adapter = new RingtoneAdapter();
        ringtoneList.setHasFixedSize(true);
        ringtoneList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        ringtoneList.setAdapter(adapter);

        // The fab is forced visible on the next line whatever this decides, but onResume always
        // follows onCreate and calls updateEmptyState again, which settles the fab's final
        // visibility.
        updateEmptyState();
        fabNew.setVisibility(View.VISIBLE);

        backLayout.setVisibility(View.VISIBLE);
        headingView.setText(getResources().getString(R.string.ringtone_list));
        recycleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding from disk here picks up files added while another screen was on top, for
        // example after returning from MainActivity.
        loadRingtones();
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    // initialising views
    private void initViews() {
        // Each field found here is used by onCreate, updateEmptyState and onClick, so none may
        // stay null.
        backLayout = findViewById(R.id.back);
        fabNew = findViewById(R.id.fabNew);

        headingView = findViewById(R.id.headingMain);
        headingView.setTypeface(FontLoader.getTypeface(this));

        recycleLayout = findViewById(R.id.recycleRel);
        ringtoneList = findViewById(R.id.recyleToneList);

        emptyView = findViewById(R.id.emptyView);
        emptyView.setTypeface(FontLoader.getTypeface(this));

        // Both buttons send their clicks to onClick below.
        backLayout.setOnClickListener(this);
        fabNew.setOnClickListener(this);
    }

    // Loading ringtones names from phone storage
    private void loadRingtones() {
        try {
            ringtoneNames.clear();
            // The folder path is app_name under the external storage root, then Merged. Every
            // delete and rename further down rebuilds this same path.
            mergedDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Merged";
            File folder = new File(mergedDirPath);
            // listFiles gives null when the folder does not exist or cannot be read. Arrays.sort
            // then throws NullPointerException, the catch below swallows it, and ringtoneNames
            // stays empty after the clear above.
            File[] listOfFiles = folder.listFiles();
            // Sorts by modification time, newest first. For example, files stamped 200 and 100
            // compare as -1, so the one stamped 200 comes first.
            Arrays.sort(listOfFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Explicit comparisons avoid casting a long difference to int, which could
                    // overflow and flip the order.
                    return f1.lastModified() > f2.lastModified() ? -1 : (f1.lastModified() < f2.lastModified()) ? 1 : 0;
                }
            });
            for (File file : listOfFiles) {
                // Names are stored after FileUtils.removeExtension. Play, share, delete and rename
                // all append ".mp3" to them again.
                ringtoneNames.add(FileUtils.removeExtension(file.getName()));
            }
        } catch (NullPointerException ignored) {
        }
    }

    // fill the unified native ad view with the loaded ad
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The video controller tells this method whether to show the media view or the static
        // image view.
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Only one of the two views stays visible. The other is set to GONE so it takes no space
        // in the card.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            // Takes the first image of a non-video ad. An exception here escapes to the catch in
            // the loaded callback, and the container then keeps what it already held.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // The views must be registered with the ad view so the SDK can track them. The casts below
        // rely on the ad_* ids in the layout having those widget types.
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

        // The icon collapses with GONE, while the optional fields below use INVISIBLE so the
        // layout keeps their space.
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

        // Called after every view is filled, so it binds the finished view to the ad.
        adView.setNativeAd(nativeAd);
    }


    // On button click listener
    @Override
    public void onClick(View v) {
        // Ids from other views fall through with no action.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.fabNew:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Opens MainActivity. When the user comes back, onResume reloads the list, so a
                // newly created file appears then.
                startActivityForResult(intent, 12);
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    public void updateEmptyState() {
        // Empty list: shows the empty message and the fab. Otherwise both are hidden, so with one
        // or more files there is no fab on screen.
        if (ringtoneNames.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            fabNew.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            fabNew.setVisibility(View.GONE);
        }
    }

    public void loadNativeAd(LinearLayout adCardLayout, LinearLayout adContainer) {
        // The ad unit id comes from a string resource. The loaded callback inflates and fills the
        // view, and the AdListener below toggles the surrounding card.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    // Inflated with a null parent, because it is added to adContainer two lines
                    // down.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.s_ad_unit_admob_small, null);
                    populateNativeAd(unifiedNativeAd, adView);
                    // Clearing first keeps only one ad view in the container if the loader calls
                    // back more than once.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                } catch (Exception ignored) {
                }
            }
        });

        // Default video options, passed through NativeAdOptions to the builder.
        VideoOptions vOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(vOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the whole card so no empty box is left. The error code is
                // only logged.
                adCardLayout.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shown only when the loader reports success.
                adCardLayout.setVisibility(View.VISIBLE);
            }

        }).build();

        AdRequest request = new AdRequest.Builder().build();
        // The request is asynchronous. The callbacks above run later, after onCreate has gone on
        // to set up the list.
        adLoader.loadAd(request);
    }

    /**
     * Inner non-static class, so it reads the outer activity's ringtoneNames and mergedDirPath and
     * calls its updateEmptyState.
     */
    private class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {

        @Override
        public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated with a null parent, so the item is not attached to the RecyclerView here.
            // The RecyclerView attaches it itself.
            return new RingtoneViewHolder(layoutInflater.inflate(R.layout.ring_item, null));
        }

        @Override
        public void onBindViewHolder(RingtoneViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // Every view state is set on each bind, because recycled holders keep what the last
            // bind left.
            holder.titleText.setText(ringtoneNames.get(position));

            holder.playPauseLayout.setVisibility(View.VISIBLE);
            holder.tickedImage.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);

            // Alternates row colours by position. Rows 1 and 3 get AquaGreenTrans, and rows 0 and
            // 2 get white.
            if (position % 2 == 1) {
                holder.itemContainer.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.itemContainer.setBackgroundColor(getResources().getColor(R.color.white));
            }

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // The position captured here is the one at bind time. The file name is read
                    // from ringtoneNames when the row is clicked.
                    String path = mergedDirPath + "/" + ringtoneNames.get(position) + ".mp3";
                    File file = new File(path);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    // The two flags are separate bits, so adding them gives the same value as
                    // OR-ing them.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP +
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri data;
                    // Below LOLLIPOP_MR1 a file Uri is used. From that level up, a content Uri
                    // comes from the FileProvider with this fixed authority.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        data = Uri.fromFile(file);
                    } else {
                        data = FileProvider.getUriForFile(getApplicationContext(),
                                "mobi.almenex.djnamemixer.tool.provider", file);
                    }

                    intent2.setDataAndType(data, "audio/mp3");
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The previous player is released before a new one is created, so two clips
                    // never play at once.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }

                    // Playback uses the raw path, not the content Uri built above. create gives
                    // null for a file that is missing or cannot be played.
                    mediaPlayer = MediaPlayer.create(CreationListActivity.this, Uri.parse(path));
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });

            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {
                    // A plain dialog without a title holds the share, delete and rename actions
                    // for this row. Each action dismisses it.
                    final Dialog content = new Dialog(CreationListActivity.this);
                    content.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    content.setContentView(R.layout.custom);
                    TextView title = content.findViewById(R.id.ringtoneName);
                    title.setTypeface(FontLoader.getTypeface(CreationListActivity.this));
                    final RelativeLayout shareRingtone =  content.findViewById(R.id.shareRingtone);
                    final RelativeLayout deleteRingtone =  content.findViewById(R.id.deleteRingtone);
                    final RelativeLayout renameRingtone = content.findViewById(R.id.renameRingtone);
                    // Shows the stored name with ".mp3" added, the same name every path in this
                    // dialog uses.
                    title.setText(ringtoneNames.get(position) + ".mp3");

                    shareRingtone.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(View v) {
                            // The path string is parsed as a Uri and then turned back into a File,
                            // so the File gets the plain path.
                            Uri pathUri = Uri.parse(mergedDirPath + "/" + ringtoneNames.get(position) + ".mp3");
                            Uri uri ;
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            // Same version split as row playback. From LOLLIPOP_MR1 up, the
                            // FileProvider authority must match the one used for playback.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                                uri = Uri.fromFile(new File(pathUri.toString()));
                            } else {
                                uri = FileProvider.getUriForFile(getApplicationContext(), "mobi.almenex.djnamemixer.tool.provider", new File(String.valueOf(pathUri)));
                            }
                            // The read-grant flag lets the app chosen in the chooser open the
                            // content Uri.
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent
                                    .createChooser(intent, "Share audio File"));
                            content.dismiss();
                        }
                    });

                    deleteRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing is deleted until the user confirms. The Cancel handler below
                            // does nothing and just closes the dialog.
                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    CreationListActivity.this);
                            alert.setTitle(getResources().getString(R.string.dlg_confm_title));
                            alert.setMessage(getResources().getString(R.string.dlg_delete_msg));
                            alert.setPositiveButton(getResources().getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Rebuilds the same folder path as loadRingtones
                                            // instead of reading mergedDirPath.
                                            String manualPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                            String appName = getResources().getString(R.string.app_name);
                                            String ringtone = ringtoneNames.get(position);
                                            File file = new File(manualPath + "/" + appName + "/Merged/" + ringtone + ".mp3");
                                            // The return value of delete is not checked. The name
                                            // is removed from the list and the success toast shows
                                            // either way.
                                            file.delete();
                                            // Asks FileUtils to update the media store for the
                                            // removed file, so other apps stop listing it.
                                            FileUtils.refreshMediaStore(CreationListActivity.this, file, "audio/*");

                                            // Removing by index shifts every later name down by
                                            // one. notifyDataSetChanged rebinds all rows, so their
                                            // click handlers capture the new positions.
                                            ringtoneNames.remove(position);
                                            Toast.makeText(CreationListActivity.this, getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                                            notifyDataSetChanged();
                                            updateEmptyState();
                                        }
                                    });
                            alert.setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            // alert.show returns at once, so the option dialog is dismissed while
                            // the confirmation is still open.
                            alert.show();
                            content.dismiss();
                            notifyDataSetChanged();
                        }
                    });

                    renameRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A second dialog for the new name, opened with the current name
                            // filled in.
                            final Dialog rename = new Dialog(CreationListActivity.this);
                            rename.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            rename.setContentView(R.layout.rename_d);
                            final EditText editText = rename.findViewById(R.id.editText);
                            editText.setTypeface(FontLoader.getTypeface(CreationListActivity.this));
                            Button okay = rename.findViewById(R.id.okay);
                            Button cancel = rename.findViewById(R.id.cancel);
                            editText.setText(ringtoneNames.get(position));

                            okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String name = editText.getText().toString();
                                    // Only the exact strings "" and " " are rejected. Any other
                                    // text goes on to the duplicate check.
                                    if (name.equals("") || name.equals(" ")) {
                                        editText.setError(getResources().getString(R.string.error_filename));
                                        return;
                                    }
                                    // Compares the new name with every stored name, the row's own
                                    // included. A match sets the error and stops the loop. Each
                                    // name that does not match resets the flag to false.
                                    for (int i = 0; i <= ringtoneNames.size() - 1; i++) {
                                        if (Objects.equals(name, ringtoneNames.get(i))) {
                                            editText.setError(getResources().getString(R.string.error_file_exist));
                                            fileExists = true;
                                            break;
                                        }
                                        fileExists = false;
                                    }
                                    // The rename runs only when no stored name matched. Otherwise
                                    // the dialog stays open with the error shown.
                                    if (!fileExists) {
                                        String manualPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                        String appName = getResources().getString(R.string.app_name);
                                        String ringtone = ringtoneNames.get(position);
                                        File manualName = new File(manualPath + "/" + appName + "/Merged/" + ringtone + ".mp3");

                                        // The list keeps the old name if renameTo fails.
                                        String pathName = manualName.renameTo(new File(manualPath + "/" + appName + "/Merged/" + name + ".mp3")) ? name : ringtone;

                                        // Replaces the name in place, so the row keeps its
                                        // position even though the file's modification-time order
                                        // is not re-sorted until the next reload.
                                        ringtoneNames.set(position, pathName);

                                        // The list size does not change on rename. The rebind on
                                        // the next line shows the new name.
                                        updateEmptyState();
                                        notifyDataSetChanged();
                                        rename.dismiss();
                                    }
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rename.dismiss();
                                }
                            });
                            rename.show();
                            content.dismiss();
                        }
                    });
                    content.show();

                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts live from the static list, so edits made by the click handlers show after the
            // next notify call.
            return ringtoneNames.size();
        }

        /**
         * Holds the row views found once at creation, so binding does not search the row for them
         * again.
         */
        class RingtoneViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemContainer, playPauseLayout, moreLayout;
            ImageView tickedImage;

            TextView titleText;

            /**
             * The ids must exist in ring_item. The title font is set once here, not on every bind.
             */
            RingtoneViewHolder(View itemView) {
                super(itemView);

                itemContainer = itemView.findViewById(R.id.rel);
                playPauseLayout = itemView.findViewById(R.id.playPause);
                titleText = itemView.findViewById(R.id.pretv);
                titleText.setTypeface(FontLoader.getTypeface(CreationListActivity.this));
                tickedImage = itemView.findViewById(R.id.ticked);
                moreLayout = itemView.findViewById(R.id.more);
            }
        }
    }

    // stop playback when leaving the screen
    @Override
    public void onBackPressed() {
        // The back layout reaches this method through onClick.
        super.onBackPressed();
        // stop runs after super.onBackPressed, so sound stops as the screen is closing. The player
        // is not released here; onDestroy does that.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    // The static player is released when the screen goes, however it is left.
    @Override
    protected void onDestroy() {
        // Setting the field to null after release stops a later screen from calling stop or
        // release on a freed player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}

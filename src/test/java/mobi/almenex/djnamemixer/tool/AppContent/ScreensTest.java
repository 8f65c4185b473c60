/*
 * Checks behaviour shared by the screens listed in AD_SCREENS, each built with a "pp" extra of 1.
 * The first test asserts that each native ad card is hidden and empty and that the mixer holds no
 * interstitial. The second walks back through the mixer's track-list overlay and then shows that
 * every screen's back button finishes it.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import mobi.almenex.djnamemixer.tool.R;

public class ScreensTest extends AppTestBase {
    /**
     * Both tests look up the native ad views and the back button on every screen in this list, so
     * a screen added here must have those ids.
     */
    private static final Class<?>[] AD_SCREENS = {MainActivity.class, MusicFilesActivity.class,
            DelaytimeActivity.class, EchoParamActivity.class, TextToSpeechActivity.class, CreationListActivity.class};

    @Test
    public void adCardsHideAndNoInterstitialShows() {
        for (Class<?> screen : AD_SCREENS) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent(app, screen).putExtra("pp", 1)).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getName(), View.GONE, activity.findViewById(R.id.cv_native_ad).getVisibility());
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
            if (activity instanceof MainActivity) {
                assertNull(((MainActivity) activity).interstitialAd);
            }
        }
    }

    @Test
    public void backClosesTheOverlayThenEachScreen() {
        ActivityController<MainActivity> mixer = startMixer();
        MainActivity main = mixer.get();
        pickAlone(mixer);
        click(main.findViewById(R.id.music2Lay));
        // The first back closes the open track list, puts the heading back and leaves the mixer
        // running.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.preReLay).getVisibility());
        assertEquals("DJ Name Mixer", text(main, R.id.headingMain));
        assertFalse(main.isFinishing());
        // The back button finishes the mixer and also clears track 1, so its row shows None again.
        click(main.findViewById(R.id.back));
        assertTrue(main.isFinishing());
        assertNull(MainActivity.music1Path);
        assertEquals("None", text(main, R.id.music1));

        for (Class<?> screen : AD_SCREENS) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent(app, screen).putExtra("pp", 1)).setup().get();
            // Each screen is built fresh, and its own back button must finish it; the class name
            // labels any failure.
            click(activity.findViewById(R.id.back));
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}

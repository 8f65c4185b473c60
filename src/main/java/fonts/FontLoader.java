/*
 * Loads the bundled font asset once into a static field, so every caller after the first gets that
 * same Typeface instance.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typeface for headings and rows, loaded once from the assets.
 */
public class FontLoader {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return typeface;
    }
}

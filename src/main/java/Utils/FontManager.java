package Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads typefaces shipped in the app's assets, e.g. "fonts/fontawesome-webfont.ttf".
 */
public class FontManager {

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}

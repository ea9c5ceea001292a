package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Small helpers shared by the dialogs.
 */
public class StringUtils {

    /**
     * Puts the vector drawable resource on the view, themed by the context.
     */
    public static void setDrawable(Context context, Resources res, int resId, ImageView view) {
        // VectorDrawableCompat resolves the vector's theme attributes against the given context's
        // theme.
        view.setImageDrawable(VectorDrawableCompat.create(res, resId, context.getTheme()));
    }
}

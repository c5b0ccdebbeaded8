package prilatia.net.optixapp.utilities;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public final class OptixViewUtils {

    private OptixViewUtils() {
    }

    /**
     * Sets the text view's compound drawables (null removes one), tinted with the colour when it
     * is not 0, spaced from the text by the padding in pixels.
     */
    public static void addTextViewDrawable(TextView textView, Drawable left, Drawable top, Drawable right,
                                           Drawable bottom, @ColorRes int tintColor, int drawablePadding) {
        if (tintColor != 0) {
            int color = ContextCompat.getColor(textView.getContext(), tintColor);
            for (Drawable drawable : new Drawable[]{left, top, right, bottom}) {
                if (drawable != null) {
                    drawable.mutate().setTint(color);
                }
            }
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        textView.setCompoundDrawablePadding(drawablePadding);
    }
}

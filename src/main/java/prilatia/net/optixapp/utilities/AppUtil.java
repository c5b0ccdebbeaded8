/*
 * Stateless static helpers: an Android version check, string null and integer checks, dp to pixel
 * conversion, Picasso image loading, tinting of a text view's compound drawables and a runtime
 * permission check. Only checkPermission has a follow-up, because its answer arrives later in the
 * activity's permission callback.
 */
package prilatia.net.optixapp.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import timber.log.Timber;

public final class AppUtil {
    public static final int PERMISSION_REQUEST_CODE = 123;

    /**
     * Oreo is API level 26, so level 26 and above return true.
     */
    public static boolean isOreoAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Null, blank and the text "null" (as some server fields send it) all count as null. */
    public static boolean isNull(String value) {
        // Trims first, so "  NULL " and "   " both count as null.
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    /**
     * parseInt throws NumberFormatException for null, for " 12" with its space, and for values
     * beyond the int range, so all of these give false.
     */
    public static boolean isNumberParsableInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** -1 when the value is missing or not a number. */
    public static int parseStringToInt(String value) {
        // A value that really is "-1" also returns -1, so callers cannot tell it from a failure.
        return isNumberParsableInt(value) ? Integer.parseInt(value) : -1;
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static int dpToPixel(float dp) {
        // Uses the system display density: at density 2.75, 8dp gives 22 pixels.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A blank url shows the placeholder (0 for none). */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholderResId, Callback callback) {
        RequestCreator request = Picasso.with(context).load(isNull(url) ? null : url);
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        request.into(imageView, callback);
    }

    public static void setTextViewDrawableColor(Context context, TextView textView, @ColorRes int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                // SRC_IN keeps each drawable's shape and alpha but paints it entirely in the given
                // colour.
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * True when the camera and storage permissions are granted; otherwise asks for them and the
     * answer arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    public static boolean checkPermission(Activity activity) {
        // Both permissions are requested together, even when only one is missing.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Returns at the first missing permission without checking the rest.
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }
}

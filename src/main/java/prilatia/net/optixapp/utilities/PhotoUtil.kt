/*
 * Decodes an image from a content Uri at reduced size by reading it twice: first for its
 * dimensions only, then for its pixels at a power-of-two sample size that fits the bounds.
 */
package prilatia.net.optixapp.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object PhotoUtil {
    /** Decodes the image halved as often as needed to fit within the bounds; null if unreadable. */
    fun decodeSampledBitmapFromUri(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // With a 3000x2000 image and 1000x1000 bounds, sample 2 still leaves width 1500, so sample
        // becomes 4, giving 750x500.
        while (bounds.outWidth / sample > maxWidth || bounds.outHeight / sample > maxHeight) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }
}

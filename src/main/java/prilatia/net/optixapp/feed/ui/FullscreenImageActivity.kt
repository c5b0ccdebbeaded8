/*
 * Shows one image, given as a Uri, on the whole screen. Started without the crop flag, it hides
 * the use button and only displays the image. Started with the flag, tapping the button decodes
 * the image, cuts out the centred square, saves it as a JPEG in the cache directory and returns
 * that file's Uri with RESULT_OK. start chooses startActivityForResult with REQUEST_CROP only when
 * cropping, so only the crop case delivers a result.
 */
package prilatia.net.optixapp.feed.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.PhotoUtil
import java.io.File

/**
 * Shows an image on the whole screen. Opened to crop, it offers to use the image: the centred
 * square is saved and its Uri returned as "cropped_image_uri".
 */
class FullscreenImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_image)
        setTitle(R.string.fullscreenImageTitle)
        // The !! makes the activity throw when started without "image_uri". start always supplies
        // it.
        val uri = intent.getParcelableExtra<Uri>(EXTRA_URI)!!
        findViewById<ImageView>(R.id.fullscreenImageView)!!.setImageURI(uri)
        val useButton = findViewById<Button>(R.id.usePhotoButton)!!
        if (!intent.getBooleanExtra(EXTRA_CROP, false)) {
            useButton.visibility = View.GONE
            return
        }
        useButton.setOnClickListener {
            val image = PhotoUtil.decodeSampledBitmapFromUri(this, uri, 1280, 960)
            // When decoding fails, a toast is shown and the activity stays open without a result.
            if (image == null) {
                Toast.makeText(this, R.string.fullscreenImageUnreadable, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // For a 1280×960 image, side is 960, the x offset is (1280−960)/2 = 160 and the y
            // offset is 0.
            val side = minOf(image.width, image.height)
            val square = Bitmap.createBitmap(image, (image.width - side) / 2, (image.height - side) / 2, side, side)
            // The fixed name means each crop overwrites the previous file.
            val file = File(cacheDir, "cropped_profile.jpg")
            // JPEG quality is 90, and use closes the stream even if compress throws.
            file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(Activity.RESULT_OK, Intent().putExtra("cropped_image_uri", Uri.fromFile(file)))
            finish()
        }
    }

    companion object {
        const val REQUEST_CROP = 16
        private const val EXTRA_URI = "image_uri"
        private const val EXTRA_CROP = "crop"

        fun start(activity: Activity, uri: Uri, crop: Boolean) {
            val intent = Intent(activity, FullscreenImageActivity::class.java).putExtra(EXTRA_URI, uri).putExtra(EXTRA_CROP, crop)
            if (crop) activity.startActivityForResult(intent, REQUEST_CROP) else activity.startActivity(intent)
        }
    }
}

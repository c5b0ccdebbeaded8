/*
 * Launches either the camera app or a gallery picker from the host activity and stores the chosen
 * photo in the photos folder under the cache directory. The host must pass its onActivityResult
 * calls to this class. Results go to the ResultCallback set most recently. After release, nothing
 * is reported until a callback is set again.
 */
package prilatia.net.optixapp.activities

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** Takes a photo with the camera app or picks one from the gallery, and hands it over as a file. */
class PhotoPickerActivityDelegate {
    interface ResultCallback {
        fun onSuccess(image: File)
        fun onError(error: Throwable)
    }

    private var callback: ResultCallback? = null

    fun setResultCallback(callback: ResultCallback) {
        this.callback = callback
    }

    /**
     * Creates the folder if needed. Each source reuses one fixed file name, so a new photo
     * replaces the last one from the same source.
     */
    private fun photoFile(activity: Activity, name: String) = File(activity.cacheDir, "photos").apply { mkdirs() }.resolve(name)

    fun openCamera(activity: Activity) {
        // Deleting the old camera file first lets the zero-length check in onActivityResult tell
        // whether the camera app wrote anything. FileProvider throws if no provider with this
        // authority covers the folder.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".photos", photoFile(activity, CAMERA_FILE).apply { delete() })
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
    }

    fun openGallery(activity: Activity) {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
    }

    /** Results of other requests are ignored. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick returns here without calling the callback at all.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) return
        try {
            val file = photoFile(activity, if (requestCode == REQUEST_CAMERA) CAMERA_FILE else GALLERY_FILE)
            if (requestCode == REQUEST_GALLERY) {
                val input = activity.contentResolver.openInputStream(data?.data ?: throw IllegalArgumentException("No image picked"))
                input!!.use { source -> file.outputStream().use { source.copyTo(it) } }
            }
            // An empty result, such as a camera run that saved nothing, is reported through
            // onError, and so is a missing data URI.
            if (file.length() == 0L) throw IllegalStateException("No image taken")
            callback?.onSuccess(file)
        } catch (e: Exception) {
            callback?.onError(e)
        }
    }

    fun release() {
        callback = null
    }

    companion object {
        private const val REQUEST_CAMERA = 7301
        private const val REQUEST_GALLERY = 7302
        private const val CAMERA_FILE = "camera.jpg"
        private const val GALLERY_FILE = "gallery.jpg"
    }
}

package prilatia.net.optixapp.login

import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.Toast

import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.venue.VenueManagerFactory

/**
 * Base of the sign-on screens. A successful login, of any kind, goes back through MainActivity's
 * launch flow; a failed one shows the server's message.
 */
open class LoginBaseActivity : GenericActivity(), APIAuthService.APIAuthService_Login {

    protected fun loadVenueLogo(imageViewResId: Int) {
        // The stored logo is a file Uri; Uri.EMPTY (no logo yet) has no path.
        val path = VenueManagerFactory.getInstance(this).manager.getVenueLogoImageDirectoryUri().path ?: return
        val logo = BitmapFactory.decodeFile(path) ?: return
        findViewById<ImageView>(imageViewResId)?.setImageBitmap(logo)
    }

    override fun apiAuthService_LoginSuccess(user: User) {
        hideLoadingScreen(false)
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun apiAuthService_LoginFailed(statusCode: Int, errorMessage: String?, errorDetail: String?) {
        hideLoadingScreen(false)
        Toast.makeText(this, errorMessage ?: "Login failed ($statusCode)", Toast.LENGTH_LONG).show()
    }
}

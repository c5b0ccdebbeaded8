/*
 * The email and password sign-on screen pre-fills the cached email if there is one. Its button
 * calls APIAuthService.login with the stored push token, and the result goes to
 * LoginBaseActivity's success and failure handlers.
 */
package prilatia.net.optixapp.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.utilities.PersistenceUtil

class LoginEmailActivity : LoginBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_email)
        loadVenueLogo(R.id.venueLogoImageView)

        val email = findViewById<EditText>(R.id.emailEditText)!!
        val password = findViewById<EditText>(R.id.passwordEditText)!!
        APIAuthService.getCachedEmailAddress(this)?.let { email.setText(it) }
        findViewById<Button>(R.id.loginButton)!!.setOnClickListener {
            showLoadingScreen()
            // Only the email is trimmed; spaces in the password are kept.
            APIAuthService(this).login(email.text.toString().trim(), password.text.toString(),
                PersistenceUtil.getFireBaseToken(this), this)
        }
    }
}

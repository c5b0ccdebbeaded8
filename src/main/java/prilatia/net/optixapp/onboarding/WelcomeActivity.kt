/*
 * First-launch welcome screen with the venue logo and a get-started button that leads to email
 * login.
 */
package prilatia.net.optixapp.onboarding

import android.os.Bundle
import android.widget.Button

import prilatia.net.optixapp.R
import prilatia.net.optixapp.login.LoginBaseActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PersistenceUtil

/**
 * Shown on the first launch; getting started marks onboarding finished and goes to email login.
 */
class WelcomeActivity : LoginBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        loadVenueLogo(R.id.venueLogoImageView)
        // The finished flag is saved before the email page opens; the !! makes a layout without
        // this button fail at once.
        findViewById<Button>(R.id.getStartedButton)!!.setOnClickListener {
            PersistenceUtil.setOnboardingFinished(this)
            OptixNavUtils.Login.showEmailInputPage(this)
        }
    }
}

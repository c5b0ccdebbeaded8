/*
 * Shows one button per allowed sign-on method. Email opens the email page, and SSO opens
 * LoginSsoActivity. LinkedIn goes through OAuthLoginWebviewActivity, whose result returns in
 * onActivityResult and becomes a social login.
 */
package prilatia.net.optixapp.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.utilities.OptixNavUtils

/**
 * Offers the sign-on methods the venue allows: email, LinkedIn and single sign-on.
 */
class LoginMethodSelectionActivity : LoginBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_method_selection)
        loadVenueLogo(R.id.venueLogoImageView)

        val venue = APIVenueService.venue
        // With no venue loaded, the email and social buttons stay visible, but SSO is hidden
        // because isSsoSignOn returns false for null.
        setup(R.id.emailLoginButton, venue == null || venue.emailSignOn) { OptixNavUtils.Login.showEmailInputPage(this) }
        setup(R.id.socialLoginButton, venue == null || venue.socialSignOn) {
            OAuthLoginWebviewActivity.start(this, OAuthLoginWebviewActivity.linkedIn())
        }
        setup(R.id.ssoLoginButton, LoginFlowUtil.isSsoSignOn(venue)) {
            startActivity(Intent(this, LoginSsoActivity::class.java))
        }
    }

    /**
     * Hidden buttons still get listeners; GONE removes them from layout and touch.
     */
    private fun setup(buttonId: Int, allowed: Boolean, action: () -> Unit) {
        val button = findViewById<Button>(buttonId)!!
        button.visibility = if (allowed) View.VISIBLE else View.GONE
        button.setOnClickListener { action() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for linkedIn().first with RESULT_OK continues; null user info from
        // getResultData also stops here, before the loading screen shows.
        if (requestCode != OAuthLoginWebviewActivity.linkedIn().first || resultCode != RESULT_OK) return
        val userInfo = OAuthLoginWebviewActivity.getResultData(data) ?: return
        showLoadingScreen()
        APIAuthService(this).loginWithSocial(userInfo, this)
    }
}

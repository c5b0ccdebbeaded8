/*
 * Hosts OptixWebViewFragment on the API server's SSO page for the current venue. JSON from the
 * JavaScript callback is parsed by APIAuthService into a login. A callback error shows a message
 * and closes this screen.
 */
package prilatia.net.optixapp.login

import android.os.Bundle
import android.widget.Toast

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.injector.NetworkModule
import prilatia.net.optixapp.venue.VenueManagerFactory
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * The venue's single sign-on page; the login answer it ends with is handed to the app as JSON.
 */
class LoginSsoActivity : LoginBaseActivity(), OptixWebViewFragment.JavascriptFuncCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        setupDefaultToolbar(R.string.login_sso_title)
        // Adding the fragment only on first creation keeps the restored one after a configuration
        // change, instead of stacking a second under the same tag.
        if (savedInstanceState == null) {
            val venueId = VenueManagerFactory.getInstance(this).manager.getVenueId()
            // For venue 7 the page is apiPath followed by auth/sso/?venue_id=7.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, OptixWebViewFragment.instance("${NetworkModule.apiPath()}auth/sso/?venue_id=$venueId"), "webview")
                .commit()
        }
    }

    /**
     * Paired with onStop, so the callback is set only while this activity is started and is
     * cleared when it stops.
     */
    override fun onStart() {
        super.onStart()
        (supportFragmentManager.findFragmentByTag("webview") as OptixWebViewFragment?)?.setCallback(this)
    }

    override fun onStop() {
        super.onStop()
        (supportFragmentManager.findFragmentByTag("webview") as OptixWebViewFragment?)?.setCallback(null)
    }

    override fun onJavascriptFuncInvocationError() {
        Toast.makeText(this, R.string.login_sso_failed, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onJavascriptFuncInvoked(json: String) {
        showLoadingScreen()
        APIAuthService(this).parseSsoLoginResponse(json, this)
    }
}

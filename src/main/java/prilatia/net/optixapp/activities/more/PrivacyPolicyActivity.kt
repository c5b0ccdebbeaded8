/*
 * Shows the privacy terms page, found under the API base path, in the web page screen with the
 * privacy policy title.
 */
package prilatia.net.optixapp.activities.more

import prilatia.net.optixapp.R
import prilatia.net.optixapp.injector.NetworkModule

/**
 * Opened by the deep link prilatia.net.optixapp.flockmpls://PrivacyPolicyActivity.
 */
class PrivacyPolicyActivity : WebPageActivity() {

    override fun pageUrl(): String = "${NetworkModule.apiPath()}terms/privacy/"

    override fun pageTitle(): String = getString(R.string.privacy_policy_title)
}

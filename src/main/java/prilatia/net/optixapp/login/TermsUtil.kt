/*
 * Builds the HTML notice for changed terms, whose links are deep links built from the application
 * id and each screen's simple class name.
 */
package prilatia.net.optixapp.login

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.activities.more.PrivacyPolicyActivity
import prilatia.net.optixapp.activities.more.TermsOfServiceActivity

object TermsUtil {
    /**
     * A link reads "<application id>://TermsOfServiceActivity?type=optix", so renaming either
     * activity class changes its link.
     */
    private const val SCHEME = "${BuildConfig.APPLICATION_ID}://"

    /**
     * HTML text whose links open the terms and privacy screens through their deep links.
     */
    @JvmStatic
    fun getUpdateTermsText(): String =
        "We have updated our <a href=\"$SCHEME${TermsOfServiceActivity::class.java.simpleName}?type=optix\">Terms of Service</a>" +
            " and our <a href=\"$SCHEME${PrivacyPolicyActivity::class.java.simpleName}\">Privacy Policy</a>." +
            " Please read them and accept them to go on using the app."
}

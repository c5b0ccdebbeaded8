package prilatia.net.optixapp.login

import prilatia.net.optixapp.dataModels.Venue

object LoginFlowUtil {

    /**
     * Whether the venue's sign-on methods include single sign-on. An unknown venue does not.
     */
    fun isSsoSignOn(venue: Venue?): Boolean = venue?.ssoSignOn == true
}

package prilatia.net.optixapp.activities.more

import prilatia.net.optixapp.R
import prilatia.net.optixapp.injector.NetworkModule
import prilatia.net.optixapp.venue.VenueManagerFactory

/**
 * Opened by the deep link prilatia.net.optixapp.flockmpls://TermsOfServiceActivity?type=...,
 * where the type picks the app's terms (optix, only_optix) or the venue's (venue).
 */
class TermsOfServiceActivity : WebPageActivity() {

    override fun pageUrl(): String {
        val type = intent.data?.getQueryParameter("type") ?: "optix"
        val venueId = VenueManagerFactory.getInstance(this).manager.getVenueId()
        return "${NetworkModule.apiPath()}terms/$type/?venue_id=$venueId"
    }

    override fun pageTitle(): String = getString(R.string.terms_of_service_title)
}

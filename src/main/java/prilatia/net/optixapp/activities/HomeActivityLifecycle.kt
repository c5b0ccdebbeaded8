/*
 * Declares the home screen's contract that HomeActivityViewModel calls. It covers venue locations
 * with the selected one, the tab-bar canvas or its removal, and an unread-message flag. It also
 * covers active bookings or none, a cancelled booking, an invalid member, a wrong-location sheet,
 * the onboarding overview and a required update.
 */
package prilatia.net.optixapp.activities

import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.bookings.active.ActiveBookings
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.user.model.AlertWebview
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

interface HomeActivityLifecycle {

    interface View {
        fun showVenueLocations(locations: List<@JvmSuppressWildcards VenueLocation>, selectedLocation: VenueLocation)
        fun showTabCanvas(canvas: CanvasInfoQuery.AppCanvase)
        fun removeTabCanvas()
        fun showUnreadMessages(messages: Boolean?)
        fun showActiveBooking(activeBookings: ActiveBookings)
        fun showNoActiveBooking()
        fun showBookingCanceled()
        fun invalidMember()
        fun showWrongLocationBottomSheet(wrongLocation: VenueLocation)
        fun setBottomNavigationNotification()
        fun showOnBoardingOverview(assets: OnBoardingAssets)
        fun showUpdateRequired(alertWebview: AlertWebview?)
    }
}

/*
 * Declares the launch screen's two-sided contract. View holds the calls MainActivityViewModel
 * makes for progress, errors, update prompts, organization and venue choices and the next step.
 * checkIfActivityResumed lets it hold results until the screen is resumed. ViewModel lists the
 * actions the screen can call, with attach and detach bounding when results can be shown.
 */
package prilatia.net.optixapp.activities

import prilatia.net.optixapp.dataModels.MobileAppCheckInfo
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.user.model.AlertWebview

interface MainActivityLifecycle {

    interface View {
        fun checkIfActivityResumed(): Boolean
        fun secondStep()
        fun continueToApp(userDetail: UserDetail)
        fun nextActivity(onBoardingAssets: OnBoardingAssets)
        fun showUpdateRequired(alertWebview: AlertWebview?)
        fun showOrganizationSelection()
        fun showUserVenueList(venueItems: List<VenueListItem>, email: String)
        fun showToast(message: String)
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun showError(code: Int, message: String, detail: String)
        fun showMobileAppCheckInfoScreen(checkInfo: MobileAppCheckInfo)
    }

    interface ViewModel {
        fun onViewAttached(view: View)
        fun onViewDetached()
        fun healthCheck()
        fun loadUserVenueList(email: String)
        fun getStarted()
        fun getVenueInfo()
    }
}

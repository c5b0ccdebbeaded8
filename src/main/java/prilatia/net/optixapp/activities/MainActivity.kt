/*
 * Launch screen that decides where the user goes next. onCreate injects the repositories and
 * builds a MainActivityViewModel from them and the launch intent. onResume attaches the view model
 * and onPause detaches it. The view model then calls back through the View methods here:
 * secondStep, continueToApp, showError, showMobileAppCheckInfoScreen and others. Routing depends
 * on the persisted onboarding flag, the stored authenticated user and whether a venue is selected.
 */
package prilatia.net.optixapp.activities

import android.os.Build
import android.os.Bundle
import android.widget.Toast

import com.google.firebase.crashlytics.FirebaseCrashlytics

import javax.inject.Inject

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.more.MobileAppCheckActivity
import prilatia.net.optixapp.activities.more.TermsUpdateActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.login.LoginBaseActivity
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.services.MemberStatusService
import prilatia.net.optixapp.services.SyncManager
import prilatia.net.optixapp.type.MobileAppCheckScreen
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.AlertWebview
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.VenueRepository

class MainActivity : LoginBaseActivity(), MainActivityLifecycle.View {

	@Inject
	lateinit var venueRepository: VenueRepository
	@Inject
	lateinit var userRepository: UserRepository
	@Inject
	lateinit var paymentRepository: PaymentRepository
	@Inject
	lateinit var authManager: AuthManager
	@Inject
	lateinit var plansRepository: PlansRepository

	var user: User? = null

	private lateinit var mainViewModel: MainActivityLifecycle.ViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_main)

		// Injection must come before the view model is built, because the constructor reads the
		// lateinit repository fields and would throw if they were still unset.
		PrilatiaApplication.appComponent(this).inject(this)

		val app = PrilatiaApplication.instance(this)

		mainViewModel = MainActivityViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager, intent)

		setAllowTermsAndConditionsCheck(false)
		loadVenueLogo(R.id.venueLogoImageView)

		// Below Lollipop the screen finishes right after the toast; onResume still follows and
		// attaches the view model.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Toast.makeText(this, "Please use a newer Android version to continue.", Toast.LENGTH_LONG).show()

			finish()
		}
	}

	override fun onResume() {
		super.onResume()
		// The view model holds this view only between onResume and onPause, so its callbacks are
		// tied to the visible period.
		mainViewModel.onViewAttached(this)
	}

	override fun onPause() {
		super.onPause()
		mainViewModel.onViewDetached()
	}

	override fun checkIfActivityResumed() = isActivityResumed()
	/**
	 * Routing order: unfinished onboarding goes to the welcome screen, and a missing stored user
	 * goes to email input. A user with a selected venue and a member id of 0 or more continues to
	 * the health check. Anything else, such as memberId -1, goes to organization selection.
	 */
	override fun secondStep() {
		if (PersistenceUtil.isOnboardingFinished(this)) {
			val currentUser = APIAuthService.getAuthenticatedUser(this)
			if (currentUser == null) {
				OptixNavUtils.Login.showEmailInputPage(this)
			} else {

				if (venueRepository.isVenueSelected && currentUser.memberId > -1) {
					user = currentUser
					mainViewModel.healthCheck()
					// The Crashlytics user id is set only once a user has passed the venue and
					// member checks.
					this.reportUserDataToCrashlytics(currentUser)
				} else {
					showOrganizationSelection()
				}
			}
		} else {
			OptixNavUtils.Login.showWelcomeScreen(this)
		}

	}


	override fun continueToApp(userDetail: UserDetail) {
		// A handled deep link returns early, which skips the terms check, syncing, the member
		// status service and the profile image update.
		if (OptixNavUtils.navigateFromDeepLink(this, intent)) {
			return
		}

		if (TermsUpdateActivity.shouldDisplayUpdate(userDetail.termsVersion)) {
			OptixNavUtils.Misc.openUpdatedTermsAndConditionsScreen(this)
		} else {
			OptixNavUtils.navigateToHomeAndClearStack(this)
		}

		// Sync and the member status service start after navigation begins, in both the terms
		// branch and the home branch.
		SyncManager.syncAllNow(this)
		MemberStatusService.start(this)

		// The profile image is stored only when both sizes are present; one size alone is ignored.
		if (userDetail.largeImage != null && userDetail.xlargeImage != null) {
			APIAuthService.setProfileImage(this, userDetail.largeImage, userDetail.xlargeImage)
		}
	}

	override fun nextActivity(onBoardingAssets: OnBoardingAssets) {
		// Index 0 starts onboarding at its first page.
		OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets)
	}

	override fun showUpdateRequired(alertWebview: AlertWebview?) {
		// Without a web alert the generic upgrade screen opens; otherwise the alert's url and
		// title are opened instead.
		if (alertWebview == null) {
			OptixNavUtils.Misc.openUpgradeRequiredScreen(this)
		} else {
			OptixNavUtils.Misc.openCustomExtensions(this, alertWebview.url, alertWebview.title, false)
		}
	}

	override fun showOrganizationSelection() {
		// A venue switch in progress takes priority over every other check. A logged-in user who
		// already has a venue falls through to the email or welcome screen.
		if (PersistenceUtil.isInMiddleOfSwitchingVenue(this)) {
			OptixNavUtils.Login.showUserVenueList(this)
		} else {
			if (authManager.isLoggedIn()) {
				if (!venueRepository.isVenueSelected) {
					// Logged in without a selected venue: load the user's venues
					val authUser = authManager.authUser()!!
					mainViewModel.loadUserVenueList(authUser.email)
					return
				}
			}

			if (PersistenceUtil.isOnboardingFinished(this)) {
				OptixNavUtils.Login.showEmailInputPage(this)
			} else {
				OptixNavUtils.Login.showWelcomeScreen(this)
			}
		}
	}

	override fun showUserVenueList(venueItems: List<VenueListItem>, email: String) {
		// With no venues the user goes to venue-selector onboarding; otherwise the venue list page
		// opens.
		if (venueItems.isEmpty()) {
			OptixNavUtils.Login.showVenueSelectorOnboarding(this, true)
		} else {
			OptixNavUtils.Login.showUserVenueList(this)
		}
	}

	override fun showToast(message: String) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
	}

	override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
	}

	override fun showError(code: Int, message: String, detail: String) {
		// This exact message text switches to the app's own venue and restarts getStarted before the
		// resumed check, so it runs even while paused and shows no dialog.
		if (message == "Network doesn't exist") {
			venueRepository.venueId = BuildConfig.VENUE_ID
			mainViewModel.getStarted()
			return
		}

		// Error dialogs appear only while the screen is resumed, so errors that arrive after
		// onPause are dropped.
		if (!isActivityResumed()) return

		val retry = ApiErrorDialogButton(getString(R.string.apiError_Retry)) { mainViewModel.getStarted() }
		val goToOnboarding = ApiErrorDialogButton(getString(R.string.apiError_OK)) { logout() }

		// Code 401 offers an OK button that logs out. Every other code is shown as 999 with a
		// Retry button that calls getStarted again, so a 500 appears as 999.
		if (code == 401) {
			ApiErrorDialogUtil(this, code, message, detail, null, goToOnboarding)
		} else {
			ApiErrorDialogUtil(this, 999, message, detail, null, retry)
		}
	}

	private fun reportUserDataToCrashlytics(user: User) {
		val crashlytics = FirebaseCrashlytics.getInstance()
		crashlytics.setUserId(user.userId.toString())
	}

	override fun showMobileAppCheckInfoScreen(checkInfo: MobileAppCheckInfo) {
		// Seconds since the epoch, truncated to Int, to match the unit of doNotRepeatUntil;
		// 1,234,567 ms becomes 1,234.
		val timestamp = (System.currentTimeMillis() / 1000).toInt()

		// The comparison is strict, so the message still shows when the timestamp equals
		// doNotRepeatUntil.
		if (checkInfo.doNotRepeatUntil != null && timestamp > checkInfo.doNotRepeatUntil!!) {
			// The time frame for the message has passed.
			mainViewModel.getVenueInfo()
			return
		}

		// The first matching branch wins. A null messageScreen makes every screen comparison fail.
		// The authenticate and selection flags act only for a logged-in user.
		if (checkInfo.messageScreen?.rawValue() == MobileAppCheckScreen.ORG_GENERIC.rawValue()) {
			startActivity(MobileAppCheckActivity.getStartingIntent(this, checkInfo))
		} else if (checkInfo.messageScreen?.rawValue() == MobileAppCheckScreen.WEBPAGE.rawValue()) {
			OptixNavUtils.Misc.openCustomExtensions(this, checkInfo.canvasUrl, checkInfo.title)
		} else if (checkInfo.messageScreen?.rawValue() == MobileAppCheckScreen.UPDATE_APP.rawValue()) {
			OptixNavUtils.Misc.openUpgradeRequiredScreen(this)
		} else if (checkInfo.shouldAuthenticate == true && authManager.isLoggedIn()) {
			logout()
		} else if (checkInfo.shouldSelectOrganization == true && authManager.isLoggedIn()) {
			showOrganizationSelection()
		} else if (checkInfo.shouldSelectLocation == true && authManager.isLoggedIn()) {
			showOrganizationSelection()
		} else if (checkInfo.message != null) {
			val alert = Dialogs.with(this).alert(checkInfo.title, checkInfo.message)

			// A link button is added only when linkTo is set. Choosing it opens the link without
			// calling getVenueInfo, whereas Close continues to venue info.
			if (checkInfo.linkTo != null) {
				alert.withPositive(checkInfo.linkText ?: "Continue") { _, _ ->
					OptixNavUtils.Misc.openCustomExtensions(this, checkInfo.linkTo, checkInfo.linkText ?: "Information")
				}
			}

			alert.withCancel("Close") { _, _ ->
				mainViewModel.getVenueInfo()
			}

			alert.show()
		} else {
			mainViewModel.getVenueInfo()
		}
	}

}

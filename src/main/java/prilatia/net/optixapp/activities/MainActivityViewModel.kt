package prilatia.net.optixapp.activities

import android.content.Intent
import android.os.Handler
import android.os.Looper

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import org.json.JSONObject

import retrofit2.HttpException

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.AlertWebview
import prilatia.net.optixapp.utilities.GraphqlException
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Runs the launch checks for MainActivity. Results reach the screen only while it is attached and
 * resumed; one that arrives otherwise waits for the next attach. Errors reach any attached screen,
 * which decides itself what to show while paused.
 */
class MainActivityViewModel(
    private val app: PrilatiaApplication,
    private val venueRepository: VenueRepository,
    private val userRepository: UserRepository,
    paymentRepository: PaymentRepository,
    plansRepository: PlansRepository,
    private val authManager: AuthManager,
    intent: Intent
) : MainActivityLifecycle.ViewModel {

    private var view: MainActivityLifecycle.View? = null
    private var started = false
    private var pending: ((MainActivityLifecycle.View) -> Unit)? = null
    private val disposables = CompositeDisposable()

    override fun onViewAttached(view: MainActivityLifecycle.View) {
        this.view = view
        pending?.let { action ->
            pending = null
            // Posted, so it runs once the screen has finished resuming.
            Handler(Looper.getMainLooper()).post { deliver(action) }
        }
        if (!started) {
            started = true
            getStarted()
        }
    }

    override fun onViewDetached() {
        view = null
    }

    /**
     * A network app first checks its network; then the server's mobile app check for this user,
     * location and venue decides how startup goes on.
     */
    override fun getStarted() {
        refreshing()
        val network = if (venueRepository.isNetwork) venueRepository.getVenueNetwork().ignoreElement() else Completable.complete()
        disposables.add(network.andThen(mobileAppCheck())
            .subscribe({ info -> done { it.showMobileAppCheckInfoScreen(info) } }, ::fail))
    }

    private fun mobileAppCheck(): Single<MobileAppCheckInfo> {
        val user = authManager.authUser()
        return venueRepository.mobileAppCheck(user?.userId, APIAuthService.getAccessToken(app), user?.memberId,
            PersistenceUtil.getSelectedVenueLocationId(app), venueRepository.venueId).firstOrError().withDefaultThreading()
    }

    override fun getVenueInfo() {
        refreshing()
        disposables.add(venueRepository.getFullVenueInfo(true).firstOrError().withDefaultThreading()
            .subscribe({ done { it.secondStep() } }, ::fail))
    }

    /**
     * The member must belong to the selected venue and be active there; the server's accepted
     * terms version is stored, and a member who left required onboarding fields empty is sent to
     * onboarding instead of the app.
     */
    override fun healthCheck() {
        val user = authManager.authUser() ?: return
        refreshing()
        disposables.add(userRepository.getUserStatus(user.email)
            .subscribe({ status ->
                when {
                    status.memberId <= 0 -> done { it.showOrganizationSelection() }
                    status.memberStatus != Member.ACTIVE_MEMBER ->
                        fail(ApiRequestException(999, "Inactive Member", "Your membership is not active."))
                    else -> loadUserDetail(user.userId)
                }
            }, ::fail))
    }

    private fun loadUserDetail(userId: Int) {
        disposables.add(userRepository.getUserDetail(userId)
            .subscribe({ detail ->
                PersistenceUtil.setAcceptedTermsAndConditionsVersion(app, detail.termsVersion)
                val assets = OnBoardingAssets.fromUserDetail(detail)
                done {
                    if (OnBoardingAssets.checkAllRequirements(app, assets, true)) it.nextActivity(assets)
                    else it.continueToApp(detail)
                }
            }, ::fail))
    }

    override fun loadUserVenueList(email: String) {
        refreshing()
        disposables.add(venueRepository.getUserVenueList(email).firstOrError()
            .subscribe({ items -> done { it.showUserVenueList(items, email) } },
                { error -> done { it.showToast(error.message ?: "Could not load your venues") } }))
    }

    private fun refreshing() {
        view?.showRefreshing(true, false)
    }

    private fun done(action: (MainActivityLifecycle.View) -> Unit) {
        deliver { it.showRefreshing(false, false); action(it) }
    }

    private fun deliver(action: (MainActivityLifecycle.View) -> Unit) {
        val current = view
        if (current != null && current.checkIfActivityResumed()) action(current) else pending = action
    }

    /**
     * 426 (upgrade required) opens the upgrade screen, or the page the server names in the
     * detail; every other error goes to showError with the server's code, message and detail.
     */
    private fun fail(error: Throwable) {
        val code: Int
        val message: String
        val detail: String
        when (error) {
            is ApiRequestException -> { code = error.code; message = error.errorMessage ?: ""; detail = error.detail ?: "" }
            is GraphqlException -> { code = error.code; message = error.errorMessage ?: ""; detail = error.detail ?: "" }
            is HttpException -> {
                val status = try {
                    JSONObject(error.response()?.errorBody()?.string() ?: "").optJSONObject("status")
                } catch (e: Exception) {
                    null
                }
                code = error.code()
                message = status?.optString("message") ?: error.message()
                detail = status?.optString("detail") ?: ""
            }
            else -> { code = 999; message = error.message ?: error.toString(); detail = "" }
        }
        val action: (MainActivityLifecycle.View) -> Unit = if (code == 426) {
            { it.showUpdateRequired(if (detail.startsWith("http")) AlertWebview(detail, message) else null) }
        } else {
            { it.showError(code, message, detail) }
        }
        val current = view
        if (current == null) {
            pending = action
        } else {
            current.showRefreshing(false, true)
            action(current)
        }
    }
}

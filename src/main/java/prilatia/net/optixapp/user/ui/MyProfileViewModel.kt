/*
 * getProfileInfo and every edit read the profile through profileInfo, which runs the member detail
 * request and the member properties request together and joins them into one ProfileInfo. Each
 * edit wraps its server call in a Completable and passes it to save. On success, save sets
 * hasChanged, dismisses the given dialog, reads the profile again and shows it. All subscriptions
 * go into one CompositeDisposable that onViewDetached clears, and view is nullable, so results
 * that arrive after detaching are dropped. onViewAttached should come before getProfileInfo or any
 * edit, or their progress and results reach no view.
 */
package prilatia.net.optixapp.user.ui

import android.app.DialogFragment
import android.graphics.Bitmap
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import org.json.JSONObject
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.PropertyGroup
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Loads the member's detail and the venue's custom properties with the member's values, saves
 * each edit to the server and then shows the profile as the server now has it.
 */
class MyProfileViewModel(
        private val app: PrilatiaApplication,
        private val memberId: Int,
        private val withCustomProperties: Boolean,
        private val userRepository: UserRepository,
        private val venueRepository: VenueRepository
) : MyProfileLifeCycle.ViewModel {

    data class ProfileInfo(val userDetail: UserDetail, val customPropertyGroups: List<PropertyGroup>)

    /**
     * Read once, when the view model is built; updateUserInfo changes its names in place after the
     * server accepts them.
     */
    override val user: User = APIAuthService.getAuthenticatedUser(app)
    /**
     * Becomes true after the first save whose request succeeds, and is never reset here.
     */
    override var hasChanged = false
        private set

    private var view: MyProfileLifeCycle.View? = null
    private val authService = APIAuthService(app)
    private val disposables = CompositeDisposable()

    override fun onViewAttached(view: MyProfileLifeCycle.View) {
        this.view = view
    }

    override fun onViewDetached() {
        view = null
        // clear, unlike dispose, leaves the container usable, so a view attached again can still
        // subscribe.
        disposables.clear()
    }

    /**
     * The detail is fetched by the authenticated user's id, and the properties by memberId and the
     * venue id. zip emits once both succeed and fails as soon as either fails. A missing
     * home_location_id becomes -1.
     */
    private fun profileInfo(): Single<ProfileInfo> =
            Single.zip(userRepository.getUserDetail(user.userId), userRepository.getMemberProperties(memberId, venueRepository.venueId), BiFunction { detail: UserDetail, json: JSONObject ->
                detail.homeLocationId = json.optInt("home_location_id", -1)
                // getJSONArray throws when groups is absent; inside the zip function, that error
                // reaches the subscriber's error handler.
                val groups = json.getJSONArray("groups")
                // With withCustomProperties false the groups are dropped and the list is empty;
                // with true, a groups array of three objects gives three PropertyGroups in the
                // same order.
                ProfileInfo(detail, if (withCustomProperties) (0 until groups.length()).map { PropertyGroup(groups.getJSONObject(it)) } else emptyList())
            })

    override fun getProfileInfo() {
        view?.showRefreshing(true, false)
        disposables.add(profileInfo().subscribe({
            view?.showRefreshing(false, false)
            view?.updateUserDetailListView(it)
        }, {
            view?.showRefreshing(false, false)
            // Shows the server's message for an ApiRequestException; any other error shows its
            // toString.
            view?.finishWithError((it as? ApiRequestException)?.errorMessage ?: it.toString())
        }))
    }

    /** Once [request] succeeds the dialog closes and the profile is read back and shown. */
    private fun save(request: Completable, dialog: DialogFragment?, show: (ProfileInfo) -> Unit = { view?.updateUserDetailListView(it) }) {
        view?.showRefreshing(true, false)
        // doOnComplete runs before andThen subscribes to the re-read, so the dialog closes and
        // hasChanged is set even if the re-read then fails.
        disposables.add(request.doOnComplete {
            hasChanged = true
            view?.dismissDialog(dialog)
        }.andThen(profileInfo()).subscribe({
            // The instant flag is true only here, after a successful save and re-read.
            view?.showRefreshing(false, true)
            show(it)
        }, {
            view?.showRefreshing(false, false)
            // Errors that are not ApiRequestException are shown with code -1 and an empty detail.
            if (it is ApiRequestException) view?.showError(it.code, it.errorMessage, it.detail) else view?.showError(-1, it.toString(), "")
        }))
    }

    /**
     * Passes no dialog, and shows the re-read profile through updatedUserInfo instead of the list
     * update.
     */
    override fun updateUserInfo(name: String, surname: String, city: String, phone: String, company: String, title: String) {
        // Completable.create turns the callback into a stream. tryOnError does not throw to the
        // global handler when the stream was already disposed, as it is after onViewDetached.
        save(Completable.create { emitter ->
            authService.updateUserInfo(name, surname, city, phone, company, title, object : APIAuthService.APIAuthService_UpdateUserInfo {
                override fun apiAuthService_UpdateUserInfoSuccess() {
                    // The in-memory user gets the new names only once the server accepts them.
                    user.firstname = name
                    user.lastname = surname
                    emitter.onComplete()
                }

                override fun apiAuthService_UpdateUserInfoFailed(statusCode: Int, errorMessage: String, errorDetail: String) {
                    emitter.tryOnError(ApiRequestException(statusCode, errorMessage, errorDetail))
                }
            })
        }, null) { view?.updatedUserInfo(it) }
    }

    override fun updateExtendedUserProfile(userDetail: UserDetail) {
        save(Completable.create { emitter ->
            authService.updateExtendedUserProfile(userDetail, object : APIAuthService.APIAuthService_UpdateExtendedProfile {
                override fun apiAuthService_UpdateExtendedProfileSuccess() = emitter.onComplete()

                override fun apiAuthService_UpdateExtendedProfileFailed(statusCode: Int, errorMessage: String, errorDetail: String) {
                    emitter.tryOnError(ApiRequestException(statusCode, errorMessage, errorDetail))
                }
            })
        }, null)
    }

    /**
     * A single value is sent as a one-element list: "Blue" becomes ["Blue"].
     */
    override fun setCustomProperty(dialog: DialogFragment?, property: Property, value: String) =
            setCustomProperty(dialog, property, arrayListOf(value))

    /**
     * ignoreElement drops the Single's value, so only success or failure reaches save.
     */
    override fun setCustomProperty(dialog: DialogFragment?, property: Property, values: ArrayList<String>) =
            save(userRepository.setCustomProperty(memberId, property.propertyId, values).ignoreElement(), dialog)

    /**
     * The caller's userDetail gets the new id only after the server accepts it; the re-read detail
     * takes it from home_location_id.
     */
    override fun updateHomeLocation(dialog: DialogFragment, userDetail: UserDetail, homeLocationId: Int) =
            save(userRepository.setHomeLocation(memberId, homeLocationId).ignoreElement()
                    .doOnComplete { userDetail.homeLocationId = homeLocationId }, dialog)

    /** A picture that could not be read is reported without calling the server. */
    override fun setProfilePic(bitmap: Bitmap?) {
        // Progress is turned off and the error is shown with code -10 and an empty detail.
        // hasChanged and any dialog are left untouched.
        if (bitmap == null) {
            view?.showRefreshing(false, false)
            view?.showError(-10, app.getString(R.string.profilePictureUnreadable), "")
            return
        }
        save(Completable.create { emitter ->
            authService.setProfilePic(bitmap, object : APIAuthService.APIAuthService_SetProfilePic {
                override fun apiAuthService_SetProfilePicSuccess() = emitter.onComplete()

                override fun apiAuthService_SetProfilePicFailed(statusCode: Int, errorMessage: String, errorDetail: String) {
                    emitter.tryOnError(ApiRequestException(statusCode, errorMessage, errorDetail))
                }
            })
        }, null)
    }
}

/*
 * Talks to the venue backend through a Retrofit interface and turns its replies into app models,
 * caching some of them on the device. Each public method reads the access token and the current
 * venue id at call time, builds a request on the private Api, and reshapes the reply with Rx
 * operators. getVenue also writes the venue's raw JSON, settings, features and specialities to
 * local storage and sets APIVenueService.venue. It succeeds only when the separate profile-fields
 * request succeeds too.
 */
package prilatia.net.optixapp.venue

import android.content.Context

import androidx.core.content.edit

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.FeaturesVersion
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.login.model.VenueListItemResponse
import prilatia.net.optixapp.plans.model.PlanKotlin
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.setString
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueLocationsResponse
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

/**
 * Each request is built when its method is called, so the token and getVenueId() are read before
 * anyone subscribes. An IllegalStateException from getVenueId() therefore reaches the caller
 * directly rather than through the returned stream.
 */
class VenueAPI(private val app: PrilatiaApplication, retrofit: Retrofit, private val venueManager: VenueManager, private val authManager: AuthManager) : VenueRemoteDataStore {

    /**
     * Retrofit generates the implementation of Api from its annotations, and the base URL comes
     * from the Retrofit instance passed in.
     */
    private val api: Api = retrofit.create(Api::class.java)

    private interface Api {

        // Each map entry becomes a text part of the multipart form. filePart adds the image only
        // when it is non-null, because Retrofit skips a null @Part.
        @Multipart
        @POST("venues/issues/create/")
        fun reportIssue(@Header("access_token") accessToken: String,
                        @PartMap params: HashMap<String, RequestBody>,
                        @Part filePart: MultipartBody.Part?): Flowable<Response<ResponseBody>>

        @GET("locations/")
        fun getVenueLocations(@Query("venue_id") venueId: Int,
                              @Query("scope") scope: String): Flowable<VenueLocationsResponse>

        @GET("locations/get/{locationId}/")
        fun getVenueLocation(@Path("locationId") locationId: String,
                             @Query("scope") scope: String): Flowable<VenueLocationResponse>

        @GET("plans/")
        fun getAllPlans(@Header("access_token") accessToken: String,
                        @Query("venue_id") venueId: Int): Single<RetrofitResponse<List<PlanKotlin>>>

        // requested_access is sent as a string, and getUserVenueList always passes "1".
        @GET("members/memberships/")
        fun getUserVenueList(@Header("access_token") accessToken: String,
                             @Query("email") email: String,
                             @Query("scope") scope: String,
                             @Query("requested_access") state: String): Flowable<VenueListItemResponse>


        // Parameters with defaults are sent with those values unless a caller overrides them. The
        // parameter named name carries the geo_coordinates value.
        @GET("venues/")
        fun getVenueList(@Header("access_token") accessToken: String,
                         @Query("geo_coordinates") name: String,
                         @Query("scope") scope: String,
                         @Query("has_optix") hasOptix: Int = 1,
                         @Query("onboardable") onboardable: Int = 1,
                         @Query("order") order: String = "distance",
                         @Query("status") status: Int = 1,
                         @Query("limit") limit: Int = 100): Single<RetrofitResponse<List<VenueListItem>>>

        @GET("amenities/workspace/")
        fun getWorkspaceAmenities(@Header("access_token") accessToken: String): Single<RetrofitResponse<List<Amenity>>>

        @GET("workspaces/")
        fun getWorkspaces(@Header("access_token") accessToken: String,
                          @Query("venue_id") venueId: String): Single<ResponseBody>

        // portal defaults to "1". The raw body is returned, so callers parse the JSON themselves.
        @GET("venues/get/{venueId}/")
        fun getVenue(@Path("venueId") venueId: String,
                     @Query("scope") scope: String,
                     @Query("portal") portal: String = "1"): Single<ResponseBody>

        @GET("networks/venue/")
        fun getVenueNetwork(@Header("access_token") accessToken: String,
                            @Query("venue_id") venueId: String,
                            @Query("scope") scope: String): Single<ResponseBody>

        // No access_token header is sent here, unlike getVenueNetwork and the other token-carrying
        // calls.
        @GET("venues/options/profileFields/")
        fun getVenueProfileSettings(@Query("venue_id") venueId: String): Single<ResponseBody>
    }

    /**
     * Fetched from APIAuthService for every request, so this class never holds a token of its own.
     */
    private fun getToken(): String {
        return APIAuthService.getAccessToken(app)
    }


    /**
     * Delegates to VenueManager. With VenueManagerImpl this throws IllegalStateException for a
     * container build that has no stored organization id.
     */
    private fun getVenueId(): Int {
        return venueManager.getVenueId()
    }

    override fun reportIssue(category: String,
                    subcategory: String,
                    locationId: Int,
                    workspaceId: Int,
                    note: String?, imageFile: File?): Flowable<Boolean> {
        // Categories are sent lower-cased, so "Cleaning" becomes "cleaning".
        val lowerCaseCategory = category.toLowerCase()
        val lowerCaseSubcategory = subcategory.toLowerCase()

        // These four fields are always sent. venue_id comes from the current venue, not from the
        // caller.
        val map = hashMapOf(
                Pair("venue_id", createTextBody(getVenueId().toString())),
                Pair("location_id", createTextBody(locationId.toString())),
                Pair("category1", createTextBody(lowerCaseCategory)),
                Pair("category2", createTextBody(lowerCaseSubcategory))
        )
        if (note != null) map["notes"] = createTextBody(note)

        // A workspaceId equal to WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE leaves ws_id
        // out of the form. Any other value, such as 42, is sent as "42".
        if (workspaceId != WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE) map["ws_id"] = createTextBody(workspaceId.toString())

        val imageBody: MultipartBody.Part?
        if (imageFile != null) {
            val requestBody = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
            imageBody = MultipartBody.Part.createFormData("image", "image.jpg", requestBody)
        } else {
            imageBody = null
        }


        // Neither the response status nor its body is read: each emitted Response maps to true.
        // Only stream errors reach the caller as failures.
        return api.reportIssue(getToken(), map, imageBody).map { true }
    }

    /**
     * Both location calls send the same scope string, and logErrors is applied before the wrapper
     * is unpacked.
     */
    override fun getVenueLocations(): Flowable<List<VenueLocation>> = api.getVenueLocations(getVenueId(), "hours,map,wifi_ip,gallery,amenities,host,marketplace").logErrors().map { response -> response.venueLocations }

    override fun getVenueLocation(locationId: Int): Flowable<VenueLocation> = api.getVenueLocation(locationId.toString(), "hours,map,wifi_ip,gallery,amenities,host,marketplace").logErrors().map { response -> response.venueLocation }

    override fun getAllPlans(): Single<List<PlanKotlin>> {
        // unwrap turns the RetrofitResponse wrapper into its list payload, as the return type
        // shows.
        return api.getAllPlans(getToken(), getVenueId()).unwrap()
    }

    override fun getUserVenueList(email: String): Flowable<List<VenueListItem>> {
        // Only the venues field of the response is passed on.
        return api.getUserVenueList(getToken(), email, "locations,custom_terms", "1").map { response ->
            response.venues
        }
    }


    override fun getVenueList(longitude: Double, latitude: Double): Single<List<VenueListItem>> {
        // The coordinates are sent latitude first, although the method takes longitude first.
        // Longitude 2.35 with latitude 48.85 gives "48.85,2.35".
        return api.getVenueList(getToken(), "$latitude,$longitude", "locations").unwrap()
    }

    override fun getWorkspaceAmenities(): Single<List<Amenity>> {
        return api.getWorkspaceAmenities(getToken()).unwrap()
    }

    override fun getVenue(venueId: Int): Single<Venue> {
        // The raw JSON string is saved under key "venue" in the "venue" preferences file before
        // parsing. That stored copy is written even if building Venue then fails.
        val venue = api.getVenue(venueId.toString(), "full,organizations,membership,sign_on_methods,payout_methods,app_links,payment_gateway,integrations").convertToJson().doOnSuccess {
            app.getSharedPreferences("venue", Context.MODE_PRIVATE).edit { setString("venue" to it.toString()) }
        }.map { json -> Venue(json) }
                .doOnSuccess {
                    // This sets shared static state: afterwards APIVenueService.venue holds the
                    // latest fetched venue, and its settings are persisted.
                    APIVenueService.venue = it
                    VenueSettings.with(app).writeSettings(it)

                    // Features, the features version and specialities are rewritten only when the
                    // reply has a membership. Otherwise the previously stored values stay.
                    it.membership?.apply {
                        Features.with(app).writeFeatures(this)
                        FeaturesVersion.with(app).writeFeaturesVersion(this)
                        Specialities.with(app).writeSpecialities(this)
                    }


                }

        // Specialities are written here as well, from the profile fields. The code does not order
        // this write against the one from membership above.
        val venueSettings = api.getVenueProfileSettings(venueId.toString()).convertToJson()
                .map { json -> ProfileOptions(json) }
                .doOnSuccess {
                    Specialities.with(app).writeSpecialities(it)
                }

        // Both requests have to succeed, but only the venue info is returned
        return Single.zip(venue, venueSettings, BiFunction<Venue, ProfileOptions, Venue> { info, _ -> info })
    }

    override fun getIsNetwork(): Single<Boolean> {
        // Uses the build's own BuildConfig.VENUE_ID rather than getVenueId(), so the answer does
        // not depend on the stored organization id. A missing membership gives false.
        return api.getVenue(BuildConfig.VENUE_ID.toString(), "basic,membership")
                .convertToJson()
                .map { json -> Venue(json) }
                .map { venue -> venue.membership?.isNetwork() ?: false }
    }

    override fun getVenueNetwork(venueId: Int): Single<VenueNetwork> {
        // Follows the same JSON path as getVenue, but with the network scope. The result is built
        // as VenueNetwork and then passed through onNewThread.
        return api.getVenueNetwork(getToken(), venueId.toString(), "venues,locations,membership,gallery,host").convertToJson().map { json -> VenueNetwork(json) }.onNewThread()
    }

    /**
     * Every text part gets multipart/form-data as its own content type.
     */
    private fun createTextBody(text: String): RequestBody = text.toRequestBody(
            "multipart/form-data".toMediaTypeOrNull()
    )

    /**
     * Gson maps the JSON field "response" to venueLocation. This wrapper is what the
     * single-location call returns.
     */
    class VenueLocationResponse(@SerializedName("response") @Expose val venueLocation: VenueLocation)
}

/*
 * Turns the callback-based user and member API calls into RxJava Singles. Each Single starts its
 * request when subscribed, so every subscription sends a new request and nothing is cached. A
 * success becomes onSuccess, and any failure becomes an ApiRequestException passed through
 * tryOnError, which drops the error instead of reporting it when the subscriber has already gone.
 * The three member calls share request, which hands back only the envelope's response object.
 */
package prilatia.net.optixapp.user

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIResponse
import prilatia.net.optixapp.api.APIService
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.UserStatus
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException

/**
 * One instance per injector, holding only the application.
 */
@Singleton
class UserRepository @Inject constructor(private val app: PrilatiaApplication) {

    /**
     * The user's and member's status at the selected venue; the lookup also stores the member id.
     */
    fun getUserStatus(email: String): Single<UserStatus> = Single.create { emitter ->
        APIUserService(app).getUserStatusByEmail(email, object : APIUserService.APIUserService_GetUserStatusByEmail {
            override fun apiUserService_GetUserStatusByEmailSuccess(userStatus: UserStatus) {
                emitter.onSuccess(userStatus)
            }

            // The label and message may be null and go into the exception as they are.
            override fun apiUserService_GetUserStatusByEmailFailed(code: Int, label: String?, message: String?) {
                emitter.tryOnError(ApiRequestException(code, label, message))
            }
        })
    }

    /**
     * A null parsed detail is turned into an ApiRequestException, so subscribers never receive
     * null.
     */
    fun getUserDetail(userId: Int): Single<UserDetail> = Single.create { emitter ->
        APIUserService(app).getPublicUserDetail(userId, object : APIUserService.APIUserService_GetPublicUserInvoiceDetail {
            override fun apiUserService_GetPublicUserInvoiceDetailSuccess(userDetail: UserDetail?) {
                if (userDetail == null) emitter.tryOnError(ApiRequestException(-10, "Parse Result Error", ""))
                else emitter.onSuccess(userDetail)
            }

            override fun apiUserService_GetPublicUserInvoiceDetailFailed(code: Int, label: String?, message: String?) {
                emitter.tryOnError(ApiRequestException(code, label, message))
            }
        })
    }

    /** The member's home location id and the venue's custom property groups with the member's values. */
    fun getMemberProperties(memberId: Int, venueId: Int): Single<JSONObject> =
            request(APIService.HttpMethod.GET, "members/properties/$memberId/", mapOf("venue_id" to venueId))

    /**
     * E.g. member 7, property 3 and ["a", "b"] send member_id=7, property_id=3 and the two strings
     * as an array under values.
     */
    fun setCustomProperty(memberId: Int, propertyId: Int, values: List<String>): Single<JSONObject> =
            request(APIService.HttpMethod.POST, "members/properties/set/",
                    mapOf("member_id" to memberId, "property_id" to propertyId, "values" to values.toTypedArray()))

    fun setHomeLocation(memberId: Int, locationId: Int): Single<JSONObject> =
            request(APIService.HttpMethod.POST, "members/homeLocation/", mapOf("member_id" to memberId, "location_id" to locationId))

    /** The envelope's response, or an ApiRequestException with the server's code, message and detail. */
    private fun request(method: APIService.HttpMethod, path: String, params: Map<String, Any>): Single<JSONObject> = Single.create { emitter ->
        APIService.getInstance(app).requestJson(method, path, params, object : APIResponse {
            override fun apiResponse(jsonObject: JSONObject, requestKey: String) {
                // getJSONObject throws JSONException when "response" is absent or is not an
                // object.
                emitter.onSuccess(jsonObject.getJSONObject("response"))
            }

            override fun apiError(errorCode: Int, errorMessage: String, errorDetail: String, requestKey: String) {
                // The server's message and detail become the exception's label and message, next
                // to its error code.
                emitter.tryOnError(ApiRequestException(errorCode, errorMessage, errorDetail))
            }
        }, app)
    }
}

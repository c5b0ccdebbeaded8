/*
 * Loads the member's active bookings through a Retrofit interface, sending the stored access token
 * as the access_token header, and unwraps the response envelope into a plain list. One instance is
 * shared through dependency injection.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.rx.unwrap
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header

@Singleton
class BookingsRepository @Inject constructor(private val app: PrilatiaApplication, retrofit: Retrofit) {

    /**
     * Built from the injected Retrofit, so the relative path below resolves against its base URL.
     */
    private val api: Api = retrofit.create(Api::class.java)

    private interface Api {
        @GET("bookings/active/")
        fun getActiveBookings(@Header("access_token") accessToken: String): Single<RetrofitResponse<List<BookingInfo>>>
    }

    /** The member's bookings running now, the one ending first at the head. */
    fun getActiveBookings(): Single<List<BookingInfo>> =
        api.getActiveBookings(APIAuthService.getAccessToken(app)).unwrap()
}

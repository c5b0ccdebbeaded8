/*
 * Serves community data from a Retrofit API as one app-wide instance, and each call sends the
 * stored access token as a header. Loading groups also keeps them in cachedGroups. Syncing the
 * unread count pushes it into a subject, which unreadMessages exposes.
 */
package prilatia.net.optixapp.connect.data

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.utilities.rx.unwrap
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header

@Singleton
class ConnectRepository @Inject constructor(private val app: PrilatiaApplication, retrofit: Retrofit) {

    private val api: Api = retrofit.create(Api::class.java)
    /**
     * BehaviorSubject replays its latest value to each new subscriber. A subscriber therefore sees
     * 0 until the first successful sync, and then the last synced count.
     */
    private val unreadCount = BehaviorSubject.createDefault(0)

    /** The community groups as last loaded. */
    var cachedGroups: List<Group> = emptyList()
        private set

    private interface Api {
        @GET("community/groups/")
        fun getGroups(@Header("access_token") accessToken: String): Single<RetrofitResponse<List<Group>>>

        @GET("community/members/")
        fun getMembers(@Header("access_token") accessToken: String): Single<RetrofitResponse<List<Member>>>

        @GET("chat/unread/")
        fun getUnreadCount(@Header("access_token") accessToken: String): Single<RetrofitResponse<Int>>
    }

    /**
     * The token is read each time a request is built, so every request uses the token that is
     * current at that moment.
     */
    private fun token() = APIAuthService.getAccessToken(app)

    fun getCommunityGroups(): Single<List<Group>> =
        api.getGroups(token()).unwrap().doOnSuccess { cachedGroups = it }

    fun getMembers(): Single<List<Member>> = api.getMembers(token()).unwrap()

    /** The number of unread chat messages, as last synced. */
    fun unreadMessages(): Observable<Int> = unreadCount

    fun syncUnreadMessages(): Single<Int> =
        api.getUnreadCount(token()).unwrap().doOnSuccess { unreadCount.onNext(it) }
}

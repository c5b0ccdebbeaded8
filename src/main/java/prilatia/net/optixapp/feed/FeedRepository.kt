/*
 * A singleton that loads the venue feed through Retrofit, with the stored access token in a
 * header, and tracks whether its newest post has been seen. getFeed keeps each successful result
 * in cachedItems. syncLatest is the background check: it compares the newest post id with the one
 * saved in preferences and flags the feed unseen when they differ. markSeen saves the newest id
 * and sets the flag back to seen.
 */
package prilatia.net.optixapp.feed

import android.content.SharedPreferences
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.unwrap
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header

@Singleton
class FeedRepository @Inject constructor(
    private val app: PrilatiaApplication,
    retrofit: Retrofit,
    @Named("default") private val prefs: SharedPreferences
) {

    private val api: Api = retrofit.create(Api::class.java)

    /** The feed as last loaded, newest post first. */
    var cachedItems: List<FeedItem> = emptyList()
        /**
         * Only this class writes the cache, through getFeed and clearCache.
         */
        private set

    private interface Api {
        @GET("feed/")
        fun getFeed(@Header("access_token") accessToken: String): Single<RetrofitResponse<List<FeedItem>>>
    }

    /**
     * doOnSuccess updates the cache only after a successful response, so a failed call keeps the
     * previous list.
     */
    fun getFeed(): Single<List<FeedItem>> =
        api.getFeed(APIAuthService.getAccessToken(app)).unwrap().doOnSuccess { cachedItems = it }

    fun clearCache() {
        cachedItems = emptyList()
    }

    /** Loads the feed and marks it unseen when its newest post is not the one last seen. */
    fun syncLatest(): Single<List<FeedItem>> = getFeed().doOnSuccess { items ->
        if (items.isNotEmpty() && items[0].postId != prefs.getInt(LAST_SEEN_POST_ID, -1)) {
            // The default -1 applies when no id is saved yet, so the first non-empty feed is
            // flagged unseen. An empty feed changes nothing.
            PersistenceUtil.setHaveSeenLatestFeed(app, false)
        }
    }

    fun markSeen(items: List<FeedItem>) {
        // An empty list still sets the seen flag, but it keeps the previously saved post id.
        if (items.isNotEmpty()) prefs.edit().putInt(LAST_SEEN_POST_ID, items[0].postId).apply()
        PersistenceUtil.setHaveSeenLatestFeed(app, true)
    }

    companion object {
        private const val LAST_SEEN_POST_ID = "feed_last_seen_post_id"
    }
}

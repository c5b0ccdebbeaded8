/*
 * Fetches a location's homepage groups through Apollo and maps each generated group and item into
 * Group and Group.Item models, emitting one list.
 */
package prilatia.net.optixapp.homepage.data

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo

import io.reactivex.Single

import retrofit2.Retrofit

import prilatia.net.optixapp.HomepageGroupsQuery
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.GraphqlException

/** A location's homepage groups from the GraphQL API. */
class HomepageGQL(
    private val apollo: ApolloClient,
    canvasMemoryCache: CanvasMemoryCache,
    app: PrilatiaApplication,
    authManager: AuthManager,
    retrofit: Retrofit
) : HomepageRemoteStorage {

    /**
     * Both IDs go to the query builder as strings, and venueId fills organization_id.
     */
    override fun getGroups(locationId: Int, venueId: Int): Single<List<Group>> {
        val query = HomepageGroupsQuery.builder()
            .location_id(locationId.toString())
            .organization_id(venueId.toString())
            .build()
        // The Apollo Rx stream is wrapped as a Single of its one response; a response with errors
        // fails it with a GraphqlException carrying only the first error's message.
        return Single.fromObservable(Rx2Apollo.from(apollo.query(query))).map { response ->
            if (response.hasErrors()) throw GraphqlException(999, response.errors!![0].message, "")
            // Missing data yields an empty list, not an error; groups and their items keep their
            // order and map field by field.
            response.data?.homepageGroups().orEmpty().map { group ->
                Group(group.group_id(), group.title(), group.type(), group.items().map {
                    Group.Item(it.title(), it.subtitle(), it.image_url(), it.link_url())
                })
            }
        }
    }
}

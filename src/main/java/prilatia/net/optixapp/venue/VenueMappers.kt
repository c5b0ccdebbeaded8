/*
 * RxJava functions that turn Apollo GraphQL responses into app models and filter venue data. The
 * response mappers go through dataOrThrow first, so a GraphQL error or absent data fails the
 * stream with a GraphqlException before any mapping runs. The rest are small filters, a logger and
 * a mapper that joins a location id with the repository's workspaces.
 */
package prilatia.net.optixapp.venue

import com.apollographql.apollo.api.Response

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

import org.reactivestreams.Publisher

import prilatia.net.optixapp.MobileAppCheckQuery
import prilatia.net.optixapp.ResourcesQuery
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo
import prilatia.net.optixapp.dataModels.Resource
import prilatia.net.optixapp.utilities.GraphqlException
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

import timber.log.Timber

/** The answer's data; a GraphQL error or a missing answer becomes a GraphqlException. */
private fun <T> Response<T>.dataOrThrow(): T {
    // Only the first error's message is kept; both failures here use the code 999.
    if (hasErrors()) throw GraphqlException(999, errors!![0].message, "")
    // The operation's name goes into the exception only when the data is missing.
    return data ?: throw GraphqlException(999, "Empty answer", operation.name().name())
}

/**
 * A response without a resources object or without its data list maps to an empty list instead of
 * failing.
 */
val workspacesMapper = Function<Response<ResourcesQuery.Data>, List<ResourcesQuery.Data1>> { response ->
    response.dataOrThrow().resources()?.data() ?: emptyList()
}

val workspacesServerMapper = Function<Response<ResourcesQuery.Data>, List<Resource>> { response ->
    workspacesMapper.apply(response).map {
        // is_24_hours is a nullable Boolean, so only an explicit true sets the flag; null counts
        // as false.
        Resource(it.resource_id(), it.name(), it.location_id(), it.resource_type_id(), it.is_24_hours() == true)
    }
}

val mobileAppCheckMapper = Function<Response<MobileAppCheckQuery.Data>, MobileAppCheckInfo> { response ->
    val check = response.dataOrThrow().mobileAppCheck()
    // When the server sends no check, an info object with default fields comes back instead of
    // null.
    MobileAppCheckInfo().apply {
        if (check != null) {
            doNotRepeatUntil = check.do_not_repeat_until()
            messageScreen = check.message_screen()
            canvasUrl = check.canvas_url()
            title = check.title()
            message = check.message()
            linkTo = check.link_to()
            linkText = check.link_text()
            shouldAuthenticate = check.should_authenticate()
            shouldSelectOrganization = check.should_select_organization()
            shouldSelectLocation = check.should_select_location()
        }
    }
}

/**
 * Identity function typed as Iterable, so a list of locations can be split into single emissions.
 */
val venueLocationsFlattener = Function<List<VenueLocation>, Iterable<VenueLocation>> { it }

val selectedVenueLocationErrorLogger = Consumer<Throwable> { Timber.e(it, "No selected venue location") }

/**
 * Takes the first workspace with the id, so duplicate ids resolve to the earliest; no match gives
 * an empty Optional.
 */
fun workspaceByIdFilter(id: Int) = Function<List<Resource>, Optional<Resource>> { workspaces ->
    workspaces.firstOrNull { it.resourceId == id }?.let { Optional.of(it) } ?: Optional.empty()
}

fun venueLocationFilter(locationId: Int) = Predicate<VenueLocation> { it.locationId == locationId }

/**
 * For a location id: the venue's workspaces at that location (of the resource type, when one is
 * given) for the booking type.
 */
fun workspaceFiltersMapper(
    repository: VenueRepository,
    bookingType: String,
    resourceTypeId: String?,
    invalidateCache: Boolean
) = Function<Int, Publisher<FilterSettings>> { locationId ->
    repository.getWorkspaces(invalidateCache).map { workspaces ->
        val matching = workspaces.filter {
            // A null resourceTypeId keeps every workspace at the location; for location 5 with
            // type "2", only type-2 workspaces at location 5 remain.
            it.locationId == locationId && (resourceTypeId == null || it.resourceTypeId == resourceTypeId)
        }
        FilterSettings(locationId, bookingType, resourceTypeId, matching)
    }
}

package prilatia.net.optixapp.bookings.model

import prilatia.net.optixapp.dataModels.Resource

/** The workspaces a booking search at one location can choose from, for one booking type. */
class FilterSettings(
    val locationId: Int,
    val bookingType: String,
    val resourceTypeId: String?,
    val workspaces: List<Resource>
)

package prilatia.net.optixapp.api;

import java.util.List;

import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/** The venue and its locations as last loaded, kept for the screens that need them. */
public class APIVenueService {
    public static Venue venue;
    public static List<VenueLocation> venueLocations;
}

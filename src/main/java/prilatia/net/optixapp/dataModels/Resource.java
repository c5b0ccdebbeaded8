/*
 * Holds one bookable workspace's id, name, location, type id and 24-hour flag as final fields. It
 * is Serializable so it can be put into intents and bundles.
 */
package prilatia.net.optixapp.dataModels;

import java.io.Serializable;

/** A bookable workspace of the venue. */
public class Resource implements Serializable {
    public static final String BOOKING_TYPE_RESOURCE = "resource";

    public final int resourceId;
    public final String name;
    public final int locationId;
    public final String resourceTypeId;
    public final boolean open24Hours;

    public Resource(int resourceId, String name, int locationId, String resourceTypeId, boolean open24Hours) {
        this.resourceId = resourceId;
        this.name = name;
        this.locationId = locationId;
        this.resourceTypeId = resourceTypeId;
        this.open24Hours = open24Hours;
    }
}

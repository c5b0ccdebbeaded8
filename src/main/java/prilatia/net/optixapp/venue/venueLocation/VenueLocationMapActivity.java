package prilatia.net.optixapp.venue.venueLocation;

import android.content.Context;
import android.content.Intent;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

/** The location selection opened from a map link, with the linked location marked. */
public class VenueLocationMapActivity extends VenueLocationSelectionActivity {

    public static Intent getStartingIntent(Context context, String locationId) {
        return new Intent(context, VenueLocationMapActivity.class)
                .putExtra(EXTRA_LOCATION_ID, AppUtil.parseStringToInt(locationId));
    }

    @Override
    protected int getTitleResId() {
        return R.string.location_map_selection_title;
    }
}

/*
 * Opens the booking list screen. getStartingIntent puts the booking type into the intent as an
 * extra, and onCreate inflates the bookings layout and sets up the default toolbar.
 */
package prilatia.net.optixapp.bookings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class MyBookingsActivity extends GenericActivity {
    private static final String EXTRA_BOOKING_TYPE = "booking_type";

    public static Intent getStartingIntent(Context context, String bookingType) {
        return new Intent(context, MyBookingsActivity.class).putExtra(EXTRA_BOOKING_TYPE, bookingType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        // The title is a literal string rather than a string resource, so it is not translated.
        setupDefaultToolbar("My Bookings");
    }
}

/*
 * Base for screens that show the current booking in a bottom sheet added at runtime. A subclass
 * must call setCoordinatorLayoutResId after setting its layout and before any show method, since
 * those methods use the sheet's view and behavior. The show methods move the sheet between hidden
 * and collapsed and keep the bookings that hasActiveBooking tests. Cancellation and extension also
 * post a snackbar.
 */
package prilatia.net.optixapp.bookings.active;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;

/**
 * A screen that shows the member's active booking in a bottom sheet of its coordinator layout.
 */
public abstract class ActiveBookingActivity extends GenericActivity {

    private BottomSheetBehavior<View> bottomSheetBehavior;
    private TextView activeBookingTextView;
    private ActiveBookings activeBookings;

    /** Adds the hidden active booking sheet to the coordinator layout with this id. */
    protected void setCoordinatorLayoutResId(int resId) {
        ViewGroup coordinatorLayout = findViewById(resId);
        // Inflated against the parent for its layout params, then attached here.
        // BottomSheetBehavior.from throws unless the parent is a CoordinatorLayout and the sheet
        // layout declares a BottomSheetBehavior.
        View sheet = getLayoutInflater().inflate(R.layout.active_booking_sheet, coordinatorLayout, false);
        coordinatorLayout.addView(sheet);
        activeBookingTextView = sheet.findViewById(R.id.activeBookingTextView);
        bottomSheetBehavior = BottomSheetBehavior.from(sheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public BottomSheetBehavior<View> getBottomSheetDelegate() {
        return bottomSheetBehavior;
    }

    public boolean hasActiveBooking() {
        return activeBookings != null;
    }

    public void showActiveBooking(ActiveBookings activeBookings) {
        this.activeBookings = activeBookings;
        // Only the first booking is shown, so the list must not be empty.
        showBooking(activeBookings.bookings.get(0));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void showNoActiveBooking() {
        activeBookings = null;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void showBookingCanceled() {
        showNoActiveBooking();
        Snackbar.make(findViewById(android.R.id.content), R.string.active_booking_canceled, Snackbar.LENGTH_LONG).show();
    }

    public void bookingExtended(BookingInfo bookingInfo, ExtendedBookingCostInfo extendedBookingCostInfo) {
        // The stored bookings and the sheet state stay as they are; only the text changes and a
        // snackbar appears.
        showBooking(bookingInfo);
        String message = getString(R.string.active_booking_extended, time(bookingInfo.end), extendedBookingCostInfo.total);
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    private void showBooking(BookingInfo booking) {
        activeBookingTextView.setText(getString(R.string.active_booking_ends, booking.title, time(booking.end)));
    }

    private String time(long seconds) {
        // Times are in seconds since the epoch, and multiplying by 1000 gives the milliseconds
        // Date expects (90 becomes 90000). The format follows the device's 12 or 24 hour setting.
        return DateFormat.getTimeFormat(this).format(new Date(seconds * 1000));
    }
}

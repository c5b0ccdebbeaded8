/*
 * Bottom sheet that names a suggested venue location and lets the member move the app to it. The
 * location's id and name travel in the fragment arguments, so the sheet can rebuild from them
 * after recreation. The switch button pairs that id with the venue id from the venue manager and
 * hands both to the hosting HomeActivity. Both buttons end in close, which stamps the check time
 * before dismissing.
 */
package prilatia.net.optixapp.venue.venueLocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Offers to switch to the location where the member seems to be. Either answer restarts the wait
 * before the next offer.
 */
public class WrongLocationBottomFragment extends BottomSheetDialogFragment {
    private static final String ARG_LOCATION_ID = "location_id";
    private static final String ARG_LOCATION_NAME = "location_name";

    public static WrongLocationBottomFragment newInstance(VenueLocation location) {
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, location.locationId);
        args.putString(ARG_LOCATION_NAME, location.name);
        WrongLocationBottomFragment fragment = new WrongLocationBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrong_location, container, false);
        ((TextView) view.findViewById(R.id.wrongLocationTitle)).setText(
                getString(R.string.wrong_location_title, requireArguments().getString(ARG_LOCATION_NAME)));
        // The cast requires the sheet to be shown over HomeActivity; any other host throws
        // ClassCastException on this tap.
        view.findViewById(R.id.wrongLocationSwitchButton).setOnClickListener(v -> {
            int venueId = VenueManagerFactory.Companion.getInstance(requireContext()).getManager().getVenueId();
            ((HomeActivity) requireActivity()).switchVenueLocation(venueId, requireArguments().getInt(ARG_LOCATION_ID), true);
            close();
        });
        view.findViewById(R.id.wrongLocationDismissButton).setOnClickListener(v -> close());
        return view;
    }

    /**
     * Dismissing with back or a swipe does not pass through this method, so only the two buttons
     * record a check time.
     */
    private void close() {
        PersistenceUtil.setWrongLocationSwitcherCheckTime(requireContext());
        dismiss();
    }
}

/*
 * Shows one venue location: its name in the toolbar, then a list with a time-zone row followed by
 * one row per Wi-Fi network. The location id comes from the starting intent, the repository loads
 * the location, and the result is shown on the main thread. The subscription is held in a
 * CompositeDisposable that is cleared when the screen is destroyed.
 */
package prilatia.net.optixapp.venue.venueLocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.fragments.ListRowAdapter;
import prilatia.net.optixapp.venue.VenueRepository;

/** A location's profile: its name as the title, its time zone and Wi-Fi networks. */
public class VenueLocationProfileActivity extends GenericActivity {
    private static final String EXTRA_LOCATION_ID = "location_id";

    @Inject
    VenueRepository repository;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ListRowAdapter adapter = new ListRowAdapter();

    public static Intent getStartingIntent(Context context, int locationId) {
        return new Intent(context, VenueLocationProfileActivity.class).putExtra(EXTRA_LOCATION_ID, locationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the repository is used further down.
        getAppComponent().inject(this);
        setContentView(R.layout.activity_toolbar_list);
        // The title starts empty and is replaced by the location's name once it loads.
        setupDefaultToolbar("");

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // A missing extra gives -1, which goes to the repository as the id; any error is shown
        // through the base screen's error message.
        disposables.add(repository.getVenueLocation(getIntent().getIntExtra(EXTRA_LOCATION_ID, -1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLocation, error -> showErrorMessage(error, null)));
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the load, so showLocation is not called on a destroyed screen.
        disposables.clear();
        super.onDestroy();
    }

    private void showLocation(VenueLocation location) {
        toolbar.setTitle(location.name);
        List<ListRowAdapter.Row> rows = new ArrayList<>();
        rows.add(new ListRowAdapter.Row(getString(R.string.location_profile_timezone), location.timezone, null));
        // A null network list leaves only the time-zone row; each name, duplicates included, gets
        // its own row.
        if (location.wifiSsids != null) {
            for (String ssid : location.wifiSsids) {
                rows.add(new ListRowAdapter.Row(getString(R.string.location_profile_wifi), ssid, null));
            }
        }
        adapter.setRows(rows);
    }
}

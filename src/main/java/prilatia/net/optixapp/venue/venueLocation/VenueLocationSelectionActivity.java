/*
 * Lists the venue's locations, marks one with a check, and returns the tapped location's id with
 * the repository's venue id as the activity result. The list comes from the repository, then the
 * stored selection is read once for each emitted list. Subclasses change the title through
 * getTitleResId and can mark a different location by putting its id in EXTRA_LOCATION_ID.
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

import io.reactivex.disposables.CompositeDisposable;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.fragments.ListRowAdapter;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Lists the venue's locations, the selected one marked; the one picked goes back as
 * selected_location_id with its venue as selected_venue_id.
 */
public class VenueLocationSelectionActivity extends GenericActivity {
    /**
     * Protected so subclasses can put the id of the location to mark into their starting intents.
     */
    protected static final String EXTRA_LOCATION_ID = "location_id";

    @Inject
    VenueRepository repository;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ListRowAdapter adapter = new ListRowAdapter();

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, VenueLocationSelectionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
        setContentView(R.layout.activity_toolbar_list);
        // getTitleResId is overridable, so a subclass's title is shown here.
        setupDefaultToolbar(getTitleResId());

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // first(-1) gives -1 when no selection is stored, so no row is marked. An id in the intent
        // extra wins over the stored one: an extra of 7 with a stored 3 marks location 7.
        disposables.add(repository.getLocations(false)
                .flatMapSingle(locations -> repository.getSelectedLocationId().first(-1)
                        .map(selectedId -> rows(locations, getIntent().getIntExtra(EXTRA_LOCATION_ID, selectedId))))
                .subscribe(adapter::setRows, error -> showErrorMessage(error, null)));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    protected int getTitleResId() {
        return R.string.location_selection_title;
    }

    private List<ListRowAdapter.Row> rows(List<VenueLocation> locations, int markedId) {
        List<ListRowAdapter.Row> rows = new ArrayList<>();
        for (VenueLocation location : locations) {
            // Only the marked location gets a check mark as its value; the other rows get null.
            // Each row's click selects its own location.
            rows.add(new ListRowAdapter.Row(location.name, location.locationId == markedId ? "\u2713" : null,
                    () -> select(location)));
        }
        return rows;
    }

    private void select(VenueLocation location) {
        // The venue id is read from the repository when the row is tapped, not when the list
        // loads.
        setResult(RESULT_OK, new Intent()
                .putExtra("selected_location_id", location.locationId)
                .putExtra("selected_venue_id", repository.getVenueId()));
        finish();
    }
}

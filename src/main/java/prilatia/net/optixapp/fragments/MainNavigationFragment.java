/*
 * The base class for the home screen's tab pages, each a list of rows. A page is created through
 * withScrollState, which stores a saved scroll position in its arguments. onCreateView attaches
 * the shared adapter to a RecyclerView, and onViewCreated asks the subclass to load with
 * refreshContent(false). Subclasses pass their rows to showRows, which also restores the stored
 * scroll position once and then forgets it. getCurrentScrollState lets the host capture the
 * position before the page is replaced. Subscriptions in disposables are cancelled when the view
 * is destroyed.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.homepage.model.Group;

/**
 * A page of the home screen's bottom navigation: a list of rows that keeps its scroll position
 * across tab switches.
 */
public abstract class MainNavigationFragment extends Fragment {
    private static final String ARG_SCROLL_STATE = "scroll_state";

    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The adapter belongs to the fragment, not the view, so its rows survive the view being
     * recreated and are shown again when onCreateView reattaches it.
     */
    private final ListRowAdapter adapter = new ListRowAdapter();
    private RecyclerView list;

    /**
     * scrollState may be null, and showRows then restores nothing.
     */
    protected static <T extends MainNavigationFragment> T withScrollState(T fragment, Parcelable scrollState) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SCROLL_STATE, scrollState);
        fragment.setArguments(args);
        return fragment;
    }

    /** The menu item id of the fragment's tab. */
    public abstract int getNavigationId();

    @StringRes
    public abstract int getPageTitleResId();

    /** Reloads the page; locationChanged is true after another location was selected. */
    public abstract void refreshContent(boolean locationChanged);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_navigation, container, false);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclasses that override this must call super to get the first load. FeedFragment shows
        // cached rows before doing so.
        refreshContent(false);
    }

    @Override
    public void onDestroyView() {
        // clear cancels the running loads but leaves the container usable, so loads started after
        // the view is recreated can still be added.
        disposables.clear();
        // With list null, getCurrentScrollState returns null and showRows skips restoring.
        list = null;
        super.onDestroyView();
    }

    public Parcelable getCurrentScrollState() {
        return list == null ? null : list.getLayoutManager().onSaveInstanceState();
    }

    /** A row for each group's title, followed by a row for each of its items. */
    protected static List<ListRowAdapter.Row> groupRows(List<Group> groups) {
        List<ListRowAdapter.Row> rows = new ArrayList<>();
        for (Group group : groups) {
            // A group title becomes a row with no detail and no click action.
            rows.add(new ListRowAdapter.Row(group.getTitle(), null, null));
            for (Group.Item item : group.getItems()) {
                rows.add(new ListRowAdapter.Row(item.getTitle(), item.getSubtitle(), null));
            }
        }
        return rows;
    }

    protected void showRows(List<ListRowAdapter.Row> rows) {
        adapter.setRows(rows);
        // Restoring after setRows lets the layout manager place the saved position among the new
        // rows. Removing the argument stops later refreshes from jumping back. If the view is not
        // there yet, the state is kept for the next call.
        Parcelable scrollState = getArguments() == null ? null : getArguments().getParcelable(ARG_SCROLL_STATE);
        if (scrollState != null && list != null) {
            list.getLayoutManager().onRestoreInstanceState(scrollState);
            getArguments().remove(ARG_SCROLL_STATE);
        }
    }
}

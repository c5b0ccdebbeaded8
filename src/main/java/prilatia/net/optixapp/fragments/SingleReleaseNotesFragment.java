/*
 * Shows the release notes string resource in one padded TextView built in code, so no layout file
 * is inflated.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import prilatia.net.optixapp.R;

/**
 * The notes of the current release on one page.
 */
public class SingleReleaseNotesFragment extends Fragment {

    public static SingleReleaseNotesFragment instance() {
        return new SingleReleaseNotesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView notes = new TextView(requireContext());
        // Converts 24 dp to pixels: at density 2.0 this is 48 on each side, and the int cast
        // truncates, so density 1.33 gives 31.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        notes.setPadding(padding, padding, padding, padding);
        notes.setText(R.string.release_notes_text);
        return notes;
    }
}

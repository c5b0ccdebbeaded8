package prilatia.net.optixapp.venue.feedback

import androidx.appcompat.app.AppCompatActivity

/** Picks the workspace an issue is about; nothing in the app starts it yet. */
class WorkspaceSelectorActivity : AppCompatActivity() {
    companion object {
        /** The selection when no workspace was picked. */
        const val DEFAULT_SELECTED_WORKSPACE = -1
    }
}

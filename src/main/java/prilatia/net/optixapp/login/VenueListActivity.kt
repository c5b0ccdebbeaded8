/*
 * Loads one venue list and shows the names in a ListView: the user's venues by cached email, or
 * venues near the last network location. Picking a venue writes its ID into VenueRepository at
 * once and remembers the old ID. If the venue has custom terms, CustomTermsActivity must return OK
 * before the launch restarts, or the old ID is put back. A restart sets the switching-venue ID to
 * -1 and replaces the task with MainActivity.
 */
package prilatia.net.optixapp.login

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.activities.more.CustomTermsActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.VenueRepository

/**
 * The venues of the logged-in user, or with allVenues the venues near the device. Picking one
 * selects it (after its custom terms are accepted, if it has any) and restarts the launch flow.
 */
class VenueListActivity : GenericActivity() {

    companion object {
        private const val EXTRA_ALL_VENUES = "all_venues"

        /**
         * A missing extra reads as false, the user's own venues.
         */
        @JvmStatic
        fun getStartingIntent(context: Context, allVenues: Boolean): Intent =
            Intent(context, VenueListActivity::class.java).putExtra(EXTRA_ALL_VENUES, allVenues)
    }

    @Inject
    lateinit var venueRepository: VenueRepository

    private val disposables = CompositeDisposable()
    /**
     * The ID before the last pick, so declined terms can undo it; 0 until a pick.
     */
    private var previousVenueId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venue_list)
        PrilatiaApplication.appComponent(this).inject(this)
        setAllowTermsAndConditionsCheck(false)
        val allVenues = intent.getBooleanExtra(EXTRA_ALL_VENUES, false)
        setupDefaultToolbar(if (allVenues) R.string.venue_selector_title else R.string.venue_list_title)

        val venues = if (allVenues) {
            // Without location permission this throws SecurityException; that, like no known fix,
            // falls back to coordinates 0.0, 0.0, with longitude passed first.
            val location = try {
                (getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } catch (e: SecurityException) {
                null
            }
            venueRepository.getVenueList(location?.longitude ?: 0.0, location?.latitude ?: 0.0)
        } else {
            venueRepository.getUserVenueList(APIAuthService.getCachedEmailAddress(this) ?: "")
        }
        // firstOrError shows only the first list emitted; an empty source fails with
        // NoSuchElementException and shows the error.
        disposables.add(venues.firstOrError().subscribe({ items -> showVenues(items) }, { showErrorMessage(it, it.message) }))
    }

    override fun onDestroy() {
        // Clearing disposes a pending fetch so its callbacks never reach a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }

    private fun showVenues(items: List<VenueListItem>) {
        val list = findViewById<ListView>(R.id.venueListView)!!
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.map { it.name })
        list.setOnItemClickListener { _, _, position, _ -> pick(items[position]) }
    }

    private fun pick(item: VenueListItem) {
        previousVenueId = venueRepository.venueId
        venueRepository.venueId = item.venueId
        // A null or empty customTerms skips the terms screen.
        if (!item.customTerms.isNullOrEmpty()) {
            val terms = Intent(this, CustomTermsActivity::class.java).putExtra("venueId", item.venueId)
            startActivityForResult(terms, CustomTermsActivity.CUSTOM_TERMS_RESULT)
        } else {
            restartLaunch()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CustomTermsActivity.CUSTOM_TERMS_RESULT) return
        // Any non-OK result, including a back-press cancel, restores the previous venue ID.
        if (resultCode == RESULT_OK) restartLaunch() else venueRepository.venueId = previousVenueId
    }

    private fun restartLaunch() {
        PersistenceUtil.setSwitchingVenueId(this, -1)
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}

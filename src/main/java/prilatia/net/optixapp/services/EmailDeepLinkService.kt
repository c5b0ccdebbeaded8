/*
 * Turns a deep link URI from an email into an activity launch, with the work running through a
 * JobIntentService queue. sync puts the URI in an intent extra and enqueues it under JOB_ID.
 * onHandleWork then injects dependencies, refreshes venue info when the venue is a network, and
 * calls navigateToDeepLink. That method records an analytics event, matches the URI path against
 * the path constants in a fixed order, and starts the chosen activity as a fresh task, falling
 * back to MainActivity. The invoice helpers read ids, types and tokens from path segments and
 * return MainActivity intents when parsing fails.
 */
package prilatia.net.optixapp.services

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.JobIntentService

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.activities.invoicing.InvoiceDetailActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.bookings.activity.MyBookingsActivity
import prilatia.net.optixapp.connect.chat.ConversationsActivity
import prilatia.net.optixapp.dataModels.Resource
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

import timber.log.Timber

class EmailDeepLinkService : JobIntentService() {

    /**
     * Collects the venue-refresh subscription made in onHandleWork.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Set by the injection call at the start of onHandleWork, so it cannot be read before that
     * call.
     */
    @Inject lateinit var venueRepository: VenueRepository

    companion object {
        /**
         * The same id is passed to every enqueueWork call for this service.
         */
        internal val JOB_ID = 1101

        private const val PENDING_INVOICE_PATH = "pending-invoice"
        private const val INVOICE_PATH = "invoice"
        private const val BOOKINGS_PATH = "bookings"
        private const val MEETINGS_PATH = "meetingConfirmation"
        private const val TEAMS_PATH = "organizations"
        private const val CHAT = "messages"
        private const val PLANS = "reviewPlan"
        private const val GENERAL_SETTINGS = "settings"
        private const val PAYMENTS_SETTINGS = "payments"

        @JvmStatic
        fun sync(context: Context, data: Uri?) {

            // With no URI the user is sent home right away; the work is still enqueued, and
            // onHandleWork does nothing for a null extra.
            if (data == null) {
                OptixNavUtils.navigateBackToHomeAndClearTop(context)
            }

            val intent = Intent(context, EmailDeepLinkService::class.java)

            // The URI travels as a Parcelable under the key "data", and onHandleWork reads it back
            // with the same key.
            intent.putExtra("data", data)
            enqueueWork(context, EmailDeepLinkService::class.java, JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {

        // Must run first because venueRepository is lateinit and is read just below.
        PrilatiaApplication.appComponent(this).inject(this)

        val deepLink = intent.getParcelableExtra<Uri>("data")

        if(deepLink != null) {
            // For a network venue, navigation waits for the full venue fetch to succeed, and any
            // error sends the user home instead of to the link.
            if(venueRepository.isNetwork) {
                val observable = venueRepository.getFullVenueInfo(true)
                        .withDefaultThreading()
                        .subscribe(Consumer {
                            navigateToDeepLink(deepLink)
                        }, Consumer {
                            OptixNavUtils.navigateBackToHomeAndClearTop(applicationContext)
                        })
                compositeDisposable.add(observable)

            } else {
                navigateToDeepLink(deepLink)
            }
        }
    }

    private fun navigateToDeepLink(deepLink: Uri) {
        // A null host or path becomes an empty string, so no branch below matches and MainActivity
        // is used.
        val host = deepLink.host ?: ""
        val path = deepLink.path ?: ""

        // Amplitude Analytics
        val eventProperties = HashMap<String, String>()
        eventProperties["host"] = host
        eventProperties["path"] = path
        AmplitudeAnalytics.trackEvent(this, "Email Deep Link Service - NavigateTo Deep Link", eventProperties)

        var intent: Intent = Intent(applicationContext, MainActivity::class.java) //Defaults to main activity

        val correctHost = "deeplinks.example"

        // A host mismatch is only logged, and routing below depends on the path alone.
        if(correctHost != host) {
            Timber.w("Associated deep link %s is not pointing to the correct host.", host)
        }

        // Order matters because matching uses contains. A pending-invoice path also contains
        // "invoice", so it is tested first. Invoice paths under organizations are caught before
        // the teams branch, and "/settings/payments" opens SettingsActivity. For example,
        // "/members/invoice/42" fails the first test and goes to resolveInvoiceDeepLink.
        if(path.contains(PENDING_INVOICE_PATH)) {
            intent = resolvePendingInvoiceDeepLink(applicationContext, deepLink)
        } else if(path.contains(INVOICE_PATH)) {
            intent = resolveInvoiceDeepLink(applicationContext, deepLink)
        } else if (path.contains(BOOKINGS_PATH)) {
            intent = MyBookingsActivity.getStartingIntent(applicationContext,
                    Resource.BOOKING_TYPE_RESOURCE)
        } else if (path.contains(TEAMS_PATH)) {
            intent = TeamOverviewActivity.getStartingIntent(applicationContext)
        } else if (path.contains(CHAT)) {
            intent = Intent(applicationContext, ConversationsActivity::class.java)
        } else if (path.contains(GENERAL_SETTINGS)) {
            intent = SettingsActivity.getStartingIntent(applicationContext)
        } else if (path.contains(PAYMENTS_SETTINGS)) {
            intent = MainPaymentMethodsActivity.getStartingIntent(applicationContext)
        } else if(path.contains(PLANS)) {
            intent = PlanActivity.getStartingIntent(applicationContext)
        }

        // NEW_TASK allows starting an activity from this service's context, and CLEAR_TASK
        // replaces the existing back stack with the target screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }


    private fun resolveInvoiceDeepLink(context: Context, deepLink: Uri): Intent {
        // With "/members/invoice/42" this gives id 42 and type Member. The type is only used by
        // the check below.
        val invoiceId = parseInvoiceId(deepLink, -1)
        val invoiceType = parseInvoiceType(deepLink)

        // The link is rejected when the id or the type is missing.
        if(invoiceId == -1 || invoiceType == null) {
            Timber.w("Cannot display invoice detail from %s deep link.", deepLink.toString())
            return Intent(applicationContext, MainActivity::class.java)
        }

        return InvoiceDetailActivity.getStartingIntent(context, invoiceId, 0)
    }

    private fun resolvePendingInvoiceDeepLink(context: Context, deepLink: Uri): Intent {
        // The last path segment is taken as the token, so "/pending-invoice/abc" gives "abc".
        val invoiceId = parseAccessToken(deepLink)

        if(invoiceId == "") {
            Timber.w("Cannot display invoice detail from %s deep link.", deepLink.toString())
            return Intent(applicationContext, MainActivity::class.java)
        }
        return InvoiceDetailActivity.getStartingIntent(context, invoiceId)

    }

    private fun parseInvoiceId(data: Uri, defaultValue: Int) : Int {
        try {
            var invoiceIdSection = ""
            // Scans every segment and keeps the last one that parses as an Int, so
            // "/members/12/invoice/42" gives 42. When no segment is numeric, toInt throws and the
            // catch returns defaultValue.
            data.pathSegments.forEach { value ->
                if(AppUtil.isNumberParsableInt(value)) {
                    invoiceIdSection = value
                }
            }
            return invoiceIdSection.toInt()
        } catch (exception: Exception) {
            return defaultValue
        }
    }

    private fun parseInvoiceType(data: Uri)  : APIUserService.InvoiceType? {
        try {
            // A null path throws on !!, and the catch turns that into null. "members" is tested
            // before "organizations", so a path containing both reads as Member.
            val path = data.path!!
            if(path.contains("members")) {
                return APIUserService.InvoiceType.Member
            } else if (path.contains("organizations")) {
                return APIUserService.InvoiceType.Organization
            } else {
                return null
            }
        } catch (exception: Exception) {
            return null
        }
    }

    private fun parseAccessToken(data: Uri?) : String {
        try {
            data?.let { data ->
                data.lastPathSegment?.let { accessToken -> return accessToken }
            }
            return ""
        } catch (exception: Exception) {
            return ""
        }
    }
}

/*
 * Builds, through the companion SingletonHolder, a VenueManagerImpl backed by a private
 * SharedPreferences file named BuildConfig.APPLICATION_ID.
 */
package prilatia.net.optixapp.venue

import android.content.Context

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.utilities.SingletonHolder

class VenueManagerFactory private constructor(context: Context){

    val manager: VenueManager

    /**
     * The constructor is private, so instances come only through this companion, which hands the
     * constructor reference to SingletonHolder.
     */
    companion object : SingletonHolder<VenueManagerFactory, Context>(::VenueManagerFactory)

    init {
        /**
         * Preferences file named after the application id that VenueManagerImpl compares against.
         */
        manager = VenueManagerImpl(context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE))
    }
}

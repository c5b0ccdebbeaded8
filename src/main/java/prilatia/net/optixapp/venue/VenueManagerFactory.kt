package prilatia.net.optixapp.venue

import android.content.Context

import prilatia.net.optixapp.utilities.SingletonHolder

class VenueManagerFactory private constructor(context: Context){

    val manager: VenueManager

    /**
     * One factory per process; the Context passed on first access builds the manager and later
     * ones are ignored.
     */
    companion object : SingletonHolder<VenueManagerFactory, Context>(::VenueManagerFactory)

    init {
        /**
         * Preferences file named after the package string that VenueManagerImpl compares against.
         */
        manager = VenueManagerImpl(context.getSharedPreferences("prilatia.net.optixapp.flockmpls", Context.MODE_PRIVATE))
    }
}

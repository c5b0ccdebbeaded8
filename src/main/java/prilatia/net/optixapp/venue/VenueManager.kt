/*
 * Interface for the current venue's state: its id and whether one is set, its stored logo Uri, its
 * network flag and two checks on the venue's kind.
 */
package prilatia.net.optixapp.venue

import android.net.Uri

interface VenueManager {
    @Throws(IllegalStateException::class)
    fun getVenueId(): Int

    fun setVenueId(id: Int)

    fun isVenueSelected(): Boolean

    fun isOptixShowcase(): Boolean

    fun isOptixContainer(): Boolean

    fun setVenueLogoImageDirectoryUri(uri: Uri)

    fun getVenueLogoImageDirectoryUri(): Uri

    fun isNetwork(): Boolean

    fun setNetwork(isNetwork: Boolean)
}

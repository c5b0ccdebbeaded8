/*
 * Decides which venue id the app works with, from the build's application id and venue id plus
 * values kept in the given SharedPreferences. getVenueId is the core method. The other members
 * either store its inputs, the organization id and the network flag, or key their own data by its
 * result, as the logo URI does. Setting the network flag changes how getVenueId resolves.
 */
package prilatia.net.optixapp.venue

import android.content.SharedPreferences
import android.net.Uri

import androidx.core.content.edit

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.utilities.setBoolean
import prilatia.net.optixapp.utilities.setInt
import prilatia.net.optixapp.utilities.setString

class VenueManagerImpl(private val prefs: SharedPreferences) : VenueManager {

    /**
     * Fallback id for the showcase build when no organization id is stored.
     */
    private val SHOWCASE_ID = 11857
    private val CONTAINER_QA = 6406
    /**
     * Sentinel for a missing stored id, so a stored value of Int.MIN_VALUE is treated as unset.
     */
    private val NO_ID = Int.MIN_VALUE

    @Throws(IllegalStateException::class)
    override fun getVenueId(): Int {
        if (isOptixShowcase()) {
            val id = prefs.getInt("optix_organization_id", NO_ID)
            return if (id == NO_ID) {
                SHOWCASE_ID
            } else {
                id
            }
        } else if (isOptixContainer() || isNetwork()) {
            val id = prefs.getInt("optix_organization_id", NO_ID)
            if (id == NO_ID) {
                // Network mode falls back to the app's own venue instead of failing; container
                // builds without a stored id throw.
                if(isNetwork()) {
                    return BuildConfig.VENUE_ID
                }
                throw IllegalStateException("No Optix organization ID found. App is not set up yet! You must set the ID first before using it.")
            } else {
                return id
            }
        } else {
            // Any other build always uses its own venue and ignores the stored id.
            return BuildConfig.VENUE_ID
        }
    }

    override fun setVenueId(id: Int) {
        // The stored id affects getVenueId only in showcase, container or network mode.
        prefs.edit { setInt("optix_organization_id" to id) }
    }

    /**
     * Turns the exception from getVenueId into false. Builds outside container mode never throw,
     * so they always count as selected.
     */
    override fun isVenueSelected(): Boolean {
        return try {
            getVenueId()
            true
        } catch(e: IllegalStateException) {
            false
        }
    }

    override fun isOptixShowcase(): Boolean {
        // Compares the build's application id, so the result is fixed for this build; here it is
        // false.
        return BuildConfig.APPLICATION_ID == "prilatia.net.optixapp.demo"
    }

    override fun isOptixContainer(): Boolean {
        if(BuildConfig.APPLICATION_ID == "prilatia.net.optixapp.optix") {
            return true
        } else if (BuildConfig.APPLICATION_ID == "prilatia.net.optixapp.container" && BuildConfig.VENUE_ID == CONTAINER_QA) {
            return true
        }
        return false
    }

    override fun setVenueLogoImageDirectoryUri(uri: Uri) {
        // The key embeds the current venue id, for example optix_organization_logo_42, so each
        // venue keeps its own logo. When no id can be resolved this throws, unlike the getter.
        prefs.edit { setString(("optix_organization_logo_${getVenueId()}") to uri.toString()) }
    }

    override fun getVenueLogoImageDirectoryUri(): Uri {
        return try {
            // Returns Uri.EMPTY both when nothing is stored for this venue and when no venue id
            // can be resolved.
            val uriStr = prefs.getString("optix_organization_logo_${getVenueId()}", null)
            if (uriStr == null) Uri.EMPTY else Uri.parse(uriStr)
        } catch (e: IllegalStateException) {
            Uri.EMPTY
        }
    }

    override fun isNetwork(): Boolean {
        return prefs.getBoolean("is_network", false)
    }

    override fun setNetwork(isNetwork: Boolean) {
        // Turning this on in a non-container build makes getVenueId prefer the stored organization
        // id, falling back to BuildConfig.VENUE_ID.
        prefs.edit { setBoolean("is_network" to isNetwork) }
    }
}

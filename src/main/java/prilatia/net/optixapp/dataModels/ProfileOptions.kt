package prilatia.net.optixapp.dataModels

import android.content.Context
import androidx.annotation.StringRes
import org.json.JSONObject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.PropertyItem
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.dataModels.Property.Companion.PropertyInputType

/** One standard profile field as the venue configures it; the flags are 0 or 1. */
class ProfileField(json: JSONObject) {
    val field: String = json.getString("field")
    val isEditable: Int = json.optInt("is_editable", 1)
    val isRequired: Int = json.optInt("is_required")
    val displayProfile: Int = json.optInt("display_profile", 1)
    val displayOnboarding: Int = json.optInt("display_onboarding")
}

/**
 * The venue's profile field settings, in the order the venue lists them. Specialities stores them
 * and the companion reads them back to build the profile rows.
 */
class ProfileOptions(json: JSONObject) {
    val profileFields: List<ProfileField> = json.getJSONArray("response").let { fields ->
        (0 until fields.length()).map { ProfileField(fields.getJSONObject(it)) }
    }

    companion object {
        /** Declared in the default row order; value is the id a row carries. */
        enum class ProfileItemType(val value: Int, val field: String, @StringRes val title: Int) {
            IMAGE(1, "image", 0),
            PHONE(2, "phone", R.string.profileOptionPhone),
            CITY(3, "city", R.string.profileOptionCity),
            COMPANY(4, "company", R.string.profileOptionCompany),
            POSITION(5, "title", R.string.profileOptionPosition),
            DESCRIPTION(6, "bio", R.string.profileOptionDescription),
            LINKEDIN(7, "linkedin", R.string.profileOptionConnectLinkedIn),
            HOME_LOCATION(8, "home_location", R.string.profileOptionHomeLocation),
            SKILLS(9, "skills", R.string.profileOptionSkills);

            companion object {
                fun fromInt(value: Int): ProfileItemType = values().first { it.value == value }
            }
        }

        /** -1 when the venue has not set the value. */
        private fun setting(context: Context, type: ProfileItemType, key: String) =
                Specialities.with(context).getSpecialityInt("profile.${type.field}.$key")

        private fun title(context: Context, type: ProfileItemType) =
                context.getString(type.title) + if (isFieldRequired(context, type)) " *" else ""

        private fun isEditable(context: Context, type: ProfileItemType, onboarding: Boolean) =
                onboarding || setting(context, type, "is_editable") != 0

        /**
         * Members who are not active yet, like onboarding, see the onboarding selection; a field the
         * venue has not configured gets [defaultValue].
         */
        fun displayField(context: Context, type: ProfileItemType, defaultValue: Boolean, onboarding: Boolean, memberStatus: Int): Boolean {
            val key = if (onboarding || memberStatus != Member.ACTIVE_MEMBER) "display_onboarding" else "display_profile"
            return when (val display = setting(context, type, key)) {
                -1 -> defaultValue
                else -> display == 1
            }
        }

        fun isFieldRequired(context: Context, type: ProfileItemType): Boolean = setting(context, type, "is_required") == 1

        /** Required rows get " *" after their title, which the footer explains. */
        fun getUserPropertyItem(context: Context, userDetail: UserDetail, type: ProfileItemType, onboarding: Boolean): PropertyItem {
            val required = isFieldRequired(context, type)
            val title = title(context, type)
            val editable = isEditable(context, type, onboarding)
            if (type == ProfileItemType.HOME_LOCATION) {
                val options = APIVenueService.venueLocations.orEmpty().map { PropertyOption(it.locationId, it.name) }
                val selected = options.indexOfFirst { it.propertyOptionId == userDetail.homeLocationId }
                return PropertyItem(type.value, title, context.getString(R.string.profileOptionHomeLocationDescription),
                        options.getOrNull(selected)?.value, required, editable, PropertyInputType.SELECT, options,
                        listOfNotNull(selected.takeIf { it >= 0 }))
            }
            val value = when (type) {
                ProfileItemType.PHONE -> userDetail.phone
                ProfileItemType.CITY -> userDetail.city
                ProfileItemType.COMPANY -> userDetail.company
                ProfileItemType.POSITION -> userDetail.title
                ProfileItemType.DESCRIPTION -> userDetail.bio
                ProfileItemType.LINKEDIN -> userDetail.linkedin
                else -> null
            }
            return PropertyItem(type.value, title, null, value, required, editable)
        }

        /**
         * The rows of the standard fields the member sees, in the venue's order; skills become a
         * multi-option row. [requiredOnly] and [editableOnly] narrow the list further.
         */
        fun addUserPropertyItems(context: Context, userDetail: UserDetail, onboarding: Boolean, defaultDisplay: Boolean,
                                 requiredOnly: Boolean, editableOnly: Boolean, memberStatus: Int): List<Any> {
            return ProfileItemType.values()
                    .filter { it.title != 0 && displayField(context, it, defaultDisplay, onboarding, memberStatus) }
                    .filter { (!requiredOnly || isFieldRequired(context, it)) && (!editableOnly || isEditable(context, it, onboarding)) }
                    .sortedBy { setting(context, it, "order_number").takeIf { order -> order >= 0 } ?: (100 + it.ordinal) }
                    .map {
                        if (it == ProfileItemType.SKILLS) {
                            MultiOptionItem(title(context, it), ArrayList(userDetail.skillsAsList), isEditable(context, it, onboarding))
                        } else {
                            getUserPropertyItem(context, userDetail, it, onboarding)
                        }
                    }
        }
    }
}

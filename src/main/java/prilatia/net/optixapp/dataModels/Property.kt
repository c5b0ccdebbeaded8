/*
 * Models venue-defined profile properties read from JSON. Groups hold properties, and each
 * property holds its options and the member's chosen values as PropertyOption objects. Getters
 * turn these into what input widgets need: option labels, selected indexes, Android input types
 * and a parsed date. The list extension at the end finds the property that an open dialog belongs
 * to.
 */
package prilatia.net.optixapp.dataModels

import android.app.DialogFragment
import android.content.Context
import android.text.InputType
import org.json.JSONArray
import org.json.JSONObject
import prilatia.net.optixapp.adapters.CustomPropertyItem
import prilatia.net.optixapp.adapters.HeaderItem
import prilatia.net.optixapp.fragments.Dialogs.DIALOG_TITLE
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PropertyOption(val propertyOptionId: Int, val value: String)

/**
 * A missing array gives no options. An option without a value throws, while a missing id becomes
 * 0.
 */
private fun JSONArray?.toOptions(): List<PropertyOption> = if (this == null) emptyList() else (0 until length()).map {
    val option = getJSONObject(it)
    PropertyOption(option.optInt("property_option_id"), option.getString("value"))
}

class PropertyGroup(json: JSONObject) {
    val name: String = json.getString("name")
    /**
     * When the group has no properties array, this is null rather than an empty list.
     */
    val properties: List<Property>? = json.optJSONArray("properties")?.let { properties ->
        (0 until properties.length()).map { Property(properties.getJSONObject(it)) }
    }

    fun createHeaderItem(): Any = HeaderItem(name)
}

/** A venue-defined profile field with the member's values; dates are stored as yyyy-MM-dd. */
class Property(json: JSONObject) {
    val propertyId: Int = json.getInt("property_id")
    val label: String = json.getString("label")
    /**
     * A missing or empty description becomes null.
     */
    val description: String? = json.optString("description").ifEmpty { null }
    val placeholder: String = json.optString("placeholder")
    /**
     * An unknown input type falls back to TEXT instead of failing.
     */
    val inputType: PropertyInputType = PropertyInputType.fromKey(json.getString("input_type"))
    val isRequired: Boolean = json.optInt("is_required") == 1
    /** A regular expression a text value has to match, if any. */
    val rules: String? = json.optString("rules").ifEmpty { null }
    private val displayProfile = json.optInt("display_profile", 1) == 1
    private val displayOnboarding = json.optInt("display_onboarding") == 1
    /**
     * These are all the choices the field offers, while values holds only the ones the member
     * picked.
     */
    private val options = json.optJSONArray("options").toOptions()
    val values: List<PropertyOption> = json.optJSONArray("values").toOptions()

    val optionList: List<String> get() = options.map { it.value }
    /**
     * The match is by option text, not by id. The result is -1 when there is no value or when the
     * first value's text is not among the options.
     */
    val selectedValueIndex: Int get() = optionList.indexOf(values.firstOrNull()?.value)
    val singleLineMode: Boolean get() = inputType != PropertyInputType.TEXTAREA
    val textInputType: Int
        get() = when (inputType) {
            PropertyInputType.NUMBER -> InputType.TYPE_CLASS_NUMBER
            PropertyInputType.TEXTAREA -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            else -> InputType.TYPE_CLASS_TEXT
        }

    /**
     * Values whose text matches no option are dropped, so the result can be shorter than values.
     */
    fun getSelectedValueIndexes(): List<Int> = values.map { optionList.indexOf(it.value) }.filter { it >= 0 }

    /** The stored date, or today when there is none. */
    fun getSelectedDate(context: Context): Calendar {
        val date = Calendar.getInstance(context.resources.configuration.locales[0])
        // Only the first value is read. A value that does not parse as yyyy-MM-dd is ignored, and
        // today's date stays. Parsing with the US locale keeps the date format fixed whatever the
        // device locale is.
        values.firstOrNull()?.let { runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it.value) }.getOrNull() }
                ?.let { date.time = it }
        return date
    }

    /**
     * Onboarding uses the display_onboarding flag, which defaults to hidden; the profile uses
     * display_profile, which defaults to shown.
     */
    fun showMemberProperty(onboarding: Boolean): Boolean = if (onboarding) displayOnboarding else displayProfile

    fun createCustomPropertyItem(): Any = CustomPropertyItem(this)

    companion object {
        enum class PropertyInputType(val key: String) {
            TEXT("text"), TEXTAREA("textarea"), NUMBER("number"), SELECT("select"), MULTIPLE("multiple"), DATE("date");

            companion object {
                /**
                 * Any key that matches no constant gives TEXT.
                 */
                fun fromKey(key: String) = values().firstOrNull { it.key == key } ?: TEXT
            }
        }
    }
}

/** The property a dialog was opened for: same id and the dialog titled with its label. */
fun List<PropertyGroup>.getSelectedProperty(dialog: DialogFragment, id: Int): Property? =
        flatMap { it.properties.orEmpty() }
                .firstOrNull { it.propertyId == id && it.label == dialog.arguments?.getString(DIALOG_TITLE) }

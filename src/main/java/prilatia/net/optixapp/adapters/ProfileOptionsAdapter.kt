/*
 * Maps a mixed list of profile rows onto one row view that has a title and an optional value line.
 * Each item class yields a title, a value and an editable flag. Headers are bold, and headers and
 * footers have no value. Only editable rows respond to taps, reporting their current position to
 * ProfileOptionEvents.
 */
package prilatia.net.optixapp.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.Property
import prilatia.net.optixapp.dataModels.Property.Companion.PropertyInputType
import prilatia.net.optixapp.dataModels.PropertyOption

/** A standard profile field row; [id] is its ProfileItemType value. */
class PropertyItem(
        val id: Int,
        val title: String,
        val subtitle: String?,
        val selectedValuesAsString: String?,
        val isRequired: Boolean,
        val isEditable: Boolean,
        val inputType: PropertyInputType = PropertyInputType.TEXT,
        val propertyOptions: List<PropertyOption> = emptyList(),
        val selectedOptions: List<Int> = emptyList()) {
    val optionsAsStringArray: List<String> get() = propertyOptions.map { it.value }
}

/**
 * Always editable. Required properties get " *" after the label, and the placeholder is shown when
 * there are no values.
 */
class CustomPropertyItem(val property: Property)

class MultiOptionItem(val title: String, val subOptionsArray: ArrayList<String>, val isEditable: Boolean)

class HeaderItem(val title: String)

class FooterItem(val text: String)

/** Lists profile rows; tapping an editable one reports its title and position. */
class ProfileOptionsAdapter(private val events: ProfileOptionEvents, private val items: List<Any>) :
        RecyclerView.Adapter<ProfileOptionsAdapter.Row>() {

    interface ProfileOptionEvents {
        fun onOptionItemClicked(title: String, position: Int)
        fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem)
    }

    /** Set while the member has edited skills that are not shown yet; their row is then bold. */
    var skillsEditted = false

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.rowTitle)!!
        val value: TextView = view.findViewById(R.id.rowValue)!!
    }

    fun getItemAt(position: Int): Any? = items.getOrNull(position)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_option, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        // For example, a required custom property "Phone" with no values and placeholder "Add"
        // gives title "Phone *" and value "Add". Any item not matched earlier is cast to
        // FooterItem, which throws for other classes.
        val (title, value, editable) = when (item) {
            is PropertyItem -> Triple(item.title, item.selectedValuesAsString, item.isEditable)
            is CustomPropertyItem -> Triple(item.property.label + if (item.property.isRequired) " *" else "",
                    item.property.values.joinToString(", ") { it.value }.ifEmpty { item.property.placeholder }, true)
            is MultiOptionItem -> Triple(item.title, item.subOptionsArray.joinToString(", "), item.isEditable)
            is HeaderItem -> Triple(item.title, null, false)
            else -> Triple((item as FooterItem).text, null, false)
        }
        holder.title.text = title
        // Typefaces are set on every bind because views are recycled; otherwise a reused header
        // view would keep its bold title.
        holder.title.setTypeface(null, if (item is HeaderItem) Typeface.BOLD else Typeface.NORMAL)
        holder.value.text = value
        // Only null hides the value line; an empty string still shows it.
        holder.value.visibility = if (value == null) View.GONE else View.VISIBLE
        // A change to skillsEditted shows only after rows are bound again.
        holder.value.setTypeface(null, if (item is MultiOptionItem && skillsEditted) Typeface.BOLD else Typeface.NORMAL)
        // The position is read at click time, so it follows later item moves. Non-editable rows
        // get null so that a recycled view drops an old listener.
        holder.itemView.setOnClickListener(if (editable) View.OnClickListener { events.onOptionItemClicked(title, holder.adapterPosition) } else null)
    }
}

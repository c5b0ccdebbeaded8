/*
 * Edits a list of text entries and returns it to the caller. The chips field is filled from the
 * "chips" extra and is the same list the ArrayAdapter wraps, so adding or removing through the
 * adapter changes it and refreshes the view. Save sends that list back with RESULT_OK and closes
 * the screen.
 */
package prilatia.net.optixapp.activities.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity

/**
 * Edits a list of chips (for type SKILLS, the member's skills): a typed chip is added, a tapped
 * one removed, and Save returns the list as "saved_chips".
 */
class FlexSearchActivity : GenericActivity() {

    companion object {
        const val REQUEST_CODE = 5771
        const val SKILLS = 1

        @JvmStatic
        fun getStartingIntent(context: Context, chips: ArrayList<String>, type: Int): Intent =
            Intent(context, FlexSearchActivity::class.java).putStringArrayListExtra("chips", chips).putExtra("type", type)
    }

    private val chips = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flex_search)
        // A missing type extra counts as SKILLS, and any other value gets the general title.
        setupDefaultToolbar(if (intent.getIntExtra("type", SKILLS) == SKILLS) R.string.flex_search_skills_title else R.string.flex_search_title)
        chips.addAll(intent.getStringArrayListExtra("chips") ?: arrayListOf())

        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, chips)
        val list = findViewById<ListView>(R.id.chipsListView)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> adapter.remove(chips[position]) }

        val input = findViewById<EditText>(R.id.chipEditText)!!
        findViewById<Button>(R.id.addChipButton)!!.setOnClickListener {
            val chip = input.text.toString().trim()
            // Input is trimmed and blank or exact duplicates are dropped. The check is case
            // sensitive, so "Java" and "java" can both be added.
            if (chip.isNotEmpty() && !chips.contains(chip)) adapter.add(chip)
            // The field is cleared even when the entry was rejected.
            input.text.clear()
        }
        findViewById<Button>(R.id.saveChipsButton)!!.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("saved_chips", chips))
            finish()
        }
    }
}

/*
 * Dialog fragments and the functions that open them, passing every setting through the fragment's
 * argument Bundle under the keys below. The private show helper adds the title and id and uses the
 * title as the fragment tag. Each create function fills the remaining keys. Each fragment reads
 * its keys in onCreateDialog and reports results by casting its activity to its callback
 * interface, so the hosting activity must implement that interface. onPositive replaces the OK
 * button's default close, which lets a dialog refuse a value or stay open until the caller closes
 * it.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import prilatia.net.optixapp.R

/**
 * This is the only key visible outside this file.
 */
const val DIALOG_TITLE = "title"
private const val MESSAGE = "message"
private const val ID = "id"
private const val TEXT = "text"
private const val ALLOW_EMPTY = "allow_empty"
private const val IS_PLACEHOLDER = "is_placeholder"
private const val INPUT_TYPE = "input_type"
private const val SINGLE_LINE = "single_line"
private const val RULES = "rules"
/**
 * Only the custom-property text dialog sets this key. When it is absent, getBoolean gives false
 * and the dialog closes after returning its text.
 */
private const val KEEP_OPEN = "keep_open"
private const val OPTIONS = "options"
private const val SELECTED = "selected"

/** Title with the description below it, for list dialogs, which cannot show a message. */
private fun Activity.listTitle(title: String?, description: String?) = TextView(this).apply {
    // listOfNotNull drops a missing description: ("Size", null) gives "Size", and ("Size", "Pick
    // one") gives "Size\nPick one".
    text = listOfNotNull(title, description).joinToString("\n")
    textSize = 18f
    // The padding is in pixels.
    setPadding(48, 36, 48, 12)
}

/** The positive button runs [onPositive] instead of closing the dialog. */
private fun AlertDialog.onPositive(onPositive: () -> Unit) = apply {
    // The button exists only once the dialog is shown, so the listener is set in the show
    // listener. Setting it replaces the builder's handler, which would close the dialog.
    setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onPositive() } }
}

/**
 * A free-text dialog. A value that is empty when not allowed, or breaks the rules, is refused on
 * the spot. Plain dialogs close on return; custom property dialogs stay open until the value is
 * saved, so a refused value can be corrected.
 */
class TextInputDialogFragment : DialogFragment() {
    interface TextInputDialogInterface {
        fun dismissDialog(dialog: DialogFragment?)
        fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val input = EditText(activity)
        input.id = android.R.id.input
        // getInt gives 0 for a missing key, but every create function sets the input type.
        input.inputType = args.getInt(INPUT_TYPE)
        input.isSingleLine = args.getBoolean(SINGLE_LINE)
        // As a placeholder, the text is only a hint, so the field starts empty. Confirming without
        // typing then returns "" and depends on ALLOW_EMPTY.
        if (args.getBoolean(IS_PLACEHOLDER)) input.hint = args.getString(TEXT) else input.setText(args.getString(TEXT))
        return AlertDialog.Builder(activity).setTitle(args.getString(DIALOG_TITLE)).setMessage(args.getString(MESSAGE))
                .setView(input).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null)
                .create().onPositive {
                    // Trimming first makes whitespace-only input count as empty.
                    val text = input.text.toString().trim()
                    val rules = args.getString(RULES)
                    // Empty input is tested before the rules. matches needs the whole text to
                    // match, so rules "[0-9]+" refuses "12a". Empty text skips the rules check
                    // when empty is allowed. Plain dialogs never set rules, so for them rules is
                    // null.
                    if (text.isEmpty() && !args.getBoolean(ALLOW_EMPTY)) {
                        input.error = getString(R.string.profileDialogValueRequired)
                    } else if (rules != null && text.isNotEmpty() && !Regex(rules).matches(text)) {
                        input.error = getString(R.string.profileDialogValueInvalid)
                    } else {
                        (activity as TextInputDialogInterface).onReturnText(this, args.getInt(ID), text)
                        // A KEEP_OPEN dialog stays up after returning its text, and closing it is
                        // left to the caller.
                        if (!args.getBoolean(KEEP_OPEN)) dismiss()
                    }
                }
    }
}

/** Picking an option returns it; the dialog stays open until the choice is saved. */
class RadioListDialogFragment : DialogFragment() {
    interface RadioListDialogInterface {
        fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String, index: Int, fragmentId: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        // OPTIONS is required, and the dialog throws without it.
        val options = args.getStringArrayList(OPTIONS)!!
        // A tap on an option reports it at once, with no OK button, and the dialog stays open.
        // createRadioListDialog always sets SELECTED, which chooses the checked row.
        return AlertDialog.Builder(activity).setCustomTitle(activity.listTitle(args.getString(DIALOG_TITLE), args.getString(MESSAGE)))
                .setSingleChoiceItems(options.toTypedArray(), args.getInt(SELECTED)) { _, which ->
                    (activity as RadioListDialogInterface).onReturnSingleSelection(this, options[which], which, args.getInt(ID))
                }
                .setNegativeButton(android.R.string.cancel, null).create()
    }
}

/** Several options confirmed with OK; the dialog stays open until the choice is saved. */
class SelectionListDialogFragment : DialogFragment() {
    interface SelectionListDialogInterface {
        fun onReturnSelection(dialog: SelectionListDialogFragment, selectedString: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val options = args.getStringArrayList(OPTIONS)!!
        // The saved selection becomes one flag per option: 3 options with SELECTED [0, 2] give
        // [true, false, true]. Indexes outside the options are ignored.
        val checked = BooleanArray(options.size) { it in args.getIntegerArrayList(SELECTED)!! }
        // The multi-choice listener keeps checked in step with each tap, and OK reads only
        // checked.
        return AlertDialog.Builder(activity).setCustomTitle(activity.listTitle(args.getString(DIALOG_TITLE), args.getString(MESSAGE)))
                .setMultiChoiceItems(options.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null)
                .create().onPositive {
                    // The flags become indexes: [true, false, true] gives [0, 2], and the callback
                    // receives options[0] and options[2] with them.
                    val indexes = options.indices.filterTo(ArrayList()) { checked[it] }
                    if (indexes.isEmpty() && !args.getBoolean(ALLOW_EMPTY)) {
                        // The dialog has no text field to hold an error, so a toast reports it and
                        // the dialog stays open.
                        Toast.makeText(activity, R.string.profileDialogValueRequired, Toast.LENGTH_LONG).show()
                    } else {
                        (activity as SelectionListDialogInterface).onReturnSelection(this, indexes.mapTo(ArrayList()) { options[it] }, indexes, args.getInt(ID))
                    }
                }
    }
}

/** A date picker that remembers which custom property it edits. */
class CustomDatePickerDialog(context: Context, listener: DatePickerDialog.OnDateSetListener, themeResId: Int,
                             year: Int, month: Int, dayOfMonth: Int, val label: String, val dialogId: Int) :
        DatePickerDialog(context, themeResId, listener, year, month, dayOfMonth) {
    init {
        // The label doubles as the picker's title, and dialogId travels with it to the listener.
        setTitle(label)
    }
}

private fun FragmentManager.show(dialog: DialogFragment, title: String, id: Int, args: Bundle) {
    args.putString(DIALOG_TITLE, title)
    args.putInt(ID, id)
    dialog.arguments = args
    // The title is the fragment tag, so two open dialogs with the same title share a tag.
    dialog.show(this, title)
}

fun FragmentManager.createTextInputDialog(title: String, message: String, text: String?, dialogType: Int, allowEmpty: Boolean,
                                          valueIsPlaceholder: Boolean = false, inputType: Int = InputType.TYPE_CLASS_TEXT) =
        show(TextInputDialogFragment(), title, dialogType, Bundle().apply {
            putString(MESSAGE, message)
            putString(TEXT, text)
            putBoolean(ALLOW_EMPTY, allowEmpty)
            putBoolean(IS_PLACEHOLDER, valueIsPlaceholder)
            putInt(INPUT_TYPE, inputType)
            // The plain text dialog is always single-line and closes once a value is accepted.
            putBoolean(SINGLE_LINE, true)
        })

fun createCustomPropertyTextInputDialog(fm: FragmentManager, title: String, description: String?, value: String, id: Int, allowEmpty: Boolean,
                                        valueIsPlaceholder: Boolean, textInputType: Int, singleLineMode: Boolean, rules: String?) =
        fm.show(TextInputDialogFragment(), title, id, Bundle().apply {
            putString(MESSAGE, description)
            putString(TEXT, value)
            putBoolean(ALLOW_EMPTY, allowEmpty)
            putBoolean(IS_PLACEHOLDER, valueIsPlaceholder)
            putInt(INPUT_TYPE, textInputType)
            putBoolean(SINGLE_LINE, singleLineMode)
            putString(RULES, rules)
            // This keeps the dialog open after a value is returned, so the caller can refuse it
            // and the user can correct it.
            putBoolean(KEEP_OPEN, true)
        })

fun createRadioListDialog(fm: FragmentManager, title: String, description: String?, options: List<String>, selectedIndex: Int, id: Int) =
        fm.show(RadioListDialogFragment(), title, id, Bundle().apply {
            putString(MESSAGE, description)
            putStringArrayList(OPTIONS, ArrayList(options))
            // This index decides which option starts checked.
            putInt(SELECTED, selectedIndex)
        })

fun createSelectionListDialog(fm: FragmentManager, title: String, description: String?, options: List<String>, selectedIndexes: List<Int>,
                              id: Int, allowEmpty: Boolean) =
        fm.show(SelectionListDialogFragment(), title, id, Bundle().apply {
            putString(MESSAGE, description)
            putStringArrayList(OPTIONS, ArrayList(options))
            putIntegerArrayList(SELECTED, ArrayList(selectedIndexes))
            // When allowEmpty is false, OK with nothing ticked is refused with a toast.
            putBoolean(ALLOW_EMPTY, allowEmpty)
        })

/*
 * Editor setters that take a key-value Pair, and an int read from a Bundle that may be null.
 */
package prilatia.net.optixapp.utilities

import android.content.SharedPreferences
import android.os.Bundle

/**
 * A null value removes the key, as putString does with null.
 */
fun SharedPreferences.Editor.setString(pair: Pair<String, String?>) {
    putString(pair.first, pair.second)
}

fun SharedPreferences.Editor.setInt(pair: Pair<String, Int>) {
    putInt(pair.first, pair.second)
}

fun SharedPreferences.Editor.setBoolean(pair: Pair<String, Boolean>) {
    putBoolean(pair.first, pair.second)
}

/**
 * A null Bundle gives the default without a lookup.
 */
fun Bundle?.getIntOr(key: String, default: Int): Int = this?.getInt(key, default) ?: default

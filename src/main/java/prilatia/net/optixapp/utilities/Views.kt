/*
 * Finds a TextView by id under a parent, throwing when absent.
 */
package prilatia.net.optixapp.utilities

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes

fun findTextView(parent: View, @IdRes id: Int): TextView = parent.findViewById(id)!!

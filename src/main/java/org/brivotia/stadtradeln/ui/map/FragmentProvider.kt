/*
 * Wraps a fixed fragment as a function that always returns that same fragment.
 */
package org.brivotia.stadtradeln.ui.map

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}

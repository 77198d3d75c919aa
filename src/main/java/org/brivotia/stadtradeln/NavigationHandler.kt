/*
 * Lets a screen ask its host to show one of three pages without knowing the host's class.
 */
package org.brivotia.stadtradeln

/**
 * Implemented by the activity that hosts the profile page, so other screens can open its pages.
 */
interface NavigationHandler {
    fun openProfileFragment()
    fun openProfileCo2ComparisonFragment()
    fun openRadarReportsFragment()
}

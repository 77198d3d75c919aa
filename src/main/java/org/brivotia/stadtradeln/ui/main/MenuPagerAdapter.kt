/*
 * Builds the bottom navigation's pages from its menu, so the pager's page count and order follow
 * the menu items. createFragment chooses by item id. Map and tracks get their fragments with a
 * fixed number. Results and chat get a web view with a URL resource and the user name. Any other
 * id gets the profile page. getPosition looks the other way, and first() throws
 * NoSuchElementException for an id that is not in the menu.
 */
package org.brivotia.stadtradeln.ui.main

import android.view.Menu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.ui.map.MapFragment
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.tracks.TrackFragment
import org.brivotia.stadtradeln.ui.webview.WebViewFragment

/**
 * One page per item of the bottom navigation menu, in the menu's order.
 */
class MenuPagerAdapter(private val menu: Menu, activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = menu.size()

    override fun createFragment(position: Int): Fragment {
        // The web pages are shown for the first logged-in user; with none the user name is empty.
        val username = SrPreferences.getLoggedInUsers().firstOrNull() ?: ""
        // A fragment is made anew each time the pager asks, and the user name is read at that
        // moment.
        return when (menu.getItem(position).itemId) {
            R.id.map -> MapFragment.newInstance(0)
            R.id.tracks -> TrackFragment.newInstance(1)
            R.id.results -> WebViewFragment.newInstance(R.string.url_results, username, false)
            R.id.chat -> WebViewFragment.newInstance(R.string.url_chat, username, false)
            else -> ProfileFragment.newInstance()
        }
    }

    /**
     * Page position of the menu item [itemId].
     */
    fun getPosition(itemId: Int): Int = (0 until menu.size()).first { menu.getItem(it).itemId == itemId }
}

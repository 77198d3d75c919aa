/*
 * Feeds a ViewPager2 with one page, a new logo fragment.
 */
package org.brivotia.stadtradeln.ui.startup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import org.brivotia.stadtradeln.ui.startup.logo.StartupLogoFragment

/**
 * The startup screen's single page, the logo.
 */
class StartupPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 1

    /**
     * position is ignored; with a count of 1 the pager asks only for position 0, which is
     * INDEX_LOGO.
     */
    override fun createFragment(position: Int): Fragment = StartupLogoFragment.newInstance()

    companion object {
        const val INDEX_LOGO = 0
    }
}

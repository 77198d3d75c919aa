/*
 * Creating one instance does all the wiring, because init sets the pager's adapter and registers
 * itself on the navigation view. A selection is turned into a page index by
 * MenuPagerAdapter.getPosition. Returning true tells the navigation view to mark the tapped item
 * as selected.
 */
package org.brivotia.stadtradeln.ui.main

import android.view.MenuItem
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

/**
 * Joins the bottom navigation to the pager: the pager gets the pages of [pagerAdapter], and the
 * selected item's page is shown without the page scroll animation.
 */
class BottomNavInteractionHandler(
    private val viewPager: ViewPager2,
    navView: BottomNavigationView,
    private val pagerAdapter: MenuPagerAdapter
) : NavigationBarView.OnItemSelectedListener {

    init {
        viewPager.adapter = pagerAdapter
        navView.setOnItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        viewPager.setCurrentItem(pagerAdapter.getPosition(item.itemId), false)
        return true
    }
}

package com.jalrivio.pro.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per fragment, titled by the title at the same index (the TabLayout reads it). Both
 * lists are the caller's own instances: pages appended to them show after notifyDataSetChanged.
 */
class DrawerContentAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}

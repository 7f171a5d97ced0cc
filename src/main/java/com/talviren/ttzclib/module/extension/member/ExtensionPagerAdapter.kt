package com.talviren.ttzclib.module.extension.member

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** The four promotion tabs: direct members, team members, today's bets, this month's bets. */
class ExtensionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Positions 0 and 1 give list types 1 and 2. Positions 2 and 3 give periods 1 and 2. getCount
     * must stay 4.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> MemberListFragment.newInstance(1)
        1 -> MemberListFragment.newInstance(2)
        2 -> MemberBettingFragment.newInstance(1)
        else -> MemberBettingFragment.newInstance(2)
    }

    override fun getCount() = 4
}

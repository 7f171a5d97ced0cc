package com.talviren.ssczlib.module.game.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup
import com.talviren.ssczlib.entity.HomeRankResponse
import com.talviren.ssczlib.module.game.fragment.RankFragment

/**
 * From three categories on, pages repeat them without end, every position taken modulo the size;
 * with fewer, each category is one page.
 */
class GamePagerAdapter(
    fm: FragmentManager,
    private val categories: List<ArrayList<HomeRankResponse.RanksBean>>
) : FragmentPagerAdapter(fm) {

    private val fragments = SparseArray<Fragment>()

    override fun getItem(position: Int): Fragment? {

        // One RankFragment is cached per category, e.g. with 3 categories position 7 maps to index
        // 1.
        var fragment = fragments.get(position % (categories.size))
        if (fragment == null) {
            fragment = RankFragment.newInstance(categories[position % categories.size])
            fragments.put(position % (categories.size), fragment)
        }
        return fragment
    }

    override fun getCount(): Int {
        // A huge count lets the pager scroll on in both directions. Under three categories the
        // three live pages would wrap to one fragment, so the pages stop at the last category.
        return if (categories.size < 3) categories.size else Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Passes the wrapped index so the FragmentManager reuses one fragment per category.
        return super.instantiateItem(container, position % (categories.size))
    }
}

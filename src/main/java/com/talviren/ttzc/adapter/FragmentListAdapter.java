/*
 * Hands a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter, using each
 * position as a direct index into the list.
 */
package com.talviren.ttzc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

    /**
     * Stored by reference, so later changes to the list change getCount and getItem, and the
     * adapter must then be notified.
     */
    List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {

        super(fragmentManager);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);

    }

    @Override
    public int getCount() {

        return fragments.size();

    }

}

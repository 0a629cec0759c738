/*
 * Supplies a ViewPager's pages and tab titles from two lists filled by addFragment.
 */
package com.teldaria.national.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are kept in parallel lists. addFragment appends to both, so index i always
 * pairs a fragment with its title.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final String TAG = TabsPagerAdapter.class.getSimpleName();

    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only for a page it hasn't already added to the
     * FragmentManager. Later changes to the list therefore don't replace a page that is already
     * shown.
     */
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Pages added after the adapter is attached to a pager only appear after notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Safe to index with the same position as getItem only while the lists grow together
        // through addFragment.
        return titles.get(position);
    }


}

/*
 * Supplies the music tabs to a ViewPager. Position 0 builds an AlbumsFragment and position 1 an
 * AllTracksFragment, while the page count and titles come from the caller.
 */
package com.garnerel.nationalsongs.music_player.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garnerel.nationalsongs.music_player.AlbumsFragment;
import com.garnerel.nationalsongs.music_player.AllTracksFragment;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {

    private int tabCount;
    private final List<String> titleList = new ArrayList<String>(tabCount);


    public TabViewPagerAdapter(Context context, FragmentManager supportFragmentManager, int tabs) {
        super(supportFragmentManager);
        tabCount = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields this empty Fragment.
        Fragment fragment = new Fragment();
        switch (position) {
            case 0:
                fragment = new AlbumsFragment();
                break;
            case 1:
                fragment = new AllTracksFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    public void addTitle(String str) {
        titleList.add(str);
    }

    /**
     * Titles are looked up by position, so addTitle must be called once per tab, in tab order,
     * before the pager asks for them.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}

/*
 * Supplies the two profile tab pages and their titles to the ViewPager in ProfileFragment. The
 * page count comes from TAB_TITLES, so the titles and the position mapping in getItem must change
 * together.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendafen.saphira.musicplayer.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class ProfilePagerAdapter extends FragmentPagerAdapter {

    /**
     * Order matches the pages: index 0 is the favorites tab and index 1 the playlist tab.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_favorite, R.string.tab_my_playlist};
    private final Context mContext;

    public ProfilePagerAdapter(Context context, FragmentManager fm) {
        // With this behavior only the visible page is resumed; the other pages stop at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position == 0) {
            // Any position other than 0 gets the playlist tab, so a third title would also map to
            // it.
            return PlaceholderFragment.newInstance(PlaceholderFragment.TAB_FAVORITE);
        } else {
            return PlaceholderFragment.newInstance(PlaceholderFragment.TAB_MY_PLAYLIST);
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Needs a non-null context; ProfileFragment passes its activity.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}

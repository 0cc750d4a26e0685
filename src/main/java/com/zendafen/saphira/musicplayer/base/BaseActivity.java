/*
 * Hosts four bottom-navigation tabs as the pages of a ViewPager, each page a NavFragment with its
 * own toolbar and navigation host. Tapping a bottom item moves the pager, and swiping the pager
 * selects the matching item; both directions go through the position-to-item-id map. A back stack
 * of page indices keeps the root page 0 and at most one later page. A back press goes first to the
 * search page's active query, then to the current tab's own navigation, then to this stack, and
 * only then to the activity's default handling.
 */
package com.zendafen.saphira.musicplayer.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ui.search.SearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BaseActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Tab fragments in page order. The adapter replaces entries with the instances the pager
     * restores, so reads here reach the tabs actually shown.
     */
    private List<NavFragment> fragments = new ArrayList<>();
    /**
     * Page indices for back navigation. Page 0 sits at the bottom, and setItem keeps at most one
     * entry above it.
     */
    private Stack<Integer> backStack = new Stack<>();
    /**
     * Maps page positions 0 to 3 to their bottom navigation item ids. Keys are inserted in
     * ascending order, so indexOfValue on an item id yields its page position; for example, the
     * search item gives 2.
     */
    private SparseIntArray indexToPage = new SparseIntArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        makeTranslucentStatusBar();

        fragments.add(NavFragment.newInstance(R.layout.bottom_nav_dashboard, R.id.toolbar_dashboard, R.id.nav_host_dashboard));
        fragments.add(NavFragment.newInstance(R.layout.bottom_nav_profile, R.id.toolbar_profile, R.id.nav_host_profile));
        fragments.add(NavFragment.newInstance(R.layout.bottom_nav_search, R.id.toolbar_search, R.id.nav_host_search));
        fragments.add(NavFragment.newInstance(R.layout.bottom_nav_chat, R.id.toolbar_notification, R.id.nav_host_notification));

        indexToPage.put(0, R.id.navigation_dashboard);
        indexToPage.put(1, R.id.navigation_profile);
        indexToPage.put(2, R.id.navigation_search);
        indexToPage.put(3, R.id.navigation_chat);

        viewPager = findViewById(R.id.main_pager);
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);
        viewPager.setAdapter(new ViewPagerAdapter());
        // A limit of 4 keeps every tab alive while another is shown, so each tab's inner
        // navigation survives swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int page = indexToPage.get(position);
                // The check skips re-selecting an item that is already selected, for example after
                // a tap on the bottom bar has moved the pager.
                if (bottomNavigationView.getSelectedItemId() != page) {
                    bottomNavigationView.setSelectedItemId(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            int selectPage = indexToPage.indexOfValue(item.getItemId());
            if (viewPager.getCurrentItem() != selectPage) {
                setItem(viewPager, selectPage);
            }
            return true;
        });

        bottomNavigationView.setOnNavigationItemReselectedListener(item -> {
            int selectPage = indexToPage.indexOfValue(item.getItemId());
            // Tapping the item that is already selected resets that tab's navigation to its start
            // screen.
            NavFragment navFragment = fragments.get(selectPage);
            navFragment.popToRoot();
        });

        // Seeds the root page, so back from any other tab returns to page 0 before the activity is
        // left.
        if (backStack.empty()) {
            backStack.push(0);
        }
    }

    /**
     * Switches without animation and records the page. Removing index 1 drops the previous
     * non-root page, so going 0, 2, 3 leaves [0, 3], and returning to 0 leaves [0].
     */
    private void setItem(ViewPager viewPager, int page) {
        viewPager.setCurrentItem(page, false);
        if (backStack.size() > 1) {
            backStack.remove(1); // restrict stack depth to the root, and the current
        }
        if (page != 0) {
            backStack.push(page);
        }
    }

    @Override
    public void onBackPressed() {
        NavFragment navFragment = fragments.get(viewPager.getCurrentItem());
        SearchFragment searchFragment = getSearchFragment(navFragment);

        // An active search on the search tab is cleared first, and the page stays where it is.
        if (searchFragment != null && searchFragment.isSearched()){
            searchFragment.clearSearch();
        } else if (!navFragment.onBackPressed()) {
            // This step is reached only when the tab reports that it did not handle back. With [0,
            // 3], the pop leaves [0] and the pager returns to page 0; with only [0], the activity
            // handles back itself.
            if (backStack.size() > 1) {
                backStack.pop();
                viewPager.setCurrentItem(backStack.peek());
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Looks two levels down, taking the first child fragment at each level, and only on page 2.
     * Any exception along the way, such as an empty list or a different fragment type, gives null.
     */
    private SearchFragment getSearchFragment(Fragment fragment){
        try {
            if (viewPager.getCurrentItem() == 2) return (SearchFragment)
                    fragment.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        } catch (Exception ignored) {}
        return null;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        ViewPagerAdapter() {
            // With this behavior only the page being shown reaches the resumed state.
            super(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        /**
         * After the activity is recreated the pager restores the tabs it already had instead of
         * calling getItem, so the list is pointed at the ones it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NavFragment fragment = (NavFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void makeTranslucentStatusBar() {
        // Lets the content lay out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent status flag so that the transparent status bar color set next
            // takes effect.
            setWindowFlag(this, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes, leaving other flags as they
     * are, then applies the attributes back to the window.
     */
    private void setWindowFlag(Activity activity, final boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}

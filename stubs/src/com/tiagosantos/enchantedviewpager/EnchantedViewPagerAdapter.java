// Stand-in for the EnchantedViewPager library, which the package registry doesn't serve.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Stand-in for EnchantedViewPager's adapter (the library is not served by the package registry).
 * A PagerAdapter over the given list of page items; subclasses build the pages.
 */
public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    private List list;

    public EnchantedViewPagerAdapter(List list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}

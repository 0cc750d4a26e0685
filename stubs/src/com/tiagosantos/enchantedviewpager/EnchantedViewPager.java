// Stand-in for the EnchantedViewPager library, which the package registry doesn't serve.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for EnchantedViewPager (the library is not served by the package registry).
 * A plain ViewPager: this stand-in never scales its pages, so {@link #removeScale()} has
 * nothing to turn off.
 */
public class EnchantedViewPager extends ViewPager {

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the pages at full size (the only size this stand-in shows them at).
     */
    public void removeScale() {
    }
}

// Stand-in for SpinKit's progress view, which the package registry doesn't serve.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for SpinKit's SpinKitView (the library is not served by the package registry).
 * An indeterminate progress bar; the app gives it its animated drawable through
 * {@link ProgressBar#setIndeterminateDrawable}.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

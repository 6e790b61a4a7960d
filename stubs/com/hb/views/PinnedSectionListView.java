/*
 * Stand-in for the pinned-section list view under the package the app imports: a thin subclass of
 * the served de.halfbit PinnedSectionListView (pinned-section-listview 1.0.0), whose adapter
 * interface it extends.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    /** An adapter whose rows of a pinned view type (the section headers) stay at the top. */
    public interface PinnedSectionListAdapter
            extends de.halfbit.pinnedsection.PinnedSectionListView.PinnedSectionListAdapter {
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Part of the stand-in for the swipe-menu list view library (see SwipeMenuListView): the base of
 * an adapter for that list, which asks it whether a row may be swiped.
 */
package com.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    /** Whether the row at position shows its menu when swiped; every row does by default. */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}

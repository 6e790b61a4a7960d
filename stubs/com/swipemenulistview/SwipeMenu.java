/*
 * Part of the stand-in for the swipe-menu list view library (see SwipeMenuListView): the menu of
 * one row, filled by the list's SwipeMenuCreator.
 */
package com.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * The context is ignored here, while the library's menu keeps it and hands it back through
     * getContext.
     */
    SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}

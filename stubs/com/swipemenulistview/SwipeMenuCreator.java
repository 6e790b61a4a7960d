/*
 * Part of the stand-in for the swipe-menu list view library (see SwipeMenuListView): fills the
 * menu of each row.
 */
package com.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

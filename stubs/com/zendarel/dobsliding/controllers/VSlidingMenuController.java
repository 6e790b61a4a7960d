/*
 * Stand-in for the sliding-menu library's controller (not served by any registry): only the sliding
 * status that SlidingParentKeyListener reads.
 */
package com.zendarel.dobsliding.controllers;

public class VSlidingMenuController {

    public enum SlidingStatus {
        COLLAPSED, EXPANDED
    }

    private SlidingStatus slidingStatus = SlidingStatus.COLLAPSED;

    public SlidingStatus getSlidingStatus() {
        return slidingStatus;
    }

    public void setSlidingStatus(SlidingStatus slidingStatus) {
        this.slidingStatus = slidingStatus;
    }
}

/*
 * Handles key presses on the sliding menu's parent view for a VSlidingMenuController whose sliding
 * status it reads. It watches for the back key while the menu is expanded and always returns
 * false, so every key event goes on to other handlers.
 */
package com.zendarel.dobsliding.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.zendarel.dobsliding.controllers.VSlidingMenuController;

public class SlidingParentKeyListener implements View.OnKeyListener {

    /**
     * Controller whose sliding status is checked on each key press.
     */
    private VSlidingMenuController vSlidingMenuController;

    /**
     * SlidingParentKeyListener constructor
     *
     * @param vSlidingMenuController VSlidingMenuController object
     */
    public SlidingParentKeyListener(VSlidingMenuController vSlidingMenuController) {
        this.vSlidingMenuController = vSlidingMenuController;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && vSlidingMenuController.getSlidingStatus() == VSlidingMenuController.SlidingStatus.EXPANDED) {
        }
        // Returning false means the event is never consumed here, so normal back-key handling
        // still runs.
        return false;
    }
}

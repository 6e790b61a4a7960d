/*
 * Robolectric unit test that builds a VSlidingMenuController with its status set to EXPANDED,
 * wraps it in a SlidingParentKeyListener and checks that a back-key press is not consumed, so the
 * event goes on to the next handler.
 */
package com.zendarel.dobsliding.listeners;

import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zendarel.dobsliding.controllers.VSlidingMenuController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listener leaves key events unconsumed, the back key with the menu expanded too. */
@RunWith(RobolectricTestRunner.class)
public class SlidingParentKeyListenerTest {

    @Test
    public void backKeyWithMenuExpandedIsLeftUnconsumed() {
        VSlidingMenuController controller = new VSlidingMenuController();
        // The expanded state is set before the listener exists, so onKey sees it on its first
        // call.
        controller.setSlidingStatus(VSlidingMenuController.SlidingStatus.EXPANDED);
        View view = new View(RuntimeEnvironment.getApplication());
        SlidingParentKeyListener listener = new SlidingParentKeyListener(controller);

        assertFalse(listener.onKey(view, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}

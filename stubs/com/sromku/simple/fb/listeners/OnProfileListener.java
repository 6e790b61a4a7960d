/*
 * Part of the stand-in for the simple Facebook SDK wrapper (see SimpleFacebook): receives the
 * logged-in profile on the main thread; onFail when nobody is logged in.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

    public abstract void onComplete(Profile profile);

    public void onFail(String reason) {
    }
}

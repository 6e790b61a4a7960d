/*
 * Gives subclasses a typed reference to the host screen and a default onTaskCompleted that only
 * logs.
 */
package com.zenrelix.client.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.zenrelix.client.MainDrawerActivity;
import com.zenrelix.client.parse.AsyncTaskCompleteListener;
import com.zenrelix.client.utils.AppLog;

/**
 * Base of the fragments shown in MainDrawerActivity. The host activity is kept in {@code activity}
 * from onAttach, so it is set before the fragment's onCreate runs.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, AsyncTaskCompleteListener {

    protected MainDrawerActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity that is
        // not MainDrawerActivity or a subclass of it.
        this.activity = (MainDrawerActivity) activity;
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        AppLog.Log(getClass().getSimpleName(), "service " + serviceCode + " response : " + response);
    }

    protected abstract boolean isValidate();
}

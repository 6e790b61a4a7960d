/*
 * Stand-in for the simple Facebook SDK wrapper (no Facebook here). login() with a profile set
 * stands for the Facebook login screen returning: the activity's onActivityResult is called (on
 * the main thread) and, when the activity hands the result to onActivityResult here, the profile
 * is logged in and the OnLoginListener told. With no profile set, login fails (onFail). The login
 * lasts for the process, as a stored session would.
 * Test hook: SimpleFacebook.setLoginProfile(Profile profile) sets the profile the next login uses;
 * setLoginProfile(null) clears it and logs out.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class SimpleFacebook {

    private static final int LOGIN_REQUEST_CODE = 0xFB;
    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();
    private static Profile loginProfile;
    private static boolean loggedIn;
    private static final Set<Permission> granted = new LinkedHashSet<>();
    private static final Set<Permission> requested = new LinkedHashSet<>();

    private Activity activity;
    private OnLoginListener pendingLogin;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        INSTANCE.activity = activity;
        return INSTANCE;
    }

    /** Test hook: the profile the next login logs in as; null logs out and makes logins fail. */
    public static void setLoginProfile(Profile profile) {
        loginProfile = profile;
        if (profile == null) {
            loggedIn = false;
            granted.clear();
        }
    }

    public boolean isLogin() {
        return loggedIn;
    }

    /** Granted at once when logged in, else asked for with the next login. */
    public void requestNewPermissions(Permission[] permissions, final OnNewPermissionsListener listener) {
        if (!loggedIn) {
            requested.addAll(Arrays.asList(permissions));
            return;
        }
        granted.addAll(Arrays.asList(permissions));
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(new ArrayList<>(granted));
                }
            });
        }
    }

    public void login(final OnLoginListener listener) {
        if (loginProfile == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail("No Facebook account to log in with.");
                }
            });
            return;
        }
        pendingLogin = listener;
        final Activity caller = activity;
        post(new Runnable() {
            @Override
            public void run() {
                deliverActivityResult(caller, LOGIN_REQUEST_CODE, Activity.RESULT_OK);
            }
        });
    }

    /** Completes a login whose screen has returned. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || pendingLogin == null) {
            return;
        }
        OnLoginListener listener = pendingLogin;
        pendingLogin = null;
        if (resultCode != Activity.RESULT_OK || loginProfile == null) {
            listener.onCancel();
            return;
        }
        loggedIn = true;
        granted.addAll(configuration.getPermissions());
        granted.addAll(requested);
        requested.clear();
        listener.onLogin(loginProfile.getId(), new ArrayList<>(granted), new ArrayList<Permission>());
    }

    public void getProfile(OnProfileListener listener) {
        getProfile(null, listener);
    }

    public void getProfile(final Profile.Properties properties, final OnProfileListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!loggedIn || loginProfile == null) {
                    listener.onFail("Not logged in.");
                } else {
                    listener.onComplete(properties == null ? loginProfile : loginProfile.with(properties));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What the platform does when a started screen finishes: the caller's onActivityResult. */
    private static void deliverActivityResult(Activity caller, int requestCode, int resultCode) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            // The call comes at once on the main thread while the activity stays in front, with
            // null data, whereas the platform delivers a result only as the activity returns to
            // the front, before onResume.
            method.invoke(caller, requestCode, resultCode, null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

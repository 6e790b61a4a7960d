/*
 * Part of the stand-in for the simple Facebook SDK wrapper (see SimpleFacebook): the outcome of a
 * login, on the main thread.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {

    void onLogin(String userId, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    void onCancel();

    void onException(Throwable throwable);

    void onFail(String reason);
}

/*
 * Part of the stand-in for the simple Facebook SDK wrapper (see SimpleFacebook): told when
 * permissions asked for while logged in are granted.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnNewPermissionsListener {

    void onSuccess(List<Permission> grantedPermissions);
}

/*
 * Part of the stand-in for the simple Facebook SDK wrapper (see SimpleFacebook): the permissions
 * a login asks for.
 */
package com.sromku.simple.fb;

public enum Permission {
    EMAIL
}

/*
 * Part of the stand-in for the simple Facebook SDK wrapper (see SimpleFacebook): the permissions
 * every login asks for.
 */
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only a single list of permissions; the library's configuration splits them into read and
 * publish permissions.
 */
public class SimpleFacebookConfiguration {

    private final List<Permission> permissions;

    private SimpleFacebookConfiguration(List<Permission> permissions) {
        this.permissions = permissions;
    }

    List<Permission> getPermissions() {
        return permissions;
    }

    public static class Builder {
        private Permission[] permissions = new Permission[0];

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(Arrays.asList(permissions));
        }
    }
}

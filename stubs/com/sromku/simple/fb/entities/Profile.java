/*
 * Part of the stand-in for the simple Facebook SDK wrapper (see SimpleFacebook): a Facebook
 * profile as a set of properties. A profile fetched with Properties holds only those properties.
 */
package com.sromku.simple.fb.entities;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a profile as a map from property name to value, where the public constructor fills six
 * keys and builds the name from the first and last name. with() copies into a new Profile only the
 * keys a Properties lists, so any getter for an unlisted key returns null.
 */
public class Profile {

    private final Map<String, String> values;

    /** The profile a run logs in as (see SimpleFacebook.setLoginProfile). */
    public Profile(String id, String firstName, String lastName, String email, String picture) {
        values = new HashMap<>();
        values.put(Properties.ID, id);
        values.put(Properties.FIRST_NAME, firstName);
        values.put(Properties.LAST_NAME, lastName);
        values.put(Properties.NAME, firstName + " " + lastName);
        values.put(Properties.EMAIL, email);
        values.put(Properties.PICTURE, picture);
    }

    private Profile(Map<String, String> values) {
        this.values = values;
    }

    /** This profile with only the given properties. */
    public Profile with(Properties properties) {
        Map<String, String> picked = new HashMap<>();
        for (String name : properties.names) {
            picked.put(name, values.get(name));
        }
        return new Profile(picked);
    }

    public String getId() {
        return values.get(Properties.ID);
    }

    public String getName() {
        return values.get(Properties.NAME);
    }

    public String getFirstName() {
        return values.get(Properties.FIRST_NAME);
    }

    public String getLastName() {
        return values.get(Properties.LAST_NAME);
    }

    public String getEmail() {
        return values.get(Properties.EMAIL);
    }

    public String getPicture() {
        return values.get(Properties.PICTURE);
    }

    public static class Properties {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String GENDER = "gender";
        public static final String EMAIL = "email";
        public static final String BIRTHDAY = "birthday";
        public static final String EDUCATION = "education";
        public static final String PICTURE = "picture";

        private final Set<String> names;

        private Properties(Set<String> names) {
            this.names = names;
        }

        public static class Builder {
            private final Set<String> names = new LinkedHashSet<>();

            public Builder add(String property) {
                names.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(names);
            }
        }
    }
}

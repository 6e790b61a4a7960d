/*
 * Stand-in for the Google+ sign-in API of Play services (not served): the API descriptor and
 * options a GoogleApiClient is built with, and the signed-in account's name and profile, read
 * from a connected client (see GoogleApiClient for the test hook that sets the account).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<>("Plus.API");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class Account {
        /** The email of the signed-in account. */
        public String getAccountName(GoogleApiClient client) {
            // No GET_ACCOUNTS permission is checked. Play services throws a SecurityException when
            // the app lacks that permission.
            return client.getConnectedAccountName();
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.getConnectedPerson();
        }
    }
}

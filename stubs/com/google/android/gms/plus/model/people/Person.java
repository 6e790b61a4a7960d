/*
 * Stand-in for the Google+ profile of Play services (not served): id, display name and picture of
 * the signed-in account. getImage().toString() is JSON with "url" ("null" when there is none).
 * Tests build one with new Person(id, displayName, imageUrl) for GoogleApiClient.setSignInAccount.
 */
package com.google.android.gms.plus.model.people;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {

    /**
     * Only toString is given. Play services' Person.Image also has getUrl() and hasUrl().
     */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            if (url == null) {
                return "null";
            }
            try {
                return new JSONObject().put("url", url).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final String id;
    private final String displayName;
    private final Image image;

    public Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }
}

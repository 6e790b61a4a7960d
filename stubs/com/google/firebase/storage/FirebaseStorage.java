/*
 * Stand-in for the Firebase Storage client (no storage server here): files are kept in a folder
 * of the app, <files dir>/storage/<path>, and a file's download URL is its file:// Uri. The app is
 * found through ActivityThread.currentApplication(), since callers pass no Context; the temp
 * folder is used only when no application is running.
 */
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static final String URL_PREFIX = "gs://app-storage/";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The file at location (a path below the storage root). */
    public StorageReference getReference(String location) {
        return new StorageReference("").child(location);
    }

    /** The file named by a gs:// URL of this storage. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a storage URL: " + fullUrl);
        }
        // Any bucket name is accepted and dropped, while the real client also takes https URLs and
        // rejects a bucket other than its own.
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        return getReference(slash < 0 ? "" : rest.substring(slash + 1));
    }

    static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    static File rootFolder() {
        Context context = appContext();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "storage");
    }

    static String urlOf(String path) {
        return URL_PREFIX + path;
    }
}

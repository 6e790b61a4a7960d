/*
 * Part of the stand-in for the Firebase Storage client (see FirebaseStorage): what an upload
 * reports about the stored file.
 */
package com.google.firebase.storage;

import android.net.Uri;

public class StorageMetadata {

    private final Uri downloadUrl;

    StorageMetadata(Uri downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Uri getDownloadUrl() {
        return downloadUrl;
    }
}

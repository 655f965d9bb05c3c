// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the signed-in account
// (id, display name, photo Uri or null), as the sign-in screen answered it.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String displayName, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}

// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), reached as
// Auth.GoogleSignInApi. No Google service is asked: the sign-in is a screen the host answers.
//
// getSignInIntent gives an Intent with action "com.google.android.gms.auth.SIGN_IN" (SIGN_IN_ACTION)
// that the app starts for a result. Whoever answers it (a person's stand-in, e.g. a test through
// Robolectric's receiveResult) returns an Intent whose extras are read by
// getSignInResultFromIntent:
//   "id"          String  the account id; the result succeeds only when it is non-empty
//   "displayName" String  the account's display name
//   "photoUrl"    String  the photo address, parsed into a Uri; absent or empty gives null
// A null Intent (for example a cancelled screen) gives a failed result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        String id = data.getStringExtra("id");
        if (id == null || id.length() == 0) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra("photoUrl");
        Uri photoUrl = photo == null || photo.length() == 0 ? null : Uri.parse(photo);
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("displayName"), photoUrl));
    }
}

// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the outcome of a sign-in;
// a success exactly when the account has an id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null && account.getId() != null && account.getId().length() != 0;
    }

    public GoogleSignInAccount getSignInAccount() {
        return isSuccess() ? account : null;
    }
}

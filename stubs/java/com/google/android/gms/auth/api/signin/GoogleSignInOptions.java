// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Here DEFAULT_SIGN_IN asks for the id only, while the SDK's default also requests the basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true);

    private final boolean profile;
    private final boolean id;

    private GoogleSignInOptions(boolean profile, boolean id) {
        this.profile = profile;
        this.id = id;
    }

    public static final class Builder {
        private boolean profile;
        private boolean id;

        public Builder(GoogleSignInOptions options) {
            this.profile = options.profile;
            this.id = options.id;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(profile, id);
        }
    }
}

// Stand-in for the Facebook SDK (com.facebook.login): a successful login's token and granted
// permissions.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(recentlyGrantedPermissions));
    }
}

// Stand-in for the Facebook SDK (com.facebook.login). No Facebook service is asked: the login is
// a screen the host answers.
//
// logInWithReadPermissions starts, for result code LOGIN_REQUEST_CODE (64206), an Intent with
// action "com.facebook.LOGIN" and the asked permissions in the String-list extra "permissions".
// Whoever answers it (a person's stand-in, e.g. a test through Robolectric's receiveResult)
// returns RESULT_OK and an Intent with the extras:
//   "id"    String  the user id
//   "name"  String  the user's name
// The CallbackManager then sets a new current AccessToken and Profile(id, name) and calls the
// registered callback's onSuccess; any other answer (not RESULT_OK, no data, an empty id or name)
// calls onCancel. logOut clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static LoginManager instance = null;

    private final Set<String> askedPermissions = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager; use CallbackManager.Factory.create()");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String id = data == null ? null : data.getStringExtra("id");
                String name = data == null ? null : data.getStringExtra("name");
                if (resultCode != Activity.RESULT_OK || id == null || id.length() == 0
                        || name == null || name.length() == 0) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return true;
                }
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), id);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, name));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token, askedPermissions));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions.clear();
        if (permissions != null) {
            askedPermissions.addAll(permissions);
        }
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(askedPermissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}

/*
 * Handles Firebase token refreshes: it reads the current token, logs it and, when it is non-empty,
 * stores it through PlayerDeviceManager; errors are only logged.
 */
package com.teldezo.quiz.service;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.cache.PlayerDeviceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class GoogleFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = GoogleFirebaseInstanceIDService.class.getSimpleName();

    private void registerDevice(String token)
    {
        try
        {
            // getToken() can return null. Both null and an empty token skip storing without any
            // log entry.
            if(token != null && token.length() != 0)
            {
                PlayerDeviceManager.getInstance().setPlayerDevice(token);
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "registerToPlayerDevice", e);
        }
    }

    @Override
    public void onTokenRefresh()
    {
        try
        {
            String token = FirebaseInstanceId.getInstance().getToken();
            ErrorLogger.log(TAG, "onTokenRefresh: " + token);
            registerDevice(token);
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "onTokenRefresh", e);
        }
    }
}

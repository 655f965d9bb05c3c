/*
 * Maps the negative error codes sent to AdsCallback.onError to fixed text, filled once in a static
 * block and read through getErrorMessage.
 */
package com.teldezo.ads;

import android.util.SparseArray;

public final class AdsErrorMessages {
    private static SparseArray<String> messages;

    static {
        messages = new SparseArray<>();
        messages.put(-1, "There is error when init the SDK");
        messages.put(-2, "There is error when getting ads");
        messages.put(-3, "There is error when rendering ads");
        messages.put(-4, "There is no ads to show");
        messages.put(-5, "SDK is waiting to init, please wait!!!");
    }

    public static String getErrorMessage(int errorCode) {
        // set default is undefined error
        String errorMessage = messages.get(errorCode);

        // SparseArray.get returns null for a key that was never put, so any code outside -1 to -5,
        // such as 0 or -6, gets this fallback text.
        if (errorMessage == null) {
            errorMessage = "Undefined error";
        }

        return errorMessage;
    }
}

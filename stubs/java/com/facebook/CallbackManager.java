// Stand-in for the Facebook SDK (com.facebook): routes an activity result to the Facebook
// operation that started the activity (see com.facebook.internal.CallbackManagerImpl).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

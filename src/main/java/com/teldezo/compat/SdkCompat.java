/*
 * Reports whether the device runs Honeycomb or a later API level, and returns false if the version
 * check throws.
 */
package com.teldezo.compat;

import android.os.Build;

public class SdkCompat {

    public static boolean isHoneycombOrLater(){
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                ret = true;
            };
        }catch (Exception ex){

        }
        return ret;
    }
}

/*
 * Application subclass that installs MultiDex support once the base context is attached, and
 * publishes itself as a static context during onCreate.
 */
package com.teldezo.quiz;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication {

    /**
     * Stays null until onCreate runs.
     */
    public static Context appContext = null;
    public static boolean ready = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}

// Stand-in for the Facebook SDK (com.facebook): hears Profile.setCurrentProfile while tracking.
// Changes are delivered on the main looper (at once when set there, posted otherwise).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a static tracker list and calls those still tracking on the main looper.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> trackers = new ArrayList<>();

    /**
     * Unlike the Facebook SDK's constructor, this one does not start tracking.
     */
    public ProfileTracker() {
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (trackers) {
            if (!trackers.contains(this)) {
                trackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    static void notifyProfileChanged(final Profile oldProfile, final Profile currentProfile) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                List<ProfileTracker> listening;
                synchronized (trackers) {
                    listening = new ArrayList<>(trackers);
                }
                for (ProfileTracker tracker : listening) {
                    boolean stillTracking;
                    synchronized (trackers) {
                        stillTracking = trackers.contains(tracker);
                    }
                    if (stillTracking) {
                        tracker.onCurrentProfileChanged(oldProfile, currentProfile);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}

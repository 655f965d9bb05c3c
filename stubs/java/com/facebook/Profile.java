// Stand-in for the Facebook SDK (com.facebook): the signed-in user's public profile (id and
// name). The current profile is kept for the process; setting a different one tells every
// tracking ProfileTracker.
package com.facebook;

public final class Profile {
    private static Profile currentProfile = null;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        synchronized (Profile.class) {
            oldProfile = currentProfile;
            if (oldProfile == profile) {
                return;
            }
            currentProfile = profile;
        }
        ProfileTracker.notifyProfileChanged(oldProfile, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

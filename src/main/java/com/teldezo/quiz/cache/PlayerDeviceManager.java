/*
 * Keeps the server's device registration for the current player in step with the locally stored
 * device id. A new id is first registered remotely and saved locally only after the server accepts
 * it. When a different id is already stored, the old one is removed remotely first, and the method
 * returns the result of the final registration.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.Player;

public class PlayerDeviceManager {
    private static final String TAG = PlayerDeviceManager.class.getSimpleName();
    private static PlayerDeviceManager instance = null;

    private PlayerDeviceManager() {
    }

    public static PlayerDeviceManager getInstance() {
        if (instance == null) {
            instance = new PlayerDeviceManager();
        }

        return instance;
    }

    public boolean setPlayerDevice(String deviceId) {
        boolean remoteSaved = false;
        try {
            if (deviceId == null || deviceId.length() == 0) {
                return false;
            }

            Player player = PlayerRepository.getInstance().getPlayerInfo();
            if (player == null) {
                return false;
            }

            String savedDeviceId = DeviceIdStore.getInstance().getDeviceId();
            if (savedDeviceId == null || savedDeviceId.length() == 0) {
                remoteSaved = PlayerService.getInstance().addPlayerDevice(player.id, deviceId);
                if (remoteSaved) {
                    DeviceIdStore.getInstance().saveDeviceId(deviceId);
                }

            } else {
                if (savedDeviceId.equals(deviceId)) {
                    // A stored id equal to the new one means no server call is made and false is
                    // returned, even though that id is already registered.
                    return false;
                }

                // If the old id cannot be removed, the local store is kept, but the new
                // registration still goes ahead, and on success it overwrites the same key.
                if (PlayerService.getInstance().removePlayerDevice(player.id, savedDeviceId)) {
                    DeviceIdStore.getInstance().clear();
                }

                remoteSaved = PlayerService.getInstance().addPlayerDevice(player.id, deviceId);
                if (remoteSaved) {
                    DeviceIdStore.getInstance().saveDeviceId(deviceId);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "setPlayerDevice", ex);
        }

        return remoteSaved;
    }
}

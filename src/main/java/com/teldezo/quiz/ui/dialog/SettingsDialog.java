/*
 * Shows a settings dialog with buttons for rating, updating, logging out and toggling sound. The
 * constructor shows the logout button only when a social account with an id is signed in, and sets
 * the sound toggle from `SoundPlayer`. Rating and update both open the store named in
 * `AppCache.updateInfo.store`, logout reports to the listener and closes the dialog, and the sound
 * toggle reports its new state. Only the dismiss and logout buttons close the dialog.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.model.UserInfo;
import com.teldezo.quiz.sound.SoundPlayer;
import com.teldezo.quiz.util.AppUtils;

/**
 * The Class SettingsDialog.
 */
public class SettingsDialog extends BaseDialog {
    
    /** The listener. */
    private SettingsListener listener = null;
    
    /** The logout button. */
    private View logoutButton = null;
    
    /** The sound toggle. */
    private ToggleButton soundToggle = null;

    /**
     * Instantiates a new settings dialog.
     *
     * @param context the context
     */
    public SettingsDialog(Context context) {
        super(context);

        try {
            setContentView(R.layout.app__setting_dialog);

            findViewById(R.id.app__setting_dismiss).setOnClickListener(this);
            findViewById(R.id.app__setting_rating).setOnClickListener(this);
            findViewById(R.id.app__setting_update).setOnClickListener(this);

            logoutButton = findViewById(R.id.app__setting_logout);
            logoutButton.setOnClickListener(this);

            // A missing social account, or one without an id, hides the logout button.
            UserInfo social = PlayerAccount.getInstance().getSocial();
            if (social != null && social.id != null) {
                logoutButton.setVisibility(View.VISIBLE);
            } else {
                logoutButton.setVisibility(View.GONE);
            }

            soundToggle = findViewById(R.id.app__setting_sound_toggle);
            soundToggle.setOnClickListener(this);
            // `setChecked` does not fire the click listener, so this initial state does not call
            // `onSoundToggle`.
            soundToggle.setChecked(SoundPlayer.getInstance(getContext()).isSoundEnabled());

            resize();
        } catch (Exception e) {
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.app__setting_dismiss) {
                dismiss();
            } else if (id == R.id.app__setting_rating) {
                // Rating and update both make the same store call and leave the dialog open.
                AppUtils.moveToUpdateStore(getContext(), AppCache.updateInfo.store);                
            } else if (id == R.id.app__setting_update) {
                AppUtils.moveToUpdateStore(getContext(), AppCache.updateInfo.store);
            } else if (id == R.id.app__setting_logout) {
                if (listener != null) {
                    listener.onLogout();
                }
                dismiss();
            } else if (id == R.id.app__setting_sound_toggle) {
                // Without a listener the toggle still flips on screen, but no one is told.
                if (listener != null) {
                    // A `ToggleButton` flips its checked state before calling its click listener,
                    // so `isChecked()` here is the state the user just chose.
                    if (soundToggle.isChecked()) {
                        listener.onSoundToggle(true);
                    } else {
                        listener.onSoundToggle(false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    /**
     * Receives the settings dialog's events; override the methods of interest.
     */
    public static class SettingsListener {
        
        /**
         * On logout.
         */
        public void onLogout() {

        }
        
        /**
         * On sound toggle.
         *
         * @param enable whether sound is enabled
         */
        public void onSoundToggle(boolean enable) {

        }
    }
}

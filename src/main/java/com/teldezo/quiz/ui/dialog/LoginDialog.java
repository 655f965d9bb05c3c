package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

/**
 * The Class LoginDialog.
 */
public class LoginDialog extends BaseDialog {
    
    /** The listener. */
    private LoginListener listener = null;

    /**
     * Instantiates a new login dialog.
     *
     * @param context the context
     */
    public LoginDialog(Context context) {
        // Layout and click wiring are set up once here; a failure is logged rather than thrown, so
        // the dialog may exist without working buttons.
        super(context);

        try {
            setContentView(R.layout.app__login_dialog);

            // The dialog is the click handler for all three buttons; an id not registered here
            // never reaches onClick.
            findViewById(R.id.app__login_dismiss).setOnClickListener(this);
            findViewById(R.id.app__login_facebook).setOnClickListener(this);
            findViewById(R.id.app__login_google).setOnClickListener(this);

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
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog in its default or login-required mode.
     *
     * @param isRequire whether login is required
     */
    public void setRequireLogin(boolean isRequire) {
        // Exactly one of the default and login-required sections is visible. This method also
        // shows the dialog, so callers need not call show().
        try {
            if (isRequire) {
                findViewById(R.id.app__login_default).setVisibility(View.GONE);
                findViewById(R.id.app__login_require).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.app__login_default).setVisibility(View.VISIBLE);
                findViewById(R.id.app__login_require).setVisibility(View.GONE);
            }

            show();
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Without a listener a click only dismisses. The dismiss button has no callback of its
            // own.
            if (listener != null) {
                if (id == R.id.app__login_facebook) {
                    listener.onFacebookLogin();
                } else if (id == R.id.app__login_google) {
                    listener.onGoogleLogin();
                } else if (id == R.id.app__login_dismiss) {

                }
            }
            // Every click closes the dialog, after the callback has run.
            dismiss();
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    /**
     * Receives the login dialog's events; override the methods of interest.
     */
    public static class LoginListener {
        
        /**
         * On facebook login.
         */
        public void onFacebookLogin() {

        }

        /**
         * On google login.
         */
        public void onGoogleLogin() {

        }
    }
}

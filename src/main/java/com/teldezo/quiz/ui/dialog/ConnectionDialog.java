/*
 * Asks the user to retry or exit after a connection problem and forwards the choice to an optional
 * ConnectionListener.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

public class ConnectionDialog extends BaseDialog {

    /**
     * Both callbacks default to no-ops, so callers override only the one they need.
     */
    public static class ConnectionListener {
        public void onRetry() {}
        public void onExit() {}
    }

    private ConnectionListener listener = null;

    public ConnectionDialog(Context context) {
        super(context);

        try {
            setContentView(R.layout.app__connection_dialog);

            findViewById(R.id.app__connection_exit).setOnClickListener(this);
            findViewById(R.id.app__connection_retry).setOnClickListener(this);
            resize();

        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    public void setListener(ConnectionListener l) {
        listener = l;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            // Without a listener the click still falls through to dismiss.
            if (listener != null) {
                if (id == R.id.app__connection_retry) {
                    listener.onRetry();

                } else if (id == R.id.app__connection_exit) {
                    listener.onExit();
                }
            }

            // Dismissal follows the callback, so the listener runs while the dialog is still
            // showing, and every click closes it.
            dismiss();
        } catch (Exception e){
            ErrorLogger.log(tag, "onClick", e);
        }
    }
}

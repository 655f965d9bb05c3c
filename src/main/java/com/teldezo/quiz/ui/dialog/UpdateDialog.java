/*
 * Shows an update prompt whose buttons depend on the forced flag: forced shows exit and hides
 * skip, otherwise skip is shown and exit hidden, while ok is always wired. Any click is forwarded
 * by view id to the optional callback, and then the dialog dismisses itself.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

public class UpdateDialog extends BaseDialog {

    /**
     * Every hook has an empty body, so a caller overrides only the buttons it cares about and the
     * rest do nothing.
     */
    public static class UpdateCallback {
        public void onOk() {
        }

        public void onSkip() {
        }

        public void onExit() {
        }
    }

    /**
     * While this is null, a click still dismisses the dialog but notifies no one.
     */
    private UpdateCallback listener = null;

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

    public UpdateDialog(Context context, boolean forced) {
        super(context);
        try {
            setContentView(R.layout.app__update_dialog);
            View exitView = findViewById(R.id.app__update_exit);
            exitView.setOnClickListener(this);
            View skipView = findViewById(R.id.app__update_skip);
            skipView.setOnClickListener(this);
            findViewById(R.id.app__update_ok).setOnClickListener(this);

            // A forced prompt offers ok or exit and never skip, so the user cannot dismiss it
            // without choosing one of those.
            if (forced) {
                skipView.setVisibility(View.GONE);
                exitView.setVisibility(View.VISIBLE);
            } else {
                skipView.setVisibility(View.VISIBLE);
                exitView.setVisibility(View.GONE);
            }
            resize();
        } catch (Exception e) {
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();

            // The callback is chosen by the clicked view's id, and an id outside the three buttons
            // calls none of them.
            if (listener != null) {
                if (id == R.id.app__update_exit) {
                    listener.onExit();
                } else if (id == R.id.app__update_skip) {
                    listener.onSkip();
                } else if (id == R.id.app__update_ok) {
                    listener.onOk();
                }
            }

            // Dismissal runs after the callback for every click, including when no listener is
            // set.
            this.dismiss();
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

}

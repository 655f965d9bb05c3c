package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

/**
 * The Class StopGameDialog.
 */
public class StopGameDialog extends BaseDialog {
    
    /** The listener. */
    private StopGameListener listener = null;

    /**
     * Instantiates a new stop game dialog.
     *
     * @param context the context
     */
    public StopGameDialog(Context context) {
        super(context);

        // Setup failures are logged, not thrown, so the dialog can exist without its buttons
        // wired.
        try {
            setContentView(R.layout.app__stop_game_dialog);

            findViewById(R.id.app__stop_game_yes).setOnClickListener(this);
            findViewById(R.id.app__stop_game_no).setOnClickListener(this);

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
    public void setListener(StopGameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Without a listener both buttons only dismiss.
            if (listener != null) {
                if (id == R.id.app__stop_game_yes) {
                    listener.onConfirm();
                } else if (id == R.id.app__stop_game_no) {
                    listener.onCancel();
                }
            }
            // Both answers close the dialog, after the callback has run.
            dismiss();
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    /**
     * Receives the stop game dialog's answers; override the methods of interest.
     */
    public static class StopGameListener {
        
        /**
         * On confirm.
         */
        public void onConfirm() {

        }

        /**
         * On cancel.
         */
        public void onCancel() {

        }
    }
}

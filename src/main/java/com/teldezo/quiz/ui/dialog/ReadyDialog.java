package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

/**
 * The Class ReadyDialog.
 */
public class ReadyDialog extends BaseDialog {
    
    /** The listener. */
    private ReadyListener listener = null;

    /**
     * Instantiates a new ready dialog.
     *
     * @param context the context
     */
    public ReadyDialog(Context context) {
        super(context);

        // Setup failures are logged, not thrown, so the dialog can exist without its buttons
        // wired.
        try {
            setContentView(R.layout.app__ready_dialog);

            findViewById(R.id.app__ready_no).setOnClickListener(this);
            findViewById(R.id.app__ready_yes).setOnClickListener(this);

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
    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Without a listener both buttons only dismiss.
            if (listener != null) {
                if (id == R.id.app__ready_yes) {
                    listener.onYes();
                } else if (id == R.id.app__ready_no) {
                    listener.onNo();
                }
            }
            // Both answers close the dialog, after the callback has run.
            dismiss();
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    /**
     * Receives the ready dialog's answers; override the methods of interest.
     */
    public static class ReadyListener {
        
        /**
         * On yes.
         */
        public void onYes() {

        }

        /**
         * On no.
         */
        public void onNo() {

        }
    }
}

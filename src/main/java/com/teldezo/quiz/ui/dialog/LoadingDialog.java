/*
 * Shows the loading layout stretched to the full display, with no buttons or click handling of its
 * own.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context);

        try {
            setContentView(R.layout.app__loading_dialog);
            resize();
        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }
}

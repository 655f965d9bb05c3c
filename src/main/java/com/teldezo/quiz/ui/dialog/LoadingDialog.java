package com.teldezo.quiz.ui.dialog;

import android.content.Context;

import com.base.log.ErrorLogger;
import com.teldezo.quiz.AppResources;

/**
 * Shows only the loading layout and handles no clicks. It closes only through dismiss or cancel.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context);

        try {
            setContentView(AppResources.Layout.app__loading_dialog);
            resize();
        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }
}

/*
 * Shows the help layout with a single OK button, stretched to the full display; any click
 * delivered to onClick closes the dialog.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;

public class HelpItemDialog extends BaseDialog {

    public HelpItemDialog(Context context) {
        super(context);

        try {
            setContentView(R.layout.app__help_item_dialog);

            findViewById(R.id.app__help_item_ok).setOnClickListener(this);

            resize();
        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            if(id == R.id.app__help_item_ok){

            }

            // The OK check above has no body, so this runs for every click.
            dismiss();
        } catch (Exception e){
            ErrorLogger.log(tag, "onClick", e);
        }
    }
}
